/*
 * Owns the editor's short-lived popups and a working copy of the edited TwoImage. It builds three
 * kinds of popup: the add menu, one bottom popup slot that the opacity and perspective controls
 * share, and a reusable undo popup. Helper listeners and runnables in the package read its
 * package-private fields to act back on it. saveState writes the image, the undo state and an
 * add-popup flag into a Bundle. The constructor reads the same keys back and posts the reopening
 * of popups to the sticker view, so they open on a later main-thread pass.
 */
package com.norvenia.photwo.editor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.controls.ListColorPicker;
import com.norvenia.photwo.controls.UndoPopup;
import com.norvenia.photwo.fragments.PopupCallback;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.view.TwoImageStickersView;
import com.norvenia.stickers.controls.ImageSticker;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.frames.Frame;

public class EditorMenuController {
    final TwoImageStickersView stickerView;
    private final View rootView;
    private final Context context;
    final ImageView addButton;
    /**
     * Shared by the add-menu items (through AddMenuClickListener) and the three perspective-popup
     * buttons, so one handler tells them apart by view.
     */
    final View.OnClickListener clickListener;
    final PopupCallback popupCallback;

    private UndoPopup undoPopup;
    /**
     * Working copy of the image. It is set by saveImageState or restored from the saved Bundle,
     * handed out by resolveImage and dropped by clearImage.
     */
    private TwoImage currentImage;

    public EditorMenuController(Context context, View rootView, Bundle savedInstanceState, View.OnClickListener clickListener, PopupCallback popupCallback) {
        this.rootView = rootView;
        stickerView = (TwoImageStickersView) rootView.findViewById(R.id.twoImageView);
        addButton = (ImageView) rootView.findViewById(R.id.add);
        this.context = context;
        this.clickListener = clickListener;
        this.popupCallback = popupCallback;

        if (savedInstanceState != null) {
            currentImage = savedInstanceState.getParcelable("EXTRA_SAVED_STATE_TWO_IMAGE");
        }

        Bundle undoBundle = UndoPopup.getSavedState(savedInstanceState);
        if (undoBundle != null) {
            // Posted so the undo popup opens after the view is laid out.
            stickerView.post(new RestoreUndoPopupRunnable(this, undoBundle));
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("EXTRA_ADD_POPUP")) {
                // Posting lets showAddPopup run after layout, when the add button has real width
                // and height for its drop-down offsets.
                stickerView.post(new ShowAddPopupRunnable(this));
            }
        }
    }

    public void saveState(Bundle bundle) {
        if (currentImage != null) {
            bundle.putParcelable("EXTRA_SAVED_STATE_TWO_IMAGE", currentImage);
        }
        if (undoPopup != null) {
            undoPopup.saveState(bundle);
        }

        // addPopup is non-null only while the add menu is showing, because AddPopupDismissListener
        // nulls it on close.
        if (addPopup != null) {
            bundle.putBoolean("EXTRA_ADD_POPUP", true);
        }
    }

    /**
     * Does nothing unless both the view and the image exist. It asks the sticker view to write its
     * state first, then keeps the result of twoImage.copyImage().
     */
    public void saveImageState(TwoImage twoImage) {
        if (stickerView != null && twoImage != null) {
            stickerView.saveToTwoImage();
            currentImage = twoImage.copyImage();
        }
    }

    /**
     * Holds either the opacity popup or the perspective popup, never both. Each show method
     * dismisses the current one before it builds its own.
     */
    PopupWindow opacityPopup;

    public void showOpacityPopup(boolean animateOpen) {
        final StickerItem sticker = stickerView.getFocusedSticker();
        if (sticker instanceof ImageSticker) {
            dismissOpacityPopup();

            final ImageView opacityButton = (ImageView) rootView.findViewById(R.id.button_opacity);
            // Moves the sticker's alpha into the top byte with zero RGB. For example, alpha 128
            // becomes 0x80000000, and StickerOpacityListener recovers 128 with color >>> 24.
            int initColor = ((ImageSticker) sticker).getAlpha() << 24;
            ListColorPicker colorPicker = new ListColorPicker(context, initColor, true);
            colorPicker.setOnColorChangeListener(new StickerOpacityListener(this, sticker));

            opacityButton.setImageResource(R.drawable.ic_opacity_pressed);

            colorPicker.setBackgroundResource(R.drawable.translucent_bottom_lined_bg);

            opacityPopup = new PopupWindow(colorPicker, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            opacityPopup.setAnimationStyle(R.style.bottom_popup_animation);
            opacityPopup.setTouchable(true);
            // Overrides the focusable flag passed to the constructor, so the popup does not take
            // focus from the editor.
            opacityPopup.setFocusable(false);

            // The show is posted, and the runnable reads opacityPopup when it runs, not this local
            // instance.
            opacityButton.post(new ShowOpacityPopupRunnable(this, opacityButton));
        }
    }

    /**
     * Returns the working copy in place of oldImage, or null if there is none. If the frame
     * differs, the old frame goes to saveFrame.
     */
    public TwoImage resolveImage(TwoImage oldImage) {
        TwoImage result;
        if (currentImage == null) {
            result = null;
        } else {
            result = currentImage;

            // oldImage must be non-null whenever a working copy exists. If both cropped bundles
            // exist and the working copy's "frame" is a Frame that differs from oldImage's, that
            // working frame is written through FrameUtils.saveFrame. In every case the working
            // copy is what gets returned.
            Bundle oldFrame = currentImage.getCroppedBundle();
            Bundle newFrame = oldImage.getCroppedBundle();
            if (oldFrame != null && newFrame != null) {
                Object oldFrameObject = oldFrame.get("frame");
                if (oldFrameObject instanceof Frame && !oldFrameObject.equals(newFrame.get("frame"))) {
                    FrameUtils.saveFrame(context, (Frame) oldFrameObject);
                }
            }
        }
        return result;
    }

    public void clearImage() {
        currentImage = null;
    }

    PopupWindow addPopup;

    public void dismissOpacityPopup() {
        // The field is cleared before dismiss, so a repeated call finds null and does nothing.
        PopupWindow tmpPopup = opacityPopup;
        opacityPopup = null;
        if (tmpPopup != null) {
            tmpPopup.dismiss();
        }
    }

    public void showUndoPopup(final Bundle bundle) {
        // Created once on first use and reused for later undo prompts.
        if (undoPopup == null) {
            undoPopup = new UndoPopup(stickerView);
        }

        String text = bundle != null ? bundle.getString("text") : null;
        if (text == null) {
            // A missing bundle or missing text shows an empty text.
            text = "";
        }

        // The same bundle supplies both the UndoAction state and the sticker data that the undo
        // rebuilds.
        undoPopup.show(text, new StickerUndoAction(this, bundle, bundle));
    }

    public void dismissUndoPopup() {
        if (undoPopup != null) {
            undoPopup.dismiss();
        }
    }

    public void showPerspectivePopup(boolean animateOpen) {
        final StickerItem sticker = stickerView.getFocusedSticker();
        if (sticker instanceof ImageSticker) {
            dismissOpacityPopup();
            final ImageView perspectiveButton = (ImageView) rootView.findViewById(R.id.button_mode_perspective);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.perspective_popup, null);
            popupView.findViewById(R.id.button_no_rotation).setOnClickListener(clickListener);
            popupView.findViewById(R.id.button_flip_horizontal).setOnClickListener(clickListener);
            popupView.findViewById(R.id.button_flip_vertical).setOnClickListener(clickListener);

            popupView.setBackgroundResource(R.drawable.translucent_bottom_lined_bg);

            // Reuses the opacityPopup slot, so opening the perspective popup replaces an open
            // opacity popup and dismissOpacityPopup closes either.
            opacityPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            opacityPopup.setAnimationStyle(R.style.bottom_popup_animation);
            opacityPopup.setTouchable(true);
            opacityPopup.setFocusable(false);

            perspectiveButton.post(new ShowPerspectivePopupRunnable(this, perspectiveButton));
        }
    }

    public void showAddPopup() {
        if (context != null && addButton != null) {
            RotateAnimation anim = new RotateAnimation(0.0f, -45.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // fillAfter keeps the button at -45 degrees while the menu is open, until the dismiss
            // listener turns it back.
            anim.setFillAfter(true);
            anim.setDuration(200);
            addButton.startAnimation(anim);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.add_popup, null);

            final PopupWindow popup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popup.setAnimationStyle(R.style.add_popup_animation);

            final AddMenuClickListener addMenuClickListener = new AddMenuClickListener(this, popup);
            popupView.findViewById(R.id.add_gallery_image).setOnClickListener(addMenuClickListener);
            popupView.findViewById(R.id.add_camera_image).setOnClickListener(addMenuClickListener);
            popupView.findViewById(R.id.add_sticker).setOnClickListener(addMenuClickListener);
            popupView.findViewById(R.id.add_text).setOnClickListener(addMenuClickListener);

            // The empty background drawable, together with outside-touchable, lets a tap outside
            // the menu dismiss it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);

            popup.setOnDismissListener(new AddPopupDismissListener(this));

            // The offsets are multiples of the button size. With a 48 px button, portrait opens
            // the menu 240 px above the button's bottom edge, and landscape shifts it 192 px left
            // and 48 px up.
            if (context.getResources().getBoolean(R.bool.landscape)) {
                popup.showAsDropDown(addButton, -4 * addButton.getWidth(), -addButton.getHeight());
            } else {
                popup.showAsDropDown(addButton, 0, -5 * addButton.getHeight());
            }
            // Stored only after the menu is shown, so saveState records an open menu just once it
            // is on screen.
            addPopup = popup;
        }

    }

    public void dismissPopups() {
        if (undoPopup != null) {
            // The undo popup is hidden with hidePopup, not dismissed, and addPopup is cleared by
            // its own dismiss listener, not here.
            undoPopup.hidePopup();
        }

        if (addPopup != null) {
            addPopup.dismiss();
        }

        dismissOpacityPopup();
    }
}
