/*
 * Robolectric tests of the push SDK end to end: GTPushConfig registration, socket delivery and
 * notifications from GTPushService, paging of rich-text messages in GTPushActivity, image caching,
 * and app broadcasts. Each test gets a fresh Host whose server queues pushes and records what
 * clients send, and the saved push id file is deleted first, so every test starts unregistered.
 * Messages are built by message() and queued as JSON from MessageModel.serializ. Notifications are
 * found by title prefix because grouped titles gain a count suffix.
 */
package com.belvatro.android.gt.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belvatro.android.gt.sdk.push.api.callback.GLPushIdUpdateCB;
import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.model.MessageModel;
import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.belvatro.android.gt.sdk.push.util.MessageUtil;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.belvatro.android.gt.sdk.test.DemoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Host host;
    private Application app;
    private NotificationManager notifications;
    private ServiceController<GTPushService> service;
    /**
     * Collects each GLPushIdUpdateCB report as "new id", "same id" or "error msg", in arrival
     * order.
     */
    private final List<String> ids = new ArrayList<String>();

    private final GLPushIdUpdateCB record = new GLPushIdUpdateCB() {
        public void onNoUpdate(String pushId) {
            ids.add("same " + pushId);
        }

        public void onHasUpdate(String pushId) {
            ids.add("new " + pushId);
        }

        public void onError(String msg) {
            ids.add("error " + msg);
        }
    };

    @Before
    public void start() throws Exception {
        host = new Host();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Removing the stored push id makes the first init in each test report a new id.
        Config.FILE_PUSH_ID.delete();
    }

    /** The service and the stand-in this test started end with it. */
    @After
    public void end() throws Exception {
        // Only tests that built the service destroy it; idling lets work posted during teardown
        // finish.
        if (service != null) {
            service.destroy();
            Host.idle();
        }
        standin.StandInServer.stop();
    }

    private static MessageModel message(String title, String content, String type, String ext) {
        // Leaves the fourth field empty, which the app-message test shows routes type 5 messages
        // to this app; the nanoTime suffix makes each last field unique.
        return new MessageModel("", title, content, "", type, ext, "t" + System.nanoTime());
    }

    private static JSONObject json(MessageModel m) throws Exception {
        return new JSONObject(m.serializ());
    }

    private Notification notification(String title) {
        for (Notification n : Shadows.shadowOf(notifications).getAllNotifications()) {
            // Matches by prefix because grouped titles get a count suffix such as " (1条)";
            // String.valueOf turns a missing title into "null" rather than throwing.
            if (String.valueOf(n.extras.getCharSequence("android.title")).startsWith(title)) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void initGivesANewPushIdThenTheSameOneAndStartsTheService() {
        // Two inits with the same game id: the first reports a new id, the second the same one.
        GTPushConfig.init(host.activity, "1001", record);
        String pushId = GTPushConfig.getPushId(host.activity);
        GTPushConfig.init(host.activity, "1001", record);
        assertEquals("new " + pushId, ids.get(0));
        assertEquals("same " + pushId, ids.get(1));
        // The first init must have started GTPushService from the activity.
        assertEquals(GTPushService.class.getName(),
                Shadows.shadowOf(host.activity).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getPackageName() + ".GT_PUSH_MESSAGE", GTPushConfig.getAppPushActionName(app));
    }

    @Test
    public void messagesArriveOfflineOverTheSocketAndAfterAReconnect() throws Exception {
        GTPushConfig.init(host.activity, "1001", record);
        String pushId = GTPushConfig.getPushId(host.activity);
        // Queued before the service exists, so delivery happens once the socket connects.
        host.server.queuePush(pushId, json(message("离线", "offline", "0", "")));
        // Builds the service from the intent that init started.
        service = Robolectric.buildService(GTPushService.class, Shadows.shadowOf(host.activity).getNextStartedService())
                .create();
        Host.waitFor(() -> host.server.pushConnected(pushId) && notification("离线") != null);
        // Waits a further second, then expects exactly one "beat " record in the server log.
        long quiet = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(1, host.server.records.stream().filter(r -> r.startsWith("beat ")).count());
        assertEquals(MessageUtil.MESSAGE_TYPE_ERROR, MessageUtil.readMessageType(new byte[] {2, '0', '0', 4}));

        // Type 1 messages share one notification whose number counts them: 1, then 2, then 3.
        host.server.queuePush(pushId, json(message("活动", "first", "1", "")));
        Host.waitFor(() -> notification("活动") != null);
        assertEquals("活动 (1条)", notification("活动").extras.getCharSequence("android.title").toString());
        host.server.queuePush(pushId, json(message("活动", "second", "1", "")));
        Host.waitFor(() -> notification("活动").number == 2);

        // After the server drops the socket, the service reconnects and still receives pushes; the
        // log also holds a receipt line for this id.
        host.server.closePushConnections();
        Host.waitFor(() -> host.server.pushConnected(pushId));
        host.server.queuePush(pushId, json(message("活动", "third", "1", "")));
        Host.waitFor(() -> notification("活动").number == 3);
        assertTrue(host.server.records.toString().contains("receipt " + pushId + " 0005"));
    }

    @Test
    public void richTextPopsUpInGTPushActivityWhichPagesAndForgetsWhatWasRead() throws Exception {
        // Two type 4 messages carry URLs in ext, the second with pop set to 1; the page that opens
        // starts at the newest one, shown as 1/2.
        GTPushService.showPushMessage(app, message("说明一", "c", "4", "{\"url\":\"http://127.0.0.1/one\"}"));
        GTPushService.showPushMessage(app, message("说明二", "c", "4", "{\"pop\":\"1\",\"url\":\"http://127.0.0.1/two\"}"));
        Intent popped = Shadows.shadowOf(app).getNextStartedActivity();
        GTPushActivity page = Robolectric.buildActivity(GTPushActivity.class, popped).setup().get();
        Host.idle();
        WebView web = page.findViewById(ResourceUtil.getId(page, "gl_push_webview"));
        TextView pages = page.findViewById(ResourceUtil.getId(page, "gl_push_pages"));
        assertEquals("http://127.0.0.1/two", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("1/2", pages.getText().toString());
        // The right button steps to the older message.
        page.findViewById(ResourceUtil.getId(page, "gl_btn_right")).performClick();
        Host.idle();
        assertEquals("http://127.0.0.1/one", Shadows.shadowOf(web).getLastLoadedUrl());

        // A message that arrives while the page is open extends the pager to 2/3 without moving
        // it.
        GTPushService.showPushMessage(app, message("说明三", "c", "4", "{\"url\":\"http://127.0.0.1/three\"}"));
        Host.idle();
        assertEquals("2/3", pages.getText().toString());

        Notification n = notification("说明三");
        assertEquals(3, n.number);
        // Tapping the notification reopens the page; closing it zeroes the type 4 count and
        // removes 说明三 from the stored rich-text file.
        n.contentIntent.send();
        Host.idle();
        Intent tapped = Shadows.shadowOf(app).getNextStartedActivity();
        GTPushActivity read = Robolectric.buildActivity(GTPushActivity.class, tapped).setup().get();
        read.closeWindow();
        assertEquals(0, GTPushFileUtil.getPushMsgCount(app, "_4"));
        assertTrue(!GTPushFileUtil.readRtfFile(app.getPackageName()).contains("说明三"));
    }

    @Test
    public void anImageMessageIsFetchedCachedAndShown() throws Exception {
        // The nanoTime query gives a fresh URL with no earlier cache file; type 3 carries the
        // image URL in content.
        String url = Config.DOMAIN + "/v1/push/image.gif?n=" + System.nanoTime();
        GTPushService.showPushMessage(app, message("图片", url, "3", "{\"url\":\"http://127.0.0.1/sale\"}"));
        // Cached images are named by the MD5 of their URL inside Config.FILE_PUSH_IMG.
        File cached = new File(Config.FILE_PUSH_IMG, MD5Util.md5(url));
        Host.waitFor(cached::exists);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(android.view.WindowManager.class));
        // Being shown means a view was added through the WindowManager.
        Host.waitFor(() -> !windows.getViews().isEmpty());
    }

    @Test
    public void appMessagesReachTheirGameAndOtherTypesShowNothing() throws Exception {
        // Type 5 messages become broadcasts named after the target package plus .GT_PUSH_MESSAGE,
        // carrying the MessageModel as the message extra.
        List<String> games = new ArrayList<String>();
        IntentFilter actions = new IntentFilter(GTPushConfig.getAppPushActionName(app));
        actions.addAction("com.other.game.GT_PUSH_MESSAGE");
        host.activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                games.add(intent.getAction() + " " + ((MessageModel) intent.getSerializableExtra("message")).get_c());
            }
        }, actions);
        // Installs com.other.game in the package manager before its message is sent.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);
        GTPushService.showPushMessage(app, new MessageModel("", "游戏", "sword", app.getPackageName(), "5", "", "t5"));
        GTPushService.showPushMessage(app, new MessageModel("", "别的游戏", "shield", "com.other.game", "5", "", "t6"));
        // An empty package targets this app itself; the type 9 message produces no notification.
        GTPushService.showPushMessage(app, message("限时礼包", "gift", "5", ""));
        GTPushService.showPushMessage(app, message("未知", "x", "9", ""));
        Host.idle();
        assertEquals("[" + GTPushConfig.getAppPushActionName(app) + " sword, com.other.game.GT_PUSH_MESSAGE shield, "
                + GTPushConfig.getAppPushActionName(app) + " gift]",
                games.toString());
        assertNull(notification("未知"));

        // Dismissing a type 2 notification fires its deleteIntent, which zeroes that type's stored
        // count.
        GTPushService.showPushMessage(app, message("清除", "x", "2", ""));
        notification("清除").deleteIntent.send();
        Host.idle();
        assertEquals(0, GTPushFileUtil.getPushMsgCount(app, "_2"));
    }

    @Test
    public void theDemoButtonStartsPushAndShowsTheId() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // The demo's button is the first child of the content view; clicking it starts push and
        // relabels the button with the id.
        Button button = (Button) ((android.view.ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        button.performClick();
        Host.idle();
        String pushId = GTPushConfig.getPushId(demo);
        assertNotEquals("", pushId);
        assertEquals("推送ID " + pushId, button.getText().toString());
    }
}
