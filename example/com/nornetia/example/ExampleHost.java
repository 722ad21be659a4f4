/*
 * Drives a game's use of the SDK end to end under Robolectric and prints every answer, so the
 * printed lines show how the SDK behaves. Run.run calls the GHome, DownjoyApi and Unity3d entry
 * points in order, including calls made out of order on purpose. It then runs the scenario methods
 * for the login window, sub-accounts, the full-screen login, the payment page, cocos2d-x, push and
 * share. Each callback goes through Print into the shared results list, and next() blocks until
 * that list reaches the count the run expects. Because of this, every step that yields a callback
 * must be followed by exactly one next().
 */
package com.nornetia.example;

import static testsupport.Host.click;
import static testsupport.Host.enter;
import static testsupport.Host.find;
import static testsupport.Host.loginDialog;
import static testsupport.Host.startedLoginWindow;
import static testsupport.Host.tap;
import static testsupport.Host.type;
import static testsupport.Host.view;
import static testsupport.Host.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;

import com.belvatro.android.gt.sdk.push.GTPushActivity;
import com.belvatro.android.gt.sdk.push.GTPushConfig;
import com.belvatro.android.gt.sdk.push.GTPushService;
import com.belvatro.android.gt.sdk.push.api.callback.GLPushIdUpdateCB;
import com.belvatro.android.gt.sdk.push.model.MessageModel;
import com.belvatro.android.gt.sdk.share.Share;
import com.belvatro.android.gt.sdk.share.service.WeiboAccessTokenUtil;
import com.belvatro.android.gt.sdk.share.service.activity.WeiboShareActivity;
import com.nornetia.gameplus.GamePlus;
import com.quararex.ghome.cocos2d.PushNativeSdkHelper;
import com.quararex.ghome.cocos2d.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.downjoy.DownjoyApi;
import com.nornetia.gameplus.downjoy.Unity3d;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.impl.LoginActivity;
import com.nornetia.gameplus.impl.LoginDialog;
import com.nornetia.gameplus.impl.PayActivity;
import com.nornetia.gameplus.impl.SubAccountAdapter;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.IGHomeApi;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Host;
import testsupport.ShadowPushNativeSdkHelper;

/**
 * Example host: a game's Activity that calls the SDK as a game does and prints what each callback returns.
 * main() starts the stand-in server and runs this Activity under Robolectric; the player's taps and the
 * phone's SMS come from testsupport.Host.
 */
public class ExampleHost extends Activity {

    /**
     * Every callback line of the run, in arrival order; Print appends to it and next() waits on
     * its size, so it is shared across all scenarios and never cleared.
     */
    static final List<String> results = new ArrayList<String>();

    /**
     * One callback object for both APIs: GHome's IGHomeApi.Callback arrives through onCallback,
     * and the GamePlus callbacks arrive through callback. Both end in the same printed and
     * recorded line, so the two APIs produce lines in one format.
     */
    static class Print implements IGHomeApi.Callback, LoginCallback, LogoutCallback, PayCallback, GetTicketCallback {
        final String call;

        Print(String call) {
            this.call = call;
        }

        @Override
        public void onCallback(int code, String msg, Map<String, String> data) {
            // Forwarding keeps a single recording path, so a GHome answer counts toward next()
            // exactly like a GamePlus one.
            callback(code, msg, data);
        }

        @Override
        public void callback(int code, String msg, Map<String, String> data) {
            // For example, new Print("GHome.logout") yields a line starting "GHome.logout ->
            // code=", followed by the code, the message and the data map's toString.
            String line = call + " -> code=" + code + " msg=" + msg + " data=" + data;
            System.out.println(line);
            results.add(line);
        }
    }

    /**
     * Number of callback lines the run has asked for so far. It only grows, so each next() waits
     * for one more line than the one before.
     */
    static int expected = 0;

    /** Waits, running the main looper, for the next callback. */
    static void next() throws InterruptedException {
        // Pre-increments before waiting: after three earlier next() calls this waits for a fourth
        // line. A step that fires two callbacks, or none, leaves every later wait off by one.
        Host.await(results, ++expected);
    }

    static void print(String line) {
        System.out.println(line);
    }

    /**
     * JUnit entry point that main() runs. The ShadowPushNativeSdkHelper shadow records the
     * cocos2d-x native callbacks into the list that cocos() waits on.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowPushNativeSdkHelper.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            // Handle to the server that the scenarios read SMS codes from, queue push messages on
            // and check Weibo statuses with.
            StandInServer server = Host.server();
            // setup() takes the Activity through create, start and resume, so the SDK gets a
            // resumed Activity as its context for every call below.
            ExampleHost host = Robolectric.buildActivity(ExampleHost.class).setup().get();
            // The game id can be chosen with -Dgameid=...; without that property it is "1001", the
            // id the later scenarios also use.
            String gameId = System.getProperty("gameid", "1001");
            GHome ghome = GHome.getInstance();

            // Login is called before initialize on purpose, so the printed line shows how the SDK
            // answers a call made out of order.
            ghome.login(host, new Print("GHome.login before initialize"));
            next();
            ghome.initialize(host, gameId, new Print("GHome.initialize(" + gameId + ")"));
            next();
            // getNextStartedActivity removes the intent that initialize started, if any, and the
            // line prints null when nothing was started.
            print("started: " + Shadows.shadowOf(host).getNextStartedActivity());
            ghome.initialize(host, gameId, new Print("GHome.initialize again"));
            next();
            // Pay comes before any login, again to print the SDK's answer to that order.
            ghome.pay(host, "game-order-1", "1", "p1", "ext", new Print("GHome.pay before login"));
            next();
            ghome.login(host, new Print("GHome.login"));
            next();
            // A second login while already logged in, to show what the SDK answers.
            ghome.login(host, new Print("GHome.login again"));
            next();
            ghome.pay(host, "game-order-2", "1", "p6", "ext", new Print("GHome.pay"));
            next();
            ghome.logout(host, new Print("GHome.logout"));
            next();
            // destroy takes no callback, so no next() follows it.
            ghome.destroy(host);

            // my_initGame takes no callback either, so nothing is awaited until the login view
            // answers.
            DownjoyApi.my_initGame(host, "1001", "301", "2101", "1", "k2101");
            DownjoyApi.my_loginView(host, new Print("DownjoyApi.my_loginView"));
            next();
            DownjoyApi.my_payInGame(host, "game-order-3", "1", "p1", "ext", new Print("DownjoyApi.my_payInGame"));
            next();
            DownjoyApi.my_logout(host, new Print("DownjoyApi.my_logout"));
            next();

            // The Unity3d bridge answers by messages addressed to the named object ("GameManager")
            // in UnityPlayer.messages, not through Print. The awaits therefore count that list
            // cumulatively, from 1 to 4, one per call, and do not touch expected.
            Unity3d.init(host, "1001", "301", "2101", "1", "k2101");
            Unity3d.login(host, "GameManager");
            Host.await(UnityPlayer.messages, 1);
            Unity3d.getTicket(host, "GameManager", "1001", "1");
            Host.await(UnityPlayer.messages, 2);
            Unity3d.pay(host, "GameManager", "game-order-4", "1", "p6", "ext");
            Host.await(UnityPlayer.messages, 3);
            Unity3d.logout(host, "GameManager");
            Host.await(UnityPlayer.messages, 4);

            // The order matters: each scenario leaves login state, game id and the full-screen
            // flag as the next one expects. For example, loginWindowAccounts switches back to game
            // 1001, and fullScreenLogin clears Assembly.isFullscreen when it ends.
            loginWindow(host, server);
            loginWindowAccounts(host, server);
            fullScreenLogin(host, server);
            payPage(host);
            cocos(server);
            push(host, server);
            share(host, server);
        }
    }

    /**
     * Opens the SDK login window for a new Print and returns its dialog. It passes the activity
     * that my_loginView started to the Host helpers to get the LoginDialog, then idles the main
     * looper so that pending UI work runs before the caller clicks.
     */
    static LoginDialog open(ExampleHost host, String what) {
        GamePlus.my_loginView(host, new Print("login window: " + what));
        LoginDialog dialog = loginDialog(startedLoginWindow(host));
        Host.idle();
        return dialog;
    }

    /** The SDK's own login window, as a player uses it. */
    static void loginWindow(ExampleHost host, StandInServer server) throws Exception {
        // The server files SMS messages under "+86-" plus the number, so every lookup below uses
        // that key.
        String phone = "13800000001";
        LoginDialog dialog = open(host, "register " + phone);
        click(dialog, "gl_btn_login_next_register");
        type(dialog, "gl_edit_login_phone", phone);
        click(dialog, "gl_btn_login_next");
        // The code SMS is sent asynchronously, so the wait has to come before lastSms is read and
        // typed into the code field.
        waitFor(() -> server.lastSms("+86-" + phone) != null);
        type(dialog, "gl_edit_login_code", server.lastSms("+86-" + phone));
        type(dialog, "gl_edit_login_pw", "secret1");
        ((CheckBox) view(dialog, "gl_check_agreement")).setChecked(true);
        click(dialog, "gl_btn_login_register");
        // Registration answers with one callback, and submitting the sub-account page answers with
        // another, hence the two next() calls.
        next();
        click(dialog, "gl_btn_login_small_account_submit");
        next();

        // Logging out first keeps the next open from logging in automatically; the auto-login step
        // further down shows what happens without it.
        logout(host);
        dialog = open(host, "password login");
        type(dialog, "gl_edit_login_phone", phone);
        type(dialog, "gl_edit_login_pw", "secret1");
        click(dialog, "gl_btn_login_submit");
        next();
        click(dialog, "gl_btn_login_small_account_submit");
        next();

        logout(host);
        dialog = open(host, "reset password, then log in");
        click(dialog, "gl_btn_login_lost_pw");
        type(dialog, "gl_edit_login_phone", phone);
        // The registration code is still the latest SMS for this number, so it is saved here and
        // the wait below looks for a different text, meaning a new reset code.
        String before = server.lastSms("+86-" + phone);
        click(dialog, "gl_btn_login_next");
        waitFor(() -> !server.lastSms("+86-" + phone).equals(before));
        type(dialog, "gl_edit_login_code", server.lastSms("+86-" + phone));
        type(dialog, "gl_edit_login_pw", "secret2");
        click(dialog, "gl_btn_login_reset_password");
        // Waits for the toast that follows a successful reset. idleFor then moves the paused main
        // looper on by three seconds, so that work the dialog posted with a delay runs before the
        // next typing.
        waitFor(() -> "已该更账号密码。".equals(ShadowToast.getTextOfLatestToast()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(dialog, "gl_edit_login_phone", phone);
        // The old password must now be refused. The wait on the error toast shows the reset took
        // effect, and no callback is counted for this failed attempt.
        type(dialog, "gl_edit_login_pw", "secret1");
        click(dialog, "gl_btn_login_submit");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        print("login window: old password -> toast " + ShadowToast.getTextOfLatestToast());
        type(dialog, "gl_edit_login_pw", "secret2");
        click(dialog, "gl_btn_login_submit");
        next();
        click(dialog, "gl_btn_login_small_account_submit");
        next();

        // Without a logout the window logs in by itself: the started window is only consumed, and
        // next() gets the callback with no clicks.
        GamePlus.my_loginView(host, new Print("login window: auto-login on the next start"));
        startedLoginWindow(host);
        next();

        logout(host);
        // Closing the window also answers with a callback, which next() counts.
        dialog = open(host, "close");
        click(dialog, "gl_btn_close");
        next();

        // An empty password gives only a toast, which is read right after the click. No callback
        // comes, so there is no next(), and the dialog has to be dismissed here.
        dialog = open(host, "empty password");
        type(dialog, "gl_edit_login_phone", phone);
        click(dialog, "gl_btn_login_submit");
        print("login window: empty password -> toast " + ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
    }

    /** Activation, sub-accounts, one-step registration and guest upgrade, country codes, SMS auto-fill. */
    static void loginWindowAccounts(ExampleHost host, StandInServer server) throws Exception {
        // Switches the SDK to game 1002 and resets the secure key before this game's first
        // request. The registration below then leads to an activation step.
        GamePlus.my_initGame(host, "1002");
        GamePlus.resetSecureKey();
        String phone = "13800000002";
        LoginDialog dialog = open(host, "register " + phone + " for game 1002 (activation)");
        click(dialog, "gl_btn_login_next_register");
        type(dialog, "gl_edit_login_phone", phone);
        click(dialog, "gl_btn_login_next");
        waitFor(() -> server.lastSms("+86-" + phone) != null);
        // Delivers the code SMS text to the phone from a sender number, so the SDK can fill the
        // code field itself. The print shows the field's contents without anything having been
        // typed.
        Host.receiveSms("10690001", server.lastSmsText("+86-" + phone));
        print("login window: code SMS received -> code field " + ((EditText) view(dialog, "gl_edit_login_code")).getText());
        type(dialog, "gl_edit_login_pw", "secret1");
        ((CheckBox) view(dialog, "gl_check_agreement")).setChecked(true);
        click(dialog, "gl_btn_login_register");
        // For this game, registering opens an activation panel instead of answering, so the run
        // waits for its button rather than calling next().
        waitFor(() -> view(dialog, "gl_btn_activate") != null);
        // A wrong code first, to print the toast; only the code the server issues at the next step
        // leads to the callback.
        type(dialog, "gl_edit_login_activate", "WRONG1");
        click(dialog, "gl_btn_activate");
        waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        print("login window: wrong activation code -> toast " + ShadowToast.getTextOfLatestToast());
        type(dialog, "gl_edit_login_activate", server.issueActivationCode());
        click(dialog, "gl_btn_activate");
        next();

        // Adds two sub-accounts. Each add answers with one callback, and the close button then
        // leaves the add panel before the next name.
        for (String name : new String[] {"zhao2024", "abc12345"}) {
            click(dialog, "gl_btn_add_small_account");
            type(dialog, "gl_edit_login_add_sub_account", name);
            click(dialog, "gl_btn_login_add_sub_account");
            next();
            click(dialog, "gl_btn_close");
        }
        ListView list = (ListView) view(dialog, "gl_list_login_small_account");
        // The list should show 3 entries: the account's first entry plus the 2 just added.
        waitFor(() -> list.getAdapter().getCount() == 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((SubLoginInfoModel) list.getAdapter().getItem(i)).getSubname()).append(' ');
        }
        print("login window: sub-account list -> " + names);
        // Takes the entry at position 1 and stores it in the adapter's static selection directly,
        // instead of tapping the row, so the submit that follows works on that entry.
        SubLoginInfoModel sub = (SubLoginInfoModel) list.getAdapter().getItem(1);
        SubAccountAdapter.sSubLoginInfoModel = sub;
        print("login window: enter the game as sub-account " + sub.getSubname());
        click(dialog, "gl_btn_login_small_account_submit");
        next();

        // Back to game 1001 with a reset key, then a logout, so the guest flow starts logged out.
        GamePlus.my_initGame(host, "1001");
        GamePlus.resetSecureKey();
        logout(host);
        // Marks the SIM as ready and runs a handshake with an empty callback. The wait for
        // getSmsCenter makes sure the handshake has set the SMS center before one-step
        // registration sends its SMS.
        Shadows.shadowOf(host.getSystemService(android.telephony.TelephonyManager.class))
                .setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        GamePlus.my_handshake(host, map -> { });
        waitFor(() -> GamePlus.getSmsCenter() != null);
        LoginDialog guest = open(host, "one-step registration (guest)");
        click(guest, "gl_btn_onestep_register");
        // One-step registration sends an SMS through SmsManager. The run reads it from the shadow,
        // hands its text to the server as if it came from +86-13800000003, and then fires the sent
        // intent with RESULT_OK so the SDK treats it as sent.
        waitFor(() -> Shadows.shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams uplink =
                Shadows.shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        server.receiveSms("+86-13800000003", uplink.getText());
        uplink.getSentIntent().send(host, Activity.RESULT_OK, null);
        next();
        // Upgrades the guest to a phone account with the same code-and-password steps. The
        // add-sub-account panel appearing marks the end of registration, and the add answers with
        // the callback counted here.
        click(guest, "gl_btn_login_upgrade");
        type(guest, "gl_edit_login_phone", "13800000003");
        click(guest, "gl_btn_upgrade_next");
        waitFor(() -> server.lastSms("+86-13800000003") != null);
        type(guest, "gl_edit_login_code", server.lastSms("+86-13800000003"));
        type(guest, "gl_edit_login_pw", "secret3");
        ((CheckBox) view(guest, "gl_check_agreement")).setChecked(true);
        click(guest, "gl_btn_login_register");
        waitFor(() -> view(guest, "gl_btn_login_add_sub_account") != null);
        type(guest, "gl_edit_login_add_sub_account", "guest0001");
        click(guest, "gl_btn_login_add_sub_account");
        next();
        waitFor(() -> view(guest, "gl_text_update_success") != null);
        print("login window: guest upgrade -> " + ((android.widget.TextView) view(guest, "gl_text_update_success")).getText());
        guest.dismiss();

        logout(host);
        LoginDialog region = open(host, "country code +852");
        click(region, "gl_btn_login_next_register");
        click(region, "gl_edit_login_phone_countrycode");
        ListView codes = ((com.nornetia.gameplus.customized.AlphabetListView) view(region, "alphabetListView")).listView;
        // Picks row 5 of the country list; the wait on the "+852-" key confirms which prefix that
        // row chose for the code SMS.
        Shadows.shadowOf(codes).performItemClick(5);
        Host.idle();
        type(region, "gl_edit_login_phone", "51234567");
        click(region, "gl_btn_login_next");
        waitFor(() -> server.lastSms("+852-51234567") != null);
        print("login window: register code sent to +852-51234567");
        region.dismiss();

        GHome ghome = GHome.getInstance();
        ghome.initialize(host, "1002", new Print("GHome.initialize(1002)"));
        next();
        ghome.login(host, new Print("GHome.login of a member that must activate"));
        // Waits for a newly shown dialog. The dismissed country-code dialog is excluded, so this
        // is the activation window that GHome.login opened.
        waitFor(() -> ShadowDialog.getLatestDialog() != region && ShadowDialog.getLatestDialog().isShowing());
        LoginDialog activate = (LoginDialog) ShadowDialog.getLatestDialog();
        Host.idle();
        type(activate, "gl_edit_login_activate", server.issueActivationCode());
        click(activate, "gl_btn_activate");
        next();
        // A ticket request after activation, to show that the activated member can get one.
        GamePlus.my_getTicket(host, "1002", "1", new Print("GamePlus.my_getTicket after activation"));
        next();
        ghome.destroy(host);
    }

    /** The full-screen login (Assembly.isFullscreen): LoginActivity, started by the first page's login button. */
    static LoginActivity openFullScreen(ExampleHost host, String what) {
        GamePlus.my_loginView(host, new Print("full-screen login: " + what));
        // Host.fullScreenLogin takes the activity that my_loginView started and gives back the
        // LoginActivity that the first page's login button opens.
        return Host.fullScreenLogin(startedLoginWindow(host));
    }

    /**
     * Runs the registration, wrong-password and country-code flows in the full-screen window. The
     * window holds several panels with the same view ids (gl_edit_login_phone is in both
     * gl_inputpassword_panel and gl_login_panel), so tap, enter and find name the panel as well as
     * the view.
     */
    static void fullScreenLogin(ExampleHost host, StandInServer server) throws Exception {
        // A static flag. It is set back to false only at the end of this method, so every later
        // scenario gets the dialog window again.
        Assembly.isFullscreen = true;
        GamePlus.my_initGame(host, "1001");
        GamePlus.resetSecureKey();
        logout(host);
        String phone = "13800000004";
        LoginActivity screen = openFullScreen(host, "register " + phone);
        tap(screen, "gl_inputpassword_panel", "gl_btn_login_next_register");
        enter(screen, "gl_login_panel", "gl_edit_login_phone", phone);
        tap(screen, "gl_login_panel", "gl_btn_login_next");
        waitFor(() -> server.lastSms("+86-" + phone) != null);
        Host.receiveSms("10690001", server.lastSmsText("+86-" + phone));
        print("full-screen login: code SMS received -> code field "
                + ((EditText) find(screen, "gl_register_panel", "gl_edit_login_code")).getText());
        enter(screen, "gl_register_panel", "gl_edit_login_pw", "secret4");
        ((CheckBox) find(screen, "gl_register_panel", "gl_check_agreement")).setChecked(true);
        tap(screen, "gl_register_panel", "gl_btn_login_register");
        next();
        // After the registration callback, the run waits until the sub-account page is actually
        // shown before tapping its add button.
        waitFor(() -> find(screen, "gl_small_account_panel", "gl_btn_add_small_account").isShown());
        tap(screen, "gl_small_account_panel", "gl_btn_add_small_account");
        enter(screen, "gl_add_small_account_panel", "gl_edit_login_add_sub_account", "hero0001");
        tap(screen, "gl_add_small_account_panel", "gl_btn_login_add_sub_account");
        ListView list = (ListView) find(screen, "gl_small_account_panel", "gl_list_login_small_account");
        // Adding a sub-account here is awaited through the list, not through next(): 2 entries are
        // the account's first plus "hero0001".
        waitFor(() -> list.isShown() && list.getAdapter().getCount() == 2);
        SubAccountAdapter.sSubLoginInfoModel = (SubLoginInfoModel) list.getAdapter().getItem(1);
        print("full-screen login: sub-account added, enter the game as " + SubAccountAdapter.sSubLoginInfoModel.getSubname());
        tap(screen, "gl_small_account_panel", "gl_btn_login_small_account_submit");
        next();

        logout(host);
        LoginActivity wrong = openFullScreen(host, "wrong password");
        enter(wrong, "gl_inputpassword_panel", "gl_edit_login_phone", phone);
        enter(wrong, "gl_inputpassword_panel", "gl_edit_login_pw", "nope");
        tap(wrong, "gl_inputpassword_panel", "gl_btn_login_submit");
        // A wrong password still answers with a callback. The print then shows that the window
        // stays open and what message it displays.
        next();
        print("full-screen login: window still open: " + !wrong.isFinishing() + ", message "
                + ((android.widget.TextView) find(wrong, "gl_inputpassword_panel", "gl_text_login_message")).getText());
        tap(wrong, "gl_inputpassword_panel", "gl_btn_login_next_register");
        tap(wrong, "gl_login_panel", "gl_edit_login_phone_countrycode");
        LinearLayout plate = (LinearLayout) find(wrong, "gl_login_panel", "gl_country_code_plate");
        // The country list is filled from the server's answer, so the run waits for rows before
        // reading each row's gl_item_countrycode label.
        waitFor(() -> plate.getChildCount() > 0);
        StringBuilder countries = new StringBuilder();
        for (int i = 0; i < plate.getChildCount(); i++) {
            countries.append(((android.widget.TextView) plate.getChildAt(i).findViewById(
                    ResourceUtil.getId(wrong, "gl_item_countrycode"))).getText()).append(' ');
        }
        print("full-screen login: country list from the server -> " + countries);
        // Picks row 1. The wait on the "+852-" key below confirms which prefix it set.
        plate.getChildAt(1).performClick();
        enter(wrong, "gl_login_panel", "gl_edit_login_phone", "51230004");
        tap(wrong, "gl_login_panel", "gl_btn_login_next");
        waitFor(() -> server.lastSms("+852-51230004") != null);
        print("full-screen login: register code sent to +852-51230004");
        // The close button is looked up on the whole activity, not inside a panel, and it answers
        // with the callback counted next.
        wrong.findViewById(ResourceUtil.getId(wrong, "gl_btn_close")).performClick();
        next();
        Assembly.isFullscreen = false;
    }

    /** The web payment page (PayActivity) as the game opens it and as its page calls the JS bridge. */
    static void payPage(ExampleHost host) throws Exception {
        // Logging is turned on so the bridge calls below leave "GamePlus" entries in ShadowLog,
        // which the loop further down reads.
        GamePlus.setLogEnabled(true);
        GHome ghome = GHome.getInstance();
        ghome.initialize(host, "1001", new Print("GHome.initialize(1001)"));
        next();
        ghome.login(host, new Print("GHome.login"));
        next();
        GamePlus.my_payInGame(host, "web-order-1", "1", "p6", "ext", new Print("GamePlus.my_payInGame"));
        // my_payInGame starts PayActivity, and that Activity is only built from the started intent
        // here. The payment callback is counted later, when the window closes.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, Shadows.shadowOf(host).getNextStartedActivity())
                .setup().get();
        // The page is the first child of the content view. The run waits until it has loaded a
        // URL, then fetches that URL itself to show what the server returns.
        WebView page = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        print("payment page: loaded " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(conn.getInputStream().readAllBytes(), "UTF-8");
        // The printed HTML starts at "<h3>", which must be present: indexOf gives -1 otherwise,
        // and substring throws.
        print("payment page: the stand-in answers " + conn.getResponseCode() + " " + html.substring(html.indexOf("<h3>")));
        // Clears earlier logs, so the loop below prints only what these four bridge calls logged.
        ShadowLog.clear();
        // These are the JS bridge methods the page would call, invoked directly from Java with
        // fixed arguments.
        pay.mmInit("300001", "mmkey");
        pay.mmPay("300001", "mmkey", "30000100", "600", "web-order-1");
        pay.unicomInit("9001", "cp01", "1001", "game", "4000000000", "game", "uid", "1", "1");
        pay.unicomPay("", "9000", "web-order-1", "金币x600", "6.00", "web-order-1");
        Host.idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamePlus")) {
            if (item.msg.contains("finished")) {
                print("payment page: " + item.msg);
            }
        }
        // Closing the window gives the payment callback, which next() counts.
        pay.closeWindow();
        next();

        logout(host);
        // Paying while logged out opens the page, which shows a toast and closes. The print shows
        // both, and next() takes the callback.
        GamePlus.my_payInGame(host, "web-order-2", "1", "p6", "ext", new Print("GamePlus.my_payInGame without a login"));
        pay = Robolectric.buildActivity(PayActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        Host.idle();
        print("payment page: toast " + ShadowToast.getTextOfLatestToast() + ", closed " + pay.isFinishing());
        next();
        ghome.destroy(host);
    }

    /** Push messages: the game starts push for its app id; the operator queues messages on the stand-in. */
    static void push(ExampleHost host, StandInServer server) throws Exception {
        // Prints whichever of the three push-id outcomes each init reports.
        GLPushIdUpdateCB printId = new GLPushIdUpdateCB() {
            public void onNoUpdate(String pushId) {
                print("push: onNoUpdate " + pushId);
            }

            public void onHasUpdate(String pushId) {
                print("push: onHasUpdate " + pushId);
            }

            public void onError(String msg) {
                print("push: onError " + msg);
            }
        };
        GTPushConfig.init(host, "1001", printId);
        String pushId = GTPushConfig.getPushId(host);
        // Queued before the service starts, so this message is waiting on the server when the
        // service first connects.
        server.queuePush(pushId, message("离线消息", "连接之前发出的消息", "0", null));
        // init started GTPushService, but Robolectric does not run it by itself, so it is built
        // here from that started intent.
        GTPushService service = Robolectric.buildService(GTPushService.class,
                Shadows.shadowOf(host).getNextStartedService()).create().get();
        waitFor(() -> server.pushConnected(pushId));
        // A second init, now that the service is connected, so its id callback is printed as well.
        GTPushConfig.init(host, "1001", printId);
        // Registers for the app's push action, so each broadcast message is printed with its title
        // and content.
        host.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                MessageModel model = (MessageModel) intent.getSerializableExtra("message");
                print("push: the game's broadcast " + model.get_t() + " / " + model.get_c());
            }
        }, new android.content.IntentFilter(GTPushConfig.getAppPushActionName(host)));
        NotificationManager notifications = host.getSystemService(NotificationManager.class);
        // The first notification comes from the message queued before connecting.
        waitFor(() -> Shadows.shadowOf(notifications).size() == 1);
        printNotifications(notifications);
        server.queuePush(pushId, message("活动", "今晚八点开服", "1", null));
        waitFor(() -> Shadows.shadowOf(notifications).size() == 2);
        printNotifications(notifications);
        server.queuePush(pushId, message("活动", "明天双倍经验", "1", null));
        // A third message with the same title does not add a notification: the existing one's
        // number goes up to 2, which count() reads.
        waitFor(() -> count(notifications, "活动") == 2);
        printNotifications(notifications);
        // Type "4" with pop and url in ext. The run waits for an activity start and builds
        // GTPushActivity from it to print the URL its WebView loaded.
        server.queuePush(pushId, message("新版本", "点开查看", "4", "{\"pop\":\"1\",\"url\":\"http://127.0.0.1/notes\"}"));
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        GTPushActivity rich = Robolectric.buildActivity(GTPushActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView web = (WebView) rich.findViewById(ResourceUtil.getId(rich, "gl_push_webview"));
        Host.idle();
        print("push: rich text opened GTPushActivity on " + Shadows.shadowOf(web).getLastLoadedUrl());
        server.queuePush(pushId, message("游戏消息", "送你一把宝剑", "5", null));
        server.queuePush(pushId, message("未知", "没有这种类型", "9", null));
        server.queuePush(pushId, message("最后", "未知类型之后的消息", "1", null));
        // After types 5, 9 and 1, the run waits until the notification whose title starts with
        // that last title carries number 3, then prints every notification.
        waitFor(() -> count(notifications, "最后") == 3);
        printNotifications(notifications);
        service.onDestroy();
    }

    /**
     * Builds a push message in the server's JSON form. For example, message("A", "B", "1", null)
     * gives _t "A", _c "B", _p "", _tp "1", ext "" and _tid "t" followed by nanoTime, so each
     * message gets its own id. cocos() overwrites _p with the game's package name.
     */
    static JSONObject message(String title, String content, String type, String ext) throws Exception {
        return new JSONObject().put("_t", title).put("_c", content).put("_p", "").put("_tp", type)
                .put("ext", ext == null ? "" : ext).put("_tid", "t" + System.nanoTime());
    }

    /** The count on the notification whose title starts with this text, 0 if there is none. */
    static int count(NotificationManager notifications, String title) {
        for (android.app.Notification n : Shadows.shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing, and the first
            // match wins.
            if (String.valueOf(n.extras.getCharSequence("android.title")).startsWith(title)) {
                return n.number;
            }
        }
        return 0;
    }

    /**
     * Prints the title, text and number of every notification currently posted.
     */
    static void printNotifications(NotificationManager notifications) {
        for (android.app.Notification n : Shadows.shadowOf(notifications).getAllNotifications()) {
            print("push: notification " + n.extras.getCharSequence("android.title") + " / "
                    + n.extras.getCharSequence("android.text") + ", count " + n.number);
        }
    }

    /** Sharing: the share dialog's targets, WeChat (the stand-in app) and Weibo (the stand-in API). */
    static void share(ExampleHost host, StandInServer server) throws Exception {
        // Registers the WeChat key, the callback scheme and host, the download URL and the Weibo
        // key and redirect. The listener prints the init result.
        Share.init("wx-app-key", "gameplus", "share", "http://127.0.0.1/download", "wb-app-key",
                "http://127.0.0.1/weibo/callback", (code, msg) -> print("share: init listener code=" + code + " msg=" + msg));
        // Writes a 400x300 PNG to the cache directory, the image the two image shares send.
        java.io.File image = new java.io.File(host.getCacheDir(), "share.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        Share.showShareTextWindow(host, "一起来玩");
        shareTo(host, "微信好友");
        // The last request the WeChat API received is the one this share just sent. Its scene and
        // text object are printed.
        SendMessageToWX.Req req = WXAPIFactory.received.get(WXAPIFactory.received.size() - 1);
        print("share: WeChat received scene " + req.scene + " text " + ((WXTextObject) req.message.mediaObject).text);
        // WeChat's answer arrives as a started WXEntryActivity, which is built here so its toast
        // can be printed.
        Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        print("share: WXEntryActivity toast " + ShadowToast.getTextOfLatestToast());

        Share.showShareImageWindow(host, "我的截图", image.getAbsolutePath());
        shareTo(host, "朋友圈");
        req = WXAPIFactory.received.get(WXAPIFactory.received.size() - 1);
        // The image share carries the full image bytes and a separate thumbnail, and both lengths
        // are printed.
        print("share: WeChat received scene " + req.scene + " image " + ((WXImageObject) req.message.mediaObject).imageData.length
                + " bytes, thumbnail " + req.message.thumbData.length + " bytes");
        Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();

        Share.showShareImageWindow(host, "新英雄上线", image.getAbsolutePath());
        shareTo(host, "新浪微博");
        Robolectric.buildActivity(WeiboShareActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        // The Weibo share runs in WeiboShareActivity. The run waits until a token is stored and
        // the server holds one status under it.
        waitFor(() -> WeiboAccessTokenUtil.readAccessToken(host).getToken() != null
                && server.weiboStatuses(WeiboAccessTokenUtil.readAccessToken(host).getToken()).size() == 1);
        String token = WeiboAccessTokenUtil.readAccessToken(host).getToken();
        print("share: Weibo statuses of " + token + " -> " + server.weiboStatuses(token));
        // After the server revokes the token, the next Weibo share should fail, and the SDK should
        // clear the stored token, which the wait below checks.
        server.revokeWeiboToken(token);
        Share.showShareTextWindow(host, "再发一条");
        shareTo(host, "新浪微博");
        Robolectric.buildActivity(WeiboShareActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        waitFor(() -> WeiboAccessTokenUtil.readAccessToken(host).getToken() == null);
        print("share: the revoked token was refused and cleared");
        // Share statistics are sent separately. The run waits for the Weibo record, then prints
        // every /v1/share/send record.
        waitFor(() -> server.records.toString().contains("WB_FRIEND"));
        for (String record : server.records) {
            if (record.startsWith("/v1/share/send")) {
                print("share: statistics " + record);
            }
        }

        // A VIEW intent using the scheme and host given to init, to show how WXEntryActivity
        // handles a scheme callback and what it starts.
        Robolectric.buildActivity(WXEntryActivity.class, new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("gameplus://share?extra=gift42"))).setup();
        print("share: scheme callback -> " + ShadowToast.getTextOfLatestToast() + ", started "
                + Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With an empty WeChat key and no listener, the printed target list shows which targets
        // the dialog still offers.
        Share.init("", "gameplus", "share", "", "wb-app-key", "http://127.0.0.1/weibo/callback", null);
        Share.showShareTextWindow(host, "没有微信");
        Host.idle();
        print("share: without a WeChat key the dialog offers " + targets((Dialog) ShadowDialog.getLatestDialog()));
    }

    /**
     * A cocos2d-x game (the stand-in Cocos2dxActivity) calls the bridge with key=value$_^_^_$key=value parameters;
     * its native callback (ShadowPushNativeSdkHelper) prints each answer.
     */
    static void cocos(StandInServer server) throws Exception {
        // Separator between key=value pairs in the bridge's parameter strings.
        String sep = "$_^_^_$";
        Activity game = Robolectric.buildActivity(org.cocos2dx.lib.Cocos2dxActivity.class).setup().get();
        List<String> calls = ShadowPushNativeSdkHelper.calls;
        // Call 1 initialises sharing and call 2 opens a text share; shareTo ignores its host
        // argument, so null is passed.
        PushNativeSdkHelper.call(1, "_weixinAppKey=wx-app-key" + sep + "_scheme=gameplus" + sep + "_host=share" + sep
                + "_downloadUrl=" + sep + "_weiboAppKey=" + sep + "_weiboRedirectUrl=");
        PushNativeSdkHelper.call(2, "_shareText=来自cocos2d-x");
        shareTo(null, "微信好友");
        Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup();
        // The share's answer is the first native callback recorded by the shadow.
        Host.await(calls, 1);

        // a fresh install of the game: no push id yet
        com.belvatro.android.gt.sdk.push.config.Config.FILE_PUSH_ID.delete();
        PushNativeSdkHelper.call(51, "appId=1001");
        Host.await(calls, 2);
        PushNativeSdkHelper.call(51, "appId=1001");
        Host.await(calls, 3);
        String pushId = PushNativeSdkHelper.callWithReturn(52, "");
        print("cocos2d-x: callWithReturn(52) -> " + pushId);
        // callWithReturn(52) answers "pushId=<id>", and the prefix is cut off. For example,
        // "pushId=abc" becomes "abc".
        String id = pushId.substring("pushId=".length());
        // the push service it starts stays for the push messages below
        Robolectric.buildService(GTPushService.class, Shadows.shadowOf(game).getNextStartedService()).create();
        waitFor(() -> server.pushConnected(id));
        // The message must name this package in _p; its arrival is native callback 4.
        server.queuePush(id, message("礼包", "送你一把宝剑", "5", null).put("_p", game.getPackageName()));
        Host.await(calls, 4);

        PushNativeSdkHelper.call(54, "");
        List<String> arrived = new ArrayList<String>();
        game.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                arrived.add(((MessageModel) intent.getSerializableExtra("message")).get_c());
            }
        }, new android.content.IntentFilter(GTPushConfig.getAppPushActionName(game)));
        // The count is taken before the message sent after call 54. The final print then shows how
        // many native callbacks that message caused.
        int before = calls.size();
        server.queuePush(id, message("礼包", "what 54 之后的消息", "5", null).put("_p", game.getPackageName()));
        Host.await(arrived, 1);
        List<String> glDone = new ArrayList<String>();
        ((org.cocos2dx.lib.Cocos2dxActivity) game).runOnGLThread(() -> glDone.add("done"));
        Host.await(glDone, 1);
        print("cocos2d-x: after what 54 the game's broadcast \"" + arrived.get(0) + "\" gave "
                + (calls.size() - before) + " callbacks");
    }

    /**
     * Reads the share dialog's target labels from its grid, item by item through the adapter, in
     * adapter order.
     */
    static List<String> targets(Dialog dialog) {
        android.widget.GridView gv = (android.widget.GridView) view(dialog, "gv");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            View item = gv.getAdapter().getView(i, null, gv);
            names.add(((android.widget.TextView) item.findViewById(ResourceUtil.getId(dialog.getContext(), "sharesdk_txt_item")))
                    .getText().toString());
        }
        return names;
    }

    /** Taps a target of the share dialog that just opened. */
    static void shareTo(ExampleHost host, String target) {
        // Idles first so the newly requested dialog is showing. The target must be one of the
        // labels, because indexOf gives -1 otherwise.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> names = targets(dialog);
        print("share: dialog targets " + names + ", tap " + target);
        android.widget.GridView gv = (android.widget.GridView) view(dialog, "gv");
        // Clicks the grid item with the view the adapter builds for that position, then idles so
        // the share it starts can proceed.
        gv.performItemClick(gv.getAdapter().getView(names.indexOf(target), null, gv), names.indexOf(target), 0);
        Host.idle();
    }

    /**
     * Logs out and waits on its own list, so logout callbacks never go into results and never
     * shift the expected count.
     */
    static void logout(ExampleHost host) throws InterruptedException {
        final List<Integer> done = new ArrayList<Integer>();
        GamePlus.my_logout(host, (code, msg, data) -> done.add(code));
        Host.await(done, 1);
    }

    public static void main(String[] args) {
        // Runs the Robolectric test, prints each failure's trace, and exits with status 0 only if
        // everything passed.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
