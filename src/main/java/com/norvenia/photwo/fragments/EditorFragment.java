/*
 * Runs the photo editor screen for one TwoImage. It keeps a working image, which the user edits,
 * and an original copy, which the save logic compares against. It builds the views in onCreateView
 * and hands clicks, sticker touches and popups to small listener objects, which call back into its
 * package-private methods. There are two replacement paths. Camera results come back as a whole
 * TwoImage that applyEditedImage merges in. Gallery and sticker-collection picks go through the
 * replace loader and handleLoadResult, which adds or edits a sticker bundle or swaps the
 * background path. Both paths stamp a new version, schedule a refresh, rebuild the stickers and
 * pass the dropped file paths to a background deletion task. The images, a mode copy, a pending
 * replace bundle and the controller state are written in onSaveInstanceState and read back in
 * onCreate, onActivityCreated and onCreateView.
 */
package com.norvenia.photwo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.norvenia.photwo.AbsResultActivity;
import com.norvenia.photwo.CameraActivity;
import com.norvenia.photwo.EditorActivity;
import com.norvenia.photwo.SticksCollection;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.editor.EditorMenuController;
import com.norvenia.photwo.editor.PlusControl;
import com.norvenia.photwo.loaders.ReplaceImageLoader;
import com.norvenia.photwo.loaders.ReplaceImageRequest;
import com.norvenia.photwo.model.EditorMode;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.PaletteCache;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.utils.UriUtils;
import com.norvenia.photwo.view.FrameSwitcherView;
import com.norvenia.photwo.view.TwoImageStickersView;
import com.norvenia.stickers.controls.BoundedSticker;
import com.norvenia.stickers.controls.ImageSticker;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickerTouchHandler;
import com.norvenia.stickers.controls.TextSticker;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.gesture.ScreenMetrics;
import com.norvenia.stickers.models.StickerKind;
import com.norvenia.stickers.models.StickerState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Editor screen for one TwoImage: keeps the working image beside originalImage, which the save
 * logic compares against, and replaces photos or stickers through the camera, the gallery or a
 * loader (id 0x3ec). Mode changes go through pushState so the panels, popups and buttons stay in
 * step with the EditorMode flags.
 */
public class EditorFragment extends Fragment implements LoaderCallbacks<ReplaceImageRequest>, RetakeDialogListener {
    /**
     * Arguments of the replace load in flight; saved in onSaveInstanceState so that
     * onActivityCreated can reattach the loader and onCreateView can show the progress bar again.
     * handleLoadResult clears it only after its early-return checks pass, so a discarded result
     * leaves it set.
     */
    private Bundle replaceBundle;
    /**
     * The working copy being edited; stickersView writes its sticker state back into it through
     * saveToTwoImage, which is why that call comes before saving, launching the camera and writing
     * instance state.
     */
    TwoImage image;
    TwoImageStickersView stickersView;
    ImageView saveButton;
    /**
     * Baseline for change detection in saveImage and updateSaveButton; when null, saveImage does
     * nothing and only forceSaveVisible can enable the save button.
     */
    private TwoImage originalImage;
    /**
     * Filled from saved state or created with Mode.NONE in onCreate; pushState is the method that
     * changes it, and onSaveInstanceState stores a copy of it.
     */
    EditorMode mode;
    /**
     * Created when the fragment is constructed and bound to that thread's looper; scheduleUpdate
     * uses it to debounce refreshes.
     */
    private final Handler handler = new Handler();
    /**
     * Read from the activity intent in onCreateView; when true the save button stays enabled even
     * if image still equals originalImage.
     */
    private boolean forceSaveVisible = false;
    View rootView = null;
    FrameSwitcherView frameSwitcher;
    EditorMenuController editorController;
    /**
     * One instance for the fragment's lifetime, because restoreStickers and onStart detach and
     * reattach this exact listener.
     */
    private StickerTouchHandler stickerStateListener = new EditorStickerListener(this);
    /**
     * Final so that removeCallbacks in scheduleUpdate can find and cancel the earlier posting of
     * the same object.
     */
    private final Runnable updateRunnable = new DelayedEditorRunnable(this);
    private ImageLoader imageLoader = new EditorImageLoader(this);
    private final View.OnClickListener clickListener = new EditorClickListener(this);
    private PopupCallback textStickerListener = new EditorPopupCallback(this);
    PlusControl plusControl;
    /**
     * Paths handed to deleteReplacedFiles are kept here; the list only ever grows in this class.
     */
    ArrayList<String> replacedPaths = new ArrayList<>();

    /**
     * Returns the image's own uri only when it has one and the background path has not moved away
     * from the original's; otherwise the argument is returned. Example: original path "a", image
     * path "b" gives pathChanged true, so the passed uri wins. A null original, null image or null
     * original path counts as unchanged.
     */
    Uri resolveImageUri(Uri uri) {
        boolean pathChanged = originalImage != null && image != null && originalImage.getPath() != null && !originalImage.getPath().equals(image.getPath());
        return (image != null && image.getUri() != null && !pathChanged) ? image.getUri() : uri;
    }

    /**
     * Passes a null Mode, so pushState changes only the flags and keeps the current Mode value.
     */
    final void setMode(int mode) {
        pushState(null, mode);
    }

    /**
     * Writes stickers into image before it is put in the intent, so the camera activity gets the
     * current bundles; the request code holds the action, target and result flags that
     * onActivityResult decodes.
     */
    private void startCamera(int request, RetakeDialog.ActionType action, RetakeDialog.TargetType target) {
        stickersView.saveToTwoImage();
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("EXTRA_TWO_IMAGE", image);
        intent.putExtra("EXTRA_ACTION_TYPE", action.getInt());
        intent.putExtra("EXTRA_TARGET_TYPE", target.getInt());
        startActivityForResult(intent, request);
    }

    /**
     * restartLoader drops any earlier load with the same id, so a newer pick replaces an older
     * one. The result reaches onLoadFinished and then handleLoadResult, which ignores it if
     * request.image no longer equals image.
     */
    private void loadImageFromUri(Uri uri, RetakeDialog.TargetType target, RetakeDialog.ActionType action) {
        showProgress();
        replaceBundle = new Bundle();
        replaceBundle.putParcelable("EXTRA_TWO_IMAGE", image);
        replaceBundle.putParcelable("load_uri", uri);
        replaceBundle.putInt("EXTRA_ACTION_TYPE", action.getInt());
        replaceBundle.putInt("EXTRA_TARGET_TYPE", target.getInt());
        getLoaderManager().restartLoader(0x3ec, replaceBundle, this);
    }

    /**
     * With a null state the change listener is removed before setTwoImage and put back afterwards.
     * The focused sticker, if any, is then reported to the listener once by hand, so the panels
     * match the selection. With a saved state the listener is left alone here, and onStart sets
     * it.
     */
    private void restoreStickers(Bundle stickersState) {
        if (stickersState == null) {
            stickersView.setOnStickerStateChangeListener(null);
        }

        stickersView.setTwoImage(image, imageLoader, stickersState, mode);
        stickersView.setOnCropOverScroll(new TutorialScrollListener(this));
        if (stickersState == null) {
            stickersView.setOnStickerStateChangeListener(stickerStateListener);

            StickerItem sticker = stickersView.getFocusedSticker();
            if (sticker != null) {
                stickerStateListener.onStickerSelected(sticker);
            }
        }

    }

    /**
     * Reconnects the dialog's callback, which lives outside its arguments and has to be set again
     * after recreation; any exception is printed and swallowed.
     */
    private void attachRetakeDialog(Fragment fragment) {
        try {
            if (fragment instanceof RetakeDialog) {
                ((RetakeDialog) fragment).setListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setMode(0) clears the flags but keeps the Mode, so the target is still taken from the
     * current mode. ADD_NEW, or any action in FOREGROUND, targets STICKER; for example, EDIT in
     * BACKGROUND targets BG.
     */
    final void showRetakeDialog(RetakeDialog.ActionType action) {
        setMode(0);
        RetakeDialog.TargetType type = action == RetakeDialog.ActionType.ADD_NEW || mode.getMode() == EditorMode.Mode.FOREGROUND ? RetakeDialog.TargetType.STICKER : RetakeDialog.TargetType.BG;
        showRetakeDialog(action, type);
    }


    /**
     * An existing RetakeDialog under the tag "add_retake" is reused with the arguments it was
     * created with, so action and target only reach a newly built dialog. show is skipped when the
     * dialog is already added; the listener is attached either way.
     */
    private void showRetakeDialog(RetakeDialog.ActionType action, RetakeDialog.TargetType target) {
        try {
            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentByTag("add_retake");
            RetakeDialog dialog;

            if (fragment == null || !(fragment instanceof RetakeDialog)) {
                dialog = new RetakeDialog();
                Bundle args = new Bundle();
                args.putInt("EXTRA_ACTION_TYPE", action.getInt());
                args.putInt("EXTRA_TARGET_TYPE", target.getInt());
                dialog.setArguments(args);
            } else {
                dialog = (RetakeDialog) fragment;
            }

            if (!dialog.isAdded()) {
                dialog.show(fm, "add_retake");
            }

            attachRetakeDialog(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips the dialog and goes straight to adding a sticker of the given result type, but only
     * while the sticker count is under the limit.
     */
    final void selectImage(RetakeDialog.ResultType type) {

        if (!checkStickerLimit()) {
            onResultSelected(RetakeDialog.ActionType.ADD_NEW, RetakeDialog.TargetType.STICKER, type);
            editorController.dismissUndoPopup();
        }
    }

    /**
     * Runs only on a real change. A null newMode changes the flags only. Each panel whose flag is
     * now off is hidden; the frame switch mode hides the frame switcher, and the perspective or
     * opacity mode keep the opacity popup open.
     */
    final void pushState(EditorMode.Mode newMode, int flags) {
        // Nothing runs when the Mode is unchanged (or null) and the flags already match. For
        // example, NONE to NONE with the same flags returns at once.
        if ((newMode != null && newMode != mode.getMode()) || !mode.matchesFlags(flags)) {
            if (newMode != null) {
                mode.setMode(newMode);
            }
            mode.setFlags(flags);

            if (mode.getMode() != EditorMode.Mode.TEXT) {
                hideTextEditor();
            }

            if (!mode.isFrameSwitchMode()) {
                hideFrameSwitcher();
            }

            if (!mode.isPerspectiveMode() && !mode.isOpacityMode()) {
                editorController.dismissOpacityPopup();
            }

            // stickersView gets the new mode before updateButtons reads the focused sticker and
            // the flags.
            stickersView.setMode(mode);
            updateButtons();
        }
    }

    /**
     * Merges a TwoImage returned by the camera; null is ignored. The copy of the old image is
     * taken before any field changes, so diffImagePaths can compare the old state with the new one
     * and list the files no longer used.
     */
    private void applyEditedImage(TwoImage newImage, RetakeDialog.TargetType target, RetakeDialog.ActionType action) {
        if (newImage != null) {
            TwoImage oldImage = image.copyImage();

            image.setPath(newImage.getPath());
            image.setCropRect(newImage.getCropRect());
            image.setBackgroundRotation(newImage.getBackgroundRotation());

            Bundle croppedBundle = newImage.getCroppedBundle();
            // A cropped-image bundle from the camera is flagged with a focus border. For EDIT with
            // an existing cropped bundle its keys overwrite that bundle; otherwise it is added as
            // a new sticker bundle in the Focused state.
            if (croppedBundle != null) {
                croppedBundle.putBoolean("has_focus_border", true);


                Bundle oldCroppedBundle = image.getCroppedBundle();
                if (oldCroppedBundle != null && action == RetakeDialog.ActionType.EDIT) {
                    oldCroppedBundle.putAll(croppedBundle);
                } else {
                    croppedBundle.putParcelable("state", StickerState.Focused);
                    image.addBundle(croppedBundle);
                }
            }
            String[] oldPaths = image.diffImagePaths(oldImage);


            // Stamps a new version from the clock after every field change is in place.
            image.setVersion(System.currentTimeMillis());

            // refresh only schedules a delayed update, while restoreStickers(null) rebuilds the
            // stickers right away and setupFrameSwitcher rebinds the switcher to the new frame.
            refresh();
            restoreStickers(null);
            setupFrameSwitcher();

            deleteReplacedFiles(oldPaths);

            updateButtons();
        }
    }

    /**
     * Null or empty input returns early. A call with one null path, as handleLoadResult can make,
     * arrives as a one-element array and passes this check. Each call starts its own thread for
     * the deletion task.
     */
    private void deleteReplacedFiles(String ... oldPaths) {
        if(oldPaths == null || oldPaths.length == 0) {
            return;
        }
        for(String path : oldPaths) {
            replacedPaths.add(path);
        }
        final CollageStore collageStore = new CollageStore(getActivity().getApplicationContext());
        new Thread(new DeleteUnreferencedFilesTask(this, collageStore, oldPaths)).start();
    }


    /**
     * The activity gets a copy with id -1. With addToCollage it also gets originalImage, which
     * saveResult receives; otherwise it gets null.
     */
    final void saveAndFinish(boolean addToCollage) {
        // With no working image the activity is left untouched.
        if (image == null) {
            Log.e("EditorFragment", "Save failed: " + image);
            return;
        }

        // Flushes stickers first so the copy handed to the activity holds them.
        stickersView.saveToTwoImage();
        ((AbsResultActivity) getActivity()).setTwoImage(image.copyImage());
        ((AbsResultActivity) getActivity()).getTwoImage().setId(-1);
        ((AbsResultActivity) getActivity()).saveResult(addToCollage ? originalImage : null);
    }


    /**
     * Places the new sticker clear of existing ones, selects it, then switches to TEXT with flags
     * 0. pushState hides the frame switcher and the opacity popup before the text editor panel
     * opens.
     */
    final void addTextSticker() {
        TextSticker sticker = new TextSticker(getActivity(), getString(R.string.add_text));
        stickersView.avoidStickerOverlap(sticker);
        stickersView.addSticker(sticker);
        stickersView.selectSticker(sticker);
        stickersView.invalidate();
        pushState(EditorMode.Mode.TEXT, 0);
        showTextEditor();
    }


    /**
     * Returns at once when the sticker limit is reached. Otherwise it sends a thumbnail scaled so
     * its longer side is 120 px (1200x800 gives scale 0.1 and 120x80) as PNG bytes, plus a palette
     * color. Any failure is printed and the collection opens without these extras. The request
     * code combines the STICKER target, ADD_NEW action and STICKER result flags, so
     * onActivityResult sends the pick through the loader.
     */
    final void openStickersCollection() {
        if (checkStickerLimit()) {
            return;
        }

        Intent sticksCollection = new Intent(getActivity(), SticksCollection.class);
        try {
            Drawable backgroundDrawable = stickersView.getImageDrawable();
            if (backgroundDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    float scale = 120f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    sticksCollection.putExtra("EXTRA_BG_BITMAP", stream.toByteArray());
                }
            }
            sticksCollection.putExtra("EXTRA_BG_COLOR", PaletteCache.getColor(resolveImageUri(UriUtils.resolveStickerUri(getActivity(), stickersView.getImageUri()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(sticksCollection, RetakeDialog.TargetType.STICKER.getFlag() | RetakeDialog.ActionType.ADD_NEW.getFlag() | RetakeDialog.ResultType.STICKER.getFlag());
        editorController.dismissUndoPopup();
    }

    /**
     * Returns true, after showing a hint toast, when the image sticker count has reached
     * UiUtils.getMaxStickers; callers go ahead only on false.
     */
    private boolean checkStickerLimit() {
        if (stickersView.getImageStickersCount() >= UiUtils.getMaxStickers(getActivity())) {
            UiUtils.setHintBackground(Toast.makeText(getActivity(), R.string.error_max_photos_reached, Toast.LENGTH_LONG)).show();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Takes the controller's resolved image when it returns one and rebuilds stickers from it; a
     * null result keeps the current image.
     */
    private void reloadImage() {
        TwoImage newImage = editorController.resolveImage(image);
        if (newImage != null) {
            image = newImage;
            restoreStickers(null);
        }
    }

    final void resetEditing() {
        editorController.clearImage();
        pushState(EditorMode.Mode.NONE, 0);
        stickersView.clearFocusedSticker();
    }

    /**
     * Reloads the image and rebinds the frame switcher before resetEditing moves the mode to NONE.
     */
    final void reloadEditor() {
        reloadImage();
        setupFrameSwitcher();
        resetEditing();
    }

    /**
     * Shows the progress bar with a 1000 ms fade-in.
     */
    final void showProgress() {
        View view = rootView.findViewById(R.id.progressBar);
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * Acts only when the bar is not already GONE; it then hides the bar and fades stickersView in
     * over 300 ms.
     */
    final void hideProgress() {
        View view = rootView.findViewById(R.id.progressBar);
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            view.clearAnimation();
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator());
            stickersView.startAnimation(animation);
        }
    }

    /**
     * The local mode holds the Mode value, while this.mode is used for the flags. imagePicked
     * means a focused ImageSticker in FOREGROUND. withoutBackground means that sticker is not a
     * BoundedSticker. Example: a plain ImageSticker focused in FOREGROUND hides switch frame, crop
     * and retake and shows perspective and opacity.
     */
    final void updateButtons() {
        final EditorMode.Mode mode = this.mode.getMode();
        boolean imagePicked = mode == EditorMode.Mode.FOREGROUND && stickersView.getFocusedSticker() instanceof ImageSticker;
        boolean withoutBackground = imagePicked && !(stickersView.getFocusedSticker() instanceof BoundedSticker);
        rootView.findViewById(R.id.button_switch_frame).setVisibility(mode == EditorMode.Mode.FOREGROUND && !withoutBackground ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.button_mode_crop).setVisibility(withoutBackground ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.button_retake).setVisibility(withoutBackground ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.button_mode_perspective).setVisibility(imagePicked ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.button_opacity).setVisibility(withoutBackground ? View.VISIBLE : View.GONE);

        ((ImageView) rootView.findViewById(R.id.button_mode_crop)).setImageResource(!this.mode.isFrameSwitchMode() && this.mode.isCropMode() ? R.drawable.ic_images_crop_active : R.drawable.ic_images_crop);
        ((ImageView) rootView.findViewById(R.id.button_switch_frame)).setImageResource(this.mode.isFrameSwitchMode() ? R.drawable.ic_frame_active : R.drawable.ic_frame);
        ((ImageView) rootView.findViewById(R.id.button_mode_perspective)).setImageResource(this.mode.isPerspectiveMode() ? R.drawable.ic_3d_rotate_pressed : R.drawable.ic_3d_rotate);
        ((ImageView) rootView.findViewById(R.id.button_opacity)).setImageResource(this.mode.isOpacityMode() ? R.drawable.ic_opacity_pressed : R.drawable.ic_opacity);

        // Crop is active, meaning crop mode is on and frame switch mode is off, so the pinch hint is
        // pointed at the image.
        if (!this.mode.isFrameSwitchMode() && this.mode.isCropMode()) {
            ((EditorActivity) getActivity()).showPinchTutorial(stickersView.getPointForTutorial(), false);
        }
        stickersView.setBgSelectorVisible(mode == EditorMode.Mode.BACKGROUND);
        // Any Mode other than NONE swaps the save container for the bottom controls.
        rootView.findViewById(R.id.save_container).setVisibility(hasActiveMode() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.bottom_root).setVisibility(hasActiveMode() ? View.VISIBLE : View.GONE);
        // The plus control stays hidden while frame switch mode is on.
        plusControl.setVisibility(this.mode.isFrameSwitchMode() ? View.GONE : View.VISIBLE);
    }

    final boolean hasActiveMode() {
        return mode.getMode() != EditorMode.Mode.NONE;
    }

    /**
     * Does nothing before onCreateView sets stickersView; postInvalidate can be called from any
     * thread.
     */
    final void invalidateView() {
        if (stickersView != null) {
            stickersView.postInvalidate();
        }
    }

    /**
     * Nothing changed: originalImage is reset to a copy of image. No cached path: save without the collage.
     * The working image is made only of the original's images: save into the collage. Otherwise
     * the user is asked to replace the original or make a copy.
     */
    final void saveImage() {
        if (originalImage == null) {
            return;
        }
        // Nothing changed: going through setOriginalImage also leaves the screen when the previous
        // original had a uri.
        if (originalImage.equals(image)) {
            setOriginalImage(image.copyImage());
        } else if (!originalImage.hasCachedPath()) {
            saveAndFinish(false);
        } else if (originalImage.containsImagesOf(image)) {
            saveAndFinish(true);
        } else {
            showSaveDialog();
        }
    }

    /**
     * Runs again after each replacement and reload, so the switcher follows stickersView's current
     * frame and scroll listener.
     */
    private void setupFrameSwitcher() {
        frameSwitcher = (FrameSwitcherView) rootView.findViewById(R.id.frame_switcher_view);
        frameSwitcher.setFrame(stickersView.getFrame(), new FrameSelectListener(this));
        frameSwitcher.setFrameScrollListener(stickersView.getFrameScrollListener());
    }

    /**
     * Builds a new editor fragment when none is found, it is not added, or it lost its stickers
     * view; otherwise it only sets the callback again. commitAllowingStateLoss lets the
     * transaction go through even after instance state was saved.
     */
    final void showTextEditor() {
        rootView.findViewById(R.id.bottom_panel).setVisibility(View.INVISIBLE);
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TextStickersFragment.TAG);
        if (!(fragment instanceof TextStickersFragment) || !fragment.isAdded() || ((TextStickersFragment) fragment).getStickersView() == null) {
            TextStickersFragment newFragment = new TextStickersFragment();
            newFragment.setStickersView(stickersView);
            newFragment.setCallback(textStickerListener);
            fm.beginTransaction().replace(R.id.sticker_frame, newFragment, TextStickersFragment.TAG).commitAllowingStateLoss();
        } else {
            Log.i("EditorFragment", "showTextStickerEditor REUSE");
            ((TextStickersFragment) fragment).setCallback(textStickerListener);
        }
    }

    /**
     * Clearing the stickers view before detaching makes the next showTextEditor build a fresh
     * fragment instead of reusing this one.
     */
    final void hideTextEditor() {
        Log.i("EditorFragment", "hideTextStickerEditor");
        rootView.findViewById(R.id.bottom_panel).setVisibility(View.VISIBLE);
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TextStickersFragment.TAG);
        if (fragment instanceof TextStickersFragment) {
            ((TextStickersFragment) fragment).setStickersView(null);
            fm.beginTransaction().detach(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Logs an analytics event, then sets flags 4 through setMode; pushState may hide the switcher,
     * and it is then rebound and made visible again after that call.
     */
    final void showFrameSwitcher() {
        AnalyticsHelper.getTracker(getActivity()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("frame_switcher").setLabel("editor").build());
        setMode(4);
        setupFrameSwitcher();
        frameSwitcher.switchIndicator(false);
        frameSwitcher.setVisibility(View.VISIBLE);
        stickersView.highlightFrame(100);
    }

    /**
     * Drops the listeners before hiding so the hidden switcher no longer reports frame changes.
     */
    private void hideFrameSwitcher() {
        frameSwitcher.clearListeners();
        frameSwitcher.setVisibility(View.GONE);
    }

    /**
     * The positive button takes the replace action and the negative one takes the copy action,
     * each through its own listener holding this fragment.
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.save_dialog_text)
                .setPositiveButton(R.string.save_dialog_replace, new PositiveClickListener(this))
                .setNegativeButton(R.string.save_dialog_copy, new NegativeClickListener(this))
                .show();
    }

    public void refresh() {
        scheduleUpdate();
    }

    /**
     * Returns without effect after the activity is destroyed, on a null result, or when the result
     * belongs to an image other than the current one. On failure the message is picked in this
     * order: unsupported format, no connection, free space under 2000000, then a generic error.
     */
    public void handleLoadResult(Loader<ReplaceImageRequest> loader, ReplaceImageRequest request) {
        if (UiUtils.isActivityDestroyed(getActivity()) || request == null || !image.equals(request.image)) {
            return;
        }
        replaceBundle = null;
        if (request.path == null) {
            hideProgress();
            boolean noFreeSpace = ImageFileUtils.getFreeSpace() < 2000000;
            int resource = request.error instanceof ReplaceImageLoader.UnsupportedFormatException ? R.string.wrong_image_format : request.error instanceof ReplaceImageLoader.NoInternetException ? R.string.no_connection : (noFreeSpace ? R.string.no_free_space : R.string.error_no_image);

            UiUtils.showToast(getActivity(), resource, Toast.LENGTH_LONG);
        } else {
            // The file to delete is the sticker's local path or the background path. It is set to
            // null for ADD_NEW, where nothing is replaced, or when it equals the cached path.
            String oldPath = request.targetType == RetakeDialog.TargetType.STICKER ? image.getLocalPath() : image.getPath();
            if (oldPath != null && (request.actionType == RetakeDialog.ActionType.ADD_NEW || oldPath.equals(image.getCachedPath()))) {
                oldPath = null;
            }
            if (request.targetType == RetakeDialog.TargetType.STICKER) {
                stickersView.saveToTwoImage();
                // EDIT points the existing cropped bundle at the new file and removes its crop
                // entry.
                if (request.actionType == RetakeDialog.ActionType.EDIT) {
                    image.ensureCroppedBundle(getActivity());
                    Bundle args = image.getCroppedBundle();
                    args.putParcelable("image_uri", Uri.parse("file://" + request.path));
                    args.remove("crop");
                } else {
                    if (UriUtils.isStickerUri(request.uri)) {
                        Bundle args = new Bundle();
                        // Sticker scale is the shorter side over ScreenMetrics.maxScreenSide, e.g.
                        // 540x720 with 1920 gives 0.28125; -1 when the size is unknown.
                        float scale = request.size != null ? (float) Math.min(request.size.height, request.size.width) / ScreenMetrics.maxScreenSide : -1;
                        image.initBundleForKind(getActivity(), args, StickerKind.Image, scale);
                        args.putParcelable("image_uri", request.uri);
                        args.putParcelable("state", StickerState.Focused);
                        image.addBundle(args);
                    } else {
                        Bundle args = new Bundle();
                        image.initBundle(getActivity(), args, StickerKind.CroppedImage);
                        args.putParcelable("image_uri", Uri.parse("file://" + request.path));
                        args.putParcelable("state", StickerState.Focused);
                        image.addBundle(args);
                    }
                }
            } else {
                // A new background drops the old crop; rotation 0 is stored with it.
                image.setPath(request.path);
                image.setCropRect(null);
                image.setBackgroundRotation(0);
            }

            // Stamps the version after the new bundle or background is in place, then refreshes
            // and rebuilds as applyEditedImage does.
            image.setVersion(System.currentTimeMillis());

            refresh();
            restoreStickers(null);

            if (request.targetType == RetakeDialog.TargetType.STICKER && !UriUtils.isStickerUri(request.uri) && stickersView.getImageSticker() != null) {
            }
            deleteReplacedFiles(oldPath);
            updateButtons();
        }

    }

    /**
     * Acts only when the enabled state actually changes (the XOR), and it also toggles the
     * R.id.save view. Alpha 0 hides the icon completely when disabled.
     */
    public void setButtonEnabled(ImageView button, boolean enabled, boolean menuButtonClicked) {
        if (button != null && button.isEnabled() ^ enabled) {
            rootView.findViewById(R.id.save).setEnabled(enabled);
            button.setEnabled(enabled);
            button.getDrawable().setAlpha(enabled ? 255 : 0);
        }
    }

    @Override
    public void onResultSelected(RetakeDialog.ActionType action, RetakeDialog.TargetType target, RetakeDialog.ResultType result) {
        stickersView.saveToTwoImage();

        AnalyticsHelper.getTracker(getActivity()).send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction(action == RetakeDialog.ActionType.ADD_NEW ? "add" : "retake")
                .setLabel(result == RetakeDialog.ResultType.GALLERY ? "pick" : "capture")
                .build()
        );

        int request = action.getFlag() | target.getFlag() | result.getFlag();
        if (result == RetakeDialog.ResultType.CAMERA) {
            startCamera(request, action, target);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, request);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, request);
            }
        }
    }

    /**
     * isFromCamera is measured on the previous original, before it is replaced. The new one is
     * copied into the working image, and a previous original with a uri makes the activity go
     * back.
     */
    public void setOriginalImage(TwoImage image) {
        boolean isFromCamera = originalImage != null && originalImage.getUri() != null;
        originalImage = image;
        this.image.copyFrom(image);
        if (isFromCamera) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Flushes stickers first so the comparison sees them. The button is enabled when an original
     * exists and differs from image, or when forceSaveVisible is set.
     */
    public void updateSaveButton(boolean menuButtonClicked) {
        stickersView.saveToTwoImage();
        boolean isEnabled = originalImage != null && !originalImage.equals(image) || forceSaveVisible;
        if (saveButton != null) {
            setButtonEnabled(saveButton, isEnabled, menuButtonClicked);
        }
    }

    /**
     * Debounces refreshes: calls within 200 ms of each other lead to one run of updateRunnable,
     * 200 ms after the last call.
     */
    public void scheduleUpdate() {
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 200);
    }

    /**
     * Mirrors applyEditedImage, where image.diffImagePaths(oldImage) gives the dropped paths; here
     * the original is the receiver and the working image the argument. Does nothing without an
     * original.
     */
    public void restoreOriginal() {
        if (originalImage != null) {
            deleteReplacedFiles(originalImage.diffImagePaths(image));
        }
    }

    /**
     * initLoader reconnects to the running load, or starts one with the saved arguments, so the
     * result still reaches onLoadFinished after recreation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_REPLACE_BUNDLE")) {
                replaceBundle = savedInstanceState.getBundle("EXTRA_REPLACE_BUNDLE");
                getLoaderManager().initLoader(0x3ec, replaceBundle, this);
            }
        }
    }

    /**
     * Non-OK results are logged and ignored. The request code is split back into its three flags.
     * A GALLERY pick with a null uri is dropped, STICKER passes its uri on unchecked, and CAMERA
     * hands the returned TwoImage to applyEditedImage, which ignores null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.w("EditorFragment", "onActivityResult request:" + requestCode + " result:" + resultCode);
            return;
        }

        RetakeDialog.ResultType resultType = RetakeDialog.ResultType.fromFlag(requestCode);
        RetakeDialog.TargetType target = RetakeDialog.TargetType.fromFlag(requestCode);
        RetakeDialog.ActionType action = RetakeDialog.ActionType.fromFlag(requestCode);
        switch (resultType) {
            case GALLERY:
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    loadImageFromUri(imageUri, target, action);
                }
                break;

            case STICKER:
                loadImageFromUri(data.getData(), target, action);
                break;


            case CAMERA:
                applyEditedImage(data.getParcelableExtra("EXTRA_TWO_IMAGE"), target, action);
                break;
        }

    }

    /**
     * Saved state is preferred over the arguments, and the arguments are used only when they
     * contain EXTRA_TWO_IMAGE. When neither gives an image the activity is finished, though the
     * rest of this method still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            image = savedInstanceState.getParcelable("EXTRA_TWO_IMAGE");
            originalImage = savedInstanceState.getParcelable("EXTRA_ORIGINAL_TWO_IMAGE");
            mode = savedInstanceState.getParcelable("EXTRA_EDITOR_MODE");
        } else if (args != null && args.containsKey("EXTRA_TWO_IMAGE")) {
            originalImage = args.getParcelable("EXTRA_ORIGINAL_TWO_IMAGE");
            image = args.getParcelable("EXTRA_TWO_IMAGE");
            mode = new EditorMode();
            mode.setMode(EditorMode.Mode.NONE);
        }

        if (image == null) {
            getActivity().finish();
        }

        ((EditorActivity) getActivity()).setBackInterceptor(new EditorBackListener(this));
    }

    /**
     * Every replace load is a ReplaceImageLoader built from the bundle passed to restartLoader or
     * initLoader.
     */
    @Override
    public Loader<ReplaceImageRequest> onCreateLoader(int id, Bundle args) {
        return new ReplaceImageLoader(getActivity(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.editor_screen, container, false);
        editorController = new EditorMenuController(getActivity(), rootView, savedInstanceState, clickListener, textStickerListener);

        // Read before updateSaveButton below, which depends on it.
        forceSaveVisible = getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("EXTRA_FORCE_SAVE_VISIBLE", false);

        stickersView = (TwoImageStickersView) rootView.findViewById(R.id.twoImageView);
        stickersView.setBgSelector(getActivity().getResources().getDrawable(R.drawable.edit_bgr_photo_frame));
        stickersView.setBgSelectorVisible(false);
        stickersView.setBgSelectorPadding(new Rect(0, 0, 0, (int) getResources().getDimension(R.dimen.minControlSize)));
        stickersView.setOnTouchListener(new EditorTouchListener(this));

        plusControl = (PlusControl)rootView.findViewById(R.id.add);
        plusControl.setOnClickListener(clickListener);
        plusControl.setCallback(new StickerChangeListener(this));

        rootView.findViewById(R.id.button_retake).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_switch_frame).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_mode_crop).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_mode_perspective).setOnClickListener(clickListener);
        rootView.findViewById(R.id.button_opacity).setOnClickListener(clickListener);

        View acceptView = rootView.findViewById(R.id.accept);
        acceptView.setOnClickListener(clickListener);

        View saveView = rootView.findViewById(R.id.save);
        saveView.setOnClickListener(clickListener);

        rootView.findViewById(R.id.button_set).setVisibility(View.GONE);

        // Must be assigned before updateSaveButton, which does nothing while saveButton is null.
        saveButton = (ImageView) saveView;

        updateSaveButton(false);
        invalidateView();

        // Mode goes to stickersView before updateButtons and before the stickers are restored.
        stickersView.setMode(mode);
        updateButtons();


        // A retake dialog that survived recreation gets this fragment as its listener again.
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("add_retake");
        if (fragment != null) {
            attachRetakeDialog(fragment);
        }

        // A saved replace bundle means a load is still running, so the progress bar is shown until
        // handleLoadResult hides it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_REPLACE_BUNDLE")) {
                showProgress();
            }
        }

        // Passing the saved state lets stickersView restore its stickers; on first creation it is
        // null and the listener path of restoreStickers runs.
        restoreStickers(savedInstanceState);
        setupFrameSwitcher();
        // Only one sub-panel is restored, in the order frame, opacity, perspective; opacity takes
        // priority when the opacity and perspective modes are both set.
        if (mode.isFrameSwitchMode()) {
            showFrameSwitcher();
        } else if (mode.isOpacityMode()) { // opacity before perspective
            editorController.showOpacityPopup(false);
        } else if (mode.isPerspectiveMode()) {
            editorController.showPerspectivePopup(false);
        }

        // A text editor that survived recreation gets the callback again, and the bottom panel
        // stays hidden as showTextEditor leaves it.
        Fragment stickersFragment = fm.findFragmentByTag(TextStickersFragment.TAG);
        if (stickersFragment instanceof TextStickersFragment && stickersFragment.isAdded()) {
            ((TextStickersFragment) stickersFragment).setCallback(textStickerListener);
            rootView.findViewById(R.id.bottom_panel).setVisibility(View.INVISIBLE);
        }

        stickersView.setOnImagePaddingChangeListener(new EditorRectListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Popups belong to the controller and are dismissed when the fragment is destroyed.
        editorController.dismissPopups();
    }

    @Override
    public void onLoadFinished(Loader<ReplaceImageRequest> loader, ReplaceImageRequest data) {
        handleLoadResult(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<ReplaceImageRequest> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the plus control's image each time the fragment resumes.
        plusControl.setPlusImage(R.drawable.btn_add_with_icon_selector);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flushes stickers so the saved image holds them. The mode is saved as a copy, and the
        // replace bundle only while a load is pending.
        stickersView.saveToTwoImage();
        outState.putParcelable("EXTRA_TWO_IMAGE", image);
        outState.putParcelable("EXTRA_ORIGINAL_TWO_IMAGE", originalImage);
        outState.putParcelable("EXTRA_EDITOR_MODE", mode.copy());

        if (replaceBundle != null) {
            outState.putBundle("EXTRA_REPLACE_BUNDLE", replaceBundle);
        }

        editorController.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches the sticker listener, which restoreStickers leaves untouched on the
        // saved-state path, then refreshes the buttons.
        stickersView.setOnStickerStateChangeListener(stickerStateListener);
        updateButtons();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores one sub-panel with the same priority as onCreateView (frame, then opacity, then
        // perspective), after the views' own state is restored.
        if (mode.isFrameSwitchMode()) {
            showFrameSwitcher();
        } else if (mode.isOpacityMode()) {
            editorController.showOpacityPopup(false);
        } else if (mode.isPerspectiveMode()) {
            editorController.showPerspectivePopup(false);
        }

    }
}
