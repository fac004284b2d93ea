/*
 * Loads sticker images for a BackgroundPreview. The URI is first resolved with UriUtils, then
 * fetched through a PicassoHelper request with an error placeholder drawable. The result goes to
 * the caller's callback through a PicassoBitmapTarget.
 */
package com.norvenia.photwo.view;

import android.net.Uri;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.utils.UriUtils;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;
import com.norvenia.stickers.gesture.ImageLoader;

class BackgroundPreviewImageLoader implements ImageLoader {
    final BackgroundPreview preview;

    BackgroundPreviewImageLoader(BackgroundPreview preview) {
        this.preview = preview;
    }

    @Override
    public void loadImage(Uri uri, StickerItem sticker, final ImageLoadCallback callback) {
        try {
            // Any exception from resolving the URI or building the request is printed and
            // swallowed, so the callback is then not invoked.
            uri = UriUtils.resolveStickerUri(preview.getContext(), uri);
            PicassoHelper
                    .createRequest(preview.getContext(), uri)
                    .error(R.drawable.image_error_placeholder)
                    .into(new PicassoBitmapTarget(this, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
