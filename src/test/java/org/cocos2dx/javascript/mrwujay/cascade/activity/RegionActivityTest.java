/*
 * Robolectric tests of the region picker as the game uses it. AppActivity starts the picker for a
 * result, and the test builds the picker from that same intent and makes selections. The picker's
 * result is then passed back to the game, whose script call is read from the log.
 */
package org.cocos2dx.javascript.mrwujay.cascade.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lieguoqibing.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {

    private ShadowActivity game;
    private Intent request;
    private RegionActivity picker;

    private void openPicker() {
        game = shadowOf(Game.start().get());
        // The entry the scripts call. It must start RegionActivity for a result, which the next
        // line takes.
        AppActivity.ToSelectReegionalism();
        request = game.getNextStartedActivityForResult().intent;
        assertEquals(RegionActivity.class.getName(), request.getComponent().getClassName());
        // Built from the game's own request intent, so the picker runs as Android would launch it.
        picker = Robolectric.buildActivity(RegionActivity.class, request).setup().get();
    }

    private Spinner choose(int id, int position) {
        Spinner spinner = picker.findViewById(id);
        spinner.setSelection(position);
        // Selection listeners run through the main looper, so it is drained before the next
        // spinner is read or chosen.
        shadowOf(Looper.getMainLooper()).idle();
        return spinner;
    }

    private void returnToGame() {
        // Hands the picker's result code and extras to the game as the answer to its request.
        game.receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void chosenDistrictGoesBackToTheScripts() {
        openPicker();
        choose(R.id.province, 1);
        choose(R.id.city, 1);
        choose(R.id.district, 2);
        picker.findViewById(R.id.ok).performClick();
        returnToGame();

        // Province 1, city 1 and district 2 of regions.json give the zip and the three names, sent
        // to the scripts in that order.
        assertEquals(Collections.singletonList("reegionalismReturn(\"315100\", \"浙江省\", \"宁波市\", \"鄞州区\")"),
                Game.scriptLines());
    }

    @Test
    public void anotherProvinceChangesTheCities() {
        openPicker();
        Spinner city = picker.findViewById(R.id.city);
        // The first province's first city shows before any choice is made. Province 2 replaces the
        // list with its two cities.
        assertEquals("广州市", city.getSelectedItem());
        choose(R.id.province, 2);
        assertEquals("南京市", city.getSelectedItem());
        assertEquals(2, city.getCount());
    }

    @Test
    public void backSendsNothing() {
        openPicker();
        // Back finishes without OK, so the game gets the default answer with no extras and calls
        // no script.
        picker.onBackPressed();
        returnToGame();
        assertEquals(Collections.emptyList(), Game.scriptLines());
    }
}
