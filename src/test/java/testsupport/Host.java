package testsupport;

import android.app.Activity;
import android.os.Looper;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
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
public class Host implements IGHomeApi.Callback, LoginCallback, LogoutCallback, PayCallback {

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

    @Override
    public void callback(int code, String msg, Map<String, String> data) {
        synchronized (results) {
            results.add(new Object[] {code, msg, data});
        }
    }

    @Override
    public void onCallback(int code, String msg, Map<String, String> data) {
        callback(code, msg, data);
    }

    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the n-th callback has come back, and returns it. */
    public Object[] await(int n) throws InterruptedException {
        return await(results, n);
    }

    public <T> T await(List<T> list, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (list.size() < n && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
        if (list.size() < n) {
            throw new AssertionError("no callback " + n + "; got " + list);
        }
        return list.get(n - 1);
    }
}
