/*
 * Tests the dialog form of the login, opened by the Host and driven by clicking and typing into
 * views found by resource name. Each outcome is read from host.results, with the code at index 0,
 * the message at 1 and a data map at 2. The helpers chain registration, entering the game and
 * password login, so a test can prepare an account and then clear the stored login info to reach
 * the path it checks. Several tests switch to game 1002, whose accounts must activate first, and
 * the @After hook switches back to 1001 with a fresh secure key.
 */
package com.nornetia.gameplus.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.customized.AlphabetListView;
import com.nornetia.gameplus.model.SubLoginInfoModel;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * A new Host per test, so report positions start at 1 in each test.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    /** Registers the phone through the dialog, enters the game as the main account, returns the login's data. */
    private Map<?, ?> register(String phone, String password) throws Exception {
        // registerOnly adds one report and enterGame adds the next, so with no earlier reports
        // they are 1 and 2.
        LoginDialog dialog = registerOnly(phone, password);
        enterGame(dialog);
        // size - 2 picks the registration's report, not the one from entering the game; with two
        // reports that is index 0.
        return (Map<?, ?>) host.results.get(host.results.size() - 2)[2];
    }

    /** The login is reported and the dialog shows the account's sub-account list. */
    private LoginDialog registerOnly(String phone, String password) throws Exception {
        LoginDialog dialog = host.openLoginDialog();
        Host.click(dialog, "gl_btn_login_next_register");
        Host.type(dialog, "gl_edit_login_phone", phone);
        Host.click(dialog, "gl_btn_login_next");
        Host.waitFor(() -> host.server.lastSms("+86-" + phone) != null);
        // Right after the code is sent, the resend button shows a countdown, reading "(59)" when
        // checked here.
        assertEquals("(59)", ((Button) Host.view(dialog, "gl_btn_register_getcode")).getText().toString());
        Host.type(dialog, "gl_edit_login_code", host.server.lastSms("+86-" + phone));
        Host.type(dialog, "gl_edit_login_pw", password);
        ((CheckBox) Host.view(dialog, "gl_check_agreement")).setChecked(true);
        // n is one past the reports received so far, so await(n) waits for this registration's
        // report and not an older one.
        int n = host.results.size() + 1;
        Host.click(dialog, "gl_btn_login_register");
        Object[] result = host.await(n);
        assertEquals(0, result[0]);
        // After registration the dialog shows the sub-account list instead of closing.
        assertNotNull(Host.view(dialog, "gl_list_login_small_account"));
        return dialog;
    }

    /** 进入游戏 with the selected account: reported again, and the dialog closes. */
    private Object[] enterGame(LoginDialog dialog) throws Exception {
        // The same counting as in registerOnly: entering the game must add exactly the next
        // report.
        int n = host.results.size() + 1;
        Host.click(dialog, "gl_btn_login_small_account_submit");
        Object[] result = host.await(n);
        assertEquals(0, result[0]);
        // A successful entry closes the dialog.
        assertFalse(dialog.isShowing());
        return result;
    }

    /**
     * Returns the report without judging its code, so callers can check success or refusal
     * themselves.
     */
    private Object[] login(String phone, String password) throws Exception {
        LoginDialog dialog = host.openLoginDialog();
        Host.type(dialog, "gl_edit_login_phone", phone);
        Host.type(dialog, "gl_edit_login_pw", password);
        int n = host.results.size() + 1;
        Host.click(dialog, "gl_btn_login_submit");
        return host.await(n);
    }

    @Test
    public void firstPageShowsItsButtonsAndAgreement() throws Exception {
        // Opening the window directly shows the first page, whose main button exists before any
        // login.
        LoadingActivity loading = host.openLoginWindow();
        assertNotNull(loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")));
        loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")).performClick();
        // Idling lets queued main-thread work run before the toast is read.
        Host.idle();
        // Without the agreement accepted, the main button only shows a toast and does not move on.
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
        // The ticket in the reported data is the same as the one stored as the current login info.
        assertEquals(data.get("ticket"), GamePlus.getLoginInfo(host.activity).getTicket());
    }

    @Test
    public void passwordLoginAndAutoLoginOnTheNextStart() throws Exception {
        Object userid = register("13811110002", "secret1").get("userid");
        // Clearing the stored login info makes the dialog ask for the password instead of logging
        // in by itself.
        GamePlus.setLoginInfo(host.activity, null);
        Object[] login = login("13811110002", "secret1");
        assertEquals(0, login[0]);
        assertEquals(userid, ((Map<?, ?>) login[2]).get("userid"));

        // The stored login from the password step makes the next window log in with no input, as
        // the next report.
        int n = host.results.size() + 1;
        host.openLoginWindow();
        Object[] auto = host.await(n);
        assertEquals(0, auto[0]);
        assertEquals(userid, ((Map<?, ?>) auto[2]).get("userid"));
        // The auto login is also shown as a toast, checked by its exact text.
        assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAndEmptyPasswordsAreRefused() throws Exception {
        register("13811110003", "secret1");
        GamePlus.setLoginInfo(host.activity, null);
        // The count before the attempts shows that refusals add no reports.
        int before = host.results.size();
        LoginDialog dialog = host.openLoginDialog();
        Host.type(dialog, "gl_edit_login_phone", "13811110003");
        Host.click(dialog, "gl_btn_login_submit");
        // An empty password is caught in the dialog with a toast and never reaches the server.
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        Host.type(dialog, "gl_edit_login_pw", "wrong");
        Host.click(dialog, "gl_btn_login_submit");
        Host.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong-password toast and the panel message appear asynchronously, so both are
        // awaited.
        Host.waitFor(() -> "账号或密码错误".equals(((TextView) Host.view(dialog, "gl_text_login_message")).getText().toString()));
        assertTrue(dialog.isShowing());
        // Here, unlike the full-screen window, a wrong password adds no report: the count is
        // unchanged and the dialog stays open.
        assertEquals(before, host.results.size());

        Host.type(dialog, "gl_edit_login_pw", "secret1");
        Host.click(dialog, "gl_btn_login_submit");
        // The right password in the same dialog gives the first new report, with code 0.
        assertEquals(0, host.await(before + 1)[0]);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        register("13811110004", "secret1");
        GamePlus.setLoginInfo(host.activity, null);
        LoginDialog dialog = host.openLoginDialog();
        Host.click(dialog, "gl_btn_login_lost_pw");
        Host.type(dialog, "gl_edit_login_phone", "13811110004");
        // The registration code is captured first, so the wait ends only once a new code has been
        // sent for the reset.
        String registerCode = host.server.lastSms("+86-13811110004");
        Host.click(dialog, "gl_btn_login_next");
        Host.waitFor(() -> !registerCode.equals(host.server.lastSms("+86-13811110004")));
        assertNotNull(Host.view(dialog, "gl_btn_login_reset_password"));
        // The leading "x" makes the code wrong, and the server refuses it with a toast.
        Host.type(dialog, "gl_edit_login_code", "x" + host.server.lastSms("+86-13811110004"));
        Host.type(dialog, "gl_edit_login_pw", "secret2");
        Host.click(dialog, "gl_btn_login_reset_password");
        Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        Host.type(dialog, "gl_edit_login_code", host.server.lastSms("+86-13811110004"));
        Host.type(dialog, "gl_edit_login_pw", "secret2");
        Host.click(dialog, "gl_btn_login_reset_password");
        Host.waitFor(() -> "已该更账号密码。".equals(ShadowToast.getTextOfLatestToast()));
        // The test lets three seconds of main-looper time pass before the password page's submit
        // button is expected back.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(Host.view(dialog, "gl_btn_login_submit"));

        // A fresh login with the new password succeeds.
        assertEquals(0, login("13811110004", "secret2")[0]);
    }

    @Test
    public void closeAndBackReportTheirCodes() throws Exception {
        // With no stored login, opening the dialog shows the form instead of logging in.
        GamePlus.setLoginInfo(host.activity, null);
        LoginDialog dialog = host.openLoginDialog();
        Host.click(dialog, "gl_btn_close");
        Object[] close = host.await(1);
        assertEquals(-100, close[0]);
        // A close report carries no data map.
        assertNull(close[2]);

        dialog = host.openLoginDialog();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets the back key's close run before the report is awaited.
        Host.idle();
        assertEquals(-100, host.await(2)[0]);
        assertFalse(dialog.isShowing());

        // autoLogin is static, so it is set back right after the click; closing reports -100 with
        // the flag either way.
        Assembly.autoLogin = false;
        Host.click(host.openLoginDialog(), "gl_btn_close");
        Assembly.autoLogin = true;
        assertEquals(-100, host.await(3)[0]);
    }

    /** Logs the phone in under game 1002, whose accounts must activate first. */
    private LoginDialog loginForActivation(String phone) throws Exception {
        register(phone, "secret1");
        GamePlus.setLoginInfo(host.activity, null);
        // Switching to game 1002 and resetting the secure key make the existing account's login
        // require activation.
        GamePlus.my_initGame(host.activity, "1002");
        GamePlus.resetSecureKey();
        LoginDialog dialog = host.openLoginDialog();
        Host.type(dialog, "gl_edit_login_phone", phone);
        Host.type(dialog, "gl_edit_login_pw", "secret1");
        Host.click(dialog, "gl_btn_login_submit");
        // The wait ends when the activation panel has replaced the login form.
        Host.waitFor(() -> Host.view(dialog, "gl_btn_activate") != null);
        return dialog;
    }

    @After
    public void game1001() {
        GamePlus.my_initGame(host.activity, "1001");
        GamePlus.resetSecureKey();
    }

    @Test
    public void anAccountThatMustActivateLogsInAfterItsCode() throws Exception {
        LoginDialog dialog = loginForActivation("13811110005");
        // n is the current count, with no +1, because an invalid code must add no report.
        int n = host.results.size();
        Host.type(dialog, "gl_edit_login_activate", "NOSUCH");
        Host.click(dialog, "gl_btn_activate");
        Host.waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        // The invalid code only shows a toast; the report count stays at n.
        assertEquals(n, host.results.size());

        Host.type(dialog, "gl_edit_login_activate", host.server.issueActivationCode());
        Host.click(dialog, "gl_btn_activate");
        // A code issued by the server is accepted, giving report n + 1 and a logged-in state.
        assertEquals(0, host.await(n + 1)[0]);
        assertTrue(GamePlus.isLogin(host.activity));
    }

    @Test
    public void subAccountsAreAddedListedByNameAndLoggedIn() throws Exception {
        LoginDialog dialog = registerOnly("13811110006", "secret1");
        // While the sub-account list is on screen, the owner activity stays open.
        assertFalse(dialog.getOwnerActivity().isFinishing());
        // The first report is the main account's registration; its userid is compared with the
        // sub-account's below.
        Object main = ((Map<?, ?>) host.results.get(0)[2]).get("userid");
        // "zz000001" is added before "aa000001"; each add is awaited as a report, and the close
        // button returns from the add panel to the list.
        for (String name : new String[] {"zz000001", "aa000001"}) {
            Host.click(dialog, "gl_btn_add_small_account");
            Host.type(dialog, "gl_edit_login_add_sub_account", name);
            int n = host.results.size() + 1;
            Host.click(dialog, "gl_btn_login_add_sub_account");
            host.await(n);
            Host.click(dialog, "gl_btn_close");
        }
        Host.click(dialog, "gl_btn_add_small_account");
        // The name "ab" is refused with a toast, and nothing is added to the list.
        Host.type(dialog, "gl_edit_login_add_sub_account", "ab");
        Host.click(dialog, "gl_btn_login_add_sub_account");
        assertEquals("请输入正确G家子账号名称", ShadowToast.getTextOfLatestToast());
        Host.click(dialog, "gl_btn_close");

        ListView list = (ListView) Host.view(dialog, "gl_list_login_small_account");
        // Three entries: the main account first, then the two sub-accounts.
        assertEquals(3, list.getAdapter().getCount());
        // "aa000001" is listed before "zz000001" even though it was added second, so sub-accounts
        // are ordered by name.
        assertEquals("aa000001", ((SubLoginInfoModel) list.getAdapter().getItem(1)).getSubname());
        assertEquals("zz000001", ((SubLoginInfoModel) list.getAdapter().getItem(2)).getSubname());
        // Selects the "zz000001" sub-account through the adapter's static selection before
        // entering.
        SubAccountAdapter.sSubLoginInfoModel = (SubLoginInfoModel) list.getAdapter().getItem(2);
        Object sub = ((Map<?, ?>) enterGame(dialog)[2]).get("userid");
        assertNotNull(sub);
        assertNotEquals(main, sub);
        // Entering as a sub-account reports a new userid and finishes the owner activity.
        assertTrue(dialog.getOwnerActivity().isFinishing());
    }

    @Test
    public void closingTheSubAccountListLogsOut() throws Exception {
        LoginDialog dialog = registerOnly("13811110007", "secret1");
        int n = host.results.size() + 1;
        Host.click(dialog, "gl_btn_close");
        // Closing the sub-account list reports -100, and the logout after it is awaited because it
        // completes later.
        assertEquals(-100, host.await(n)[0]);
        assertFalse(dialog.isShowing());
        Host.waitFor(() -> !GamePlus.isLogin(host.activity));
    }

    @Test
    public void oneStepMakesAGuestWhoUpgradesThenRegistersTheRecognisedPhone() throws Exception {
        // The handshake supplies the SMS center number that one-step registration sends to, so the
        // test waits until it is known.
        GamePlus.my_handshake(host.activity, map -> { });
        Host.waitFor(() -> GamePlus.getSmsCenter() != null);
        TelephonyManager phone = host.activity.getSystemService(TelephonyManager.class);
        // With no SIM the one-step button is hidden; the SIM is then set ready for the real
        // attempt.
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        LoginDialog noSim = host.openLoginDialog();
        assertEquals(View.GONE, Host.view(noSim, "gl_btn_onestep_register").getVisibility());
        noSim.dismiss();
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        LoginDialog dialog = host.openLoginDialog();
        // Idling lets the dialog finish setting up before the one-step button is clicked.
        Host.idle();
        Host.click(dialog, "gl_btn_onestep_register");
        // One-step registration sends an SMS; the test waits for it and checks that it goes to the
        // SMS center from the handshake.
        Host.waitFor(() -> Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams uplink = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(GamePlus.getSmsCenter(), uplink.getDestinationAddress());
        // The test delivers the uplink text to the fake server as if it came from +86-13811110011,
        // and the server must accept it.
        assertTrue(host.server.receiveSms("+86-13811110011", uplink.getText()));
        // Firing the SMS's sent intent with RESULT_OK completes the one-step path, which then
        // reports a guest login.
        uplink.getSentIntent().send(host.activity, Activity.RESULT_OK, null);
        assertEquals(0, host.await(1)[0]);
        assertTrue(GamePlus.getLoginInfo(host.activity).isGuest());

        // The guest upgrades with a new phone: code, password and agreement, then a sub-account
        // name.
        Host.click(dialog, "gl_btn_login_upgrade");
        Host.type(dialog, "gl_edit_login_phone", "13811110008");
        Host.click(dialog, "gl_btn_upgrade_next");
        Host.waitFor(() -> host.server.lastSms("+86-13811110008") != null);
        Host.type(dialog, "gl_edit_login_code", host.server.lastSms("+86-13811110008"));
        Host.type(dialog, "gl_edit_login_pw", "secret1");
        ((CheckBox) Host.view(dialog, "gl_check_agreement")).setChecked(true);
        Host.click(dialog, "gl_btn_login_register");
        Host.waitFor(() -> Host.view(dialog, "gl_btn_login_add_sub_account") != null);
        Host.type(dialog, "gl_edit_login_add_sub_account", "guest0002");
        Host.click(dialog, "gl_btn_login_add_sub_account");
        // The success view names the new phone, and the stored login is no longer a guest.
        Host.waitFor(() -> Host.view(dialog, "gl_text_update_success") != null);
        assertEquals("已升级为G家账号+86-13811110008",
                ((TextView) Host.view(dialog, "gl_text_update_success")).getText().toString());
        assertFalse(GamePlus.getLoginInfo(host.activity).isGuest());

        // the server now knows this phone's number: one-step opens the registration for it
        GamePlus.setLoginInfo(host.activity, null);
        LoginDialog recognised = host.openLoginDialog();
        Host.idle();
        // Because the server linked the earlier uplink to +86-13811110011, one-step now sends a
        // code to that number.
        Host.click(recognised, "gl_btn_onestep_register");
        Host.waitFor(() -> host.server.lastSms("+86-13811110011") != null);
        Host.type(recognised, "gl_edit_login_code", host.server.lastSms("+86-13811110011"));
        Host.type(recognised, "gl_edit_login_pw", "secret1");
        ((CheckBox) Host.view(recognised, "gl_check_agreement")).setChecked(true);
        int n = host.results.size() + 1;
        Host.click(recognised, "gl_btn_login_register");
        assertEquals(0, host.await(n)[0]);
        // Clearing the stored login and logging in by password confirms that the recognised
        // phone's account exists.
        GamePlus.setLoginInfo(host.activity, null);
        assertEquals(0, login("13811110011", "secret1")[0]);
    }

    @Test
    public void aPickedCountryCodeIsUsedInThePhoneNumber() throws Exception {
        LoginDialog dialog = host.openLoginDialog();
        Host.click(dialog, "gl_btn_login_next_register");
        Host.click(dialog, "gl_edit_login_phone_countrycode");
        ListView codes = ((AlphabetListView) Host.view(dialog, "alphabetListView")).listView;
        // Clicking position 5 of the alphabet list picks the entry whose code, as asserted, is
        // +852.
        Shadows.shadowOf(codes).performItemClick(5);
        Host.idle();
        assertEquals("+852", ((TextView) Host.view(dialog, "gl_login_phone_countrycode")).getText().toString());
        Host.type(dialog, "gl_edit_login_phone", "51230009");
        Host.click(dialog, "gl_btn_login_next");
        // The SMS is sent to the +852-prefixed number, so the picked code is used.
        Host.waitFor(() -> host.server.lastSms("+852-51230009") != null);
    }

    @Test
    public void aCodeSmsFillsTheCodeField() throws Exception {
        LoginDialog dialog = host.openLoginDialog();
        Host.click(dialog, "gl_btn_login_next_register");
        Host.type(dialog, "gl_edit_login_phone", "13811110010");
        Host.click(dialog, "gl_btn_login_next");
        Host.waitFor(() -> host.server.lastSms("+86-13811110010") != null);
        // An SMS that does not hold the server's code text leaves the code field empty.
        Host.receiveSms("10690001", "你好，明天见");
        assertEquals("", ((EditText) Host.view(dialog, "gl_edit_login_code")).getText().toString());
        // The server's own text fills the field with exactly the recorded code.
        Host.receiveSms("10690001", host.server.lastSmsText("+86-13811110010"));
        assertEquals(host.server.lastSms("+86-13811110010"),
                ((EditText) Host.view(dialog, "gl_edit_login_code")).getText().toString());

        Host.type(dialog, "gl_edit_login_code", "");
        // After the field is cleared, the inbox is read through the owner activity, the field is
        // filled again, and the reading cursor must be closed.
        List<Cursor> read = Host.smsInInbox(dialog.getOwnerActivity(), host.server.lastSmsText("+86-13811110010"));
        assertEquals(host.server.lastSms("+86-13811110010"),
                ((EditText) Host.view(dialog, "gl_edit_login_code")).getText().toString());
        assertTrue(read.get(0).isClosed());
    }
}
