// Stands in for the cocos2d-x game's native library: its PushNativeSdkHelper.callback only records and prints each call.
package testsupport;

import com.quararex.ghome.cocos2d.PushNativeSdkHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PushNativeSdkHelper.class)
public class ShadowPushNativeSdkHelper {

    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    public static void callback(int what, int resultCode, String resultMsg, String data) {
        String call = "callback(" + what + ", " + resultCode + ", " + resultMsg + ", " + data + ") on "
                + Thread.currentThread().getName();
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println(call);
    }
}
