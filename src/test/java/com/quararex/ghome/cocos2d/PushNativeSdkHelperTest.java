package com.quararex.ghome.cocos2d;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvatro.android.gt.sdk.push.GTPushService;
import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.GTPushConfig;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.Host;
import testsupport.ShadowPushNativeSdkHelper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowPushNativeSdkHelper.class)
public class PushNativeSdkHelperTest {

    private static final String SEP = "$_^_^_$";
    private final List<String> calls = ShadowPushNativeSdkHelper.calls;
    private StandInServer server;
    private Cocos2dxActivity game;
    private ServiceController<GTPushService> service;

    @Before
    public void start() throws Exception {
        server = Host.server();
        calls.clear();
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @After
    public void end() throws Exception {
        if (service != null) {
            service.destroy();
            Host.idle();
        }
        StandInServer.stop();
    }

    @Test
    public void aTextShareComesBackAsCallbackOne() throws Exception {
        PushNativeSdkHelper.call(1, "_weixinAppKey=wx-key" + SEP + "_scheme=gameplus" + SEP + "_host=share" + SEP
                + "_downloadUrl=" + SEP + "_weiboAppKey=" + SEP + "_weiboRedirectUrl=");
        PushNativeSdkHelper.call(2, "_shareText=hi");
        Host.idle();
        GridView gv = (GridView) Host.view(ShadowDialog.getLatestDialog(), "gv");
        // Clicks the second item of the share dialog's grid, which leaves a started intent on the
        // game activity for the next line.
        gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 0);
        Host.idle();
        Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup();
        // The share's answer comes back on the GL thread with code 0, a null message and empty
        // data.
        assertEquals("callback(1, 0, null, ) on GLThread", Host.await(calls, 1));
    }

    private JSONObject appMessage(String title, String content) throws Exception {
        // _tid takes a fresh System.nanoTime value, so each pushed message has its own _tid.
        return new JSONObject().put("_t", title).put("_c", content).put("_p", game.getPackageName()).put("_tp", "5")
                .put("ext", "").put("_tid", "t" + System.nanoTime());
    }

    /**
     * Counts the recorded callbacks only after a marker posted with runOnGLThread has run, so the
     * count includes answers queued on the GL thread ahead of the marker.
     */
    private int callsOnceTheGLThreadIsDone() throws Exception {
        Host.idle();
        final List<String> done = new ArrayList<String>();
        game.runOnGLThread(() -> done.add("done"));
        Host.await(done, 1);
        return calls.size();
    }

    @Test
    public void pushInitTheIdAndAppMessagesUntilWhatFiftyFour() throws Exception {
        // With the stored id file deleted, the first 51 answers 2 and a repeat answers 1, both
        // carrying the same id.
        Config.FILE_PUSH_ID.delete();
        PushNativeSdkHelper.call(51, "appId=1001");
        Host.await(calls, 1);
        PushNativeSdkHelper.call(51, "appId=1001");
        Host.await(calls, 2);
        String pushId = GTPushConfig.getPushId(game);
        assertEquals("[callback(51, 2, " + pushId + ", ) on GLThread, callback(51, 1, " + pushId + ", ) on GLThread]",
                calls.toString());
        assertEquals("pushId=" + pushId, PushNativeSdkHelper.callWithReturn(52, ""));

        service = Robolectric.buildService(GTPushService.class, Shadows.shadowOf(game).getNextStartedService()).create();
        Host.waitFor(() -> server.pushConnected(pushId));
        server.queuePush(pushId, appMessage("礼包", "送你一把宝剑"));
        assertEquals("callback(53, 0, sucess, title=礼包" + SEP + "message=送你一把宝剑" + SEP
                + "package=" + game.getPackageName() + ") on GLThread", Host.await(calls, 3));

        int before = callsOnceTheGLThreadIsDone();
        PushNativeSdkHelper.call(54, "");
        final List<String> arrived = new ArrayList<String>();
        // The receiver proves the second message reached the app, so an unchanged callback count
        // means 54 stopped the callbacks, not the delivery.
        game.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                arrived.add(intent.getAction());
            }
        }, new IntentFilter(GTPushConfig.getAppPushActionName(game)));
        server.queuePush(pushId, appMessage("再来", "不再回调"));
        Host.await(arrived, 1);
        assertEquals(before, callsOnceTheGLThreadIsDone());
    }
}
