package com.norvenia.photwo;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.norvenia.photwo.model.TwoImage;

/**
 * At the end of the turn animation, lays the foreground preview out for the new orientation: the
 * container takes the first shot's size and its picture as background, turned against the device
 * so the picture stays upright, and the frame sticker turns the camera view back by the same angle.
 * Nothing is done when the pair has changed meanwhile.
 */
class PreviewAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;
    final TwoImage image;
    final int width;
    final int height;
    final int orientation;

    PreviewAnimationListener(CameraActivity activity, TwoImage image, int width, int height, int orientation, ViewGroup root) {
        this.activity = activity;
        this.image = image;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * setBackground exists from API 16; the annotation only silences lint and adds no version
     * check at run time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAnimationEnd(Animation animation) {
        // The pair is compared by reference; a newer pair, or a torn-down preview, leaves the
        // layout as it is.
        if (activity.twoImage != image || activity.foregroundPreview == null || activity.previewBitmap == null) {
            return;
        }
        // Width and height are the ones captured when the animation began; CENTER centres the
        // container in its parent.
        activity.previewContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        // Turned against the device so the picture stays upright; at 90 the container is set to
        // -90.
        activity.previewContainer.setRotation(-orientation);
        activity.previewContainer.setBackground(new BitmapDrawable(activity.getResources(), activity.previewBitmap));
        // The sticker turns back by the same angle, so the camera view inside is not turned twice.
        activity.foregroundPreview.setParentRotation(orientation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
