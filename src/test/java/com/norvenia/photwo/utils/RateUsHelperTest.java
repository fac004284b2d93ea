/*
 * Checks when RateUsHelper asks the user to rate the app. Registered actions count toward a
 * threshold, handleRateUs shows a fragment tagged "RateUsDialog" once that threshold is reached,
 * and the don't-show-again flag suppresses the prompt. Each test builds a fresh activity first.
 */
package com.norvenia.photwo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RateUsHelperTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so the activity can commit fragments.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void asksOnlyOnceEnoughCollagesWereMadeAndThenCountsAgain() {
        for (int i = 0; i < 4; i++) {
            RateUsHelper.registerAction(activity, RateUsHelper.Action.CREATE_COLLAGE);
        }
        // Four collages are not yet enough.
        assertFalse(RateUsHelper.handleRateUs(activity));

        RateUsHelper.registerAction(activity, RateUsHelper.Action.CREATE_COLLAGE);
        // The fifth collage reaches the threshold.
        assertTrue(RateUsHelper.handleRateUs(activity));
        // Idling runs the pending fragment transaction, so the lookup below can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RateUsDialog"));

        // Showing the dialog starts the counts again.
        assertFalse(RateUsHelper.handleRateUs(activity));
    }

    @Test
    public void neverAsksAfterDontShowAgain() {
        for (int i = 0; i < 3; i++) {
            RateUsHelper.registerAction(activity, RateUsHelper.Action.SHARE);
        }
        // Whether three shares alone would reach the threshold doesn't matter here; with the flag
        // set the answer must be false.
        RateUsHelper.setDontShowAgain(activity, true);

        assertFalse(RateUsHelper.handleRateUs(activity));
    }
}
