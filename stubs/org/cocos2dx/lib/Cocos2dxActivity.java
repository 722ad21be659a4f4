// Stand-in for the cocos2d-x engine's Activity (the engine is not rebuilt here): it keeps the game's
// Activity as the context and runs the engine's GL-thread work on a thread of its own.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    private static Context context;

    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
