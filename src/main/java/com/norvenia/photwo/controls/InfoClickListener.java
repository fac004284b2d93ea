package com.norvenia.photwo.controls;

import android.view.View;

import com.norvenia.photwo.viewer.ImageViewer;
import com.norvenia.photwo.model.TwoImage;

/**
 * Shows where the image was taken on a map when it has a location, using the captured view's
 * context.
 */
class InfoClickListener implements View.OnClickListener {
    final ImageInfoPanel panel;
    final TwoImage image;
    final View view;

    InfoClickListener(ImageInfoPanel panel, TwoImage image, View view) {
        this.panel = panel;
        this.image = image;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (ImageViewer.hasLocation(image))
            ImageViewer.showOnMap(view.getContext(), image);
    }
}
