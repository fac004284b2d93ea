/*
 * Drives the CollageGrid activity under Robolectric over collages saved in CollageStore: its date
 * and grid views, multi-select delete, the contextual share, details and map actions, pick mode
 * and the all-photos view. Each test saves rows first, then builds the activity. It then polls the
 * main looper through awaitRows until the grid fragment's adapter shows the expected count,
 * because the cursor arrives through a loader. The shown fragment is found by tag, and the spinner
 * and list listeners are called directly rather than through touches. The DbHelper singleton is
 * dropped after each test, so each one starts with an empty database.
 */
package com.norvenia.photwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.norvenia.photwo.CollageGrid;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.TestDb;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.model.TwoImage;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageGridTest {

    /**
     * Built on the same application as the activity, so rows saved here are what the activity's
     * loaders read and what the tests look up afterwards.
     */
    private final CollageStore store = new CollageStore(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before each test, ahead of the activity and of any media-store insert made by
        // addMedia.
        MediaStoreProvider.install();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Epoch millis for a day and hour in March 2024, local time, with minutes and smaller fields
     * zeroed by clear().
     */
    private static long march(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /** Saves collages with media ids 1, 2, ... and a result file each. */
    private List<TwoImage> saveCollages(long... dates) throws Exception {
        List<TwoImage> images = new ArrayList<TwoImage>();
        for (int i = 0; i < dates.length; i++) {
            // Each result file is created empty in the files directory. createNewFile must return
            // true, so a second call in one test that reuses an index fails. The returned list
            // keeps argument order, not the newest-first order the grid shows.
            File result = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r" + i + ".jpg");
            assertTrue(result.createNewFile());
            TwoImage image = new TwoImage();
            image.setPath("/pics/bg" + i + ".jpg");
            image.setCachedPath(result.getPath());
            // Media id is i + 1, so the first date gets .../media/1. The all-photos test matches
            // this to the ids its own inserts receive.
            image.setUri(Uri.parse("content://media/external/images/media/" + (i + 1)));
            image.setVersion(dates[i]);
            store.save(image);
            images.add(image);
        }
        return images;
    }

    private static AbsGridFragment grid(CollageGrid activity) {
        return (AbsGridFragment) activity.getSupportFragmentManager().findFragmentByTag("GridFragment");
    }

    /** Runs the main looper until the grid's loader has delivered the given row count. */
    private static AbsGridFragment awaitRows(CollageGrid activity, int rows) throws InterruptedException {
        // Up to 300 rounds of an idle plus a 10 ms sleep, about three seconds, before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AbsGridFragment fragment = grid(activity);
            // A null cursor is ruled out first, since an adapter without a cursor reports zero
            // rows rather than the loaded count.
            if (fragment != null && fragment.adapter != null && fragment.adapter.getCursor() != null
                    && fragment.adapter.getCount() == rows) {
                return fragment;
            }
            Thread.sleep(10);
        }
        fail("grid never showed " + rows + " rows");
        // fail throws, so this return only ends the method.
        return null;
    }

    private static void chooseMode(CollageGrid activity, int position) {
        // The mode spinner sits in the action bar's custom view. Its listener is called with the
        // position as both position and id. Idling then lets the fragment swap finish. Position 0
        // shows the plain GridFragment, as the tests below confirm.
        Spinner spinner = (Spinner) activity.getActionBar().getCustomView().findViewById(R.id.spinner);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateAndGridViewsListCollagesOfThreeDays() throws Exception {
        // Newest first, these sit at positions 0 (March 20), 1 (March 5), 2 (March 1, 18:00) and 3
        // (March 1, 9:00). So the date view has three day rows, and the last group holds the two
        // March 1 collages.
        saveCollages(march(1, 9), march(5, 12), march(20, 12), march(1, 18));
        CollageGrid activity = Robolectric.buildActivity(CollageGrid.class).setup().get();

        // by date is the first view: one row per day, newest first
        DateCursorAdapter dates = (DateCursorAdapter) awaitRows(activity, 3).adapter;
        assertTrue(grid(activity) instanceof GridStripFragment);
        assertEquals(Arrays.asList(0), dates.getGroups().get(0).ids);
        assertEquals(Arrays.asList(1), dates.getGroups().get(1).ids);
        assertEquals(Arrays.asList(2, 3), dates.getGroups().get(2).ids);

        // Position 0 switches to the plain grid with one row per collage, so the count rises from
        // 3 to 4.
        chooseMode(activity, 0);
        assertTrue(awaitRows(activity, 4) instanceof GridFragment);
    }

    @Test
    public void deletingTwoSelectedCollagesLeavesTheThird() throws Exception {
        // Shown newest first: row 0 is images[2], row 1 is images[1] and row 2 is images[0].
        List<TwoImage> images = saveCollages(march(1, 9), march(5, 12), march(20, 12));
        ActivityController<CollageGrid> controller = Robolectric.buildActivity(CollageGrid.class).setup();
        chooseMode(controller.get(), 0);
        AbsGridFragment fragment = awaitRows(controller.get(), 3);

        AdapterView<?> list = (AdapterView<?>) fragment.getView().findViewById(android.R.id.list);
        // The long click puts the fragment into selection mode. The two taps after it leave rows 0
        // and 2 selected, which the count of 2 after recreation confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(fragment.isSelectionMode());
        // rows run newest first: 0 is March 20, 2 is March 1
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);

        // the selection and the grid mode survive a rotation
        CollageGrid activity = controller.recreate().get();
        fragment = awaitRows(activity, 3);
        assertTrue(fragment instanceof GridFragment);
        assertTrue(fragment.isSelectionMode());
        assertEquals(2, fragment.adapter.getSelectedCount());

        // The delete item is clicked through a new callback bound to the restored fragment and its
        // action mode. Deletion waits for the positive button of the confirmation dialog. Idling
        // then lets the finished action mode leave selection mode.
        new GridActionModeCallback(fragment).onActionItemClicked(fragment.actionMode,
                new RoboMenuItem(R.id.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isSelectionMode());

        // Only the March 5 collage remains. Its row and result file survive, while both selected
        // collages lose their rows and their files on disk.
        awaitRows(activity, 1);
        assertNull(store.findByUri(images.get(0).getUri()));
        assertNull(store.findByUri(images.get(2).getUri()));
        assertNotNull(store.findByUri(images.get(1).getUri()));
        assertFalse(new File(images.get(0).getCachedPath()).exists());
        assertFalse(new File(images.get(2).getCachedPath()).exists());
        assertTrue(new File(images.get(1).getCachedPath()).exists());
    }

    @Test
    public void aSelectedCollageWithALocationIsSharedDetailedAndShownOnTheMap() throws Exception {
        // saveCollages returns in argument order, so this is the March 1 collage, shown at row 1
        // below March 5.
        TwoImage located = saveCollages(march(1, 9), march(5, 12)).get(0);
        located.setLatitude(48.5);
        located.setLongitude(11.25);
        // Saving the same image again updates its row, so the grid still waits for only two rows.
        store.save(located);
        CollageGrid activity = Robolectric.buildActivity(CollageGrid.class).setup().get();
        chooseMode(activity, 0);
        AbsGridFragment fragment = awaitRows(activity, 2);
        AdapterView<?> list = (AdapterView<?>) fragment.getView().findViewById(android.R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        list.performItemClick(null, 1, 0);   // row 1 is March 1

        GridActionModeCallback callback = new GridActionModeCallback(fragment);
        ActionMode mode = fragment.actionMode;
        // The action mode's own menu is not reachable here. So the contextual menu is inflated
        // into a RoboMenu, and onPrepareActionMode sets visibility on it. Share and map are
        // visible for a selection that has a location.
        RoboMenu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.contextual_grid, menu);
        callback.onPrepareActionMode(mode, menu);
        assertTrue(menu.findItem(R.id.button_share).isVisible());
        assertTrue(menu.findItem(R.id.menu_show_on_map).isVisible());

        callback.onActionItemClicked(mode, new RoboMenuItem(R.id.button_share));
        callback.onActionItemClicked(mode, new RoboMenuItem(R.id.menu_details));
        // Idling commits the share and details dialog fragments, so both can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<ShareImage> shared = activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG)
                .getArguments().getParcelableArrayList("EXTRA_SHARE_LIST");
        // The share list carries the collage's result file as its local path.
        assertEquals(located.getCachedPath(), shared.get(0).getLocal());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("details"));

        callback.onActionItemClicked(mode, new RoboMenuItem(R.id.menu_show_on_map));
        // Coordinates are written with six decimals, in the geo point and again in the query, so
        // 48.5 becomes 48.500000.
        assertEquals("geo:48.500000,11.250000?q=48.500000,11.250000",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pickModeReturnsTheTappedImageWithReadGrant() throws Exception {
        List<TwoImage> images = saveCollages(march(1, 9), march(5, 12));
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // An ACTION_PICK for images opens the activity in pick mode. It starts in the date strip
        // view, one row per day, here two.
        CollageGrid activity = Robolectric.buildActivity(CollageGrid.class, pick).setup().get();
        GridStripFragment strip = (GridStripFragment) awaitRows(activity, 2);

        // a tap in a date strip carries the outer cursor position as its id; row 1 is March 1
        strip.itemClickListener.onItemClick(null, null, 0, 1);

        // Choosing finishes the activity with RESULT_OK. The result returns images[0]'s content
        // Uri with the read-grant flag set.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(images.get(0).getUri(), result.getData());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // ACTION_GET_CONTENT also opens pick mode. Its cancel menu item finishes the activity with
        // RESULT_CANCELED.
        CollageGrid cancelled = Robolectric.buildActivity(CollageGrid.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup().get();
        shadowOf(cancelled).clickMenuItem(R.id.cancel);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /** Puts an image into the device's media store, as the app or the camera does. */
    private static void addMedia(String path, long date) {
        // Only the file path and the date taken are set; the other columns are left to the
        // provider.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void allPhotosAddsAMediaStorePhotoThatIsNoCollage() throws Exception {
        // The all-photos view reads the device media store, so the read permission is granted up
        // front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the three collages (media ids 1-3) and a newer camera photo
        for (int id = 1; id <= 3; id++) {
            addMedia("/DCIM/collage" + id + ".jpg", march(id * 5, 12));
        }
        addMedia("/DCIM/photo.jpg", march(25, 8));
        // Saved with the same dates as the first three media entries, so collage i's content Uri
        // names media id i.
        saveCollages(march(5, 12), march(10, 12), march(15, 12));
        CollageGrid activity = Robolectric.buildActivity(CollageGrid.class).setup().get();
        chooseMode(activity, 0);
        awaitRows(activity, 3);

        // All photos merges the media-store photo with the three collages into four rows. The
        // March 25 photo is newest, so it comes first.
        shadowOf(activity).clickMenuItem(R.id.all_photos);
        SelectableCursorAdapter adapter = awaitRows(activity, 4).adapter;

        Cursor cursor = adapter.getCursor();
        assertTrue(cursor.moveToPosition(0));
        // A media-store row with no collage behind it converts with the media file as its cached
        // path and -1 as its id.
        TwoImage photo = CollageStore.toImage(cursor);
        assertEquals("/DCIM/photo.jpg", photo.getCachedPath());
        assertEquals(-1, photo.getId());
        // the other rows are the collages, read back from their own table
        assertTrue(cursor.moveToPosition(1));
        // Row 1 is the March 15 collage, saved third as r2.jpg. Its cached path is the app's
        // result file, not /DCIM/collage3.jpg from the media store.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "r2.jpg").getPath(),
                CollageStore.toImage(cursor).getCachedPath());
    }
}
