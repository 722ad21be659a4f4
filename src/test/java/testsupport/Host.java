package testsupport;

import android.app.Activity;
import android.os.Looper;

import com.quararex.ghome.sdk.common.IGHomeApi;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.StandInServer;

/** The game's side for the tests: BouncyCastle as Android has it, the stand-in server, an Activity. */
public class Host {

    /** Each callback as {code, msg, data}. */
    public final List<Object[]> results = new ArrayList<Object[]>();
    public final Activity activity;

    public Host() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public void record(int code, String msg, Map<?, ?> data) {
        synchronized (results) {
            results.add(new Object[] {code, msg, data});
        }
    }

    public IGHomeApi.Callback callback() {
        return new IGHomeApi.Callback() {
            @Override
            public void onCallback(int code, String msg, Map<String, String> data) {
                record(code, msg, data);
            }
        };
    }

    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the n-th callback has come back, and returns it. */
    public Object[] await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (results.size() < n && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
        if (results.size() < n) {
            throw new AssertionError("no callback " + n + "; got " + results.size());
        }
        return results.get(n - 1);
    }
}
