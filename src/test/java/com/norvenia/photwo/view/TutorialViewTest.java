/*
 * Drives CameraActivity through its tutorial screens. WIZARD_0 comes first; a back press moves to
 * GEO_TAGGING; a volume-up release stores the checkbox as the geo-tagging preference and moves to
 * WIZARD_1; and a touch dismisses the tutorial. A second activity built afterwards shows no
 * tutorial, so completion outlives the activity. The helper idles the main looper before each
 * lookup so that posted screen changes have run.
 */
package com.norvenia.photwo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.norvenia.photwo.CameraActivity;
import com.norvenia.photwo.UserPreference;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.TutorialView.TutorialScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewTest {

    private static TutorialView tutorial(CameraActivity camera) {
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null once no tutorial view is in the hierarchy.
        return (TutorialView) camera.findViewById(R.id.tutorial_view);
    }

    @Test
    public void theCameraWalksTheTutorialChainOnce() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();

        assertEquals(TutorialScreen.WIZARD_0, tutorial(camera).getTutorialScreen());
        camera.onBackPressed();

        TutorialView geoTagging = tutorial(camera);
        assertEquals(TutorialScreen.GEO_TAGGING, geoTagging.getTutorialScreen());
        ((CheckBox) geoTagging.findViewById(android.R.id.checkbox)).setChecked(true);
        // A volume-up release moves past this screen, and the next assert shows that it saved the
        // checked box.
        camera.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(UserPreference.isGeoTaggingEnabled(camera));

        TutorialView wizard1 = tutorial(camera);
        assertEquals(TutorialScreen.WIZARD_1, wizard1.getTutorialScreen());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough to dismiss the last screen.
        wizard1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(tutorial(camera));
        // Fully tears down the first activity before a second one is built.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // A new activity finds no tutorial, so its completion is stored outside the view.
        assertNull(tutorial(controller.get()));
        controller.pause().stop().destroy();
    }
}
