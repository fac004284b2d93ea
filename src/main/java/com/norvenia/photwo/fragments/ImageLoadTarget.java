package com.norvenia.photwo.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.controls.CropDrawable;
import com.norvenia.photwo.utils.PaletteCache;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;

/**
 * Picasso target for either the main image (sticker is null) or a sticker image. It removes itself
 * from the pending set once loading ends.
 */
class ImageLoadTarget implements Target {
    final ImageLoadingCallback outer;
    final Uri uri;
    final StickerItem sticker;
    final Uri resultUri;
    final ImageLoadCallback callback;

    ImageLoadTarget(ImageLoadingCallback outer, Uri uri, StickerItem sticker, Uri resultUri, ImageLoadCallback callback) {
        this.outer = outer;
        this.uri = uri;
        this.sticker = sticker;
        this.resultUri = resultUri;
        this.callback = callback;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // Removal comes first so the target is released even if the activity has already finished.
        outer.pendingTargets.remove(this);

        Log.i("IAIL_loadImage", "onBitmapFailed = " + uri.getLastPathSegment());

        if (!UiUtils.isActivityDestroyed(outer.fragment.getActivity()) &&
                !outer.fragment.pendingStickerUris.contains(uri.getPath())) {
            outer.fragment.hideProgress();
            // Only a failed main image shows an error toast; both cases pass the error drawable to
            // the callback.
            if (sticker == null) {
                callback.onDrawableLoaded(errorDrawable);
                String msg = outer.fragment.getString(R.string.error_no_image);
                UiUtils.showToast(outer.fragment.getActivity(), msg, Toast.LENGTH_SHORT);
            } else {
                callback.onDrawableLoaded(errorDrawable);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        outer.pendingTargets.remove(this);

        Log.i("IAIL_loadImage", "onBitmapLoaded = " + uri.getLastPathSegment());

        // Skips view work once the activity has finished.
        if (UiUtils.isActivityDestroyed(outer.fragment.getActivity())) return;

        if (sticker == null) {
            PaletteCache.applyPalette(resultUri, outer.fragment.rootView);
            // The main image is wrapped in a CropDrawable built from the fragment's image.
            Drawable drawable = new CropDrawable(outer.fragment.getResources(), bitmap, outer.fragment.image);
            callback.onDrawableLoaded(drawable);
            outer.fragment.stickersView.setMode(outer.fragment.mode);
        } else {
            callback.onBitmapLoaded(bitmap);
        }

        outer.fragment.stickersView.invalidate();
        outer.fragment.hideProgress();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.i("IAIL_loadImage", "onPrepareLoad = " + uri.getLastPathSegment());
        if (UiUtils.isActivityDestroyed(outer.fragment.getActivity())) return;

        outer.fragment.showProgress();
    }
}
