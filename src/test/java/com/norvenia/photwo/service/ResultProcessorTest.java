/*
 * Exercises the service that renders a collage to a JPEG and records it. Each save starts the
 * service with the extras the result screen sends, then waits on the event bus for a done or
 * failure event. The tests cover pixel size and colour, the MediaStore insert, the database row
 * and replacing an earlier version. They also cover EXIF rotation on the whole-decode path, a crop
 * through the strip path forced onto an old SDK level, and an interrupt that must leave no file or
 * row. setUp restores the 128 MB memory class before each test, because that value selects the
 * encoding path.
 */
package com.norvenia.photwo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.events.ProcessingDoneEvent;
import com.norvenia.photwo.events.ProcessingExceptionEvent;
import com.norvenia.photwo.export.ImageProcessor;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.controls.TextSticker;

import host.device.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ResultProcessorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File dir;

    /** Receives the processor's end events on its worker thread. */
    public static class Events {
        /**
         * A count of one for both outcomes, so await returns on whichever end event arrives first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        ProcessingDoneEvent success;
        /**
         * save asserts this stays null and returns success; only the latch tells the test that an
         * event came.
         */
        ProcessingExceptionEvent failure;

        public void onEvent(ProcessingDoneEvent event) {
            success = event;
            done.countDown();
        }

        public void onEvent(ProcessingExceptionEvent event) {
            failure = event;
            done.countDown();
        }
    }

    @Before
    public void setUp() {
        dir = context.getExternalFilesDir(null);
        // 128 MB is above the 64 MB threshold, so strip-by-strip writing is the default; a test
        // lowers it first to force whole decoding.
        setMemoryClass(128);
        MediaStoreProvider.install();
    }

    /** 64 MB and up: the JPEG is written strip by strip; below: the photo is decoded whole. */
    private void setMemoryClass(int megabytes) {
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(megabytes);
    }

    private String writeJpeg(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return writeJpeg(name, bitmap);
    }

    private String writeJpeg(String name, Bitmap bitmap) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 95: colorAt's per-channel tolerance absorbs the compression error on
        // these flat colours.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A red 240x160 background, a blue selfie in its default sticker (0.15,0.35)-(0.45,0.65) and a text. */
    private TwoImage collage() throws Exception {
        TwoImage image = new TwoImage();
        image.setPath(writeJpeg("bg.jpg", 240, 160, Color.RED));
        image.ensureCroppedBundle(context);
        image.setLocalPath(writeJpeg("selfie.jpg", 90, 120, Color.BLUE));
        TextSticker text = new TextSticker(context, "Hi", Color.WHITE, 0);
        text.setRectangle(new RectF(0.6f, 0.1f, 0.9f, 0.3f));
        image.addBundle(text.toBundle());
        return image;
    }

    /** The intent AbsResultActivity.saveResult sends. */
    private static Intent saveIntent(TwoImage content, String path, TwoImage replacing) {
        Intent intent = new Intent();
        intent.putExtra("com.norvenia.photwo.NewResultActivity.path", path);
        intent.putExtra("com.norvenia.photwo.NewResultActivity.content", content);
        intent.putExtra("android.intent.extra.REPLACING", replacing);
        return intent;
    }

    private ProcessingDoneEvent save(TwoImage content, String path, TwoImage replacing) throws Exception {
        Events events = new Events();
        EventBus.getDefault().removeAllStickyEvents();  // or the last save's event comes back
        // Sticky registration also hands over any matching sticky event already posted; the call
        // above empties them first.
        EventBus.getDefault().registerSticky(events);
        ServiceController<ResultProcessor> service =
                Robolectric.buildService(ResultProcessor.class, saveIntent(content, path, replacing)).create().startCommand(0, 1);
        // Fails instead of hanging if neither event arrives within 30 seconds.
        assertTrue(events.done.await(30, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(events);
        service.destroy();
        assertNull(events.failure);
        return events.success;
    }

    /** Whether the pixel at the fractions (x, y) of the bitmap's size is near the expected colour. */
    public static boolean colorAt(int expected, Bitmap bitmap, float x, float y) {
        // Fractions are scaled, then truncated: on a 240x160 bitmap, (0.3, 0.5) reads pixel (72,
        // 80).
        int actual = bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
        // Each channel may differ by at most 39, which allows for JPEG colour drift.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void savesTheRenderedCollageAndReplacesItsPreviousVersion() throws Exception {
        String first = new File(dir, "result1.jpg").getAbsolutePath();
        ProcessingDoneEvent saved = save(collage(), first, null);

        assertEquals(first, saved.path);
        Bitmap result = BitmapFactory.decodeFile(first);
        // The output keeps the background's 240x160 size.
        assertEquals(240, result.getWidth());
        assertEquals(160, result.getHeight());
        // (0.05, 0.9) lies outside the selfie's sticker, 0.15 to 0.45 across and 0.35 to 0.65
        // down, so it is the red background; (0.3, 0.5) is the sticker's centre, so it is blue.
        assertTrue(colorAt(Color.RED, result, 0.05f, 0.9f));
        assertTrue(colorAt(Color.BLUE, result, 0.3f, 0.5f));

        // The first insert the resolver recorded is the new file's MediaStore row under its path.
        ShadowContentResolver.InsertStatement media = shadowOf(context.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getUri());
        assertEquals(first, media.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        // DbHelper is a process-wide singleton, so rows are looked up by path, not counted
        CollageStore store = new CollageStore(context);
        assertEquals(saved.image.getId(), store.findByPath(first).getId());

        // the editor saves an edited copy and passes the stored version as the one it replaces
        TwoImage edited = saved.image.copyImage();
        edited.setId(-1);
        String second = new File(dir, "result2.jpg").getAbsolutePath();
        assertEquals(second, save(edited, second, saved.image).path);

        // After the replacing save, only the second path remains, both in the store and on disk.
        assertNull(store.findByPath(first));
        assertNotNull(store.findByPath(second));
        assertTrue(new File(second).exists());
        assertFalse(new File(first).exists());
    }

    @Test
    public void aPhotoDecodedWholeIsSavedUpright() throws Exception {
        // 16 MB is below the 64 MB threshold, so the photo is decoded whole.
        setMemoryClass(16);
        TwoImage image = collage();
        ExifInterface exif = new ExifInterface(image.getPath());
        // Tags the 240x160 background as rotated 90 degrees, so an upright result must come out
        // 160x240.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String path = new File(dir, "upright.jpg").getAbsolutePath();
        save(image, path, null);

        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(160, result.getWidth());
        assertEquals(240, result.getHeight());
        // The orientation tag must read normal, or a viewer would rotate the already-turned pixels
        // a second time.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void theStripTranscoderOfOlderDevicesExportsACropAwayFromTheTopLeft() throws Exception {
        // a red photo whose bottom-right quarter is blue, cropped to that quarter
        Bitmap photo = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        // Clipping to (120,80)-(240,160) turns only the bottom-right quarter blue.
        canvas.clipRect(120, 80, 240, 160);
        canvas.drawColor(Color.BLUE);
        String source = writeJpeg("quarter.jpg", photo);
        String path = new File(dir, "cropped.jpg").getAbsolutePath();
        int sdk = Build.VERSION.SDK_INT;
        // Lowers SDK_INT so that processImage takes its path for older devices. The finally block
        // restores the real level even if processing throws, because the static field would
        // otherwise carry into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD);
        try {
            // The crop rectangle holds fractions of the photo, 0.5 to 1 on each axis, which is the
            // blue quarter.
            ImageProcessor.processImage(128, path, source, null, null, new RectF(0.5f, 0.5f, 1, 1), 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        Bitmap result = BitmapFactory.decodeFile(path);
        // Half of 240 by half of 160 gives 120x80; blue at both the near and far corners shows the
        // strips were read from the crop's offset, not from (0,0).
        assertEquals(120, result.getWidth());
        assertEquals(80, result.getHeight());
        assertTrue(colorAt(Color.BLUE, result, 0.1f, 0.1f));
        assertTrue(colorAt(Color.BLUE, result, 0.9f, 0.9f));
    }

    @Test
    public void anInterruptedJobPostsNoSuccess() throws Exception {
        String path = new File(dir, "result.jpg").getAbsolutePath();
        Events events = new Events();
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().registerSticky(events);
        ServiceController<ResultProcessor> service =
                Robolectric.buildService(ResultProcessor.class, saveIntent(collage(), path, null)).create().startCommand(0, 1);
        // A second start command, id 2, carries the INTERRUPT extra while the first job is still
        // queued or running.
        service.withIntent(new Intent().putExtra("INTERRUPT", true)).startCommand(0, 2);
        // queued behind whatever the worker still has to do
        CountDownLatch idle = new CountDownLatch(1);
        // The service's worker looper is read by reflection; a runnable posted to it runs only
        // after the work queued before it.
        Looper worker = ReflectionHelpers.getField(service.get(), "looper");
        new Handler(worker).post(idle::countDown);
        // Once the latch opens, the interrupted job has ended, so the missing event, file and row
        // can be checked.
        assertTrue(idle.await(30, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(events);
        service.destroy();

        assertNull(events.success);
        assertFalse(new File(path).exists());
        assertNull(new CollageStore(context).findByPath(path));
    }
}
