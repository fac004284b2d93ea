/*
 * Robolectric tests for CollageGallery. Each test saves collages through CollageStore, using small
 * JPEG files for the result and the background, then opens the gallery. The tests check paging
 * order, replacing an edited collage, deleting, the details fragment, the map menu item and the
 * sensor tilt of a page's view. Pages load asynchronously, so openGallery and waitFor poll while
 * draining the main looper. tearDown destroys the activity and resets the test database, so no
 * rows carry over between tests.
 */
package com.norvenia.photwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.TestDb;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.service.ResultProcessor;

import host.device.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CollageGalleryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CollageGallery> controller;

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activity before the database is reset.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestDb.reset();
    }

    /**
     * Writes two 40x30 JPEGs: the result becomes the cached path and the second becomes the path.
     * date is stored as the version, which orders the pages. A location of 0, 0 counts as none,
     * since ImageViewer.hasLocation needs both coordinates non-zero.
     */
    private TwoImage saveCollage(String name, long date, double lat, double lon) throws Exception {
        File result = new File(context.getFilesDir(), name + ".jpg");
        File background = new File(context.getFilesDir(), name + "_bg.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", result);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", background);
        TwoImage image = new TwoImage();
        image.setPath(background.getAbsolutePath());
        image.setCachedPath(result.getAbsolutePath());
        image.setVersion(date);
        image.setLatitude(lat);
        image.setLongitude(lon);
        new CollageStore(context).save(image);
        return image;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of a 10 ms sleep followed by idle(). idle() only runs main-looper tasks
        // already due and does not move the clock on.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private CollageGallery openGallery(final int pages) throws Exception {
        controller = Robolectric.buildActivity(CollageGallery.class).setup();
        final CollageGallery gallery = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ready only when the adapter has the expected count and the current page's
                // fragment exists.
                return gallery.pagerAdapter.getCount() == pages && gallery.pagerAdapter.getFragment(gallery.pager.getCurrentItem()) != null;
            }
        });
        return gallery;
    }

    private static Menu preparedMenu(CollageGallery gallery) {
        // The menu is filled by onCreateOptionsMenu and then onPrepareOptionsMenu, so item
        // visibility reflects the current page as a real menu would.
        Menu menu = new RoboMenu(gallery);
        gallery.onCreateOptionsMenu(menu);
        gallery.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void pagesThroughCollagesInDateOrder() throws Exception {
        // Saved out of date order as 1000, 3000, 2000. The pages run newest first: page 0 is 3000,
        // page 1 is 2000, page 2 is 1000.
        TwoImage older = saveCollage("a", 1000L, 0, 0);
        TwoImage newest = saveCollage("b", 3000L, 0, 0);
        TwoImage middle = saveCollage("c", 2000L, 0, 0);

        CollageGallery gallery = openGallery(3);
        assertEquals(newest.getCachedPath(), gallery.getTwoImage().getCachedPath());
        gallery.pager.setCurrentItem(1);
        assertEquals(middle.getCachedPath(), gallery.getTwoImage().getCachedPath());
        gallery.pager.setCurrentItem(2);
        assertEquals(older.getCachedPath(), gallery.getTwoImage().getCachedPath());
    }

    /** The collage that the visible page shows. */
    private static String visiblePath(CollageGallery gallery) {
        // Reads the collage from the page fragment itself, not from gallery.getTwoImage.
        TwoImage image = gallery.pagerAdapter.getFragment(gallery.pager.getCurrentItem()).getTwoImage();
        return image.getCachedPath();
    }

    @Test
    public void anEditedCollageReplacesItsPageWhichKeepsItAcrossASwipeAndARotation() throws Exception {
        TwoImage older = saveCollage("a", 1000L, 0, 0);
        saveCollage("b", 2000L, 0, 0);
        final CollageGallery gallery = openGallery(2);
        gallery.handleMenuItem(R.id.button_edit);
        // Edit starts an activity for result, and its intent is kept so the test can answer it.
        Intent edit = shadowOf(gallery).getNextStartedActivityForResult().intent;

        // the editor's save: ResultProcessor replaces the collage by a new row and file
        TwoImage before = edit.getParcelableExtra("EXTRA_TWO_IMAGE");
        // The copy gets id -1 instead of the old row's id. The REPLACING extra carries the old
        // collage to ResultProcessor.
        TwoImage edited = before.copyImage();
        edited.setId(-1);
        final String path = new File(context.getFilesDir(), "b_edited.jpg").getAbsolutePath();
        Robolectric.buildService(ResultProcessor.class, new Intent()
                .putExtra("com.norvenia.photwo.NewResultActivity.path", path)
                .putExtra("com.norvenia.photwo.NewResultActivity.content", edited)
                .putExtra("android.intent.extra.REPLACING", before)).create().startCommand(0, 1);
        final CollageStore store = new CollageStore(context);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the new path has a row and the old cached path no longer has one.
                return store.findByPath(path) != null && store.findByPath(before.getCachedPath()) == null;
            }
        });
        // Answers the edit request with the new row, as the editor would.
        shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("EXTRA_TWO_IMAGE", store.findByPath(path)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return path.equals(visiblePath(gallery));
            }
        });
        // The edit item is still offered on the replaced page.
        assertTrue(preparedMenu(gallery).findItem(R.id.button_edit).isVisible());

        // Swiping away and back still shows the new path, so the replacement outlives the page
        // fragment.
        gallery.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(older.getCachedPath(), visiblePath(gallery));
        gallery.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, visiblePath(gallery));
        // recreate builds a new activity instance, as on rotation, and the current page still
        // shows the edited collage.
        final CollageGallery rotated = controller.recreate().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rotated.pagerAdapter.getFragment(rotated.pager.getCurrentItem()) != null;
            }
        });
        assertEquals(path, visiblePath(rotated));
    }

    @Test
    public void deleteRemovesTheCurrentCollage() throws Exception {
        saveCollage("a", 1000L, 0, 0);
        TwoImage newest = saveCollage("b", 2000L, 0, 0);
        final CollageGallery gallery = openGallery(2);

        gallery.handleMenuItem(R.id.delete);
        // Delete first asks for confirmation, and the positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.pagerAdapter.getCount() == 1;
            }
        });

        // The page left is the older collage, and the deleted one has neither a row nor a file.
        assertNotEquals(newest.getCachedPath(), gallery.pagerAdapter.getTwoImage(0).getCachedPath());
        assertNull(new CollageStore(context).findByPath(newest.getCachedPath()));
        assertFalse(new File(newest.getCachedPath()).exists());
    }

    @Test
    public void detailsShowPixelSizeAndPath() throws Exception {
        final TwoImage image = saveCollage("a", 1000L, 0, 0);
        final CollageGallery gallery = openGallery(1);

        gallery.handleMenuItem(R.id.menu_details);
        shadowOf(Looper.getMainLooper()).idle();
        // The details fragment is found by its "details" tag; its path text is filled
        // asynchronously.
        final View details = gallery.getSupportFragmentManager().findFragmentByTag("details").getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getCachedPath().equals(((TextView) details.findViewById(R.id.info_path_value)).getText().toString());
            }
        });
        // The width and height match the 40x30 image saveCollage wrote.
        assertEquals("40", ((TextView) details.findViewById(R.id.info_width_value)).getText().toString());
        assertEquals("30", ((TextView) details.findViewById(R.id.info_height_value)).getText().toString());
    }

    @Test
    public void showOnMapOnlyForACollageWithLocation() throws Exception {
        saveCollage("a", 1000L, 0, 0);
        // "b" has the later date, so it is page 0 and the page that has a location.
        saveCollage("b", 2000L, 48.5, 2.25);
        CollageGallery gallery = openGallery(2);

        assertTrue(preparedMenu(gallery).findItem(R.id.menu_show_on_map).isVisible());
        gallery.handleMenuItem(R.id.menu_show_on_map);
        Intent map = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
        // ImageViewer formats with %f in Locale.US, so 48.5 appears as 48.500000 in the geo uri.
        assertTrue(map.getData().toString().contains("48.5"));

        gallery.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is "a" at 0, 0, which counts as no location, so the map item is hidden.
        assertFalse(preparedMenu(gallery).findItem(R.id.menu_show_on_map).isVisible());
    }

    @Test
    public void sensorEventsTiltThePage() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Both sensors are added before the gallery opens, so it can find them when it registers
        // its listeners.
        shadowSensors.addSensor(gyroscope);
        shadowSensors.addSensor(accelerometer);
        saveCollage("a", 1000L, 0, 0);
        CollageGallery gallery = openGallery(1);
        // The page's view whose private headOffsetY field is read by reflection.
        Object view = gallery.pagerAdapter.getFragment(0).getView().findViewById(R.id.twoImageView);

        // 1 rad/s about x for 0.1 s, held upright: the head point moves up the screen.
        long t = 1000000000L;
        for (float[] rate : new float[][]{{0, 0, 0}, {1, 0, 0}, {0, 0, 0}, {0, 0, 0}}) {
            // Each event moves the timestamp on by 0.1 s in nanoseconds, from 1.1e9 to 1.4e9. Only
            // the second event has a rate: 1 rad/s about x.
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, rate).setTimestamp(t += 100000000L).build());
        }
        float upright = ReflectionHelpers.getField(view, "headOffsetY");
        // With the device upright, the head offset is negative.
        assertTrue(upright < 0);

        // Gravity says the device is upside down: the same angle now tilts the other way.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, -9.8f, 0}).build());
        for (int i = 0; i < 3; i++) {
            // Three zero-rate gyroscope events add no rotation, so any change in headOffsetY comes
            // from the accelerometer reading.
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 0}).setTimestamp(t += 100000000L).build());
        }
        float upsideDown = ReflectionHelpers.getField(view, "headOffsetY");
        // Upside down, the offset has the same size as before with the opposite sign, within 0.01.
        assertEquals(-upright, upsideDown, 0.01f);
    }
}
