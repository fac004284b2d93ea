/*
 * Picasso target for a full-size image requested by StickerImageLoader, either directly or chained
 * after a thumbnail. A null sticker means the collage background: it gets the palette and a
 * CropDrawable, and on failure the fragment's error stub. A sticker gets the raw bitmap or the
 * error drawable. Each callback first checks that the activity is alive and that the target is
 * still listed in pendingTargets, and always unlists itself.
 */
package com.norvenia.photwo.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvenia.photwo.controls.CropDrawable;
import com.norvenia.photwo.utils.PaletteCache;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

class FullImageLoadTarget implements Target {
    /**
     * Shared with the thumbnail target of the same request; set here so that a late thumbnail is
     * not drawn over the full image.
     */
    final AtomicBoolean fullImageLoaded;
    final Uri originalUri;
    final StickerItem sticker;
    final StickerImageLoader imageLoader;
    final ImageLoadCallback callback;
    final Uri uri;

    FullImageLoadTarget(StickerImageLoader imageLoader, Uri uri, StickerItem sticker, Uri originalUri,
            AtomicBoolean fullImageLoaded, ImageLoadCallback callback) {
        this.imageLoader = imageLoader;
        this.uri = uri;
        this.sticker = sticker;
        this.originalUri = originalUri;
        this.fullImageLoaded = fullImageLoaded;
        this.callback = callback;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        try {
            Log.i("IAIL_loadImage", "onBitmapFailed = " + uri.getLastPathSegment());
            // A target removed by cancelPendingLoads is no longer listed, so its result is
            // dropped.
            if (UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity()) || !imageLoader.fragment.pendingTargets.contains(this)) {
                return;
            }

            if (sticker == null) {
                callback.onDrawableLoaded(errorDrawable);
                // Only a background failure marks the whole item as missing.
                imageLoader.fragment.showNoImageError();
            } else {
                callback.onDrawableLoaded(errorDrawable);
            }
        } finally {
            imageLoader.fragment.pendingTargets.remove(this);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        try {
            Log.i("IAIL_loadImage", "onBitmapLoaded = " + uri.getLastPathSegment());
            if (UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity()) || !imageLoader.fragment.pendingTargets.contains(this)) {
                return;
            }
            if (sticker == null) {
                // The palette is taken from the item's original uri, not from the resolved request
                // uri.
                PaletteCache.applyPalette(originalUri, imageLoader.fragment.rootView);
            }

            // Set before the drawable is delivered.
            fullImageLoaded.set(true);

            if (sticker == null) {
                Drawable drawable = new CropDrawable(imageLoader.fragment.getResources(), bitmap, imageLoader.fragment.twoImage);
                callback.onDrawableLoaded(drawable);
            } else {
                callback.onBitmapLoaded(bitmap);
            }

            // Forces a redraw with the new drawable or bitmap.
            imageLoader.fragment.stickersView.invalidate();
        } finally {
            // finally removes the target even on early return or exception, so the list holds only
            // requests still in flight.
            imageLoader.fragment.pendingTargets.remove(this);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.i("IAIL_loadImage", "onPrepareLoad = " + uri.getLastPathSegment());
    }
}
