/*
 * End-to-end Robolectric tests of CameraActivity, run with native graphics. Each test launches the
 * activity with a launcher, ACTION_IMAGE_CAPTURE or editor intent, presses the capture button for
 * the rear and front shots, and starts the ResultProcessor service by hand. It then checks the
 * started activities, the MediaStore inserts, the CollageStore rows, the files and the activity
 * result. Camera and render work runs off the main thread, so the helpers poll a condition while
 * letting the main looper run. tearDown destroys the activity and drops the DbHelper singleton, so
 * each test starts with no open database.
 */
package com.norvenia.photwo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.norvenia.photwo.camera.CameraManager;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.events.ProcessingDoneEvent;
import com.norvenia.photwo.fragments.RetakeDialog;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.service.ResultProcessor;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.TutorialPrefs;
import com.norvenia.photwo.view.TutorialView;
import com.norvenia.stickers.frames.Frame;

import host.device.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * The application context is used for preferences, the CollageStore, file paths and the
     * shadows of started services and inserts.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set by launch so tearDown can take the activity down; it stays null in a test that only
     * builds an activity without launching it.
     */
    private ActivityController<CameraActivity> controller;

    /** Receives the render service's end event on its worker thread. */
    public static class Rendered {
        /**
         * Count of one: the first ProcessingDoneEvent releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        ProcessingDoneEvent event;

        public void onEvent(ProcessingDoneEvent event) {
            // The event is stored before countDown, so a thread that returns from await sees it.
            this.event = event;
            done.countDown();
        }
    }

    @Before
    public void setUp() {
        // Frames come only as the test moves the clock, so animations do not run the clock on.
        ShadowChoreographer.setPaused(true);
        MediaStoreProvider.install();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Moves the activity down through pause, stop and destroy in lifecycle order, so its
            // teardown code runs before the next test.
            controller.pause().stop().destroy();
        }
        // The helper class is looked up by name and its static "instance" field is read by
        // reflection.
        Class<?> dbHelper = Class.forName("com.norvenia.photwo.database.DbHelper");
        SQLiteOpenHelper helper = ReflectionHelpers.getStaticField(dbHelper, "instance");
        if (helper != null) {
            // Closes the database the test opened.
            helper.close();
        }
        // Clearing the field makes the next test's CollageStore get a new helper instead of the
        // closed one.
        ReflectionHelpers.setStaticField(dbHelper, "instance", null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds. Each round sleeps 10 ms so background threads can progress, then
        // moves the paused main looper on by 10 ms so delayed posts fall due. That is about 10 s
        // of real time at most.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checks the condition once more, so a timeout fails the test here.
        assertTrue(condition.call());
    }

    private void tutorialsSeen() {
        // Marks every TutorialScreen as shown. The UI tests call this before launching.
        for (TutorialView.TutorialScreen screen : TutorialView.TutorialScreen.values()) {
            TutorialPrefs.setTutorialShown(context, screen, true);
        }
    }

    private static Intent launcher() {
        // The same action and category a home-screen launch sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the camera screen with the launcher's intent, or another app's, and waits for its preview. */
    private CameraActivity launch(Intent intent) throws Exception {
        // setClass keeps the intent's action and extras but points it at CameraActivity.
        intent.setClass(context, CameraActivity.class);
        // setup takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        waitForPreview(activity);
        return activity;
    }

    private static void waitForPreview(final CameraActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The camera that CameraManager holds in its private "camera" field; it is null
                // while no device is open.
                Camera device = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
                // The preview counts as ready only when all four hold: the activity is in
                // STATE_PREVIEW, its camera thread has ended, a device is open, and the shadow
                // camera reports previewing.
                return activity.state == CameraActivity.STATE_PREVIEW && activity.cameraThread == null
                        && device != null && shadowOf(device).isPreviewing();
            }
        });
    }

    /** Presses capture; the rear shot then brings the front camera's preview. */
    private static void shootBackground(final CameraActivity activity) throws Exception {
        activity.findViewById(R.id.button_capture).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the rear shot has a path, and the activity now targets the
                // foreground.
                return activity.twoImage.hasPath() && activity.targetForeground;
            }
        });
        // The camera is reopened for the front shot, so the test waits for the preview again.
        waitForPreview(activity);
    }

    /** Presses capture for the selfie and waits until the taken picture is shown. */
    private static void shootSelfie(final CameraActivity activity) throws Exception {
        activity.findViewById(R.id.button_capture).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // takePictureView becomes non-null once the taken selfie is on screen.
                return activity.takePictureView != null;
            }
        });
    }

    /** Runs the render the camera screen asked for, as the system would, and waits for its end. */
    private ProcessingDoneEvent render() throws Exception {
        Intent intent;
        do {
            // Each call takes one started-service intent off the queue. If the queue runs out
            // before a ResultProcessor intent turns up, the assertion fails.
            intent = shadowOf(context).getNextStartedService();
            assertNotNull(intent);
        } while (!ResultProcessor.class.getName().equals(intent.getComponent().getClassName()));
        Rendered rendered = new Rendered();
        // Clears sticky events first. Otherwise registerSticky could deliver a ProcessingDoneEvent
        // from an earlier render at once and release the latch with a stale event.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().registerSticky(rendered);
        // Creates the service from the captured intent and sends it one start command with start
        // id 1, as the system would.
        Robolectric.buildService(ResultProcessor.class, intent).create().startCommand(0, 1);
        // Gives the render up to 30 s; a timeout fails the test.
        assertTrue(rendered.done.await(30, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(rendered);
        // Lets main-thread work queued during the render run before the caller checks the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return rendered.event;
    }

    /** The file last put into MediaStore, or null. */
    private String published() {
        String path = null;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(context.getContentResolver()).getInsertStatements()) {
            // Each insert overwrites path, so the last insert's DATA value is kept; a test with no
            // inserts gets null.
            path = insert.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA);
        }
        return path;
    }

    @Test
    public void capturesAPairOpensTheGalleryWithTheCollageAndShowsItAsTheLastImage() throws Exception {
        tutorialsSeen();
        final CameraActivity activity = launch(launcher());
        // A launch starts on the rear camera.
        assertFalse(activity.useFrontCamera);

        shootBackground(activity);
        assertTrue(activity.useFrontCamera);
        // After the rear shot, the front camera is on and the foreground preview exists.
        assertNotNull(activity.foregroundPreview);
        shootSelfie(activity);
        assertTrue(activity.twoImage.isReady());

        ProcessingDoneEvent done = render();
        // Nothing is started right after the render ends. The gallery comes only after the main
        // looper has run on for 3 s.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageGallery.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the collage path under this extra, and the path equals the one in the
        // render's event.
        String result = gallery.getStringExtra("com.norvenia.photwo.NewResultActivity.path");
        assertEquals(result, done.path);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding bounds only reads the image header, so a width above zero proves the file is a
        // decodable image without loading its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result, size);
        assertTrue(size.outWidth > 0);
        // The collage is also the last file inserted into MediaStore and has a CollageStore row.
        assertEquals(result, published());
        assertNotNull(new CollageStore(context).findByPath(result));

        // back from the gallery, the camera's last-image thumbnail is the collage and opens the gallery
        controller.pause().stop().restart().resume();
        waitForPreview(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.ivLast).getVisibility() == View.VISIBLE;
            }
        });
        // The thumbnail's image is the collage just made.
        assertEquals(result, activity.lastImage.getCachedPath());
        activity.findViewById(R.id.ivLast).performClick();
        assertEquals(CollageGallery.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPairTakenWithGeotaggingOnCarriesTheLocationIntoTheCollageRow() throws Exception {
        tutorialsSeen();
        // Geotagging is switched on, and the shadow LocationManager is given a last known GPS fix
        // before launch, so the capture can read it.
        UserPreference.setRecordLocation(context, true);
        Location where = new Location(LocationManager.GPS_PROVIDER);
        where.setLatitude(48.8584);
        where.setLongitude(-2.2945);
        where.setTime(1700000000000L);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, where);
        CameraActivity activity = launch(launcher());
        shootBackground(activity);
        shootSelfie(activity);

        TwoImage saved = new CollageStore(context).findByPath(render().path);
        // The row keeps 48.8584 and -2.2945 within 1e-4. Both are non-zero, which
        // ImageViewer.hasLocation needs to treat a location as present.
        assertEquals(48.8584, saved.getLatitude(), 1e-4);
        assertEquals(-2.2945, saved.getLongitude(), 1e-4);
    }

    @Test
    public void aFramePickedInTheSwitcherIsAppliedByBackAndSaved() throws Exception {
        tutorialsSeen();
        CameraActivity activity = launch(launcher());
        shootBackground(activity);
        // The frame in use before the switcher opens, kept to compare with later.
        Frame before = activity.foregroundPreview.getFrame();

        // Opens the frame switcher, which must be visible before its next button is pressed.
        activity.findViewById(R.id.button_switch_frame).performClick();
        View switcher = activity.findViewById(R.id.frame_switcher_view);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        switcher.findViewById(R.id.button_next_frame).performClick();
        // One second of main-looper time lets the switch to the next frame settle before back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();

        Frame picked = activity.foregroundPreview.getFrame();
        // Back hides the switcher. The newly picked frame stays on the preview and is what
        // FrameUtils.getDefaultFrame now returns.
        assertEquals(View.GONE, switcher.getVisibility());
        assertNotEquals(before, picked);
        assertEquals(picked, FrameUtils.getDefaultFrame(context));
    }

    @Test
    public void retakeDropsTheSelfieAndThePendingResultAndPreviewsAgain() throws Exception {
        tutorialsSeen();
        final CameraActivity activity = launch(launcher());
        shootBackground(activity);
        shootSelfie(activity);
        // The selfie file and the pending result path are recorded before revert clears them.
        final String selfie = activity.twoImage.getLocalPath();
        final String result = activity.resultPath;
        // A row for the result already exists once the selfie is taken, before any render has run.
        assertNotNull(new CollageStore(context).findByPath(result));

        activity.takePictureView.findViewById(R.id.button_revert).performClick();
        List<Intent> started = shadowOf(context).getAllStartedServices();
        // The last service started by revert carries the INTERRUPT extra set to true.
        assertTrue(started.get(started.size() - 1).getBooleanExtra("INTERRUPT", false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pending row is removed off the main thread, so the test polls for it to go.
                return new CollageStore(context).findByPath(result) == null;
            }
        });
        waitForPreview(activity);
        assertNull(activity.takePictureView);
        // Revert drops only the selfie: its path is cleared and its file deleted. The front camera
        // stays on and the rear shot's path is kept.
        assertNull(activity.twoImage.getLocalPath());
        assertFalse(new File(selfie).exists());
        assertTrue(activity.useFrontCamera && activity.twoImage.hasPath());
        // Even after 3 s nothing is started, so a reverted pair never opens the gallery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skipSavesTheRearPhotoAsItIs() throws Exception {
        tutorialsSeen();
        final CameraActivity activity = launch(launcher());
        shootBackground(activity);
        // Path of the rear shot before skipping.
        String shot = activity.twoImage.getPath();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_skip).getVisibility());

        activity.findViewById(R.id.button_skip).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until something was inserted into MediaStore and that file has a
                // CollageStore row.
                return published() != null && new CollageStore(context).findByPath(published()) != null;
            }
        });
        TwoImage saved = new CollageStore(context).findByPath(published());
        // The saved row's cached path equals its path, so the rear photo itself is the saved
        // image.
        assertEquals(saved.getPath(), saved.getCachedPath());
        assertTrue(new File(saved.getPath()).exists());
        // The saved file exists, and the file the rear shot was first written to does not.
        assertFalse(new File(shot).exists());
        waitForPreview(activity);
        // After skip the screen is back on the rear camera with an empty pair.
        assertFalse(activity.useFrontCamera || activity.twoImage.hasPath());
    }

    @Test
    public void imageCaptureWritesTheCollageToTheGivenOutput() throws Exception {
        tutorialsSeen();
        // The caller's output is a file under the app's external files directory, passed as a file
        // uri in EXTRA_OUTPUT.
        File output = new File(context.getExternalFilesDir(null), "asked.jpg");
        final CameraActivity activity = launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        shootBackground(activity);
        shootSelfie(activity);

        // The render writes straight to the requested output path.
        assertEquals(output.getAbsolutePath(), render().path);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(BitmapFactory.decodeFile(output.getAbsolutePath()).getWidth() > 0);
        // The activity finishes with RESULT_OK and a decodable image at the output, and it opens
        // no gallery.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imageCaptureToAnOutputThatCannotBeOpenedIsCanceled() throws Exception {
        tutorialsSeen();
        final CameraActivity activity = launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://no.such.provider/out.jpg")));
        shootBackground(activity);
        shootSelfie(activity);

        render();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFrontShotThatCannotBeFlippedKeepsItsRawFile() throws Exception {
        byte[] shot = "not a picture".getBytes();
        // The activity is only built, never set up. doInBackground runs on the test thread,
        // without going through the task's executor.
        PhotoData photo = new CameraMediaProcessTask(Robolectric.buildActivity(CameraActivity.class).get())
                .doInBackground(new PhotoData(true, shot, null, true, null));
        // The bytes are not an image, and the written file holds them unchanged.
        assertArrayEquals(shot, Files.readAllBytes(new File(photo.fileName).toPath()));
    }

    @Test
    public void imageCaptureWithoutOutputReturnsASmallInlineBitmap() throws Exception {
        tutorialsSeen();
        final CameraActivity activity = launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shootBackground(activity);
        shootSelfie(activity);

        render();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Without EXTRA_OUTPUT the result comes back as a Bitmap in the "data" extra.
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertTrue(data.getWidth() > 0 && data.getHeight() > 0);
        // Its longer side is at most 250 pixels.
        assertTrue(Math.max(data.getWidth(), data.getHeight()) <= 250);
    }

    @Test
    public void aSingleShotForTheEditorComesBackWithoutSaving() throws Exception {
        tutorialsSeen();
        TwoImage edited = new TwoImage();
        // The pair being edited: a background with its cropped bundle made, and an earlier selfie
        // file.
        edited.setPath(writeJpeg("bg.jpg"));
        edited.ensureCroppedBundle(context);
        edited.setLocalPath(writeJpeg("old_selfie.jpg"));
        // Launched with the EDIT action and STICKER target extras, as the editor sends them.
        final CameraActivity activity = launch(new Intent()
                .putExtra("EXTRA_TWO_IMAGE", edited)
                .putExtra("EXTRA_ACTION_TYPE", RetakeDialog.ActionType.EDIT.getInt())
                .putExtra("EXTRA_TARGET_TYPE", RetakeDialog.TargetType.STICKER.getInt()));
        // This launch goes straight to the front camera aimed at the foreground, without waiting
        // for a rear shot.
        assertTrue(activity.useFrontCamera && activity.targetForeground);

        shootSelfie(activity);
        // After 3 s of main-looper time the activity has finished on its own with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TwoImage result = shadowOf(activity).getResultIntent().getParcelableExtra("EXTRA_TWO_IMAGE");
        assertEquals(edited.getPath(), result.getPath());
        // The returned pair keeps the background and has a new selfie file that exists. Its cached
        // path is null because no collage was rendered.
        assertNotEquals(edited.getLocalPath(), result.getLocalPath());
        assertTrue(new File(result.getLocalPath()).exists());
        assertNull(result.getCachedPath());
        // Nothing was inserted into MediaStore.
        assertNull(published());
        for (Intent service : shadowOf(context).getAllStartedServices()) {
            // No service started during the test is ResultProcessor.
            assertNotEquals(ResultProcessor.class.getName(), service.getComponent().getClassName());
        }
    }

    private String writeJpeg(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // ImageIO runs on the test JVM, so it writes a real 64x48 RGB JPEG for the activity to
        // load.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }
}
