/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). It shows the view
 * that onCreateView() returns and runs "GL thread" tasks on the UI thread, as there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x instead queues the task on its GL view's render thread.
        runOnUiThread(runnable);
    }
}
