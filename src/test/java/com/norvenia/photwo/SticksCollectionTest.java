/*
 * Robolectric tests for the sticker picker activity. Each test builds the activity and waits for
 * its lists to fill by repeatedly draining the main looper with short sleeps, then clicks rows and
 * checks the result intent, toasts, the collection store and files on disk. setUp writes three
 * 1500-byte PNG files under a cache-dir tree, starts a local HTTP server over that tree and
 * publishes its base URL through the photwo.cdn system property. tearDown stops the server and
 * clears the property. ProgressLog captures the download progress that arrives over EventBus.
 */
package com.norvenia.photwo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.StickerCollectionStore;
import com.norvenia.photwo.events.LoadProgressEvent;
import com.norvenia.photwo.loaders.StickerGroupLoader;
import com.norvenia.photwo.loaders.StickerGroupResult;
import com.norvenia.photwo.model.StickItem;
import com.norvenia.photwo.utils.UriUtils;

import de.greenrobot.event.EventBus;
import host.cdn.StickerCdnServer;
import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking a sticker from the strips, and downloading a set from the CDN stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SticksCollectionTest {

    /**
     * Names in the party set: setUp writes one server file per name, and the download test
     * compares each downloaded file byte for byte with its source.
     */
    private static final String[] PARTY = {"balloon", "hat", "cake"};

    /**
     * EventBus subscriber that keeps every LoadProgressEvent it receives. onEvent is synchronized,
     * and the test reads the list inside a block synchronized on the same object.
     */
    public static class ProgressLog {
        final List<LoadProgressEvent> events = new ArrayList<LoadProgressEvent>();

        public synchronized void onEvent(LoadProgressEvent event) {
            events.add(event);
        }
    }

    private Context context;
    private File cdnRoot;
    private StickerCdnServer cdn;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cdnRoot = new File(context.getCacheDir(), "cdn");
        // Server files sit under party/1000, the same relative path the download test reads its
        // expected bytes from.
        File dir = new File(cdnRoot, "party/1000");
        dir.mkdirs();
        for (String name : PARTY) {
            write(new File(dir, name + ".png"), name);
        }
        // 0 is passed as the port, and the URL is then taken from baseUrl() rather than built from
        // that value.
        cdn = new StickerCdnServer(cdnRoot, 0);
        // This is set before any test builds an activity, so code that reads photwo.cdn during the
        // test sees this server.
        System.setProperty("photwo.cdn", cdn.baseUrl());
    }

    @After
    public void tearDown() {
        // Stops the server and clears the property, so the next test's setUp starts from a fresh
        // server and URL.
        cdn.stop();
        System.clearProperty("photwo.cdn");
    }

    @Test
    public void pickingDecorStickerReturnsItsUri() {
        SticksCollection activity = Robolectric.buildActivity(SticksCollection.class).setup().get();

        // Item 0 of the first strip is expected to be the decor star sticker. Clicking it must
        // finish the activity with that sticker's URI as the result data.
        stripOf(activity, 0).performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Uri.parse("sticker://decor/star"), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void offlinePickOfUncachedStickerShowsNoConnection() {
        SticksCollection activity = Robolectric.buildActivity(SticksCollection.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. Picking from row 1's strip must
        // then keep the activity open and show the no-connection toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);

        stripOf(activity, 1).performItemClick(null, 0, 0);

        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    /** Also: a file already on the device whose md5 differs from the ETag is fetched again. */
    @Test
    public void applyDownloadsTheSetFromTheCdn() throws Exception {
        // Writes 1500 bytes of the word "stale" where the balloon sticker is stored, so a file of
        // the checked size already exists on the device. Its bytes differ from the server's copy,
        // and the byte comparison below proves the loader replaced it.
        write(UriUtils.getStickerFile(context, UriUtils.getStickerUri("party", "balloon")), "stale");
        ProgressLog log = new ProgressLog();
        // registerSticky also delivers a progress event posted before registration. The finally
        // block unregisters the log so the global bus no longer holds it after this test.
        EventBus.getDefault().registerSticky(log);
        try {
            SticksCollection activity = Robolectric.buildActivity(SticksCollection.class).setup().get();
            View row = rowOf(activity, 1);
            // Clicking the text1 view of row 1 is expected to show gridView1. The loop below waits
            // up to 500 rounds of about 20 ms for the grid's adapter to hold items.
            row.findViewById(android.R.id.text1).performClick();
            GridView grid = (GridView) waitFor(activity, R.id.gridView1);
            for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
                idle(20);
            }

            ((View) grid.getParent()).findViewById(android.R.id.button1).performClick();
            // button1 beside the grid starts the download. The wait ends once the store reports
            // the party set as added, or after 500 rounds.
            for (int i = 0; i < 500 && !partyLoaded(); i++) {
                idle(20);
            }

            // Checked again after the loop because the loop also ends on timeout.
            assertTrue(partyLoaded());
            for (String name : PARTY) {
                assertArrayEquals(Files.readAllBytes(new File(cdnRoot, "party/1000/" + name + ".png").toPath()),
                        Files.readAllBytes(UriUtils.getStickerFile(context, UriUtils.getStickerUri("party", name)).toPath()));
            }
            synchronized (log) {
                // The last progress event must report 3 of a maximum of 3, matching the three
                // names in PARTY.
                LoadProgressEvent last = log.events.get(log.events.size() - 1);
                assertEquals(3, last.max);
                assertEquals(3, last.progress);
            }
        } finally {
            EventBus.getDefault().unregister(log);
        }
    }

    @Test
    public void aLoadRestartedWhileTheLastRunsStillDownloads() {
        // The loader takes its URIs from the load_uris extra; here that is only the party hat
        // sticker.
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("load_uris", new ArrayList<Uri>(Arrays.asList(UriUtils.getStickerUri("party", "hat"))));
        StickerGroupLoader loader = new StickerGroupLoader(context, extras);
        final StickerGroupResult[] delivered = new StickerGroupResult[1];
        loader.registerListener(0, new Loader.OnLoadCompleteListener<StickerGroupResult>() {
            public void onLoadComplete(Loader<StickerGroupResult> l, StickerGroupResult data) {
                delivered[0] = data;
            }
        });
        // startLoading begins a load, and the forceLoad call right after it cancels that load and
        // starts another. The test passes only if a result is still delivered and carries no
        // error.
        loader.startLoading();
        // cancels the running load; the new one runs once that cancel is handed back
        loader.forceLoad();
        for (int i = 0; i < 500 && delivered[0] == null; i++) {
            idle(20);
        }

        assertNull(delivered[0].error);
    }

    private boolean partyLoaded() {
        // Reads the rows for the party group. The first set's isAdded flag is what the download
        // test waits on.
        ArrayList<StickItem> sets = StickerCollectionStore.readCollections(context,
                new StickerCollectionStore(context).queryCollections("party"));
        return sets.get(0).isAdded();
    }

    /** The row of the strips list for set at position, made by the list's own adapter. */
    private View rowOf(SticksCollection activity, int position) {
        // Waits for the list to exist and to hold more than position items. It then asks the
        // adapter for the row with a null convertView, so the adapter builds a new row view rather
        // than reusing one from the screen.
        ListView list = (ListView) waitFor(activity, android.R.id.list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() <= position; i++) {
            idle(20);
        }
        return list.getAdapter().getView(position, null, list);
    }

    private HListView stripOf(SticksCollection activity, int position) {
        // The horizontal strip inside each row uses android.R.id.list, the same id as the outer
        // list, so the lookup is made on the row view.
        return (HListView) rowOf(activity, position).findViewById(android.R.id.list);
    }

    private View waitFor(SticksCollection activity, int id) {
        // Polls for up to 500 rounds of about 20 ms, and returns null if the view never appears.
        for (int i = 0; i < 500 && activity.findViewById(id) == null; i++) {
            idle(20);
        }
        return activity.findViewById(id);
    }

    private static void idle(long millis) {
        // Runs queued main-looper tasks, sleeps so background threads can make progress and post
        // results, then drains the looper again so those posted tasks also run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 1500 bytes from the word, so the loader's ETag check (files over 1000 bytes) applies. */
    private static void write(File file, String word) throws Exception {
        // Creates parent directories first, because sticker and server paths may point into
        // directories that don't exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Repeats the word's characters cyclically: for "hat" the bytes are h, a, t, h, a, t and
        // so on, 1500 in all. An empty word would make i % 0 throw ArithmeticException.
        for (int i = 0; i < 1500; i++) {
            out.write(word.charAt(i % word.length()));
        }
        out.close();
    }
}
