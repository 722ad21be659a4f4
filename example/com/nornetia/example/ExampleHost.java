package com.nornetia.example;

import android.app.Activity;
import android.os.Looper;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.downjoy.DownjoyApi;
import com.nornetia.gameplus.downjoy.Unity3d;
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
            StandInServer.start();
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
