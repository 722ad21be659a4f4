/*
 * Robolectric tests of the web payment page PayActivity. Before each test the shared GHome is
 * initialised for game 1001 and logged in through Host, so those two answers are the first
 * recorded callbacks and a payment result is the third. A test starts a payment with
 * GamePlus.my_payInGame and builds the PayActivity from the intent that call started. It then
 * checks the WebView's loaded URL and page, the page's mmInit, mmPay and closeWindow calls, a
 * toast, or the back-key dialog. Purchase.paid is static and shared, so the teardown clears it
 * after the test that sets it.
 */
package com.nornetia.gameplus.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornetia.gameplus.GamePlus;
import com.quararex.ghome.sdk.GHome;

import java.net.URL;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private Host host;

    @Before
    public void login() throws Exception {
        host = new Host();
        GHome.getInstance().initialize(host.activity, "1001", host);
        // Login starts only once initialize has answered; GHomeTest shows that a login before that
        // fails.
        host.await(1);
        GHome.getInstance().login(host.activity, host);
        host.await(2);
    }

    @After
    public void destroy() {
        Purchase.paid = false;
        GHome.getInstance().destroy(host.activity);
        Host.idle();
    }

    private PayActivity pay(String orderid) {
        GamePlus.my_payInGame(host.activity, orderid, "1", "p6", "x", host);
        // getNextStartedActivity consumes the intent that my_payInGame started, so each pay call
        // yields one page.
        return Robolectric.buildActivity(PayActivity.class, Shadows.shadowOf(host.activity).getNextStartedActivity())
                .setup().get();
    }

    /** The page the WebView loads, fetched from the stand-in as the WebView would. */
    private String loadedUrl(PayActivity pay) throws Exception {
        WebView page = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        // The URL can be set only after queued work runs, so this idles the main looper until it
        // is set, for up to 20 s.
        Host.waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        // Also fetches the page over HTTP into html, so tests read html only after calling this
        // method.
        html = new String(new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        return Shadows.shadowOf(page).getLastLoadedUrl();
    }

    private String html;

    @Test
    public void thePageOfTheOrderIsLoadedWithACipherTheServerAccepts() throws Exception {
        String url = loadedUrl(pay("web-1"));
        assertTrue(url, url.contains("?cipher=") && url.contains("&token=") && url.contains("&sign="));
        assertTrue(html, html.contains("订单 web-1") && html.contains("gameplus.mmPay"));

        // Replacing the hex signature with 0 must make the server answer with the invalid-order
        // page instead of the order.
        String forged = url.replaceAll("sign=[0-9a-f]+", "sign=0");
        assertTrue(new String(new URL(forged).openStream().readAllBytes(), "UTF-8").contains("订单无效"));
    }

    @Test
    public void anUnpaidOrderIsReportedWhenThePageCloses() throws Exception {
        PayActivity pay = pay("web-2");
        loadedUrl(pay);
        pay.mmPay("300001", "mmkey", "30000100", "600", "web-2");
        pay.closeWindow();
        Object[] result = host.await(3);
        // Purchase.paid is still false here, so closing the page after mmPay reports -3, with the
        // order id in the data map.
        assertEquals(-3, result[0]);
        assertEquals("web-2", ((Map<?, ?>) result[2]).get("orderid"));
    }

    @Test
    public void anOrderPaidThroughTheBridgeIsReportedPaid() throws Exception {
        Purchase.paid = true;
        PayActivity pay = pay("web-3");
        loadedUrl(pay);
        pay.mmInit("300001", "mmkey");
        pay.mmPay("300001", "mmkey", "30000100", "600", "web-3");
        // Runs work queued by mmInit and mmPay before the page closes, so the close reports the
        // finished payment.
        Host.idle();
        pay.closeWindow();
        assertEquals(0, host.await(3)[0]);
    }

    @Test
    public void withoutALoginThePageCloses() throws Exception {
        // With the login info cleared, the page shows the login-first toast and finishes on its
        // own.
        GamePlus.setLoginInfo(host.activity, null);
        PayActivity pay = pay("web-4");
        Host.idle();
        assertEquals("请您先登录。", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingThePage() throws Exception {
        PayActivity pay = pay("web-5");
        loadedUrl(pay);
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否结束支付返回游戏？", Shadows.shadowOf(ask).getMessage().toString());
        // The negative button keeps the page open; only the positive button, after a second back
        // press, finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(pay.isFinishing());
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(pay.isFinishing());
    }
}
