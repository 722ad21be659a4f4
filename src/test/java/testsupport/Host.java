/*
 * Plays the game and the phone for the tests. Host implements the SDK's callback interfaces by
 * appending each answer to results as {code, msg, data}, and await(n) polls that list until the
 * n-th answer arrives. Static helpers drive Robolectric's main looper, find views by resource name
 * through ResourceUtil, click and type in dialogs and in LoginActivity's panels, and open the
 * login pages in turn. They also deliver SMS, both as a content provider's inbox and as an
 * SMS_RECEIVED broadcast. All waiting goes through waitFor, which alternates idling the main
 * looper with 10 ms sleeps so that work on other threads can finish.
 */
package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.impl.LoadingActivity;
import com.nornetia.gameplus.impl.LoginActivity;
import com.nornetia.gameplus.impl.LoginDialog;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.io.ByteArrayOutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The game's and the phone's side for the tests and the example host: BouncyCastle as Android has it,
 * the stand-in server, an Activity, and a player's taps and incoming SMS.
 */
public class Host implements IGHomeApi.Callback, LoginCallback, LogoutCallback, PayCallback, GetTicketCallback {

    /** Each callback as {code, msg, data}. */
    public final List<Object[]> results = new ArrayList<Object[]>();
    /**
     * A bare Activity, built and set up, that plays the game's activity.
     */
    public final Activity activity;
    public final StandInServer server;

    public Host() throws Exception {
        // The server starts first, and starting it also registers BouncyCastle.
        server = server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static StandInServer server() throws Exception {
        // The provider is checked by name, so many Hosts in one JVM register it only once.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        return StandInServer.start();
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

    public static void idle() {
        // Runs the tasks queued on Robolectric's main looper; the click helpers call this after a
        // click so the work the handlers queued has run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** GamePlus.my_loginView as the game calls it; returns the first page that it starts. */
    public LoadingActivity openLoginWindow() {
        GamePlus.my_loginView(activity, this);
        return startedLoginWindow(activity);
    }

    public static LoadingActivity startedLoginWindow(Activity game) {
        // Takes and consumes the next intent the game activity started, so a test that reads that
        // intent first leaves none here.
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /** The login window's login button, with the agreement checked. */
    public LoginDialog openLoginDialog() {
        return loginDialog(openLoginWindow());
    }

    public static LoginDialog loginDialog(LoadingActivity loading) {
        ((CheckBox) loading.findViewById(ResourceUtil.getId(loading, "gl_check_agreement"))).setChecked(true);
        // The login button is clicked with the agreement box checked. The result is null when the
        // latest dialog isn't a LoginDialog, as under full screen, where a LoginActivity starts
        // instead.
        loading.findViewById(ResourceUtil.getId(loading, "gl_btn_login_gplus")).performClick();
        return ShadowDialog.getLatestDialog() instanceof LoginDialog ? (LoginDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The first page's login button under Assembly.isFullscreen: the LoginActivity that it starts. */
    public static LoginActivity fullScreenLogin(LoadingActivity loading) {
        loginDialog(loading);
        Intent intent = Shadows.shadowOf(loading).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** A view of one of LoginActivity's panels. */
    public static View find(Activity screen, String panel, String id) {
        // The id is looked up inside the panel's view, so a view with the same name in another
        // panel isn't found.
        return screen.findViewById(ResourceUtil.getId(screen, panel)).findViewById(ResourceUtil.getId(screen, id));
    }

    public static void tap(Activity screen, String panel, String id) {
        find(screen, panel, id).performClick();
        idle();
    }

    public static void enter(Activity screen, String panel, String id, String text) {
        ((EditText) find(screen, panel, id)).setText(text);
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    public static void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    /** An SMS lands in the inbox (content://sms/), whose observers hear of it; returns the cursors it handed out. */
    public static List<Cursor> smsInInbox(Context context, String body) {
        // The provider reads body from a static field because Robolectric creates its instance;
        // clearing cursors leaves the returned list holding only the cursors handed out for this
        // message.
        SmsInbox.body = body;
        SmsInbox.cursors.clear();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        context.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        idle();
        return SmsInbox.cursors;
    }

    /** The phone's SMS inbox: its newest message. */
    public static class SmsInbox extends ContentProvider {
        static String body;
        static final List<Cursor> cursors = new ArrayList<Cursor>();

        public boolean onCreate() {
            return true;
        }

        /**
         * The query's arguments are ignored: every query gets one row, with a body column holding
         * the current body, and each cursor is kept.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            cursor.addRow(new Object[] {body});
            cursors.add(cursor);
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An SMS arrives on the phone (SMS_RECEIVED with a UCS-2 SMS-DELIVER PDU). */
    public static void receiveSms(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, (byte) from.length(), (byte) 0x81});
        // The address digits are packed two per byte with each pair swapped, and an odd count is
        // padded with F. For 10086, the length byte is 5 and the digits 10086F give 0x01, 0x80,
        // 0xF6.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // The body is UCS-2 (UTF-16BE) and its byte count goes into one byte, so bodies of up to
        // 127 characters are stated exactly.
        byte[] text = body.getBytes("UTF-16BE");
        pdu.write(new byte[] {0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00, (byte) text.length});
        pdu.write(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s. The condition is tested once more after the loop, so one met right
        // at the deadline still passes, and a miss throws AssertionError.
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

    /**
     * n counts from 1 over the whole list, so await(list, 3) waits for the third entry ever added;
     * the extra idle runs main-looper work queued around that entry before the test goes on.
     */
    public static <T> T await(List<T> list, int n) throws InterruptedException {
        waitFor(() -> list.size() >= n);
        idle();
        return list.get(n - 1);
    }
}
