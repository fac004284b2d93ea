/*
 * Downloads every sticker uri in a list into its local sticker file on a background thread and
 * reports progress as sticky LoadProgressEvents. downloadStickers skips files whose md5 matches
 * the server's ETag. It stops early on cancel, reset, a missing network or a null sticker file,
 * and afterwards refreshes the collection store's loaded state. The returned StickerGroupResult
 * carries the input uris and selected uri plus any error, and deliver keeps the newest result for
 * redelivery.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.norvenia.photwo.database.StickerCollectionStore;
import com.norvenia.photwo.events.LoadProgressEvent;
import com.norvenia.photwo.utils.ChecksumUtils;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.utils.UriUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class StickerGroupLoader extends AsyncTaskLoader<StickerGroupResult> {

    final String tag = "StickerGroupLoader";

    private ArrayList<Uri> uris;
    private Uri selectedUri;
    private StickerGroupResult result;
    /**
     * Set on cancel and checked between downloads; cleared as each load begins, since the cancel
     * of the previous load arrives just before the next one runs.
     */
    private volatile boolean cancelled = false;

    public StickerGroupLoader(Context context, Bundle extras) {
        super(context);
        if (extras != null) {
            uris = extras.getParcelableArrayList("load_uris");
            selectedUri = extras.getParcelable("selected_uri");
        }
    }

    /**
     * The result being replaced is released only after the new one is delivered.
     */
    public void deliver(StickerGroupResult data) {
        if (isReset() && data != null) {
            releaseResult(data);
        }

        final StickerGroupResult oldData = result;
        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldData != null) {
            releaseResult(oldData);
        }
    }

    @Override
    public void onCanceled(StickerGroupResult data) {
        cancelAndRelease(data);
    }

    /**
     * Setting cancelled makes the running downloadStickers return at its next check with an
     * InterruptedException error.
     */
    public void cancelAndRelease(StickerGroupResult data) {
        super.onCanceled(data);

        // The load has been canceled, so we should release the resources
        cancelled = true;
        releaseResult(data);
    }

    @Override
    public StickerGroupResult loadInBackground() {
        cancelled = false;
        return downloadStickers();
    }

    protected void releaseResult(StickerGroupResult data) {
        //stub
    }

    @Override
    public void deliverResult(StickerGroupResult data) {
        deliver(data);
    }

    public StickerGroupResult downloadStickers() {

        StickerGroupResult result = new StickerGroupResult(uris, selectedUri);

        // This check sits outside the try, so an early return here skips the store refresh in the
        // finally block.
        if (!UiUtils.isNetworkAvailable(getContext())) {
            result.error = new ReplaceImageLoader.NoInternetException();
            return result;
        }

        try {
            // If extras were null, uris is null and this size call throws inside the try, so the
            // exception ends up in result.error.
            for (int index = 0; index < uris.size(); index++) {
                if (cancelled || isReset()) {
                    result.error = new InterruptedException();
                    return result;
                }

                // Each item posts the list size with its index before it and index + 1 after it,
                // e.g. for five uris the first item posts 0 then 1 and the last posts 4 then 5.
                EventBus.getDefault().postSticky(new LoadProgressEvent(uris.size(), index));

                Uri uri = uris.get(index);

                File file = UriUtils.getStickerFile(getContext(), uri);

                if (file == null) {
                    Log.d(tag, "Error creating media file");
                    result.error = new FileNotFoundException("Error creating media file");
                    return result;
                }

                // Only sticker uris are downloaded; other uris just count toward progress.
                if (UriUtils.isStickerUri(uri)) {

                    if (!UiUtils.isNetworkAvailable(getContext())) {
                        result.error = new ReplaceImageLoader.NoInternetException();
                        return result;
                    }

                    Uri url = UriUtils.getDownloadUri(uri);

                    // An already downloaded file is fetched again only when its md5 differs from the ETag
                    if (file.exists() && (file.length() > 1000)) {
                        String localMd5 = ChecksumUtils.md5(file);

                        // The ETag check runs only for a file over 1000 bytes whose md5 could be
                        // computed, and equalsIgnoreCase accepts either hex case. A skipped item
                        // posts no closing event, but the next item's opening event carries the
                        // same count.
                        if (localMd5 != null) {
                            String remoteETag = ChecksumUtils.fetchETag(url.toString());

                            if (remoteETag != null && remoteETag.equalsIgnoreCase(localMd5)) {
                                //the file is ready
                                Log.i(tag, "ETag equals md5 of local file, skipping: " + url);
                                continue;
                            }
                        }
                    }

                    InputStream in = new BufferedInputStream(new URL(url.toString()).openStream(), 8 * 1024);
                    UiUtils.copyStreamToFile(in, file);
                }

                if (cancelled || isReset()) {
                    result.error = new InterruptedException();
                    return result;
                }

                EventBus.getDefault().postSticky(new LoadProgressEvent(uris.size(), index + 1));
            }
        }
        catch (Throwable th) {
            th.printStackTrace();

            result.error = th;
        }
        finally {

            // Runs whether the loop ends, returns early or throws, so the store's loaded state
            // reflects whatever was downloaded.
            StickerCollectionStore collectionStore = new StickerCollectionStore(getContext());

            collectionStore.refreshLoadedState(true);
        }

        return result;
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (result != null) {
            deliver(result);
        }

        // Redelivers a cached result, and loads again if none exists or content changed.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
