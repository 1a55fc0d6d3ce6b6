/*
 * Test helper that starts AppActivity through its full create, start and resume setup with a clean
 * log. It later collects the script calls the bridge logged under its tag. scriptLines first
 * drains the main looper, so calls posted there are logged before they are read.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does and reads what its scripts heard. */
public final class Game {

    public static ActivityController<AppActivity> start() {
        // Clearing the log here keeps an earlier test's script calls out of scriptLines.
        ShadowLog.clear();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static List<String> scriptLines() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
