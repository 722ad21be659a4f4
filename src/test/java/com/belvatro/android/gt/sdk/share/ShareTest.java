/*
 * Robolectric tests of the share SDK. The keys given to Share.init decide which targets the share
 * dialog lists, and taps on its grid either send WeChat requests or open WeiboShareActivity.
 * Results come back through the callback given to init, as toasts, and as records on the Host's
 * server. WeChat requests are read back from WXAPIFactory.received. Each test starts with a fresh
 * Host, an emptied request list and a 400 by 300 PNG in the cache directory.
 */
package com.belvatro.android.gt.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvatro.android.gt.sdk.share.api.SdgShareApi;
import com.belvatro.android.gt.sdk.share.service.WeiboAccessTokenUtil;
import com.belvatro.android.gt.sdk.share.service.activity.WeiboShareActivity;
import com.belvatro.android.gt.sdk.share.service.widget.PopupWindowManager;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.belvatro.android.gt.sdk.test.DemoActivity;
import com.quararex.ghome.cocos2d.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Host host;
    /**
     * Each share result as "code msg", for example "0 null" or "-1 分享失败".
     */
    private final List<String> results = new ArrayList<String>();
    private String image;

    @Before
    public void start() throws Exception {
        host = new Host();
        // Cleared so that lastToWeChat sees only requests from this test.
        WXAPIFactory.received.clear();
        Share.init("wx-key", "gameplus", "share", "http://127.0.0.1/dl", "wb-key", "http://127.0.0.1/cb",
                (code, msg) -> results.add(code + " " + msg));
        File file = new File(host.activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PNG gives the image and recommend tests a real file path.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getAbsolutePath();
    }

    private List<String> targets() {
        // Lets the dialog build before reading the newest dialog's grid, named gv.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView gv = (GridView) Host.view(dialog, "gv");
        List<String> names = new ArrayList<String>();
        // Builds each item view from the adapter and reads its label, giving target names in
        // display order.
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            View item = gv.getAdapter().getView(i, null, gv);
            names.add(((TextView) item.findViewById(ResourceUtil.getId(host.activity, "sharesdk_txt_item"))).getText().toString());
        }
        return names;
    }

    private void tap(String target) {
        Host.idle();
        GridView gv = (GridView) Host.view(ShadowDialog.getLatestDialog(), "gv");
        // indexOf gives -1 for a label that is not offered, so the target must be present in the
        // dialog.
        int position = targets().indexOf(target);
        gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, 0);
        Host.idle();
    }

    private SendMessageToWX.Req lastToWeChat() {
        // The newest WeChat request; at least one must have been sent.
        return WXAPIFactory.received.get(WXAPIFactory.received.size() - 1);
    }

    @Test
    public void theDialogOffersTheTargetsTheKeysAllow() throws Exception {
        Share.showShareTextWindow(host.activity, "a");
        // With both keys set, the order is Weibo, Moments, then WeChat friend. An empty first key
        // drops both WeChat targets, and an empty Weibo key and callback URL drop Weibo.
        assertEquals("[新浪微博, 朋友圈, 微信好友]", targets().toString());
        Share.init("", "gameplus", "share", "", "wb-key", "http://127.0.0.1/cb", null);
        Share.showShareTextWindow(host.activity, "a");
        assertEquals("[新浪微博]", targets().toString());
        Share.init("wx-key", "gameplus", "share", "", "", "", null);
        Share.showShareTextWindow(host.activity, "a");
        assertEquals("[朋友圈, 微信好友]", targets().toString());
    }

    @Test
    public void textToAWeChatFriendAnswersThroughWXEntryActivity() throws Exception {
        Share.showShareTextWindow(host.activity, "一起来玩");
        tap("微信好友");
        // Tapping the friend target sends scene 0, with the text in a WXTextObject.
        assertEquals(0, lastToWeChat().scene);
        assertEquals("一起来玩", ((WXTextObject) lastToWeChat().message.mediaObject).text);
        // The reply comes through WXEntryActivity, built from the intent the share started; it
        // reports code 0, toasts success and logs WX_FRIEND to the server.
        Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
        assertEquals("[0 null]", results.toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> host.server.records.toString().contains("shareto=WX_FRIEND"));
    }

    @Test
    public void aScreenshotGoesToTheTimelineWithAThumbnail() throws Exception {
        Share.showShareScreenshotWindow(host.activity, "截图");
        // The dialog may appear later here, so the test waits for its grid before tapping.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && Host.view(ShadowDialog.getLatestDialog(), "gv") != null);
        tap("朋友圈");
        // The timeline target sends scene 1 with a WXImageObject and a thumbnail between 1 byte
        // and 32 KB.
        assertEquals(1, lastToWeChat().scene);
        assertTrue(lastToWeChat().message.mediaObject instanceof WXImageObject);
        assertTrue(lastToWeChat().message.thumbData.length > 0 && lastToWeChat().message.thumbData.length <= 32 * 1024);
        Host.waitFor(() -> host.server.records.toString().contains("shareto=WX_TIMELINE"));
    }

    @Test
    public void weiboPostsWithThePictureAndARevokedTokenIsCleared() throws Exception {
        Share.showShareImageWindow(host.activity, "新英雄", image);
        tap("新浪微博");
        // Weibo posting runs inside WeiboShareActivity, which the tap started.
        Robolectric.buildActivity(WeiboShareActivity.class, Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
        Host.waitFor(() -> results.size() == 1);
        assertEquals("[0 分享成功]", results.toString());
        String token = WeiboAccessTokenUtil.readAccessToken(host.activity).getToken();
        // The server's status for the stored token begins with the text and a picture marker.
        assertTrue(host.server.weiboStatuses(token).get(0).startsWith("新英雄 [picture "));
        Host.waitFor(() -> host.server.records.toString().contains("shareto=WB_FRIEND"));

        // Once the token is revoked, the next post fails with -1 and the stored token is cleared
        // to null.
        host.server.revokeWeiboToken(token);
        Share.showShareTextWindow(host.activity, "again");
        tap("新浪微博");
        Robolectric.buildActivity(WeiboShareActivity.class, Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
        Host.waitFor(() -> results.size() == 2);
        assertEquals("-1 分享失败", results.get(1));
        assertNull(WeiboAccessTokenUtil.readAccessToken(host.activity).getToken());
    }

    @Test
    public void recommendTheAppInEachForm() throws Exception {
        // The first overload sends an app-extend object whose extInfo starts with the extra
        // followed by SdgShareApi.SEP.
        Share.getApiInstance(host.activity).showShareWindowByRecommandApp("游戏", "快来", image, "e1", "好游戏", -1, null,
                null);
        tap("微信好友");
        assertTrue(((WXAppExtendObject) lastToWeChat().message.mediaObject).extInfo.startsWith("e1" + SdgShareApi.SEP));
        // With an empty byte array and the trailing u1 and p, Moments gets a web page object with
        // an empty URL and the given title.
        Share.getApiInstance(host.activity).showShareWindowByRecommandApp("游戏", "快来", image, "e2", "好游戏",
                new byte[0], null, null, "u1", "p");
        tap("朋友圈");
        assertEquals("", ((WXWebpageObject) lastToWeChat().message.mediaObject).webpageUrl);
        assertEquals("好游戏", lastToWeChat().message.title);
        // Passing Weibo text puts it in the intent bundle as weicoAppDesc, and the bundle URL
        // carries open_url=gameplus.
        Share.getApiInstance(host.activity).showShareWindowByRecommandApp("游戏", "快来", image, "e3", "好游戏", -1,
                "微博文字", null, "u1", "p");
        tap("新浪微博");
        Intent weibo = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals("微博文字", weibo.getBundleExtra("bundle").getString("weicoAppDesc"));
        assertTrue(weibo.getBundleExtra("bundle").getString("url").contains("open_url=gameplus"));
    }

    @Test
    public void aSchemeCallbackReachesOnAppCallback() {
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("gameplus://share?extra=gift"))).setup();
        assertEquals("receive:extragift", ShadowToast.getTextOfLatestToast());
        assertEquals(DemoActivity.class.getName(),
                Shadows.shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePopupPanelIsAddedAndClosed() {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // addWindow adds exactly one child to the content view, and its close image removes it
        // again.
        PopupWindowManager.addWindow(host.activity);
        Host.idle();
        assertEquals(before + 1, content.getChildCount());
        content.findViewById(ResourceUtil.getId(host.activity, "gt_img_close")).performClick();
        Host.idle();
        assertEquals(before, content.getChildCount());
    }
}
