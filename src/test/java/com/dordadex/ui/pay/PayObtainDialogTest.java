/*
 * Runs the pay step with bad amounts and checks that the PayActivity it starts shows an error
 * toast and finishes. Each case starts the step from a plain host activity and builds PayActivity
 * from the intent that step started. It then idles the main looper so the queued toast and finish
 * happen before the asserts.
 */
package com.dordadex.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayObtainDialogTest {

    @Test
    public void anAmountThatIsNotANumberOrNotAboveZeroClosesTheDialog() {
        // The engine is initialised once with the test application before any pay step is started
        // from it.
        DordaDexEngine.getEngineInstance().initEngine(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair holds the amount handed to the pay step and the exact toast it must produce: a
        // non-numeric amount, then zero.
        String[][] cases = {{"6元", "金额（6元）有误"}, {"0", "金额（0）小于等于0"}};
        for (String[] amount : cases) {
            DordaDexEngine.getEngineInstance().startPayStep(game, amount[0], "FS1", "gem", "S1", "Hero", null);
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
        }
    }
}
