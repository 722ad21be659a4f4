package com.nornetia.gameplus.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.GamePlus;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    /** Registers the phone through the dialog and returns the login callback's data. */
    private Map<?, ?> register(String phone, String password) throws Exception {
        LoginDialog dialog = host.openLoginDialog();
        host.click(dialog, "gl_btn_login_next_register");
        host.type(dialog, "gl_edit_login_phone", phone);
        host.click(dialog, "gl_btn_login_next");
        host.waitFor(() -> host.server.lastSms("+86-" + phone) != null);
        assertEquals("(59)", ((Button) Host.view(dialog, "gl_btn_register_getcode")).getText().toString());
        host.type(dialog, "gl_edit_login_code", host.server.lastSms("+86-" + phone));
        host.type(dialog, "gl_edit_login_pw", password);
        ((CheckBox) Host.view(dialog, "gl_check_agreement")).setChecked(true);
        int n = host.results.size() + 1;
        host.click(dialog, "gl_btn_login_register");
        Object[] result = host.await(n);
        assertEquals(0, result[0]);
        assertFalse(dialog.isShowing());
        return (Map<?, ?>) result[2];
    }

    private Object[] login(String phone, String password) throws Exception {
        LoginDialog dialog = host.openLoginDialog();
        host.type(dialog, "gl_edit_login_phone", phone);
        host.type(dialog, "gl_edit_login_pw", password);
        int n = host.results.size() + 1;
        host.click(dialog, "gl_btn_login_submit");
        return host.await(n);
    }

    @Test
    public void firstPageShowsItsButtonsAndAgreement() throws Exception {
        LoadingActivity loading = host.openLoginWindow();
        assertNotNull(loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")));
        loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")).performClick();
        host.idle();
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        loading.findViewById(ResourceUtil.getId(loading, "gl_text_agreement")).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        WebView web = (WebView) Host.view(agreement, "gl_web_agreement");
        assertEquals("file:///android_asset/agreement.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        Map<?, ?> data = register("13811110001", "secret1");
        assertEquals("+86-13811110001", data.get("phone"));
        assertNotNull(data.get("userid"));
        assertEquals(data.get("ticket"), GamePlus.getLoginInfo(host.activity).getTicket());
    }

    @Test
    public void passwordLoginAndAutoLoginOnTheNextStart() throws Exception {
        Object userid = register("13811110002", "secret1").get("userid");
        GamePlus.setLoginInfo(host.activity, null);
        Object[] login = login("13811110002", "secret1");
        assertEquals(0, login[0]);
        assertEquals(userid, ((Map<?, ?>) login[2]).get("userid"));

        int n = host.results.size() + 1;
        host.openLoginWindow();
        Object[] auto = host.await(n);
        assertEquals(0, auto[0]);
        assertEquals(userid, ((Map<?, ?>) auto[2]).get("userid"));
        assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAndEmptyPasswordsAreRefused() throws Exception {
        register("13811110003", "secret1");
        GamePlus.setLoginInfo(host.activity, null);
        int before = host.results.size();
        LoginDialog dialog = host.openLoginDialog();
        host.type(dialog, "gl_edit_login_phone", "13811110003");
        host.click(dialog, "gl_btn_login_submit");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        host.type(dialog, "gl_edit_login_pw", "wrong");
        host.click(dialog, "gl_btn_login_submit");
        host.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        host.waitFor(() -> "账号或密码错误".equals(((TextView) Host.view(dialog, "gl_text_login_message")).getText().toString()));
        assertTrue(dialog.isShowing());
        assertEquals(before, host.results.size());

        host.type(dialog, "gl_edit_login_pw", "secret1");
        host.click(dialog, "gl_btn_login_submit");
        assertEquals(0, host.await(before + 1)[0]);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        register("13811110004", "secret1");
        GamePlus.setLoginInfo(host.activity, null);
        LoginDialog dialog = host.openLoginDialog();
        host.click(dialog, "gl_btn_login_lost_pw");
        host.type(dialog, "gl_edit_login_phone", "13811110004");
        String registerCode = host.server.lastSms("+86-13811110004");
        host.click(dialog, "gl_btn_login_next");
        host.waitFor(() -> !registerCode.equals(host.server.lastSms("+86-13811110004")));
        assertNotNull(Host.view(dialog, "gl_btn_login_reset_password"));
        host.type(dialog, "gl_edit_login_code", host.server.lastSms("+86-13811110004"));
        host.type(dialog, "gl_edit_login_pw", "secret2");
        host.click(dialog, "gl_btn_login_reset_password");
        host.waitFor(() -> "已该更账号密码。".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(Host.view(dialog, "gl_btn_login_submit"));

        assertEquals(0, login("13811110004", "secret2")[0]);
    }

    @Test
    public void closeAndBackReportTheirCodes() throws Exception {
        GamePlus.setLoginInfo(host.activity, null);
        LoginDialog dialog = host.openLoginDialog();
        host.click(dialog, "gl_btn_close");
        Object[] close = host.await(1);
        assertEquals(-100, close[0]);
        assertNull(close[2]);

        dialog = host.openLoginDialog();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.idle();
        assertEquals(-100, host.await(2)[0]);
        assertFalse(dialog.isShowing());
    }
}
