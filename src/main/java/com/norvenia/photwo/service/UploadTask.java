/*
 * Uploads one batch of share images on the uploader's executor thread. It skips the work if the
 * thread is already interrupted and fails fast with UnknownHostException when no network is
 * available. Otherwise it hands the images either to the Facebook share delegate or to the
 * uploader's own upload to the image host. Any throwable, including the one raised for a missing
 * network, is posted as an error event for the same image list.
 */
package com.norvenia.photwo.service;

import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.share.facebook.FacebookShareDelegate;
import com.norvenia.photwo.utils.UiUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;

class UploadTask implements Runnable {

    final Uploader uploader;
    final boolean useFbSocialProvider;
    final ArrayList<ShareImage> images;

    UploadTask(Uploader uploader, boolean useFbSocialProvider, ArrayList<ShareImage> images) {
        this.uploader = uploader;
        this.useFbSocialProvider = useFbSocialProvider;
        this.images = images;
    }

    @Override
    public void run() {
        try {
            if (!Uploader.isThreadInterrupted()) {
                if (!UiUtils.isNetworkAvailable(uploader.getApplicationContext())) {
                    throw new UnknownHostException();
                }

                if (useFbSocialProvider) {
                    FacebookShareDelegate.uploadImages(uploader.getApplicationContext(), images);
                } else {
                    uploader.processImages(images);
                }
            }
        } catch (Throwable t) {
            uploader.postError(images, t);
            t.printStackTrace();
        }
    }
}
