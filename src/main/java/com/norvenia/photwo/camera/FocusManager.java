/*
 * Turns taps on the camera preview into focus and metering areas and runs the camera's focus
 * cycle, with a marker view at the tap. onTouchFocus maps a box around the touch through
 * invertedMatrix into camera area space and applies it via updateCameraParams, which starts a
 * one-shot autofocus. resetFocus clears the areas and prefers continuous-picture focus.
 * lastFocusTime and pendingAction are shared with the callback and reset classes: a non-zero time
 * marks focus in progress, and runAfterFocus parks an action until onFocusFinished runs it. A
 * positive preview size and updateSupportedModes must come before taps take effect.
 */
package com.norvenia.photwo.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.norvenia.photwo.camera.selfie_collage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles focus and exposure area related features.
 */

public class FocusManager {


    private static final DecelerateInterpolator INTERPOLATOR = new DecelerateInterpolator();


    private Context context;
    private CameraHolder cameraDevice;
    private View focusView;

    private boolean mirrored;
    private int displayRotation;

    private int previewWidth;
    private int previewHeight;

    private boolean autoFocusSupported;
    private boolean areasSupported;

    /**
     * Maps view coordinates into the camera's -1000..1000 area space. It stays the identity until
     * a positive preview size is set.
     */
    private Matrix invertedMatrix = new Matrix();
    private ArrayList<Camera.Area> focusAreas;
    private ArrayList<Camera.Area> meteringAreas;

    /**
     * Start of the current focus in epoch milliseconds; 0 means no focus is in progress. Also
     * written by AutoFocusMoveAdapter.
     */
    long lastFocusTime = 0;

    /**
     * Action held back by runAfterFocus. Only the latest is kept, and it runs once.
     */
    private Runnable pendingAction = null;

    private Camera.AutoFocusCallback autoFocusCallback;
    private Runnable resetFocusTask;

    public static int clamp(int x, int min, int max) {
        return x > max ? max : (x < min ? min : x);
    }

    /**
     * Builds the camera-area-to-view transform. It mirrors horizontally if asked, rotates by the
     * display orientation, scales the 2000-unit span to the view, then moves the origin to its
     * centre, so -1000..1000 lands on 0..viewWidth. Each post step applies after the previous
     * ones, so the order sets the result.
     */
    public static void configureMatrix(Matrix matrix, boolean mirror, int orientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(orientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public FocusManager(Context context, CameraHolder cameraDevice, boolean mirror, int displayOrientation) {

        this.autoFocusCallback = new AutoFocusAdapter(this);
        this.resetFocusTask = new FocusResetTask(this);

        this.context = context;
        this.cameraDevice = cameraDevice;
        this.mirrored = mirror;
        this.displayRotation = displayOrientation;
        focusView = createFocusView();

        // Continuous-focus movement callbacks exist from API 16 onwards only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.cameraDevice.setAutoFocusMoveCallback(new AutoFocusMoveAdapter(this));
        }
    }

    // focusView can be null on release()
    void updateFocusView(boolean highlight) {
        if (focusView == null) {
            return;
        }
        // The marker shows and animates only while areas are supported and a metering area is set.
        // Otherwise it is hidden and its animation stopped.
        if (!areasSupported || meteringAreas == null || meteringAreas.size() == 0) {
            focusView.clearAnimation();
            focusView.setVisibility(View.INVISIBLE);
        } else {
            focusView.setVisibility(View.VISIBLE);
            animateFocusView(focusView, highlight);
        }
    }

    /**
     * Ends a focus cycle. It clears lastFocusTime so runAfterFocus stops deferring, runs and drops
     * any pending action, and removes a posted reset task. Called from the autofocus callbacks,
     * the reset task and cancelAutoFocus.
     */
    final void onFocusFinished() {
        lastFocusTime = 0;

        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
        cancelFocusReset();
    }

    private void setPreviewSize(int width, int height) {
        // Zero or negative sizes, as from a null preview or before layout, are ignored and leave
        // the previous matrix in place.
        if (height <= 0 || width <= 0) {
            return;
        }
        previewWidth = width;
        previewHeight = height;
        invertedMatrix = new Matrix();
        Matrix matrix = new Matrix();
        configureMatrix(matrix, mirrored, displayRotation, previewWidth, previewHeight);
        matrix.invert(invertedMatrix);
        // Inverse matrix is to transform drawing layer coordinates to preview space.
    }

    private void animateFocusView(View focusView, boolean highlight) {
        // Highlight shrinks the marker to half size around its centre over 3 s. Otherwise the
        // marker fades out over 3 s and stays transparent because of fill-after.
        if (highlight) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5F, 1, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setDuration(3000);
            scaleAnimation.setInterpolator(INTERPOLATOR);
            focusView.startAnimation(scaleAnimation);
        } else {
            focusView.clearAnimation();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(3000);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setInterpolator(INTERPOLATOR);
            focusView.startAnimation(alphaAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateCameraParams(boolean startFocus, boolean continuous) {
        try {
            // Cancelling first also finishes the previous cycle, so a parked action runs before
            // the new focus starts.
            if (startFocus) {
                cancelAutoFocus();
            }
            Camera.Parameters params = cameraDevice.getParameters();
            // Areas are set only where the camera reports support; resetFocus passes null lists
            // here.
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(meteringAreas);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(focusAreas);
            }

            // Continuous-picture mode needs API 14 and device support. Otherwise AUTO is used when
            // offered, and the mode is left unchanged if neither is available.
            if (continuous && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                // Continuous mode focuses by itself
                startFocus = false;
                // Only when no cycle is running: the time is stamped so runAfterFocus defers for
                // up to 5 s, and the reset task is posted to end that wait after 4 s.
                if (lastFocusTime == 0) {
                    lastFocusTime = System.currentTimeMillis();
                    if (focusView != null) {
                        focusView.postDelayed(resetFocusTask, 4000);
                    }
                }
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // Parameters are applied before autoFocus starts so the new areas and mode take effect
            // for it.
            cameraDevice.setParameters(params);
            if (startFocus) {
                startAutoFocus();
                updateFocusView(true);
            }
        } catch (Exception e) {
            Log.e("phoTWO.FocusManager", "updateCameraParams", e);
        }
    }

    final void cancelFocusReset() {
        if (focusView != null) {
            focusView.removeCallbacks(resetFocusTask);
        }
    }

    /**
     * Without the autofocus system feature, both support flags keep their old values, which start
     * as false.
     */
    public void updateSupportedModes(Camera.Parameters parameters) {
        if (context == null || parameters == null) {
            return;
        }
        boolean supported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        if (supported) {
            List<String> modes = parameters.getSupportedFocusModes();
            autoFocusSupported = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                updateFocusAreaSupport(parameters);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateFocusAreaSupport(Camera.Parameters parameters) {
        if (context == null || parameters == null) {
            return;
        }
        boolean supported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        if (supported) {
            // Areas count as supported if the camera takes either focus or metering areas.
            areasSupported = parameters.getMaxNumFocusAreas() > 0 || parameters.getMaxNumMeteringAreas() > 0;
        }
    }

    /**
     * The marker is a square sized by a dimension resource and hidden until a tap. Its FrameLayout
     * params are what onTouchFocus later casts and moves with margins.
     */
    private View createFocusView() {
        View view = new View(context.getApplicationContext());
        int size = (int) context.getResources().getDimension(R.dimen.cameraFocusSize);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.ic_focus_focusing);
        view.setVisibility(View.INVISIBLE);

        return view;
    }

    // View can be null.
    public View getFocusView() {
        return focusView;
    }

    public void onPreviewLayout(View preview) {
        setPreviewSize(preview != null ? preview.getWidth() : 0, preview != null ? preview.getHeight() : 0);
    }

    /**
     * Runs the action now unless areas and autofocus are supported and a focus started within the
     * last 5 s; in that case it waits for onFocusFinished. With lastFocusTime 0 the difference is
     * the whole clock value, so the action runs at once. A new call replaces any action still
     * waiting.
     */
    public void runAfterFocus(Runnable runnable) {
        if (areasSupported && autoFocusSupported
            && System.currentTimeMillis() - lastFocusTime <= 5000) {
            pendingAction = runnable;
        } else {
            pendingAction = null;
            runnable.run();
        }
    }

    /**
     * Drops both areas and requests continuous focus; a one-shot autofocus starts only when
     * highlight is set and continuous mode is unavailable. The marker is hidden because no
     * metering area remains.
     */
    public void resetFocus(boolean highlight) {
        focusAreas = null;
        meteringAreas = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            updateCameraParams(highlight, true);
        }
        hideFocusView();
    }

    private void startAutoFocus() {
        if (cameraDevice != null) {
            try {
                cancelFocusReset();
                // Stamping the time before autoFocus makes runAfterFocus defer until the callback
                // calls onFocusFinished.
                lastFocusTime = System.currentTimeMillis();

                cameraDevice.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                Log.e("phoTWO.FocusManager", "autoFocusCamera", e);
            }
        }
    }

    private void cancelAutoFocus() {
        if (cameraDevice != null) {
            try {
                // Finishing first runs any parked action and clears the timer, even if the camera
                // call then throws.
                onFocusFinished();
                cameraDevice.cancelAutoFocus();
            } catch (Exception e) {
                Log.e("phoTWO.FocusManager", "cancelAutoFocus", e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean onTouchFocus(MotionEvent event) {
        // Always returns true, so the touch counts as handled even when focusing is not possible.
        if (event == null || !canFocus()) {
            return true;
        }
        try {
            // The fade starts first; below API 16 the shrink animation then replaces it.
            animateFocusView(focusView, false);
            focusView.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                animateFocusView(focusView, true);
            }

            int x = Math.round(event.getX());
            int y = Math.round(event.getY());

            // The marker's own size sets the focus box; metering uses 1.5 times that size.
            int width = focusView.getWidth();
            int height = focusView.getHeight();

            // The area lists are created once and their rects overwritten on later taps, until
            // resetFocus clears them.
            if (focusAreas == null || meteringAreas == null) {
                focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(new Rect(), 1));

                meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(new Rect(), 1));
            }

            calculateTapArea(width, height, 1f, x, y, previewWidth, previewHeight, focusAreas.get(0).rect);
            calculateTapArea(width, height, 1.5f, x, y, previewWidth, previewHeight, meteringAreas.get(0).rect);

            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) focusView.getLayoutParams();
            // Centres the marker on the tap while keeping it inside the preview bounds.
            p.setMargins(clamp(x - width / 2, 0, previewWidth - width), clamp(y - height / 2, 0, previewHeight - height), 0, 0);
            focusView.requestLayout();
            updateCameraParams(true, false);
        } catch (Exception e) {
            Log.e("phoTWO.FocusManager", "onTouchApi14", e);
        }
        return true;
    }

    /**
     * After release, canFocus is false and marker updates are skipped until a later positive
     * preview size and a new view exist.
     */
    public void release() {
        context = null;
        focusView = null;
        previewWidth = -1;
        previewHeight = -1;
        cameraDevice = null;
    }

    public boolean isAreasSupported() {
        return areasSupported;
    }

    public boolean hasFocusAreas() {
        // True after a tap until resetFocus clears the lists.
        return focusAreas != null || meteringAreas != null;
    }

    public boolean canFocus() {
        // Requires area support, a laid-out preview and a measured marker; release makes it false.
        return isAreasSupported()
            && previewWidth > 0 && previewHeight > 0
            && focusView != null && focusView.getWidth() > 0;
    }

    /**
     * Centres a box of the marker size times areaMultiple on the tap, shifts it inside the
     * preview, then maps it into camera area space. Example with no mirror or rotation, a
     * 1080x1440 preview, a 100x100 marker, multiple 1 and a tap at (30, 700): the box is left 0
     * (clamped from -20), top 650, right 100, bottom 750. After rounding it maps to -1000, -97,
     * -815, 42.
     */
    public void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
                                 int x, int y, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);

        int left = clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);

        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        invertedMatrix.mapRect(rectF);
        rectFToRect(rectF, rect);
    }

    public void hideFocusView() {
        updateFocusView(false);
    }
}
