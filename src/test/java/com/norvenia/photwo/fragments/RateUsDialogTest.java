/*
 * Drives the gallery through the rate-us flow from start to finish. The test saves one collage,
 * registers five collage creations, builds the gallery and presses back. It then taps the dialog's
 * positive button and expects the market view intent to start and the gallery to finish.
 */
package com.norvenia.photwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.norvenia.photwo.CollageGallery;
import com.norvenia.photwo.database.TestDb;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.RateUsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built in the test body; tearDown takes it through pause, stop and destroy before the
     * database is reset.
     */
    private ActivityController<CollageGallery> controller;

    @After
    public void tearDown() throws Exception {
        // Ends the activity's lifecycle before TestDb.reset clears the rows the test saved, so
        // nothing carries into the next test.
        controller.pause().stop().destroy();
        TestDb.reset();
    }

    @Test
    public void backInTheGalleryAfterTheCountedCollagesAsksAndRateOpensTheStore() throws Exception {
        // A real 40x30 JPEG in the app's files dir gives the saved collage a file that exists on
        // disk.
        File result = new File(context.getFilesDir(), "a.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", result);
        TwoImage image = new TwoImage();
        image.setPath(result.getAbsolutePath());
        image.setCachedPath(result.getAbsolutePath());
        new CollageStore(context).save(image);

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // The fake store component makes the market URI resolve, so the dialog's view intent has
        // an activity to start.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, store);

        // Five CREATE_COLLAGE actions are counted before the gallery starts, which is what makes
        // the back press ask for a rating.
        for (int i = 0; i < 5; i++) {
            RateUsHelper.registerAction(context, RateUsHelper.Action.CREATE_COLLAGE);
        }
        controller = Robolectric.buildActivity(CollageGallery.class).setup();
        CollageGallery gallery = controller.get();
        gallery.onBackPressed();
        // Idling runs the posted fragment transaction, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        RateUsDialog dialog = (RateUsDialog) gallery.getSupportFragmentManager().findFragmentByTag("RateUsDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The rate button must have started ACTION_VIEW on the same market URI it registered
        // above.
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
        assertTrue(gallery.isFinishing());
    }
}
