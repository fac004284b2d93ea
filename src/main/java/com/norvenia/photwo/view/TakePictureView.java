/*
 * Full-screen popup that previews a captured photo and later hands control back through
 * TakePictureCallback.onCaptureRequested. setImagePath starts the Picasso load into a target bound
 * to this view, posts a delayed FinishPreviewTask and animates a progress bar over the same three
 * seconds. animateFrom zooms the preview out of a source view and stores the mirrored exit
 * animation that animateOut plays, so it must run first. applyRotation rebuilds the image matrix
 * when the orientation changes. The handler and callback are shared state: cancelCallback clears
 * both, so finishPreview fires each callback set by setImagePath at most once.
 */
package com.norvenia.photwo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.norvenia.photwo.camera.CameraWrapper;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.stickers.gesture.ScreenMetrics;

import java.io.File;

public class TakePictureView extends FrameLayout {
    private View.OnClickListener revertClickListener = new RevertClickListener(this);
    /**
     * Created on the constructing thread. It holds the delayed finish task so that cancelCallback
     * can drop it.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only between setImagePath and finishPreview or cancelCallback.
     */
    TakePictureCallback callback;
    ImageView previewImage;
    private AnimationSet exitAnimation;
    int orientation;
    private PicassoHelper loader;
    /**
     * Kept in a field because Picasso holds targets only by weak reference. A target referenced
     * nowhere else could be collected before the image arrives.
     */
    private Target picassoTarget;
    /**
     * Set once finishPreview has handed off to the callback; read through isFinished.
     */
    private boolean finished = false;

    public TakePictureView(Context context) {
        super(context);
        initViews();
    }

    public TakePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TakePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Rotates the bitmap by the negative orientation around its center, scales it into the fitted
     * bound and centers it on the screen. Returns without effect until the preview holds a
     * BitmapDrawable, so calls made before the image loads change nothing.
     */
    final void applyRotation(int oldOrientation, int orientation) {
        if (previewImage == null || !(previewImage.getDrawable() instanceof BitmapDrawable)) {
            return;
        }

        final BitmapDrawable bitmapDrawable = (BitmapDrawable) previewImage.getDrawable();

        // At 90 or 270 degrees the displayed width and height are the bitmap's height and width
        // swapped.
        boolean isRotated = (orientation == 90 || orientation == 270);

        int screenOrientation = getResources().getConfiguration().orientation;

        boolean portrait = screenOrientation == Configuration.ORIENTATION_PORTRAIT;

        // The screen width and height in the current configuration.
        final int screenWidth = portrait ? ScreenMetrics.minScreenSide : ScreenMetrics.maxScreenSide;
        final int screenHeight = portrait ? ScreenMetrics.maxScreenSide : ScreenMetrics.minScreenSide;

        final int imageWidth = isRotated ? bitmapDrawable.getIntrinsicHeight() : bitmapDrawable.getIntrinsicWidth();
        final int imageHeight = isRotated ? bitmapDrawable.getIntrinsicWidth() : bitmapDrawable.getIntrinsicHeight();

        // The returned array is read as the width and height of the box the image is fitted into
        // on the current screen.
        final int[] bestFit = CameraWrapper.getFittedSize(portrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight),
                portrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight),
                imageWidth, imageHeight);

        final int boundWidth = bestFit[0];
        final int boundHeight = bestFit[1];

        final Matrix matrix = new Matrix();
        // For example, a 1000x2000 image with a 500x1000 bound gives min(0.5, 0.5) = 0.5. When the
        // bound equals the image, the scale step is skipped.
        final float scaleFactor = (imageWidth == boundWidth && imageHeight == boundHeight)
                ? 1 : Math.min((float) boundWidth / imageWidth, (float) boundHeight / imageHeight);

        // The pivot is the center of the unrotated bitmap, so rotating and scaling leave that
        // point where it is.
        final float px = bitmapDrawable.getIntrinsicWidth() / 2f;
        final float py = bitmapDrawable.getIntrinsicHeight() / 2f;

        if (orientation != 0) {
            matrix.postRotate(-orientation, px, py);
        }

        if (scaleFactor != 1) {
            matrix.postScale(scaleFactor, scaleFactor, px, py);
        }

        // The first translate moves the bitmap center to the center of the bound box, and the
        // second centers that box on the screen. For example, a 1080x1440 bound on a 1080x1920
        // portrait screen is shifted down by 240.
        matrix.postTranslate(boundWidth * 0.5f - px, boundHeight * 0.5f - py);
        matrix.postTranslate((screenWidth - boundWidth) * 0.5f, (screenHeight - boundHeight) * 0.5f);
        previewImage.setImageMatrix(matrix);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        // The background fades from transparent to black over 600 ms, and animateOut reverses the
        // same TransitionDrawable.
        TransitionDrawable background = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(Color.BLACK)
        });
        // setBackground exists only from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }
        background.startTransition(600);

        // The layout is inflated into this view, so the preview image and revert button are found
        // as its descendants.
        inflate(getContext(), R.layout.preview_popup, this);
        this.previewImage = (ImageView) this.findViewById(R.id.preview_image);
        View revert = this.findViewById(R.id.button_revert);
        revert.setOnClickListener(this.revertClickListener);
    }

    /**
     * Hides the revert button even when no callback is pending. The callback is copied to a local
     * before cancelCallback nulls the field and drops pending handler tasks, so a later call
     * returns early.
     */
    final void finishPreview() {
        View revert = this.findViewById(R.id.button_revert);
        if (revert != null)
            revert.setVisibility(View.GONE);

        if (callback == null) {
            return;
        }

        finished = true;
        TakePictureCallback cb = callback;
        cancelCallback();
        cb.onCaptureRequested();
    }

    public void cancelCallback() {
        // Passing null removes every pending runnable and message on this handler, including the
        // delayed finish task.
        this.handler.removeCallbacksAndMessages(null);
        callback = null;
    }

    /**
     * Works out where the source view sits as a fraction of the screen and starts an enter
     * animation that grows and unrotates the image from there. The mirrored exit animation is only
     * stored here, for animateOut.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void animateFrom(View source) {
        int screenOrientation = getResources().getConfiguration().orientation;

        boolean portrait = screenOrientation == Configuration.ORIENTATION_PORTRAIT;

        final int screenWidth = portrait ? ScreenMetrics.minScreenSide : ScreenMetrics.maxScreenSide;
        final int screenHeight = portrait ? ScreenMetrics.maxScreenSide : ScreenMetrics.minScreenSide;

        int sourceHeight = source.getHeight();
        int sourceWidth = source.getWidth();

        int[] sourceXY = new int[2];
        source.getLocationOnScreen(sourceXY);

        // fold angles above 180 degrees into the negative range
        float rotation = source.getRotation() % 360.0f;
        // For example, 270 becomes -90, so the image turns the short way back to 0.
        if (rotation > 180.0f) {
            rotation -= 360.0f;
        }
        double angle = Math.toRadians(rotation);

        // Both shifts are zero for an unrotated source. They grow with the source's pivot and the
        // sine of half its angle, moving the start point away from the raw on-screen location.
        double xShift = source.getPivotX() * Math.sin(angle / 2);
        double yShift = source.getPivotY() * Math.sin(angle / 2);

        // Takes the larger of the two size ratios, so a 270x480 source on a 1080x1920 screen
        // starts at 0.25.
        float startScale = Math.max((float) sourceHeight / screenHeight, (float) sourceWidth / screenWidth);
        // These screen fractions serve as the relative pivot of the scale, so the image grows out
        // of the source's position.
        float startX = (float) (sourceXY[0] - xShift) / screenWidth;
        float startY = (float) (sourceXY[1] - yShift) / screenHeight;

        // Setting up the animation
        // rotation angle - always relative to the center

        RotateAnimation rotateIn = new RotateAnimation(rotation, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);


        ScaleAnimation scaleIn = new ScaleAnimation(
                startScale, 1.0f,
                startScale, 1.0f,
                Animation.RELATIVE_TO_SELF, startX,
                Animation.RELATIVE_TO_SELF, startY);


        final AnimationSet enterAnimation = new AnimationSet(true);
        enterAnimation.setDuration(400);
        enterAnimation.setInterpolator(new AccelerateInterpolator());

        enterAnimation.addAnimation(rotateIn);
        enterAnimation.addAnimation(scaleIn);

        this.previewImage.startAnimation(enterAnimation);

        RotateAnimation rotateOut = new RotateAnimation(0f, rotation,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        ScaleAnimation scaleOut = new ScaleAnimation(
                1.0f, startScale,
                1.0f, startScale,
                Animation.RELATIVE_TO_SELF, startX,
                Animation.RELATIVE_TO_SELF, startY);

        this.exitAnimation = new AnimationSet(true);
        this.exitAnimation.setDuration(300);
        // fillAfter holds the image at its shrunk, rotated end state once the exit animation ends,
        // instead of snapping back.
        this.exitAnimation.setFillAfter(true);
        this.exitAnimation.setInterpolator(new AccelerateInterpolator());
        this.exitAnimation.addAnimation(rotateOut);
        this.exitAnimation.addAnimation(scaleOut);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void animateOut(Animation.AnimationListener listener) {
        // If animateFrom never ran, there is no exit animation: nothing happens and the listener
        // is never called.
        if (previewImage != null && exitAnimation != null) {
            if (getBackground() instanceof TransitionDrawable) {
                ((TransitionDrawable) getBackground()).reverseTransition(600);
            }
            exitAnimation.setAnimationListener(listener);
            previewImage.startAnimation(exitAnimation);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Also detaches the drawable's callback and removes the image, so the drawable no longer
     * refers back to this view.
     */
    @Override
    public void clearAnimation() {
        if (this.previewImage != null) {
            this.previewImage.clearAnimation();
            if (this.previewImage.getDrawable() != null) {
                this.previewImage.getDrawable().setCallback(null);
            }
            this.previewImage.setImageDrawable(null);
        }
        super.clearAnimation();
    }

    @Override
    public void draw(Canvas canvas) {
        // A NullPointerException thrown while drawing is logged, and that frame is skipped instead
        // of the exception propagating.
        try {
            super.draw(canvas);
        } catch (NullPointerException e) {
            Log.e("TakePictureView", "TakePictureView.draw():" + e);
        }
    }

    /**
     * Stores the callback and orientation, then starts loading the file through a new
     * PicassoHelper into a PictureLoadTarget built for this view. It also posts FinishPreviewTask
     * to run after 3000 ms.
     */
    public void setImagePath(String imagePath, TakePictureCallback callback, int orientation) {
        this.callback = callback;
        this.orientation = orientation;
        this.loader = new PicassoHelper();
        this.picassoTarget = new PictureLoadTarget(this);
        this.loader.fetchInto(getContext(), Uri.fromFile(new File(imagePath)), picassoTarget);

        this.handler.postDelayed(new FinishPreviewTask(this), 3000L);
        // Grows the progress bar's horizontal scale from 1% to full width, pivoted at its left
        // edge, over the same 3000 ms as the delayed task.
        Animation progressAnimation = new ScaleAnimation(
                0.01f, 1.0f,
                1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f);

        progressAnimation.setDuration(3000L);
        this.findViewById(R.id.progressBar).startAnimation(progressAnimation);
    }

    /**
     * Only a real change reapplies the matrix. applyRotation runs before the field is updated.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.applyRotation(this.orientation, orientation);
            this.orientation = orientation;
        }
    }
}
