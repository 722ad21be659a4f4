/*
 * Tests the full-screen login: with Assembly.isFullscreen set, the Host opens a LoadingActivity
 * that leads to a LoginActivity. That activity is driven by tapping and filling views found by
 * panel and resource name. Tests register accounts through SMS codes recorded by the fake server,
 * then clear the stored login info to force the path under test. Each test reads the login reports
 * in host.results in order, with the code at index 0, the message at 1 and a data map at 2. The
 * @After hook clears the static flag and restores game 1001, so the next test starts from the same
 * state.
 */
package com.nornetia.gameplus.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Host.enter;
import static testsupport.Host.find;
import static testsupport.Host.tap;

import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.model.SubLoginInfoModel;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new Host per test, so each test counts its reports from the first.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        // The flag is static and read when a window opens, so it is set before any test opens one
        // and cleared again in dialogLogin.
        Assembly.isFullscreen = true;
    }

    @After
    public void dialogLogin() {
        Assembly.isFullscreen = false;
        GamePlus.my_initGame(host.activity, "1001");
        GamePlus.resetSecureKey();
    }

    /**
     * Kept so tests can check whether the loading screen finishes together with the login screen.
     */
    private LoadingActivity loading;

    /**
     * Opens the loading screen, keeps it in the field, and returns the full-screen login activity
     * it leads to.
     */
    private LoginActivity open() {
        loading = host.openLoginWindow();
        return Host.fullScreenLogin(loading);
    }

    /** Registers the phone; the login is reported and the sub-account list is shown. */
    private LoginActivity register(String phone) throws Exception {
        LoginActivity screen = open();
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_next_register");
        enter(screen, "gl_login_panel", "gl_edit_login_phone", phone);
        tap(screen, "gl_login_panel", "gl_btn_login_next");
        // The fake server keys sent codes by the +86-prefixed number; the code has to exist before
        // it can be typed into the register panel.
        Host.waitFor(() -> host.server.lastSms("+86-" + phone) != null);
        enter(screen, "gl_register_panel", "gl_edit_login_code", host.server.lastSms("+86-" + phone));
        enter(screen, "gl_register_panel", "gl_edit_login_pw", "secret1");
        ((CheckBox) find(screen, "gl_register_panel", "gl_check_agreement")).setChecked(true);
        // n is the position the registration report will take: with no earlier reports it is 1, so
        // await(n) ignores any report that came before.
        int n = host.results.size() + 1;
        tap(screen, "gl_register_panel", "gl_btn_login_register");
        assertEquals(0, host.await(n)[0]);
        // The success report comes before the switch to the sub-account panel, so the test waits
        // for that panel's add button to show.
        Host.waitFor(() -> find(screen, "gl_small_account_panel", "gl_btn_add_small_account").isShown());
        return screen;
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity screen = open();
        enter(screen, "gl_inputpassword_panel", "gl_edit_login_phone", phone);
        enter(screen, "gl_inputpassword_panel", "gl_edit_login_pw", password);
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_submit");
        return screen;
    }

    @Test
    public void registerAddASubAccountAndEnterTheGameAsIt() throws Exception {
        LoginActivity screen = register("13822220001");
        // While the sub-account list is on screen, the loading screen stays open.
        assertFalse(loading.isFinishing());
        // The first report is the main account's registration; its userid is the baseline for the
        // sub-account check below.
        Object main = ((Map<?, ?>) host.results.get(0)[2]).get("userid");
        tap(screen, "gl_small_account_panel", "gl_btn_add_small_account");
        enter(screen, "gl_add_small_account_panel", "gl_edit_login_add_sub_account", "hero0002");
        tap(screen, "gl_add_small_account_panel", "gl_btn_login_add_sub_account");
        ListView list = (ListView) find(screen, "gl_small_account_panel", "gl_list_login_small_account");
        // The list holds the main account plus the new one, so a count of 2 shows that the add has
        // reached the list.
        Host.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 2);
        // The entry is chosen by writing the adapter's static selection rather than by clicking a
        // row.
        SubAccountAdapter.sSubLoginInfoModel = (SubLoginInfoModel) list.getAdapter().getItem(1);
        tap(screen, "gl_small_account_panel", "gl_btn_login_small_account_submit");
        Object[] sub = host.await(2);
        assertEquals(0, sub[0]);
        // Entering as the sub-account reports a userid different from the main one, and both
        // screens then finish.
        assertNotEquals(main, ((Map<?, ?>) sub[2]).get("userid"));
        assertTrue(screen.isFinishing());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void closingTheSubAccountListReportsCloseAndLogsOut() throws Exception {
        LoginActivity screen = register("13822220007");
        screen.findViewById(ResourceUtil.getId(screen, "gl_btn_close")).performClick();
        // Closing reports -100 as the second report, after the registration's.
        assertEquals(-100, host.await(2)[0]);
        assertTrue(screen.isFinishing());
        // The logout after closing is awaited rather than asserted at once, because it completes
        // asynchronously.
        Host.waitFor(() -> !GamePlus.isLogin(host.activity));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheWindowStaysOpen() throws Exception {
        // Finishing the first screen and clearing the stored login info make the next open ask for
        // the password again.
        register("13822220002").finish();
        GamePlus.setLoginInfo(host.activity, null);
        LoginActivity screen = login("13822220002", "wrong");
        Object[] refused = host.await(2);
        assertEquals(-1, refused[0]);
        // The server's refusal text comes back at index 1, while the panel shows its own message,
        // and the window stays open for another try.
        assertEquals("密码错误", refused[1]);
        assertFalse(screen.isFinishing());
        assertEquals("账号或密码错误",
                ((TextView) find(screen, "gl_inputpassword_panel", "gl_text_login_message")).getText().toString());

        enter(screen, "gl_inputpassword_panel", "gl_edit_login_pw", "secret1");
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_submit");
        // The right password on the same screen gives the third report, with code 0.
        assertEquals(0, host.await(3)[0]);
    }

    @Test
    public void aForgottenPasswordIsResetAndLogsIn() throws Exception {
        register("13822220003").finish();
        GamePlus.setLoginInfo(host.activity, null);
        LoginActivity screen = open();
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_lost_pw");
        enter(screen, "gl_login_panel", "gl_edit_login_phone", "13822220003");
        // The registration code is read before asking again, so the wait below ends only when a
        // new code has been sent for the reset.
        String registerCode = host.server.lastSms("+86-13822220003");
        tap(screen, "gl_login_panel", "gl_btn_login_next");
        Host.waitFor(() -> !registerCode.equals(host.server.lastSms("+86-13822220003")));
        enter(screen, "gl_resetpassword_panel", "gl_edit_login_code", host.server.lastSms("+86-13822220003"));
        enter(screen, "gl_resetpassword_panel", "gl_edit_login_pw", "secret2");
        tap(screen, "gl_resetpassword_panel", "gl_btn_login_reset_password");
        Object[] loggedIn = host.await(2);
        assertEquals(0, loggedIn[0]);
        // The reset logs in directly, and the data carries the phone with its country prefix.
        assertEquals("+86-13822220003", ((Map<?, ?>) loggedIn[2]).get("phone"));
    }

    @Test
    public void anAccountThatMustActivateLogsInAfterItsCode() throws Exception {
        register("13822220004").finish();
        GamePlus.setLoginInfo(host.activity, null);
        // Game 1002 requires activation, so the game is switched and the secure key reset before
        // the existing account logs in.
        GamePlus.my_initGame(host.activity, "1002");
        GamePlus.resetSecureKey();
        LoginActivity screen = login("13822220004", "secret1");
        Host.waitFor(() -> find(screen, "gl_active_panel", "gl_btn_activate").isShown());
        enter(screen, "gl_active_panel", "gl_edit_login_activate", host.server.issueActivationCode());
        tap(screen, "gl_active_panel", "gl_btn_activate");
        assertEquals(0, host.await(2)[0]);
        // A ticket request for 1002 then succeeds as the third report.
        GamePlus.my_getTicket(host.activity, "1002", "1", host);
        assertEquals(0, host.await(3)[0]);
    }

    @Test
    public void theCountryListComesFromTheServerAndThePickedCodeIsUsed() throws Exception {
        LoginActivity screen = open();
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_next_register");
        tap(screen, "gl_login_panel", "gl_edit_login_phone_countrycode");
        LinearLayout plate = (LinearLayout) find(screen, "gl_login_panel", "gl_country_code_plate");
        // The country plate is filled from the server with three entries.
        Host.waitFor(() -> plate.getChildCount() == 3);
        // Two more taps close and reopen the plate; the count is still 3 afterwards, so reopening
        // adds no duplicate rows.
        tap(screen, "gl_login_panel", "gl_edit_login_phone_countrycode");
        tap(screen, "gl_login_panel", "gl_edit_login_phone_countrycode");
        assertEquals(3, plate.getChildCount());
        // The second entry is picked, and the SMS then goes to the +852-prefixed number, which
        // shows that the choice is used.
        plate.getChildAt(1).performClick();
        enter(screen, "gl_login_panel", "gl_edit_login_phone", "51230005");
        tap(screen, "gl_login_panel", "gl_btn_login_next");
        Host.waitFor(() -> host.server.lastSms("+852-51230005") != null);
    }

    @Test
    public void aCodeSmsFillsTheCodeField() throws Exception {
        LoginActivity screen = open();
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_next_register");
        enter(screen, "gl_login_panel", "gl_edit_login_phone", "13822220006");
        tap(screen, "gl_login_panel", "gl_btn_login_next");
        Host.waitFor(() -> host.server.lastSms("+86-13822220006") != null);
        // An incoming SMS with the server's text fills the code field with the code the server
        // recorded.
        Host.receiveSms("10690001", host.server.lastSmsText("+86-13822220006"));
        assertEquals(host.server.lastSms("+86-13822220006"),
                ((EditText) find(screen, "gl_register_panel", "gl_edit_login_code")).getText().toString());

        // After the field is cleared, the same text put into the inbox is read back into it, and
        // the cursor that read it must be closed.
        enter(screen, "gl_register_panel", "gl_edit_login_code", "");
        List<Cursor> read = Host.smsInInbox(screen, host.server.lastSmsText("+86-13822220006"));
        assertEquals(host.server.lastSms("+86-13822220006"),
                ((EditText) find(screen, "gl_register_panel", "gl_edit_login_code")).getText().toString());
        assertTrue(read.get(0).isClosed());
    }

    @Test
    public void agreementCloseAndBack() throws Exception {
        LoginActivity screen = open();
        tap(screen, "gl_inputpassword_panel", "gl_text_agreement");
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement dialog loads the page bundled in the app's assets.
        assertEquals("file:///android_asset/agreement.html",
                Shadows.shadowOf((WebView) Host.view(agreement, "gl_web_agreement")).getLastLoadedUrl());
        agreement.dismiss();

        screen.findViewById(ResourceUtil.getId(screen, "gl_btn_close")).performClick();
        // The close button reports -100 and finishes the screen.
        assertEquals(-100, host.await(1)[0]);
        assertTrue(screen.isFinishing());

        LoginActivity again = open();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On a fresh window the back key gives the same -100 report as the close button.
        assertEquals(-100, host.await(2)[0]);
        assertTrue(again.isFinishing());
    }
}
