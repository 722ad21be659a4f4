package com.nornetia.example;

import android.app.Activity;
import android.os.Looper;

import com.quararex.ghome.sdk.GHome;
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

    IGHomeApi.Callback print(final String call) {
        return new IGHomeApi.Callback() {
            @Override
            public void onCallback(int code, String msg, Map<String, String> data) {
                String line = call + " -> code=" + code + " msg=" + msg + " data=" + data;
                System.out.println(line);
                results.add(line);
            }
        };
    }

    /** Waits, running the main looper, until n callbacks have come back. */
    static void await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (results.size() < n && System.currentTimeMillis() < end) {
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

            GHome.getInstance().initialize(host, gameId, host.print("GHome.initialize(" + gameId + ")"));
            await(1);
            System.out.println("started: " + Shadows.shadowOf(host).getNextStartedActivity());
            GHome.getInstance().initialize(host, gameId, host.print("GHome.initialize again"));
            await(2);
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
