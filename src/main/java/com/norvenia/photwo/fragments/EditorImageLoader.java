/*
 * Loads images for the sticker editor through Picasso. loadImage resolves the source URI twice,
 * builds a request for the first form, and adds an ImageTransform only for loads with no sticker
 * item. It passes the result to an ImageLoadTarget that gets this loader, both URIs, the item and
 * the caller's callback.
 */
package com.norvenia.photwo.fragments;

import android.net.Uri;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.utils.ImageTransform;
import com.norvenia.photwo.utils.PaletteCache;
import com.norvenia.photwo.utils.UriUtils;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;
import com.norvenia.stickers.gesture.ImageLoader;

import java.util.ArrayList;

class EditorImageLoader implements ImageLoader {

    final EditorFragment fragment;
    /**
     * Holds a strong reference to every target handed to Picasso, which keeps targets only weakly,
     * so a target cannot be collected before its image arrives; nothing in this class removes
     * entries.
     */
    ArrayList<Target> pendingTargets;

    EditorImageLoader(EditorFragment fragment) {
        this.fragment = fragment;
        pendingTargets = new ArrayList<>();
    }

    @Override
    public void loadImage(Uri src, StickerItem item, final ImageLoadCallback callback) {

        src = UriUtils.resolveStickerUri(fragment.getActivity(), src);
        final Uri finalUri = fragment.resolveImageUri(src);

        final ImageTransform imageTransform;

        // A transform is built only when no sticker item is given and PaletteCache.applyPalette
        // returns false; with an item, or when that call returns true, the image loads
        // untransformed.
        if (item == null && !PaletteCache.applyPalette(finalUri, fragment.rootView)) {
            imageTransform = new ImageTransform(
                    fragment.getActivity().getApplicationContext(), finalUri);
        } else {
            imageTransform = null;
        }

        // The request loads src, the sticker-resolved URI, while the transform and the target
        // receive finalUri from the fragment's second resolution.
        final RequestCreator requestCreator = PicassoHelper.createRequest(fragment.getActivity(), src);
        if (imageTransform != null) requestCreator.transform(imageTransform);

        final ImageLoadTarget target = new ImageLoadTarget(this, src, item, finalUri, callback);
        pendingTargets.add(target);

        requestCreator.error(R.drawable.image_error_placeholder).into(target);

    }

}
