/*
 * Receives one Picasso load for the editor: either the main image, when sticker is null, or a
 * sticker's bitmap. On success or failure the target first removes itself from the loader's
 * pendingTargets. It then does nothing further if the activity is destroyed. Progress is shown
 * when the load starts and hidden when a result is delivered.
 */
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

class ImageLoadTarget implements Target {
    final EditorImageLoader imageLoader;
    final Uri uri;
    final StickerItem sticker;
    final Uri resultUri;
    final ImageLoadCallback callback;

    ImageLoadTarget(EditorImageLoader imageLoader, Uri uri, StickerItem sticker, Uri resultUri, ImageLoadCallback callback) {
        this.imageLoader = imageLoader;
        this.uri = uri;
        this.sticker = sticker;
        this.resultUri = resultUri;
        this.callback = callback;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        imageLoader.pendingTargets.remove(this);

        Log.i("IAIL_loadImage", "onBitmapFailed = " + uri.getLastPathSegment());

        // Nothing is done for failed paths found in replacedPaths. Otherwise the error drawable is
        // delivered, and a failed main image also shows the error_no_image toast.
        if (!UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity()) &&
                !imageLoader.fragment.replacedPaths.contains(uri.getPath())) {
            imageLoader.fragment.hideProgress();
            if (sticker == null) {
                callback.onDrawableLoaded(errorDrawable);
                String msg = imageLoader.fragment.getString(R.string.error_no_image);
                UiUtils.showToast(imageLoader.fragment.getActivity(), msg, Toast.LENGTH_SHORT);
            } else {
                callback.onDrawableLoaded(errorDrawable);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageLoader.pendingTargets.remove(this);

        Log.i("IAIL_loadImage", "onBitmapLoaded = " + uri.getLastPathSegment());

        if (UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity())) return;

        // The main image gets the palette for resultUri and is wrapped in a CropDrawable together
        // with the fragment's image. The stickers view then takes the fragment's current mode. A
        // sticker instead receives the raw bitmap.
        if (sticker == null) {
            PaletteCache.applyPalette(resultUri, imageLoader.fragment.rootView);
            Drawable drawable = new CropDrawable(imageLoader.fragment.getResources(), bitmap, imageLoader.fragment.image);
            callback.onDrawableLoaded(drawable);
            imageLoader.fragment.stickersView.setMode(imageLoader.fragment.mode);
        } else {
            callback.onBitmapLoaded(bitmap);
        }

        imageLoader.fragment.stickersView.invalidate();
        imageLoader.fragment.hideProgress();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.i("IAIL_loadImage", "onPrepareLoad = " + uri.getLastPathSegment());
        if (UiUtils.isActivityDestroyed(imageLoader.fragment.getActivity())) return;

        // Progress shown here is hidden again by onBitmapLoaded, or by onBitmapFailed for paths
        // not in replacedPaths.
        imageLoader.fragment.showProgress();
    }
}
