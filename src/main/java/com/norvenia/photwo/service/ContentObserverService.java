/*
 * Keeps a MediaStore image observer registered for as long as this service lives. On creation it
 * may start a results-directory sync, then registers for changes to external images. Each change
 * reposts a sticky ResultsChangedEvent and, if FrameUtils allows it, starts another sync. The
 * observer is unregistered in onDestroy, so registration follows the service lifecycle.
 */
package com.norvenia.photwo.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import com.norvenia.photwo.events.ResultsChangedEvent;
import com.norvenia.photwo.utils.FrameUtils;

import de.greenrobot.event.EventBus;

public class ContentObserverService extends Service {

    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, so
     * onChange is delivered on that thread.
     */
    private ContentObserver mediaObserver = new ServiceContentObserver(this, new Handler());

    public ContentObserverService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (FrameUtils.isSyncOnStartRequired(getApplicationContext())){
            SyncResultsDirService.startSync(this);
        }

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    public void onMediaChanged(boolean selfChange, Uri media) {
        // notify listeners that results changed
        EventBus.getDefault().removeStickyEvent(ResultsChangedEvent.class);
        // Posting sticky lets subscribers that register after the change still receive it.
        EventBus.getDefault().postSticky(new ResultsChangedEvent());

        // Synchronize results directory
        if (FrameUtils.isSyncOnChangeRequired(getApplicationContext())){
            SyncResultsDirService.startSync(this);
        }
    }

    // forwards media store changes to the service
    private static class ServiceContentObserver extends ContentObserver {
        private ContentObserverService service;

        public ServiceContentObserver(ContentObserverService service, Handler handler) {
            super(handler);
            this.service = service;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Passes selfChange and the uri through unchanged; the observer holds the service
            // strongly until it is unregistered.
            service.onMediaChanged(selfChange, uri);

            super.onChange(selfChange, uri);
        }

    }
}
