/*
 * Passes content change notifications, delivered on the given handler's thread, to the owning
 * service's onMediaChanged. The single-argument form passes a null URI, so the service has one
 * entry point for both callback forms.
 */
package com.norvenia.photwo.service;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class ServiceContentObserver extends ContentObserver {

    final ContentObserverService service;

    ServiceContentObserver(ContentObserverService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.onMediaChanged(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        service.onMediaChanged(selfChange, uri);
    }
}
