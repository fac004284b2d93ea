/*
 * Loads images for the collage item's sticker view with Picasso. A null sticker is the background.
 * If the quick memory-cache check does not find the full background request, a small high-priority
 * thumbnail loads first, and its target chains the full request. Otherwise, and for every sticker,
 * the full request goes straight to a FullImageLoadTarget. Every started target is added to the
 * fragment's pendingTargets.
 */
package com.norvenia.photwo.fragments;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.squareup.picasso.Customization;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.utils.ImageTransform;
import com.norvenia.photwo.utils.PaletteCache;
import com.norvenia.photwo.utils.UriUtils;
import com.norvenia.stickers.controls.BoundedSticker;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.gesture.ScreenMetrics;

import java.util.concurrent.atomic.AtomicBoolean;

class StickerImageLoader implements ImageLoader {
    final CollageItemFragment fragment;

    StickerImageLoader(CollageItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadImage(Uri uri, StickerItem sticker, ImageLoadCallback callback) {
        Uri imageUri = UriUtils.resolveStickerUri(fragment.getActivity(), uri);
        // twoImage must be set; its uri is used for the palette lookup.
        Uri originUri = fragment.twoImage.getUri();
        ImageTransform imageTransform = null;
        // When applyPalette reports false for a background, an ImageTransform is built and
        // attached to the thumbnail request only.
        if (sticker == null && originUri != null
                && !PaletteCache.applyPalette(originUri, fragment.rootView)) {
            imageTransform = new ImageTransform(
                    fragment.getActivity().getApplicationContext(), originUri);
        }

        // One flag shared by the thumbnail and full targets of this request.
        final AtomicBoolean fullImageLoaded = new AtomicBoolean(false);
        FullImageLoadTarget imageLoadTarget = new FullImageLoadTarget(this, imageUri, sticker,
                originUri, fullImageLoaded, callback);

        // -1 is kept for backgrounds and for stickers without a usable rectangle.
        int targetSize = -1;
        if (sticker instanceof BoundedSticker) {

            if (sticker.getRectangle() != null && !sticker.getRectangle().isEmpty()) {
                float rectSize = Math.max(sticker.getRectangle().width(), sticker.getRectangle().height());
                RectF bounds = ((BoundedSticker) sticker).getImageBounds();
                if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
                    // Example: a 300×200 rectangle over image bounds of 1000×600 gives 300 / 600 =
                    // 0.5, so with a longest screen side of 1920 the request is 960 px.
                    rectSize = rectSize / Math.min(bounds.width(), bounds.height());
                }
                // Clamps to 0.2..1 of the longest screen side; without image bounds a 300 px
                // rectangle stays at 300 and is clamped to 1, the full side.
                rectSize = Math.max(Math.min(rectSize, 1), 0.2F);
                targetSize = (int) (rectSize * ScreenMetrics.maxScreenSide);
            }
        }

        // RGB_565 halves bitmap memory compared with ARGB_8888 and drops alpha; stickers load at
        // normal priority, backgrounds at low.
        RequestCreator requestCreator = PicassoHelper.createSizedRequest(fragment.getActivity(), imageUri, targetSize).config(Bitmap.Config.RGB_565)
                .error(R.drawable.image_error_placeholder)
                .priority(sticker == null ? Picasso.Priority.LOW : Picasso.Priority.NORMAL);

        // The thumbnail is sized at a fifth of the longest screen side, for example 384 px for
        // 1920, and gets HIGH priority so it is served ahead of the low-priority full request.
        if (sticker == null && !Customization.RequestCreator_quickMemoryCacheCheck(requestCreator)) { // load thumbnails for bg images
            ThumbnailLoadTarget thumbnailLoadTarget = new ThumbnailLoadTarget(this, fullImageLoaded,
                    originUri, callback, imageLoadTarget, requestCreator);
            fragment.pendingTargets.add(thumbnailLoadTarget);
            RequestCreator thumbRequest = PicassoHelper.createSizedRequest(fragment.getActivity(), imageUri,
                    ScreenMetrics.maxScreenSide / 5).config(Bitmap.Config.RGB_565)
                    .error(R.drawable.image_error_placeholder)
                    .priority(Picasso.Priority.HIGH);
            if (imageTransform != null) {
                thumbRequest.transform(imageTransform);
            }
            // The full request is not started here; ThumbnailLoadTarget starts it after the
            // thumbnail arrives.
            thumbRequest.into(thumbnailLoadTarget);

        } else {
            fragment.pendingTargets.add(imageLoadTarget);
            requestCreator.into(imageLoadTarget);
        }
    }
}
