/*
 * Runs a two-shot camera screen that fills a TwoImage: a background photo first, then a foreground
 * shot, usually from the other camera, shown as a framed sticker over the first. Camera opening
 * happens on a CameraOpenThread, and startPreview then builds the preview views. The state field
 * gates capturing: autoFocus and capturePicture act only in STATE_PREVIEW, and the pictured JPEG
 * goes to savePicture's background task. proceedToNext either flips to the foreground shot and
 * restarts the camera, or hands the finished image to the gallery, the editor or the caller.
 * onResume and onPause open and release the camera, and clearStateFlag resets the session after it
 * has been handed on.
 */
package com.norvenia.photwo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.nineoldandroids.view.ViewHelper;
import com.norvenia.photwo.camera.CameraHolder;
import com.norvenia.photwo.camera.CameraLogger;
import com.norvenia.photwo.camera.CameraPreviewApi14;
import com.norvenia.photwo.camera.CameraWrapper;
import com.norvenia.photwo.camera.FocusManager;
import com.norvenia.photwo.camera.OrientationCallback;
import com.norvenia.photwo.camera.OrientationManager;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.export.CroppedStickerRenderer;
import com.norvenia.photwo.fragments.RetakeDialog;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.service.ContentObserverService;
import com.norvenia.photwo.service.InterruptibleIntentService;
import com.norvenia.photwo.service.ResultProcessor;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.LocationProvider;
import com.norvenia.photwo.utils.SystemBarTintHelper;
import com.norvenia.photwo.utils.TutorialPrefs;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.view.BackgroundPreview;
import com.norvenia.photwo.view.CameraFlashButton;
import com.norvenia.photwo.view.CaptureTimeout;
import com.norvenia.photwo.view.ForegroundPreview;
import com.norvenia.photwo.view.FrameSwitcherView;
import com.norvenia.photwo.view.TakePictureView;
import com.norvenia.photwo.view.TimeoutSettingsButton;
import com.norvenia.photwo.view.TutorialView;
import com.norvenia.stickers.gesture.ScreenMetrics;
import com.norvenia.stickers.frames.Frame;
import com.norvenia.stickers.models.StickerKind;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

/**
 * Many fields and methods are package-private, and the listener, callback, runnable and task
 * classes created here are each given this activity.
 */
public class CameraActivity extends Activity {

    static final String TAG = "CameraActivity";

    /**
     * These keys name both intent extras and entries in the saved-instance bundle; EXTRA_TWO_IMAGE
     * is read from the launching intent, put on the gallery or editor intent, and looked for in
     * the editor's result.
     */
    private static final String EXTRA_TWO_IMAGE = "EXTRA_TWO_IMAGE";
    private static final String EXTRA_TARGET_FOREGROUND = "EXTRA_TARGET_FOREGROUND";
    private static final String EXTRA_USE_FRONT_CAM = "EXTRA_USE_FRONT_CAM";
    private static final String EXTRA_CLEAR_STATE = "EXTRA_CLEAR_STATE";
    private static final String EXTRA_ACTION_TYPE = "EXTRA_ACTION_TYPE";
    private static final String EXTRA_TARGET_TYPE = "EXTRA_TARGET_TYPE";

    /**
     * Shared by every rotate, scale and fade set that animatePreview starts.
     */
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    /**
     * STATE_PREVIEW is the only state in which autoFocus and capturePicture act; capturePicture
     * moves to STATE_IN_CAPTURE so further taps return early, and stopPreview drops back to
     * STATE_IDLE.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_PREVIEW = 1;
    static final int STATE_IN_CAPTURE = 2;
    /**
     * Window in milliseconds, measured from when a toast was first shown, during which
     * showZoomToast rewrites that toast instead of making a new one.
     */
    private static final int TOAST_DELAY = 2000;

    /*
     * Data
     */
    int state = STATE_IDLE;
    /**
     * The pair being built; initState makes an empty one when this is null, skipCapture replaces
     * it, and a clear-state pause or resume sets it to null.
     */
    TwoImage twoImage;
    /**
     * Taken from the ImageResult in startPreview once the root view is measured; animatePreview
     * does nothing while it is null.
     */
    Bitmap previewBitmap;//for animation
    TwoImage lastImage;

    /**
     * stopPreview removes all of this handler's pending callbacks and messages, so nothing queued
     * runs against a released camera.
     */
    final Handler handler = new CameraHandler(this);

    /**
     * Cancelled and joined by stopCameraThread under the same class lock that stopPreview holds
     * while releasing camera.
     */
    CameraOpenThread cameraThread;
    CameraHolder camera;
    /**
     * Built anew on each startPreview from the current camera and display orientation; stopPreview
     * releases it.
     */
    FocusManager previewController;

    /*
     * Listeners
     */
    private final Camera.PictureCallback pictureCallback = new CameraPictureCallback(CameraActivity.this);

    /**
     * Set by proceedToNext once the image is handed on; the next onPause and onResume then drop
     * twoImage and reset to a rear, background shot. It survives recreation through the
     * saved-instance bundle.
     */
    boolean clearStateFlag = false;
    /**
     * Current device orientation value; it feeds the camera's JPEG rotation, tutorial views, the
     * take-picture view, and the rotation of the frame and revert icons when nonzero.
     */
    int rotation = 0;
    boolean targetForeground = false;//capture picture for sticker
    boolean useFrontCamera = false;//open front camera
    /**
     * Reloaded from UserPreference in each initState; together with the API-level check it decides
     * isSupported, which gates both overlay previews.
     */
    private boolean doublePreviewEnabled = true;

    /*
     * Views
     */
    FrameLayout previewContainer;
    private BackgroundPreview backgroundPreview;
    private FrameSwitcherView frameSwitcherView;
    ForegroundPreview foregroundPreview;
    View cameraView;
    TakePictureView takePictureView;

    /**
     * Frame picked in the open switcher; applyFrameSwitch applies and saves it when the switcher
     * closes.
     */
    Frame frame;

    /*
     * Others
     */
    private OrientationCallback orientationCallback = new CameraOrientationListener(this);
    private OrientationManager orientationManager;
    private LocationProvider locationProvider;

    private final View.OnClickListener clickListener = new CameraButtonClickListener(this);
    private ServiceConnection serviceConnection = new CameraServiceConnection(this);

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    /**
     * Both are reset by startPreview for each camera; maxZoom comes from the camera parameters.
     */
    int maxZoom = 1;
    float zoom = 1.0f;
    /**
     * Kept so onPause can unregister a listener added while startPreview waited for the root view
     * to be measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * At most one save runs at a time: savePicture cancels any task that is still running before
     * starting a new one.
     */
    private AsyncTask saveTask;
    /*
     * Runnables
     */
    private Runnable captureRunnable = new CameraCaptureRunnable(this);

    /**
     * toastTime is set only when a new toast is shown, not when its text is rewritten.
     */
    private Toast toast = null;
    private long toastTime = 0;

    private SystemBarTintHelper systemBarTint;

    /**
     * Single notifier registered as a tutorial while the take-picture view is shown, and notified
     * when that view is removed.
     */
    private Notifier pendingCallbacks = new Notifier();
    /**
     * Emptied on every onResume; attachTutorial adds each notifier it registers.
     */
    Set<Notifier> activeTutorials = new HashSet<Notifier>();
    private Listener listener = new NotifierListener(this);
    /**
     * outputPath is filled only for file-scheme URIs; content URIs leave it null.
     */
    Uri outputUri;
    String outputPath;
    boolean isIntentCapture;
    /**
     * Path of the result being produced; retakePicture deletes it, a ProcessingDoneEvent is
     * matched against it, and proceedToNext clears it unless it returns a result to the caller.
     */
    String resultPath;

    /**
     * Binds the switcher to the current foreground frame, fades the camera controls almost fully
     * out and lowers the container background's alpha; hideFrameSwitcher undoes both. frame is
     * seeded from the switcher so applyFrameSwitch has a value even when nothing new is picked.
     */
    final void showFrameSwitcher() {
        if (frameSwitcherView != null && previewContainer != null) {
            AnalyticsHelper.getTracker(getApplicationContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("frame_switcher").setLabel("camera").build());
            updateFrameSwitcher();
            frameSwitcherView.switchIndicator(false);
            frameSwitcherView.setVisibility(View.VISIBLE);
            ViewHelper.setAlpha(findViewById(R.id.camera_controls), 0.01F);
            if (previewContainer.getBackground() != null) previewContainer.getBackground().setAlpha(76);
            frame = frameSwitcherView.getFrame();
            showTutorial(frameSwitcherView, TutorialView.TutorialScreen.SWITCH_FRAME);
        }
    }

    /**
     * Hiding comes first so the controls return even when there is no frame or foreground preview;
     * the frame is then set on the overlay and persisted through FrameUtils.
     */
    final void applyFrameSwitch() {
        hideFrameSwitcher();
        if (frame != null && foregroundPreview != null) {
            foregroundPreview.setFrame(frame);
            FrameUtils.saveFrame(getApplicationContext(), frame);
        }
    }

    /**
     * Listeners are cleared here; updateFrameSwitcher sets them again the next time the switcher
     * is bound.
     */
    final void hideFrameSwitcher() {
        if (frameSwitcherView != null && previewContainer != null) {
            frameSwitcherView.clearListeners();
            frameSwitcherView.setVisibility(View.GONE);
            ViewHelper.setAlpha(findViewById(R.id.camera_controls), 1.0F);
            if (previewContainer.getBackground() != null) {
                // 255 is the Drawable alpha for full opacity, undoing the reduced value set when
                // the switcher opened.
                previewContainer.getBackground().setAlpha(255);
            }
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Ignored when overlay previews are unsupported or the orientation is unknown, and only
     * animates while a preview is running; the foreground shot rotates the whole preview, the
     * background shot rotates only its half-transparent overlay.
     */
    private void onOrientationChanged(int previousOrientation, int orientation) {
        if (!isSupported() || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        if (takePictureView != null) {
            takePictureView.setOrientation(orientation);
        }

        if (state == STATE_PREVIEW) {//preview started
            if (targetForeground) animatePreview(previousOrientation, orientation);
            else animateBackgroundPreview(previousOrientation, orientation);
        }
    }

    /**
     * Null views and any value other than VISIBLE, INVISIBLE or GONE are ignored; hiding a view
     * also clears its animation so a running one is dropped with it.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null && (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE)) {
            view.setVisibility(visibility);
            if (visibility != View.VISIBLE) view.clearAnimation();
        }
    }

    void setViewVisible(View view, boolean visible) {
        setViewVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Falls through a chain of screens already seen: WIZARD_0 moves on to GEO_TAGGING, GEO_TAGGING
     * moves on to WIZARD_1 on API 14 and up, and WIZARD_2 moves on to SKIP. For example, with
     * WIZARD_0 and GEO_TAGGING both seen on API 16, WIZARD_1 is shown if it is still unseen,
     * otherwise nothing is.
     */
    void showTutorial(ViewGroup container, TutorialView.TutorialScreen screen) {
        boolean show = !TutorialPrefs.isTutorialShown(getApplicationContext(), screen);
        if (!show && screen == TutorialView.TutorialScreen.WIZARD_0) {
            screen = TutorialView.TutorialScreen.GEO_TAGGING;
            show = !TutorialPrefs.isTutorialShown(getApplicationContext(), screen);
        }
        if (!show && screen == TutorialView.TutorialScreen.GEO_TAGGING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            screen = TutorialView.TutorialScreen.WIZARD_1;
            show = !TutorialPrefs.isTutorialShown(getApplicationContext(), screen);
        }
        if (!show && screen == TutorialView.TutorialScreen.WIZARD_2) {
            screen = TutorialView.TutorialScreen.SKIP;
            show = !TutorialPrefs.isTutorialShown(getApplicationContext(), screen);
        }
        // Each shown tutorial gets its own notifier, registered through attachTutorial, so the
        // system bars turn black while it is up.
        if (show) {
            Notifier notifier = new Notifier();
            attachTutorial(notifier);
            TutorialView tutorialView = new TutorialView(this, screen, rotation);
            container.addView(tutorialView);
            tutorialView.setCallbacks(new CameraTutorialListener(this, screen, container, notifier));
        }
    }

    /**
     * Method that will be called when new image loaded.
     *
     */
    void startPreview(ImageResult result) {
        CameraLogger.logClassMessage(CameraActivity.class, "startPreview(ImageResult) " + result);
        onPreviewStart();
        // Without a camera the state stays as it was and the controls stay disabled; the dialog's
        // button is the only way on.
        if (camera == null) {
            CameraLogger.logClassMessage(CameraActivity.class, "mCamera = null");
            new AlertDialog.Builder(this).setTitle(R.string.camera_busy).setNegativeButton(android.R.string.ok, new CameraExitDialogClick(this)).setCancelable(false).show();
            return;
        }

        setState(STATE_PREVIEW);
        if (orientationManager != null) {
            orientationManager.resetOrientation();
        }

        // The root size picks the preview size, so an unmeasured root defers the whole setup to a
        // global-layout listener that holds the result; in that case previewBitmap is not updated
        // on this call.
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        //check if root view loaded
        if (root.getHeight() <= 0) {//view size not calculated yet
            CameraLogger.logClassMessage(CameraActivity.class, "Root view height <= 0, wait for view");
            //wait for root view
            ViewTreeObserver observer = root.getViewTreeObserver();
            if (observer.isAlive()) {
                layoutListener = new CameraLayoutListener(this, root, result);
                observer.addOnGlobalLayoutListener(layoutListener);
            } else {
                Log.e(TAG, "ViewTreeObserver is not alive!!");
            }
            return;
        } else if (result != null) previewBitmap = result.bitmap;


        int width, height;
        width = root.getWidth();
        height = root.getHeight();
        // Normalizes so that width is the longer side: a 1080x1920 portrait root gives width 1920
        // and height 1080, while a landscape root is kept as is.
        boolean landscape = width > height;
        if (!landscape) {
            width = height;
            height = root.getWidth();
        }

        // update flash button
        CameraFlashButton flashButton = (CameraFlashButton) findViewById(R.id.button_flash);
        // For the front camera the button is given null instead of the camera.
        flashButton.setSupportedList(useFrontCamera ? null : camera);

        // All parameter changes are collected on one Parameters object and applied together by the
        // single setParameters call below.
        android.hardware.Camera.Parameters cameraParam = camera.getParameters();
        // set jpeg format
        cameraParam.setPictureFormat(ImageFormat.JPEG);

        CameraWrapper.configureCameraSize(targetForeground, useFrontCamera, cameraParam, width, height);

        // Set zoom
        boolean zoomSupported = cameraParam.isZoomSupported();
        maxZoom = cameraParam.getMaxZoom();
        zoom = 1.0f;

        int displayOrient = CameraWrapper.getCameraDisplayOrientation(this, useFrontCamera);
        camera.setDisplayOrientation(displayOrient);

        // The JPEG rotation comes from the orientation known at this moment, combined with which
        // camera is in use.
        cameraParam.setRotation(CameraWrapper.getCameraOrientation(useFrontCamera, rotation));
        camera.setParameters(cameraParam);
        // The FocusManager is built after setParameters and takes the same display orientation,
        // so focus coordinates match what is on screen.
        previewController = new FocusManager(getApplicationContext(), camera, useFrontCamera, displayOrient);
        // Runs after the container has been laid out with the views added below.
        previewContainer.post(new CameraPreviewLayoutRunnable(this));
        previewController.updateSupportedModes(cameraParam);
        previewController.resetFocus(false);

        //remove all animations
        previewContainer.clearAnimation();
        if (cameraView != null) cameraView.clearAnimation();
        if (backgroundPreview != null) backgroundPreview.clearAnimation();
        if (foregroundPreview != null) foregroundPreview.clearAnimation();

        //create and add camera preview
        cameraView = CameraWrapper.createCameraPreview(this, camera);
        previewContainer.removeAllViews();
        foregroundPreview = null;
        backgroundPreview = null;

        // Foreground shot: camera view and framed overlay both fill the container, and the touch
        // listener is removed, so tap-to-focus and pinch zoom are not offered in this mode. The
        // cast needs createCameraPreview to have returned a CameraPreviewApi14 here.
        if (isPreviewAvailable(true)) {//put image behind small camera preview
            CameraLogger.logClassMessage(CameraActivity.class, "DoublePreviewSupported");
            foregroundPreview = new ForegroundPreview(getApplicationContext());
            foregroundPreview.addFrameSticker(cameraView, twoImage);

            // Height over width of the preview size: a 1280x720 preview gives 0.5625.
            float aspectRatio = (float) cameraParam.getPreviewSize().height / (float) cameraParam.getPreviewSize().width;
            foregroundPreview.setAspectRatio(aspectRatio);

            ((CameraPreviewApi14) cameraView).setCallbacks(new CameraFrontAnimationListener(this));
            previewContainer.addView(cameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
            previewContainer.addView(foregroundPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
            previewContainer.setOnTouchListener(null);

            updateFrameSwitcher();
        } else {//add camera preview in center
            // Background shot: the container itself is sized to the fitted preview and centred. In
            // portrait the smaller side becomes the width, so a fitted 1600x900 gives 900 wide and
            // 1600 tall; in landscape it gives 1600 by 900.
            int[] size = CameraWrapper.getFittedSize(width, height, cameraParam.getPreviewSize().width, cameraParam.getPreviewSize().height);
            int previewWidth = size[0];
            int previewHeight = size[1];

            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(!isPortrait ? Math.max(previewWidth, previewHeight) : Math.min(previewWidth, previewHeight), isPortrait ? Math.max(previewWidth, previewHeight) : Math.min(previewWidth, previewHeight), Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) previewContainer.setRotation(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) previewContainer.setBackground(null);
            else previewContainer.setBackgroundDrawable(null);
            CameraLogger.logClassMessage(CameraActivity.class, "previewLayoutParams: w=" + previewLayoutParams.width + "; h=" + previewLayoutParams.height);
            previewContainer.setLayoutParams(previewLayoutParams);
            previewContainer.addView(cameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Only this branch adds the focus view and a touch listener, the latter told whether
            // the camera can zoom.
            previewContainer.addView(previewController.getFocusView());
            previewContainer.setOnTouchListener(new CameraTouchListener(this, zoomSupported));
        }

        // Because isPreviewAvailable requires targetForeground to match, at most one of the two
        // overlays exists after a start.
        if (isPreviewAvailable(false)) {
            backgroundPreview = new BackgroundPreview(getApplicationContext());
            previewContainer.addView(backgroundPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        // An unknown previous orientation makes animatePreview skip its rotation animation and
        // jump to the end state.
        onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN, rotation);
        // Controls are enabled only here, at the end of a full start; an early return leaves them
        // as initState or stopPreview set them.
        setControlsEnabled(true);
    }

    /**
     * Switches the bars to opaque black while a tutorial or the take-picture view is up, then
     * tracks the notifier in activeTutorials with the shared listener.
     */
    private void attachTutorial(Notifier notifier) {
        if (notifier != null) {
            UiUtils.setTranslucentBars(this, Color.TRANSPARENT, Color.BLACK);
            getSystemBarTint().setStatusBarColor(Color.BLACK);
            getSystemBarTint().setNavBarColor(Color.BLACK);
            notifier.setListener(listener);
            activeTutorials.add(notifier);
        }
    }

    /**
     * A missing image or one without a cached path ends the activity with RESULT_CANCELED;
     * otherwise the image is saved in the background.
     */
    void processCapturedImage(TwoImage image) {
        if (image == null || image.getCachedPath() == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            new CameraBitmapSaveTask(this, image).execute();
        }
    }

    private void setControlsEnabled(boolean enable) {
        Log.i("updateControlsAbility", "enabled=" + enable);
        findViewById(R.id.button_capture).setEnabled(enable);
        findViewById(R.id.button_switch_camera).setEnabled(enable);
        findViewById(R.id.button_switch_frame).setEnabled(enable);
        findViewById(R.id.button_skip).setEnabled(enable);
        findViewById(R.id.button_flash).setEnabled(enable);
        findViewById(R.id.button_timeout).setEnabled(enable);
    }

    /**
     * Bundles the camera side, JPEG bytes, shot target and current image for the background task;
     * focus is reset afterwards so the next shot starts unfocused.
     */
    void savePicture(byte[] jpegData) {
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        PhotoData data = new PhotoData(useFrontCamera, jpegData, null, targetForeground, twoImage);
        saveTask = new CameraMediaProcessTask(this).execute(data);
        if (previewController != null) {//check for null
            previewController.resetFocus(false);
        }
    }

    private boolean hasCamera(Context context) {
        return hasRearCamera(context) || hasFrontCamera(context);
    }

    // front camera when it is wanted and present, otherwise only when there is no rear camera
    private boolean shouldUseFrontCamera(Context context, boolean wantFront) {
        // For wantFront false this gives true only when there is no rear camera, so the front
        // camera is used only as a fallback.
        return wantFront ? hasFrontCamera(context) : !hasRearCamera(context);
    }

    /**
     * A null intent counts as not being an image-capture request.
     */
    public static boolean isImageCaptureIntent(Intent intent) {
        return intent == null ? false : MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }

    /**
     * Returns null when overlay previews are unsupported. Otherwise the result carries either an
     * error or, for a foreground shot, the first image with its stickers drawn on; a background
     * shot gets no bitmap.
     */
    ImageResult loadTwoImage(TwoImage image) {
        ImageResult result = null;
        if (isSupported()) {
            result = new ImageResult(image);//result with exceptions
            try {
                // The foreground shot needs the file at getPath, the background shot the file at
                // getLocalPath; either one missing is reported as FileNotFoundException.
                if ((targetForeground && (image.getPath() == null || !new File(image.getPath()).exists())) || (!targetForeground && (image.getLocalPath() == null || !new File(image.getLocalPath()).exists()))) {
                    result.error = new FileNotFoundException();//file not found
                } else if (targetForeground) {//load only for foreground preview
                    PicassoHelper helper = new PicassoHelper();
                    Bitmap bitmap = helper.fetchBitmap(getApplicationContext(), image.getPath());
                    // A null bitmap from the loader is recorded as an OutOfMemoryError.
                    if (bitmap == null) result.error = new OutOfMemoryError();
                    else {
                        //draw stickers
                        result.bitmap = CroppedStickerRenderer.renderStickers(this, bitmap, image);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                result.error = e;
            }
        }

        return result;
    }

    /**
     * Because toastTime is not moved on rewrites, a zoom shown at 0 ms and changed at 1500 ms
     * rewrites the same toast, but a change at 2100 ms makes a new toast even though the last
     * rewrite was 600 ms earlier.
     */
    void showZoomToast(int value) {
        String text = "x" + value;

        if (toast != null && (System.currentTimeMillis() - toastTime) < TOAST_DELAY) {
            toast.setText(text);
        } else {
            toast = UiUtils.showToast(this, text, Toast.LENGTH_SHORT);
            toastTime = System.currentTimeMillis();
        }
    }

    /**
     * Animate background preview(secondary preview)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateBackgroundPreview(int oldOrientation, int orientation) {
        if (twoImage == null || backgroundPreview == null) return;

        // At 90 or 270 degrees the overlay is turned sideways, so the container's width and height
        // are swapped for it.
        boolean isSwap = orientation == 90 || orientation == 270;

        FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
        int width = isSwap ? previewLayoutParams.height : previewLayoutParams.width;
        int height = isSwap ? previewLayoutParams.width : previewLayoutParams.height;

        backgroundPreview.setRotation(-orientation);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        // Layout params are set before setTwoImage so the overlay has its size when the image is
        // placed.
        backgroundPreview.setLayoutParams(layoutParams);//set layout params to measure
        backgroundPreview.setTwoImage(twoImage, width, height, orientation);

        backgroundPreview.setAlpha(0.5F);
        AlphaAnimation anim = new AlphaAnimation(0.0F, 0.5F);
        anim.setDuration(400L);
        backgroundPreview.startAnimation(anim);
    }

    /**
     * True when exactly one of the two cameras exists; updateControls hides the switch-camera
     * button in that case.
     */
    private boolean hasOnlyOneCamera(Context context) {
        return hasRearCamera(context) ^ hasFrontCamera(context);
    }

    /**
     * True only when overlays are supported, the requested kind matches the current shot and the
     * path that kind needs is set: getPath for the foreground overlay, getLocalPath for the
     * background one.
     */
    boolean isPreviewAvailable(boolean isForegroundPreview) {
        return isSupported() && targetForeground == isForegroundPreview && twoImage != null && ((isForegroundPreview && twoImage.getPath() != null) || (!isForegroundPreview && twoImage.getLocalPath() != null));
    }

    /**
     * Animate preview and workflow of saving picture
     *
     * @param oldOrient old orient
     * @param orient    orient
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void animatePreview(int oldOrient, int orient) {
        if (previewBitmap == null) return;

        // Clipping is turned off so the shrinking, rotating container can draw outside its bounds.
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        root.setClipChildren(false);
        root.setClipToPadding(false);

        int windowWidth = root.getWidth();
        int windowHeight = root.getHeight();
        boolean isSwap = orient == 90 || orient == 270;

        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // At 90 or 270 degrees the bitmap's sides are swapped before fitting, and the fitted size
        // is swapped back, so the target matches the rotated image; for an 800x600 bitmap at 90
        // degrees, 600x800 is fitted.
        int width = isSwap ? previewBitmap.getHeight() : previewBitmap.getWidth();
        int height = isSwap ? previewBitmap.getWidth() : previewBitmap.getHeight();

        int[] sizes = CameraWrapper.getFittedSize(portrait ? Math.min(windowWidth, windowHeight) : Math.max(windowWidth, windowHeight), portrait ? Math.max(windowWidth, windowHeight) : Math.min(windowWidth, windowHeight), width, height);
        int targetWidth = isSwap ? sizes[1] : sizes[0];
        int targetHeight = isSwap ? sizes[0] : sizes[1];

        Matrix matrix = new Matrix();
        float scale = width == targetWidth && height == targetHeight ? 1.0f : Math.min((float) targetWidth / (float) width, (float) targetHeight / (float) height);
        float pX = previewBitmap.getWidth() / 2.0f;
        float pY = previewBitmap.getHeight() / 2.0f;

        if (orient != 0) matrix.postRotate(-orient, pX, pY);
        if (scale != 1.0f) matrix.postScale(scale, scale, pX, pY);
        matrix.postTranslate((targetWidth * 0.5f) - pX, (targetHeight * 0.5f) - pY);//move in to center

        Camera.Parameters cameraParam = camera.getParameters();
        float aspectRatio = (float) cameraParam.getPreviewSize().height / (float) cameraParam.getPreviewSize().width;
        // The ratio is inverted unless exactly one of isSwap and portrait holds: portrait at 0
        // degrees keeps height over width, landscape at 0 degrees uses width over height.
        foregroundPreview.setAspectRatio(isSwap ^ portrait ? aspectRatio : 1.0f / aspectRatio);

        final TwoImage image = twoImage;
        // The listener finishes the change for this image, target size and orientation, whether
        // called by the animation or directly below.
        Animation.AnimationListener listener = new PreviewAnimationListener(this, image, targetWidth, targetHeight, orient, root);

        //animate preview
        if (oldOrient != OrientationEventListener.ORIENTATION_UNKNOWN && foregroundPreview.getVisibility() == View.VISIBLE) {
            //select min rotation angle
            int delta = orient - oldOrient;
            if (delta == 270) delta = -90;
            if (delta == -270) delta = 90;

            RotateAnimation rotateAnimation = new RotateAnimation(0, -delta, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            // scaleX fits the preview into the target as is, scaleY fits it into the target turned
            // a quarter; the larger one is used, and the container shrinks to its inverse while
            // fading out.
            float scaleX = Math.min((float) foregroundPreview.getWidth() / (float) targetWidth, (float) foregroundPreview.getHeight() / (float) targetHeight);
            float scaleY = Math.min((float) foregroundPreview.getWidth() / (float) targetHeight, (float) foregroundPreview.getHeight() / (float) targetWidth);
            float scaleFactor = Math.max(scaleX, scaleY);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.0f / scaleFactor, 1.0F, 1.0f / scaleFactor, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);

            AnimationSet rotationAnim = new AnimationSet(true);
            rotationAnim.setDuration(200L);
            rotationAnim.setAnimationListener(listener);
            // Fill is disabled so the container returns to its untransformed look when the 200 ms
            // set ends.
            rotationAnim.setFillEnabled(false);
            rotationAnim.setInterpolator(accelerateInterpolator);
            rotationAnim.addAnimation(rotateAnimation);
            rotationAnim.addAnimation(scaleAnimation);
            rotationAnim.addAnimation(alphaAnimation);
            previewContainer.startAnimation(rotationAnim);
        } else {
            // With no known previous orientation or a hidden preview, the end-state work runs at
            // once with a null animation.
            previewContainer.clearAnimation();
            listener.onAnimationEnd(null);
        }


    }

    private void removeTakePictureView(boolean animate) {
        // Pending callbacks are notified even when there is no take-picture view.
        pendingCallbacks.notifyListener();
        if (takePictureView != null) {
            takePictureView.cancelCallback();
            ViewGroup root = (ViewGroup) findViewById(R.id.root);
            final TakePictureView view = takePictureView;
            // The field is cleared before removal so checks such as onBackPressed's see no view
            // while an exit animation is still running.
            takePictureView = null;
            if (!animate) {
                view.clearAnimation();
                root.removeView(view);
            } else {
                view.animateOut(new RemoveAnimationListener(this, view, root));
            }
        }
    }

    private boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    static boolean hasApiLevel14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private boolean hasRearCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Does nothing without a camera or outside STATE_PREVIEW; with a focus manager the capture
     * runs after focusing, otherwise the picture is taken at once.
     */
    final void autoFocus() {//auto focus and take picture
        if (camera == null || state != STATE_PREVIEW) return;//camera can be null
        if (previewController != null) {
            previewController.runAfterFocus(captureRunnable);
        } else capturePicture();//can't focus => captures pictures
    }

    final void capturePicture() {
        if (camera == null || state != STATE_PREVIEW) return;//camera can be null

        // The location is written into the camera parameters before the shot so the JPEG is
        // geotagged; none of this runs without a location provider.
        if (locationProvider != null) {
            Camera.Parameters parameters = camera.getParameters();

            //set geo tag
            Location location = locationProvider.getLocation();
            UiUtils.setGpsLocation(parameters, location);

            camera.setParameters(parameters);

            try {
                int rotation = CameraWrapper.getCameraOrientation(useFrontCamera, this.rotation);
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // The analytics call sits in its own try so a failure there is swallowed and the
                // picture is still taken.
                AnalyticsHelper.getTracker(getApplicationContext()).send(new HitBuilders.EventBuilder().setCategory("config_action").setAction("capture_image").setLabel("target=" + (targetForeground ? "foreground" : "background")).setCustomDimension(1, useFrontCamera ? "front" : "back").setCustomDimension(2, location != null ? "add_geo" : "no_geo").setCustomDimension(3, "Rotation=" + Integer.toString(rotation)).setCustomDimension(4, isPortrait ? "phone" : "tablet").setCustomDimension(5, "Flash mode=" + parameters.getFlashMode()).build());
            } catch (Exception ignore) {
            }

        }
        // The front camera has no flash here, so the flash button shows the on-screen flashlight
        // view, which it hides again itself.
        if (useFrontCamera) {
            CameraFlashButton flashButton = (CameraFlashButton) findViewById(R.id.button_flash);
            flashButton.showWithAutoHide(findViewById(R.id.screenFlashlight), this);
        }
        // Only the JPEG callback is passed; shutter, raw and postview are not requested. The state
        // changes right after, so further capture calls return early until the preview is started
        // again.
        camera.takePicture(null, null, null, pictureCallback);
        setState(STATE_IN_CAPTURE);
        ((TimeoutSettingsButton) findViewById(R.id.button_timeout)).reset();
    }

    private boolean isImageCaptureRequested() {
        return isImageCaptureIntent(getIntent());
    }

    private void readOutputUri() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            // Only file-scheme output URIs give a path; for any other scheme the editor intent
            // gets no output extra.
            if (outputUri != null && ContentResolver.SCHEME_FILE.equals(outputUri.getScheme())) {
                outputPath = outputUri.getPath();
            }
        }
    }

    private void onReleasePreview() {
    }

    /**
     * Called when preview start begins
     */
    private void onPreviewStart() {

    }

    private void updateLastImageButton() {
        setViewVisible(findViewById(R.id.button_grid), lastImage != null);

        ImageView lastImageIcon = (ImageView) findViewById(R.id.ivLast_ico);
        setViewVisible(lastImageIcon, lastImage != null);
        // With no last image the thumbnail and grid are hidden; an image without a cached path
        // shows the corrupted placeholder without loading anything.
        if (lastImage == null) {
            setViewVisible(findViewById(R.id.ivLast), false);
        } else if (lastImage.hasCachedPath()) {
            int previewSize = (int) getResources().getDimension(R.dimen.lastControlSize);

            // The thumbnail is centre-cropped to the lastControlSize dimension and only ever
            // scaled down; a load error shows the corrupted placeholder.
            Picasso.with(getApplicationContext()).load("file:///" + lastImage.getCachedPath()).resize(previewSize, previewSize).error(R.drawable.image_corrupted).centerCrop().onlyScaleDown().into(lastImageIcon, new CameraLastImageCallback(this));
        } else {
            lastImageIcon.setImageResource(R.drawable.image_corrupted);
            setViewVisible(findViewById(R.id.ivLast), true);
        }
    }

    final void updateFrameButton() {
        // The frame button shows only when a foreground overlay is possible, and its icon is
        // turned to the current rotation when that is nonzero.
        boolean availableForSticker = isPreviewAvailable(true) && twoImage != null;
        if (availableForSticker) {
            findViewById(R.id.button_switch_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.button_switch_frame_ico).setVisibility(View.VISIBLE);
            if (rotation != 0) {
                OrientationManager.animateRotation(findViewById(R.id.button_switch_frame_ico), rotation, rotation);
            }
        } else {
            findViewById(R.id.button_switch_frame).setVisibility(View.GONE);
            findViewById(R.id.button_switch_frame_ico).setVisibility(View.GONE);
        }
    }

    final void updateControls() {
        CaptureTimeout captureTimeout = (CaptureTimeout) findViewById(R.id.button_capture);
        // While the capture countdown is animating, every secondary control is hidden.
        if (captureTimeout.isAnimating()) {
            setViewVisible(findViewById(R.id.button_switch_camera), false);
            setViewVisible(findViewById(R.id.button_skip), false);
            setViewVisible(findViewById(R.id.ivLast), false);
            setViewVisible(findViewById(R.id.button_grid), false);
            setViewVisible(findViewById(R.id.button_switch_frame), false);
            setViewVisible(findViewById(R.id.container_expand), false);
        } else {
            setViewVisible(findViewById(R.id.container_expand), true);
            setViewVisible(findViewById(R.id.button_switch_camera), !hasOnlyOneCamera(this));//has rear and front camera
            // Skip shows only while the first shot is done but the image is not ready, when the
            // screen was not launched with an existing image, and once the WIZARD_1 tutorial has
            // been seen.
            setViewVisible(findViewById(R.id.button_skip), twoImage != null && twoImage.hasPath() && !twoImage.isReady() && !getIntent().hasExtra(EXTRA_TWO_IMAGE) && TutorialPrefs.isTutorialShown(getApplicationContext(), TutorialView.TutorialScreen.WIZARD_1));
            // During the foreground shot or an intent capture the last-image controls are made
            // INVISIBLE rather than GONE, so they keep their layout space.
            if ((twoImage == null || twoImage.hasPath()) || isIntentCapture) {
                setViewVisibility(findViewById(R.id.ivLast), View.INVISIBLE);
                setViewVisibility(findViewById(R.id.ivLast_ico), View.INVISIBLE);
                setViewVisibility(findViewById(R.id.button_grid), View.INVISIBLE);
            } else {
                updateLastImageButton();
            }
            updateFrameButton();
        }
    }

    /**
     * A fresh image starts as a background shot on the rear camera, using the front one only as a
     * fallback; controls are disabled until startPreview completes.
     */
    private void initState() {
        if (twoImage == null) {
            twoImage = new TwoImage();
            useFrontCamera = shouldUseFrontCamera(CameraActivity.this, false);
            targetForeground = false;
        }

        setControlsEnabled(false);
        updateFrameSwitcher();
        doublePreviewEnabled = !UserPreference.isDoublePreviewDisabled(this);

        applyUserPreference();
    }

    /**
     * Geotagging follows the user preference each time state is initialised; onPause turns it off
     * again.
     */
    final void applyUserPreference() {
        boolean geoTaggingEnabled = UserPreference.isGeoTaggingEnabled(this);
        if (locationProvider != null) {
            locationProvider.setEnabled(geoTaggingEnabled);
        }
    }

    final void proceedToNext() {
        // Not ready yet and not launched with an action type: switch to the foreground shot on the
        // other camera side, reopen the camera and show the WIZARD_2 tutorial chain.
        if (twoImage == null || (!twoImage.isReady() && (getIntent() == null || !getIntent().hasExtra(EXTRA_ACTION_TYPE)))) {
            targetForeground = true;
            useFrontCamera = shouldUseFrontCamera(CameraActivity.this, !useFrontCamera);
            updateControls();
            stopPreview();
            startCameraThread();
            showTutorial((ViewGroup) findViewById(R.id.root), TutorialView.TutorialScreen.WIZARD_2);
        } else {
            Intent intent;
            // Without an action type and with overlays supported the finished image goes to the
            // gallery along with resultPath; otherwise it goes to the editor.
            if (isSupported() && (getIntent() == null || !getIntent().hasExtra(EXTRA_ACTION_TYPE))) {
                intent = new Intent(getApplicationContext(), CollageGallery.class);
                intent.putExtra("com.norvenia.photwo.NewResultActivity.path", resultPath);
            } else {
                // create intent with data
                intent = new Intent(getApplicationContext(), EditorActivity.class);
                // For an image-capture request the editor gets the same action and, for a file
                // output, the output path, so it can answer the original caller.
                if (isIntentCapture) {
                    intent.setAction(getIntent().getAction());
                    if (outputPath != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputPath);
                    }
                }

                if (getIntent() == null || !getIntent().hasExtra(EXTRA_ACTION_TYPE)) {
                    intent.putExtra("EXTRA_FORCE_SAVE_VISIBLE", true);
                }
            }

            intent.putExtra(EXTRA_TWO_IMAGE, twoImage);
            // The session is marked done so the next onPause and onResume reset it.
            clearStateFlag = true;
            // When launched with an action type the image goes straight back to the caller, and
            // resultPath is left as it is.
            if (getIntent() != null && getIntent().hasExtra(EXTRA_ACTION_TYPE)) {
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
            // The 1008 request code is what onActivityResult matches when the editor returns.
            if (isIntentCapture) startActivityForResult(intent, 1008);
            else startActivity(intent);
        }
        resultPath = null;
    }

    /**
     * Overlay previews need the user preference enabled and API 14 or higher.
     */
    private boolean isSupported() {
        return doublePreviewEnabled && hasApiLevel14();
    }

    final void startCameraThread() {
        // Each call makes a new thread; the callers here stop the previous one first, directly or
        // through stopPreview.
        cameraThread = new CameraOpenThread(CameraActivity.this);
        cameraThread.start();
    }

    private void removeLayoutListener() {
        if (layoutListener != null) {
            ViewGroup root = (ViewGroup) findViewById(R.id.root);
            ViewTreeObserver observer = root.getViewTreeObserver();
            if (observer.isAlive()) {
                // The removal method differs by API level: JELLY_BEAN and later use
                // removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(layoutListener);
                } else {
                    observer.removeGlobalOnLayoutListener(layoutListener);
                }
            } else {
                Log.e(TAG, "ViewTreeObserver is not alive!!");
            }
        }
    }

    /**
     * The order matters: queued handler work is dropped and capture blocked first, then the
     * opening thread is cancelled and joined, so it has ended before the camera is stopped and
     * released under the same class lock.
     */
    final void stopPreview() {
        //stop preview
        handler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
        setControlsEnabled(false);
        onReleasePreview();
        stopCameraThread();

        if (camera != null) {
            synchronized (CameraActivity.class) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        if (previewController != null) {
            previewController.release();
        }
    }

    final void skipCapture() {
        AnalyticsHelper.getTracker(getApplicationContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("skip").build());
        // Outside an intent capture the foreground overlay fades out with the single-image
        // animation before the camera view is hidden.
        if (foregroundPreview != null) {
            if (!isIntentCapture) {
                previewContainer.clearAnimation();
                final ForegroundPreview view = foregroundPreview;
                Animation opacity = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.single_image_taken);
                opacity.setAnimationListener(new CameraAnimationEndListener(this, view));
                previewContainer.startAnimation(opacity);
            }
            cameraView.setVisibility(View.GONE);
        }

        // The save task is given the current image before the field is replaced below.
        new CameraFileSaveTask(this).execute(twoImage);//start save task
        // Outside an intent capture a new session starts at once: empty image, background shot,
        // with the camera side flipped.
        if (!isIntentCapture) {
            twoImage = new TwoImage();
            targetForeground = false;
            useFrontCamera = shouldUseFrontCamera(CameraActivity.this, !useFrontCamera);

            updateControls();
            stopPreview();
            startCameraThread();
        }
    }

    final File createImageFile() {
        return UiUtils.getFileInDir(this, ImageFileUtils.buildJpegFileName());
    }

    /**
     * The pending notifier is attached like a tutorial, so the bars turn black, and the review
     * view grows from the camera view showing the image at getLocalPath.
     */
    final void showTakePictureView() {
        attachTutorial(pendingCallbacks);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        takePictureView = new TakePictureView(this);
        root.addView(takePictureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        takePictureView.setImagePath(twoImage.getLocalPath(), new CameraTakePictureCallback(this), rotation);
        takePictureView.animateFrom(cameraView);
        if (rotation != 0) {
            OrientationManager.animateRotation(findViewById(R.id.button_revert_ico), rotation, rotation);
        }
    }

    final void retakePicture() {
        AnalyticsHelper.getTracker(getApplicationContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("retake").build());
        // If a result was being produced, its processing service is interrupted and the result is
        // deleted off the main thread through CollageStore; resultPath is cleared first so later
        // events no longer match it.
        if (resultPath != null) {
            InterruptibleIntentService.sendInterrupt(this, ResultProcessor.class);
            String path = resultPath;
            resultPath = null;

            final CollageStore collageStore = new CollageStore(this);
            new Thread(new DeleteResultRunnable(this, path, collageStore)).start();
        }
        removeTakePictureView(true);
        // The last shot's local file is deleted and its path cleared so the shot can be taken
        // again.
        if (twoImage != null) {
            if (twoImage.getLocalPath() != null) {
                ImageFileUtils.deleteFiles(new File(twoImage.getLocalPath()));
            }
            twoImage.setLocalPath(null);
        }

        updateControls();

        //can be null => execute proceedToNext()
        if (camera != null) {
            camera.startPreviewAsync();
            setState(STATE_PREVIEW);
        } else proceedToNext();
    }

    final void switchCamera() {
        AnalyticsHelper.getTracker(getApplicationContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("switch_camera_to").setLabel(AnalyticsHelper.getCameraLabel(useFrontCamera, targetForeground)).build());
        // The foreground sticker is stored in the image before the camera is released and reopened.
        if (foregroundPreview != null) foregroundPreview.storeCroppedSticker();

        // Switching flips the preferred side; if that side is missing, shouldUseFrontCamera
        // picks the other.
        useFrontCamera = shouldUseFrontCamera(CameraActivity.this, !useFrontCamera);
        updateControls();
        stopPreview();
        startCameraThread();
    }

    private void updateFrameSwitcher() {
        // Only binds when overlays are supported and a foreground overlay exists; otherwise the
        // switcher is left as it was.
        if (!isSupported() || foregroundPreview == null) return;
        frameSwitcherView = (FrameSwitcherView) findViewById(R.id.frame_switcher_view);
        frameSwitcherView.setFrame(foregroundPreview.getFrame(), new FrameSwitcherListener(this));
        frameSwitcherView.setFrameScrollListener(foregroundPreview.getFrameScrollListener());
    }

    void stopCameraThread() {
        try {
            // Shares the class-level lock with stopPreview. If the join is interrupted, the
            // exception is only printed and the field keeps the thread.
            synchronized (CameraActivity.class) {
                if (cameraThread != null) {
                    cameraThread.cancelOpen();
                    cameraThread.join();
                    cameraThread = null;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public SystemBarTintHelper getSystemBarTint() {
        // Created lazily on first use; onCreate and attachTutorial both go through this getter.
        if (systemBarTint == null) {
            systemBarTint = new SystemBarTintHelper(CameraActivity.this);
        }

        return systemBarTint;
    }

    @Override
    public void finish() {
        // The fade transition is set after super.finish so it is the one used when closing.
        super.finish();
        //override transition
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are only logged; an OK result counts only for intent capture with the
        // editor's 1008 request code and a returned image.
        if (resultCode != RESULT_OK) {
            Log.w(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode);
        } else if (isIntentCapture && requestCode == 1008) {//received from editor activity
            if (data != null && data.hasExtra(EXTRA_TWO_IMAGE)) {
                processCapturedImage(data.getParcelableExtra(EXTRA_TWO_IMAGE));
            }
        }
    }

    /**
     * Handled in order: dismiss a tutorial, commit the frame switcher, cancel the screen
     * flashlight, retake unless the review has finished, cancel when launched with an image, close
     * when no shot is taken yet, otherwise skip the second shot.
     */
    @Override
    public void onBackPressed() {
        CameraLogger.logClassMessage(CameraActivity.class, "onBackPressed()");
        if (TutorialView.dismissIfTutorial(findViewById(R.id.tutorial_view))) return;
        if (frameSwitcherView != null && frameSwitcherView.getVisibility() == View.VISIBLE) {
            applyFrameSwitch();
        } else {//frameSwitcher not visible
            if (useFrontCamera && ((CameraFlashButton) findViewById(R.id.button_flash)).cancelAutoHide(findViewById(R.id.screenFlashlight))) {
                //if auto hide => hide
            } else {
                if (takePictureView != null) {
                    if (!takePictureView.isFinished()){
                        retakePicture();
                    }
                } else if (getIntent().hasExtra(EXTRA_TWO_IMAGE)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (twoImage == null || !twoImage.hasPath()) {
                    super.onBackPressed();//nothing to do => close
                } else {
                    skipCapture();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraLogger.logClassMessage(CameraActivity.class, "onCreate()");

        // Bars start translucent with a shaded tint; attachTutorial later switches them to black.
        UiUtils.setTranslucentBars(this, Color.TRANSPARENT, 0x88000000);
        SystemBarTintHelper tint = getSystemBarTint();
        tint.setStatusBarVisible(true);
        tint.setNavBarVisible(true);
        tint.setStatusBarColor(0x88000000);
        tint.setNavBarColor(0x88000000);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        UiUtils.init();
        ScreenMetrics.updateScreenSize(this);

        com.distimo.sdk.DistimoSDK.onCreate(this, "YOUR_DISTIMO_SDK_KEY");

        setContentView(R.layout.camera_screen);
        // Without any camera the rest of the setup is skipped; onResume then shows the no-camera
        // dialog and finishes.
        boolean hasCamera = hasCamera(this);
        if (hasCamera) {//has at least one camera => continue
            isIntentCapture = isImageCaptureRequested();
            if (isIntentCapture) readOutputUri();

            // get data from instance state or from intent
            if (savedInstanceState != null) {
                // from instance state
                twoImage = savedInstanceState.getParcelable(EXTRA_TWO_IMAGE);
                targetForeground = savedInstanceState.getBoolean(EXTRA_TARGET_FOREGROUND, false);
                useFrontCamera = savedInstanceState.getBoolean(EXTRA_USE_FRONT_CAM, false);

                // Saved state takes precedence over the launching intent's extras.
                clearStateFlag = savedInstanceState.getBoolean(EXTRA_CLEAR_STATE, false);
            } else if (getIntent() != null && getIntent().hasExtra(EXTRA_TWO_IMAGE)) {
                // from intent
                twoImage = getIntent().getParcelableExtra(EXTRA_TWO_IMAGE);
                twoImage = twoImage.copyImage();
                // With the ADD_NEW action a new cropped-image sticker bundle is added to the image
                // before capturing.
                if (getIntent() != null && getIntent().hasExtra(EXTRA_ACTION_TYPE) && RetakeDialog.ActionType
                        .fromInt(getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0)) == RetakeDialog.ActionType.ADD_NEW) {
                    Bundle bundle = new Bundle();
                    twoImage.initBundle(getApplicationContext(), bundle, StickerKind.CroppedImage);
                    twoImage.addBundle(bundle);
                }
                // With an action type the target type decides; otherwise a first image that
                // already has a path means only the foreground shot remains.
                if (getIntent().hasExtra(EXTRA_ACTION_TYPE)) {
                    targetForeground = RetakeDialog.TargetType.fromInt(getIntent().getIntExtra(EXTRA_TARGET_TYPE, 0)) == RetakeDialog.TargetType.STICKER;
                } else {
                    targetForeground = twoImage.hasPath();
                }
                // The foreground shot prefers the front camera and the background shot the rear
                // one, each falling back to the other when missing.
                useFrontCamera = shouldUseFrontCamera(CameraActivity.this, targetForeground);
            }

            scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ZoomGestureListener(this));
            gestureDetector = new GestureDetector(getApplicationContext(), new CameraGestureListener(this));

            //init capture button timeout
            ((CaptureTimeout) findViewById(R.id.button_capture)).setCallback(new CameraCaptureListener(this));

            previewContainer = (FrameLayout) findViewById(R.id.camera_preview);

            //add click events
            findViewById(R.id.button_capture).setOnClickListener(clickListener);
            findViewById(R.id.button_switch_camera).setOnClickListener(clickListener);
            findViewById(R.id.button_switch_frame).setOnClickListener(clickListener);
            findViewById(R.id.button_skip).setOnClickListener(clickListener);
            findViewById(R.id.ivLast).setOnClickListener(clickListener);
            findViewById(R.id.button_grid).setOnClickListener(clickListener);

            //helpers
            orientationManager = new OrientationManager(this, orientationCallback);
            locationProvider = new LocationProvider(this, new EmptyLocationStateListener(this));

            // Starts the tutorial chain at WIZARD_0, falling through to later screens already
            // unseen.
            showTutorial((ViewGroup) findViewById(R.id.root), TutorialView.TutorialScreen.WIZARD_0);

            new Thread(new PaletteLoadRunnable(this)).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(com.norvenia.photwo.events.ResultsChangedEvent event) {
        // The reload runs on the thread-pool executor, not the default serial one.
        new CameraImageLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onEventMainThread(com.norvenia.photwo.events.ProcessingDoneEvent event) {
        // Only intent capture reacts: the result matching resultPath is returned to the caller,
        // and any other result's file is deleted.
        if (isIntentCapture) {
            String path = event.path;
            if (path != null && path.equals(resultPath)) {
                processCapturedImage(event.image);
            } else if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    ImageFileUtils.deleteFiles(file);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed on key down so they don't change the volume; the key up below
        // acts as the shutter.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // A volume key first dismisses a showing tutorial; only otherwise does it click
            // capture, and only while that button is enabled.
            if (!TutorialView.dismissIfTutorial(findViewById(R.id.tutorial_view))) {
                if (findViewById(R.id.button_capture).isEnabled()) {
                    findViewById(R.id.button_capture).performClick();
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraLogger.logClassMessage(CameraActivity.class, "onPause()");
        // The layout listener and orientation updates are stopped before the camera is released.
        removeLayoutListener();
        if (orientationManager != null) orientationManager.disable();
        stopPreview();//release camera, cancel thread

        // A finished session is dropped; otherwise the foreground sticker is stored in the image
        // so it outlives the released camera.
        if (clearStateFlag) {
            twoImage = null;
            targetForeground = false;
            useFrontCamera = shouldUseFrontCamera(CameraActivity.this, false);
        } else if (foregroundPreview != null) {
            foregroundPreview.storeCroppedSticker();
        }

        //release location manager
        if (locationProvider != null) locationProvider.setEnabled(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        CameraLogger.logClassMessage(CameraActivity.class, "onResume()");

        // Tutorial notifiers from before the pause are forgotten.
        activeTutorials.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // A finished session restarts from scratch: the review view is removed without animation,
        // the preview container is emptied and the flag is cleared.
        if (clearStateFlag) {
            removeTakePictureView(false);
            if (previewContainer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) previewContainer.setBackground(null);
                else previewContainer.setBackgroundDrawable(null);
                previewContainer.removeAllViews();
            }

            twoImage = null;
            targetForeground = false;
            useFrontCamera = shouldUseFrontCamera(CameraActivity.this, false);

            clearStateFlag = false;
        }

        // The old camera view is removed before state is rebuilt; startPreview adds a new one.
        if (previewContainer != null) previewContainer.removeView(cameraView);
        initState();

        // Without any camera the dialog ends the activity and no camera thread is started.
        if (!hasCamera(this)) {
            new AlertDialog.Builder(this).setTitle(R.string.no_camera).setMessage(R.string.no_rear_camera).setNegativeButton(android.R.string.ok, new CameraFinishDialogClick(this)).setCancelable(false).show();
            return;
        }
        // Any earlier thread is stopped before a new one opens the camera.
        stopCameraThread();
        startCameraThread();//start camera thread

        if (orientationManager != null) orientationManager.enable();
        UiUtils.setScreenBrightness(this, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the values onCreate reads back when recreated.
        outState.putParcelable(EXTRA_TWO_IMAGE, twoImage);
        outState.putBoolean(EXTRA_TARGET_FOREGROUND, targetForeground);
        outState.putBoolean(EXTRA_USE_FRONT_CAM, useFrontCamera);

        outState.putBoolean(EXTRA_CLEAR_STATE, clearStateFlag);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.getTracker(this);
        // Sticky events are removed before registering, so registerSticky delivers none posted
        // earlier; the matching unregister is in onStop.
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents();
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);

        Intent intent = new Intent(CameraActivity.this, ContentObserverService.class);
        // Bound in onStart and unbound in onStop, so the binding lasts only while the activity is
        // visible.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        AnalyticsHelper.stopTracking(this);
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        unbindService(serviceConnection);

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
