package testsupport;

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
import com.nornetia.gameplus.impl.LoadingActivity;
import com.nornetia.gameplus.impl.LoginDialog;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The game's side for the tests: BouncyCastle as Android has it, the stand-in server, an Activity. */
public class Host implements IGHomeApi.Callback, LoginCallback, LogoutCallback, PayCallback {

    /** Each callback as {code, msg, data}. */
    public final List<Object[]> results = new ArrayList<Object[]>();
    public final Activity activity;
    public final StandInServer server;

    public Host() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        server = StandInServer.start();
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

    /** GamePlus.my_loginView as the game calls it; returns the first page that it starts. */
    public LoadingActivity openLoginWindow() {
        GamePlus.my_loginView(activity, this);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /** The login window's login button, with the agreement checked. */
    public LoginDialog openLoginDialog() {
        LoadingActivity loading = openLoginWindow();
        ((CheckBox) loading.findViewById(ResourceUtil.getId(loading, "gl_check_agreement"))).setChecked(true);
        loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")).performClick();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    public void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    public void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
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
