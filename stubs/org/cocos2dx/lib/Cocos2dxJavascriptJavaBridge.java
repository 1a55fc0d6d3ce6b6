/*
 * Stand-in for the game's script engine behind the Cocos2d-x bridge: each line of script that it
 * gets is written to the Android log under TAG, so that what the scripts would hear can be read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
