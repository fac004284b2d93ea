/*
 * Binder handed to bound clients, holding the Uploader instance that created it.
 */
package com.norvenia.photwo.service;

import android.os.Binder;

class ServiceBinder extends Binder {

    final Uploader uploader;

    ServiceBinder(Uploader uploader) {
        this.uploader = uploader;
    }
}
