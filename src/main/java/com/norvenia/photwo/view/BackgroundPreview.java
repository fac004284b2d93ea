/*
 * Shows a TwoImage as a read-only picture: every constructor switches off sticker editing, zoom
 * and clipping to image bounds, and setTwoImage replaces whatever was shown before. A plain image
 * is loaded from its file path, and a layered one is rebuilt from its saved sticker bundles over
 * an empty canvas.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickersImageView;

import java.io.File;

public class BackgroundPreview extends StickersImageView {

    public BackgroundPreview(Context context) {
        super(context);
        disableInteraction();
    }

    public BackgroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableInteraction();
    }

    public BackgroundPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableInteraction();
    }

    private void disableInteraction() {
        setStickersEnabled(false);
        setSupportZoom(false);
        setClipImageBounds(false);
    }

    public void setTwoImage(TwoImage image, int width, int height, int mirroredMargin) {
        // Stickers from an earlier image are cleared first, so a repeated call does not pile new
        // layers on top of old ones.
        removeAllStickers();

        if (!image.hasBundles()) {
            setImageUri(Uri.fromFile(new File(image.getPath())));
        } else {
            for (Bundle bundle : image.getBundles()) {
                // Each bundle becomes one sticker, restored in array order, with a loader that is
                // given this view.
                StickerItem sticker = StickerItem.fromBundle(getContext(), bundle, new BackgroundPreviewImageLoader(this));
                addSticker(sticker);
            }
            ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            // transparent placeholder that gives the view its size
            transparent.setBounds(0, 0, width, height);
            setImageDrawable(transparent);
            invalidate();
        }
    }

}
