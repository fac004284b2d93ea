/*
 * Picasso target for the TakePictureView. A loaded bitmap is shown in the view's preview image,
 * and then the view's current orientation is applied as both the old and the new rotation. A
 * failed load ends the preview, and onPrepareLoad does nothing.
 */
package com.norvenia.photwo.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PictureLoadTarget implements Target {

    final TakePictureView takePictureView;

    PictureLoadTarget(TakePictureView takePictureView) {
        this.takePictureView = takePictureView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        takePictureView.previewImage.setImageBitmap(bitmap);
        takePictureView.applyRotation(takePictureView.orientation, takePictureView.orientation);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        takePictureView.finishPreview();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
