/*
 * First stage of a background load: shows a small cropped preview, then registers and starts the
 * full-size request it was built with. A failure shows the error drawable and the fragment's error
 * stub, and the full request is then never started.
 */
package com.norvenia.photwo.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.norvenia.photwo.controls.CropDrawable;
import com.norvenia.photwo.utils.PaletteCache;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.gesture.ImageLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

class ThumbnailLoadTarget implements Target {
    final AtomicBoolean fullImageLoaded;
    final StickerImageLoader imageLoader;
    final Uri uri;
    /**
     * The FullImageLoadTarget that receives the full request; requestCreator is that request,
     * already sized and prioritised.
     */
    final Target nextTarget;
    final RequestCreator requestCreator;
    final ImageLoadCallback callback;

    ThumbnailLoadTarget(StickerImageLoader imageLoader, AtomicBoolean fullImageLoaded, Uri uri, ImageLoadCallback callback, Target nextTarget, RequestCreator requestCreator) {
        this.imageLoader = imageLoader;
        this.fullImageLoaded = fullImageLoaded;
        this.uri = uri;
        this.callback = callback;
        this.nextTarget = nextTarget;
        this.requestCreator = requestCreator;
    }


    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        try {
            // Returns early on a destroyed activity, or after cancelPendingLoads has unlisted this
            // target.
            if (UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity()) || !imageLoader.fragment.pendingTargets.contains(this)) {
                return;
            }

            callback.onDrawableLoaded(errorDrawable);
            imageLoader.fragment.showNoImageError();
        } finally {
            imageLoader.fragment.pendingTargets.remove(this);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        try {
            // the thumbnail is skipped once the full image has already arrived
            if (UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity()) || fullImageLoaded.get() || !imageLoader.fragment.pendingTargets.contains(this)) {
                return;
            }

            // uri here is the item's original uri, so the palette matches the background.
            PaletteCache.applyPalette(uri, imageLoader.fragment.rootView);

            // The preview is wrapped in a CropDrawable built with the fragment's current item.
            Drawable drawable = new CropDrawable(imageLoader.fragment.getResources(), bitmap, imageLoader.fragment.twoImage);
            callback.onDrawableLoaded(drawable);

            imageLoader.fragment.stickersView.invalidate();
            // The next target is listed before its request starts, so its own membership check
            // passes, and cancelPendingLoads can still cancel it.
            imageLoader.fragment.pendingTargets.add(nextTarget);
            // noFade keeps Picasso from fading the full image in over the preview.
            requestCreator.noFade().into(nextTarget);
        } finally {
            // Runs after nextTarget is added, so the list swaps the thumbnail for the full target.
            imageLoader.fragment.pendingTargets.remove(this);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
