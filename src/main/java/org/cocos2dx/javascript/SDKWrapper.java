/*
 * Gives the activity one shared lifecycle target whose methods all do nothing. Calls into it
 * therefore have no effect, in any order or number.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Where SDKs take the activity's lifecycle. This app sets its SDKs up directly in
 * AppActivity.onCreate, so the wrapper forwards to none.
 */
public class SDKWrapper {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final SDKWrapper mInstance = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return mInstance;
    }

    /**
     * Receives the context but keeps nothing. setGLSurfaceView and every lifecycle method below
     * are empty in the same way.
     */
    public void init(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
