package com.norvenia.photwo.controls;

import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AsyncTask;

/**
 * Collects size, permission state and byte count off the UI thread and hands them to the panel.
 */
class InfoLoadTask extends AsyncTask<Void, Void, ImageInfo> {
    final ImageInfoPanel panel;
    final TwoImage[] images;

    InfoLoadTask(ImageInfoPanel panel, TwoImage[] images) {
        this.panel = panel;
        this.images = images;
    }

    @Override
    protected ImageInfo doInBackground(Void... voids) {
        boolean isSingle = true;
        Size size = null;
        // Size and stickers are only looked up for a single image; for several, size stays null
        // and isSingle stays true. A single image with no stickers is a single photo, not a collage.
        if (images.length == 1) {
            TwoImage firstImage = images[0];
            isSingle = panel.hasNoStickers(firstImage);
            size = panel.readImageSize(firstImage);
        }
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.bytes = panel.totalFileSize(images);
        imageInfo.size = size;
        imageInfo.isSingle = isSingle;
        return imageInfo;
    }

    @Override
    protected void onPostExecute(ImageInfo imageInfo) {
        // Skips results after cancellation; errors from the panel are only logged.
        if (!isCancelled() && imageInfo != null) {
            try {
                panel.populateDetails(images, imageInfo.bytes, imageInfo.isSingle, imageInfo.size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
