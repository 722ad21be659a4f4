package com.nornetia.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.GamePlus;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.downjoy.DownjoyApi;
import com.nornetia.gameplus.downjoy.Unity3d;
import com.nornetia.gameplus.impl.LoadingActivity;
import com.nornetia.gameplus.impl.LoginDialog;
import com.quararex.ghome.sdk.GHome;
import com.unity3d.player.UnityPlayer;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Example host: a game's Activity that calls the SDK as a game does and prints what each callback returns.
 * main() starts the stand-in server and runs this Activity under Robolectric.
 */
public class ExampleHost extends Activity {

    static final List<String> results = new ArrayList<String>();

    static class Print implements IGHomeApi.Callback, LoginCallback, LogoutCallback, PayCallback {
        final String call;

        Print(String call) {
            this.call = call;
        }

        @Override
        public void onCallback(int code, String msg, Map<String, String> data) {
            callback(code, msg, data);
        }

        @Override
        public void callback(int code, String msg, Map<String, String> data) {
            String line = call + " -> code=" + code + " msg=" + msg + " data=" + data;
            System.out.println(line);
            results.add(line);
        }
    }

    /** Waits, running the main looper, until n callbacks have come back. */
    static void await(int n) throws InterruptedException {
        await(results, n);
    }

    static void await(List<?> list, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (list.size() < n && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Security.addProvider(new BouncyCastleProvider());
            StandInServer server = StandInServer.start();
            ExampleHost host = Robolectric.buildActivity(ExampleHost.class).setup().get();
            String gameId = System.getProperty("gameid", "1001");

            GHome ghome = GHome.getInstance();

            ghome.login(host, new Print("GHome.login before initialize"));
            await(1);
            ghome.initialize(host, gameId, new Print("GHome.initialize(" + gameId + ")"));
            await(2);
            System.out.println("started: " + Shadows.shadowOf(host).getNextStartedActivity());
            ghome.initialize(host, gameId, new Print("GHome.initialize again"));
            await(3);
            ghome.pay(host, "game-order-1", "1", "p1", "ext", new Print("GHome.pay before login"));
            await(4);
            ghome.login(host, new Print("GHome.login"));
            await(5);
            ghome.login(host, new Print("GHome.login again"));
            await(6);
            ghome.pay(host, "game-order-2", "1", "p6", "ext", new Print("GHome.pay"));
            await(7);
            ghome.logout(host, new Print("GHome.logout"));
            await(8);

            DownjoyApi.my_initGame(host, "1001", "301", "2101", "1", "k2101");
            DownjoyApi.my_loginView(host, new Print("DownjoyApi.my_loginView"));
            await(9);
            DownjoyApi.my_payInGame(host, "game-order-3", "1", "p1", "ext", new Print("DownjoyApi.my_payInGame"));
            await(10);
            DownjoyApi.my_logout(host, new Print("DownjoyApi.my_logout"));
            await(11);

            Unity3d.init(host, "1001", "301", "2101", "1", "k2101");
            Unity3d.login(host, "GameManager");
            await(UnityPlayer.messages, 1);
            Unity3d.getTicket(host, "GameManager", "1001", "1");
            await(UnityPlayer.messages, 2);
            Unity3d.pay(host, "GameManager", "game-order-4", "1", "p6", "ext");
            await(UnityPlayer.messages, 3);
            Unity3d.logout(host, "GameManager");
            await(UnityPlayer.messages, 4);

            loginWindow(host, server);
        }
    }

    /** The SDK's own login window, as a player uses it. */
    static void loginWindow(ExampleHost host, StandInServer server) throws Exception {
        String phone = "13800000001";
        GamePlus.my_loginView(host, new Print("login window: register " + phone));
        LoginDialog dialog = openDialog(host);
        click(dialog, "gl_btn_login_next_register");
        type(dialog, "gl_edit_login_phone", phone);
        click(dialog, "gl_btn_login_next");
        waitFor(() -> server.lastSms("+86-" + phone) != null);
        type(dialog, "gl_edit_login_code", server.lastSms("+86-" + phone));
        type(dialog, "gl_edit_login_pw", "secret1");
        ((CheckBox) view(dialog, "gl_check_agreement")).setChecked(true);
        click(dialog, "gl_btn_login_register");
        await(results.size() + 1);

        logout(host);
        GamePlus.my_loginView(host, new Print("login window: password login"));
        dialog = openDialog(host);
        type(dialog, "gl_edit_login_phone", phone);
        type(dialog, "gl_edit_login_pw", "secret1");
        click(dialog, "gl_btn_login_submit");
        await(results.size() + 1);

        logout(host);
        GamePlus.my_loginView(host, new Print("login window: reset password, then log in"));
        dialog = openDialog(host);
        type(dialog, "gl_edit_login_phone", phone);
        click(dialog, "gl_btn_login_lost_pw");
        type(dialog, "gl_edit_login_phone", phone);
        String before = server.lastSms("+86-" + phone);
        click(dialog, "gl_btn_login_next");
        waitFor(() -> !server.lastSms("+86-" + phone).equals(before));
        type(dialog, "gl_edit_login_code", server.lastSms("+86-" + phone));
        type(dialog, "gl_edit_login_pw", "secret2");
        click(dialog, "gl_btn_login_reset_password");
        waitFor(() -> "已该更账号密码。".equals(ShadowToast.getTextOfLatestToast()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        type(dialog, "gl_edit_login_phone", phone);
        type(dialog, "gl_edit_login_pw", "secret1");
        click(dialog, "gl_btn_login_submit");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("login window: old password -> toast " + ShadowToast.getTextOfLatestToast());
        type(dialog, "gl_edit_login_pw", "secret2");
        click(dialog, "gl_btn_login_submit");
        await(results.size() + 1);

        GamePlus.my_loginView(host, new Print("login window: auto-login on the next start"));
        openLoadingActivity(host);
        await(results.size() + 1);

        logout(host);
        GamePlus.my_loginView(host, new Print("login window: close"));
        dialog = openDialog(host);
        click(dialog, "gl_btn_close");
        await(results.size() + 1);

        GamePlus.my_loginView(host, new Print("login window: empty password"));
        dialog = openDialog(host);
        type(dialog, "gl_edit_login_phone", phone);
        click(dialog, "gl_btn_login_submit");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("login window: empty password -> toast " + ShadowToast.getTextOfLatestToast());
    }

    static LoadingActivity openLoadingActivity(ExampleHost host) {
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    static LoginDialog openDialog(ExampleHost host) {
        LoadingActivity loading = openLoadingActivity(host);
        ((CheckBox) loading.findViewById(ResourceUtil.getId(loading, "gl_check_agreement"))).setChecked(true);
        loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")).performClick();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void logout(ExampleHost host) throws InterruptedException {
        final List<Integer> done = new ArrayList<Integer>();
        GamePlus.my_logout(host, (code, msg, data) -> done.add(code));
        await(done, 1);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
