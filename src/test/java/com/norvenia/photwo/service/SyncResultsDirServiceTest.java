/*
 * Checks that the results folder and the collage database are brought back in line. A MediaStore
 * change seen by the observer service posts a sticky ResultsChangedEvent and starts the sync
 * service; the test runs that service's intent handler on a plain thread. Afterwards a new JPEG in
 * the folder has a row, a collage whose file and MediaStore entry are gone has lost its row, and
 * an untouched collage keeps both. The folder is emptied at the start of each test and the
 * database reset afterwards.
 */
package com.norvenia.photwo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.norvenia.photwo.database.TestDb;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.events.ResultsChangedEvent;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.ImageFileUtils;

import host.device.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SyncResultsDirServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the first test; tearDown destroys it when present, so its observer does not
     * outlive the test.
     */
    private ServiceController<ContentObserverService> observer;

    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @After
    public void tearDown() throws Exception {
        if (observer != null) {
            observer.destroy();
        }
        TestDb.reset();
    }

    /** A collage of the results folder, registered in MediaStore and stored as the app does. */
    private TwoImage collage(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        TwoImage image = new TwoImage();
        image.setPathAndCache(file.getAbsolutePath());
        ImageFileUtils.registerInMediaStore(context.getContentResolver(), file, image);
        new CollageStore(context).save(image);
        return image;
    }

    /** A collage whose file and MediaStore row are both gone. */
    private TwoImage deletedCollage(File file) throws Exception {
        TwoImage image = collage(file);
        // The file goes first and then its MediaStore entry, leaving only the database row: the
        // stale state a sync must clear.
        file.delete();
        ImageFileUtils.deleteImage(context.getContentResolver(), image.getUri());
        return image;
    }

    /** An empty results folder. */
    private static File resultsDir() {
        File dir = new File(ImageFileUtils.photoDir);
        // Clears files left by an earlier test, so they are not taken for new JPEGs.
        deleteAll(dir);
        dir.mkdirs();
        return dir;
    }

    /** Runs the sync the intent asks for on a worker thread, as IntentService does. */
    private static void sync(final Intent sync) throws Exception {
        // Built with create() only; the test calls onHandleIntent itself.
        final SyncResultsDirService service = Robolectric.buildService(SyncResultsDirService.class, sync).create().get();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                service.onHandleIntent(sync);
            }
        });
        worker.start();
        // join waits for the handler to return, so the assertions see the finished sync.
        worker.join();
    }

    @Test
    public void aMediaStoreChangeAddsANewJpegAndDropsOnlyTheRowOfADeletedOne() throws Exception {
        File dir = resultsDir();
        // Empties the sticky events, so the later removeStickyEvent can only find one posted by
        // this change.
        EventBus.getDefault().removeAllStickyEvents();
        TwoImage kept = collage(new File(dir, "kept.jpg"));
        TwoImage gone = deletedCollage(new File(dir, "gone.jpg"));
        observer = Robolectric.buildService(ContentObserverService.class).create();

        File dropped = new File(dir, "dropped.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", dropped);
        // dropped.jpg was written but never registered or saved, so only the sync can add its row.
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The camera refreshes its last-image thumbnail on this event.
        assertNotNull(EventBus.getDefault().removeStickyEvent(ResultsChangedEvent.class));
        // The observer must also have started the sync service; its intent is then run through
        // sync().
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncResultsDirService.class.getName(), sync.getComponent().getClassName());
        sync(sync);

        CollageStore store = new CollageStore(context);
        assertNotNull(store.findByPath(dropped.getAbsolutePath()));
        assertNull(store.findByPath(gone.getCachedPath()));
        assertNotNull(store.findByPath(kept.getCachedPath()));
        assertTrue(new File(kept.getCachedPath()).exists());
    }

    @Test
    public void aSyncOfTheEmptiedFolderDropsTheRowsOfItsDeletedFiles() throws Exception {
        TwoImage gone = deletedCollage(new File(resultsDir(), "gone.jpg"));
        // startSync only records a service start; the next line runs that intent by hand.
        SyncResultsDirService.startSync(context);
        sync(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        assertNull(new CollageStore(context).findByPath(gone.getCachedPath()));
    }

    /**
     * Deletes the files directly inside dir and then dir itself; a missing dir makes listFiles
     * return null, which is skipped.
     */
    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
