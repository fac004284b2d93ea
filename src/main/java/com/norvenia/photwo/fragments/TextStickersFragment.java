/*
 * Hosts the text-sticker toolbar over the activity's stickers view. Font and color pickers open in
 * a bottom popup container, and the edit-text dialog edits the focused TextSticker. The popup
 * field records which picker is open, drives the toolbar icons and is saved as an ordinal. After
 * recreation, onCreateView uses it to reopen that picker or to reattach a restored edit dialog.
 * While the dialog is up the stickers view is shifted by its margins and the bottom menu is
 * hidden; confirm and dismiss go to the PopupCallback set by setCallback.
 */
package com.norvenia.photwo.fragments;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.controls.ListColorPicker;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.view.TwoImageStickersView;
import com.norvenia.stickers.controls.StickersImageView;
import com.norvenia.stickers.controls.TextSticker;

import it.sephiroth.android.library.widget.HListView;

public class TextStickersFragment extends Fragment {

    public static final String TAG = TextStickersFragment.class.getName();
    /**
     * Kept in a field so that restoreTextDialog can reattach the same listener to a dialog that
     * the child fragment manager restored.
     */
    private final EditDialogListener editDialogListener = new TextStickerEditCallback(this);
    View rootView;
    View.OnClickListener clickListener = new TextToolbarClickListener(this);
    /**
     * Which picker is open, or None when no picker is open. onSaveInstanceState saves it by
     * ordinal.
     */
    Popups popup = Popups.None;
    private PopupCallback callback;
    private StickersImageView stickersView;
    private View fontButton;
    private View colorButton;
    private ViewGroup bottomMenu;

    final void showPopupView(final View popup) {
        if (popup == null || getActivity() == null) return;

        popup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_popup_show));
        popup.setBackgroundResource(R.drawable.translucent_bottom_lined_bg);

        // The container is emptied first, so it never holds more than one popup view.
        final ViewGroup popupContainer = (ViewGroup) rootView.findViewById(R.id.popup);
        popupContainer.removeAllViews();

        final View clickOut = rootView.findViewById(R.id.hide_popup);
        // setOnClickListener also makes the click-out view clickable again after hidePopup set it
        // to non-clickable.
        clickOut.setOnClickListener(new PopupDismissListener(this));
        popupContainer.addView(popup);
    }

    /**
     * Only records the popup and refreshes the toolbar icons; it shows no view.
     */
    final void configurePopup(Popups popup) {
        this.popup = popup;
        updateToolbarIcons();
    }

    final void setActiveCornerDisabled(boolean disabled) {
        StickersImageView stickersView = getStickersView();
        // Only a TwoImageStickersView can have its active corner disabled; any other view is left
        // unchanged.
        if (stickersView instanceof TwoImageStickersView) {
            ((TwoImageStickersView) stickersView).setForceDisableActiveCorner(disabled);
            stickersView.invalidate();
        }
    }

    final void showColorPicker(View view) {
        TextSticker textSticker = getFocusedTextSticker();
        // No picker opens unless a text sticker has focus. The picker starts at that sticker's
        // color and is shown through a post on the button's view.
        if (textSticker != null) {
            int selection = textSticker.getColor();
            final ListColorPicker colorPicker = new ListColorPicker(getActivity(), selection, false);
            colorPicker.setOnColorChangeListener(new TextStickerValueListener(this, textSticker));
            view.post(new ColorPickerShowRunnable(this, colorPicker));
        }
    }

    final void showFontPicker(View v) {
        final TextSticker sticker = getFocusedTextSticker();
        // Without a focused text sticker, the selection is -1.
        int selection = sticker == null ? -1 : sticker.getTypefaceId();
        final FontAdapter adapter = new FontAdapter(getActivity(), selection);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.font_picker, null);
        HListView listView = (HListView) view.findViewById(android.R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FontItemClickListener(this, adapter));
        // Scrolls the list so that the current font sits 20 pixels from the left edge.
        listView.setSelectionFromLeft(selection, 20);

        v.post(new FontPickerShowRunnable(this, view));
    }

    final void adjustStickerPosition() {
        TextSticker sticker = getFocusedTextSticker();
        StickersImageView stickersView = getStickersView();

        // Auto-zoom is scheduled with 500 whether or not the view is shifted.
        if (stickersView != null)
            stickersView.scheduleAutoZoom(500);

        // shift the view up when the sticker lies below the upper part of the image
        if (sticker != null && stickersView != null &&
                sticker.getRectangle().centerY() > 0.3f + stickersView.getImagePadding().top / stickersView.getHeight()) {
            UiUtils.animateLayoutChange(stickersView);
            float viewHeight = stickersView.getHeight();
            float delta = stickersView.getImagePadding().top / stickersView.getHeight();
            // The view moves up by half of the distance by which the sticker's center lies past
            // the threshold. For example, with a height of 1000 px, top padding 0 and centerY 0.7,
            // the offset is (0.7 - 0.3 - 0) * 1000 / 2 = 200. The top margin then shrinks by 200
            // and the bottom margin grows by 200.
            int offset = (int) ((sticker.getRectangle().centerY() - 0.3f - delta) * viewHeight / 2.0f);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickersView.getLayoutParams();
            params.topMargin -= offset;
            params.bottomMargin += offset;
            stickersView.setLayoutParams(params);
        }
    }

    /**
     * Undoes adjustStickerPosition by setting the top and bottom margins back to the value of the
     * left margin.
     */
    final void resetStickerMargins() {
        View stickersView = getStickersView();
        if (stickersView != null) {
            UiUtils.animateLayoutChange(stickersView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickersView.getLayoutParams();
            params.topMargin = params.leftMargin;
            params.bottomMargin = params.leftMargin;
            stickersView.setLayoutParams(params);
        }
    }

    /**
     * The steps run in this order: the active corner is disabled, and the dialog is shown with the
     * sticker's text and a copy of its rectangle. Then the stickers view is shifted and the bottom
     * menu is hidden.
     */
    final void showAddTextDialog() {
        setActiveCornerDisabled(true);

        EditTextDialog dialog = new EditTextDialog();
        dialog.setListener(editDialogListener);

        Bundle bundle = new Bundle();
        TextSticker sticker = getFocusedTextSticker();
        if (sticker != null) {
            String text = sticker.getText();
            // The add_text placeholder is passed as an empty string, so the dialog starts blank.
            bundle.putString(Intent.EXTRA_TEXT, getString(R.string.add_text).equals(text) ? "" : text);
            bundle.putParcelable("rectangle", new RectF(sticker.getRectangle()));
        }
        dialog.setArguments(bundle);

        dialog.show(getChildFragmentManager(), EditTextDialog.TAG);

        adjustStickerPosition();
        hideButtonMenu();
    }

    /**
     * Runs when no picker was open. If the child fragment manager kept an EditTextDialog, it is
     * rewired to editDialogListener, and the toolbar is set to the same state that
     * showAddTextDialog leaves. The sticker update is posted to the stickers view's message queue.
     */
    private void restoreTextDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(EditTextDialog.TAG);
        if (fragment instanceof EditTextDialog) {
            setActiveCornerDisabled(true);
            EditTextDialog editDialog = (EditTextDialog) fragment;
            editDialog.setListener(editDialogListener);
            if (getStickersView() != null)
                getStickersView().post(new TextStickersUpdateRunnable(this));
            hideButtonMenu();
        }
    }

    private void updateToolbarIcons() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.font);
        imageView.setImageResource(popup == Popups.FontPicker ? R.drawable.ic_change_text_font_active : R.drawable.ic_change_text_font);

        imageView = (ImageView) rootView.findViewById(R.id.color);
        imageView.setImageResource(popup == Popups.ColorPicker ? R.drawable.ic_change_text_color_active : R.drawable.ic_change_text_color);
    }

    final void showButtonMenu() {
        if (bottomMenu.getVisibility() != View.VISIBLE)
            bottomMenu.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the menu's layout space.
     */
    private void hideButtonMenu() {
        if (bottomMenu.getVisibility() != View.INVISIBLE)
            bottomMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike configurePopup, this only resets state; the popup view itself is animated out by hidePopup.
     */
    private void clearPopup() {
        popup = Popups.None;
        updateToolbarIcons();
    }

    /**
     * Null when there is no stickers view or the focused sticker is not a TextSticker.
     */
    final TextSticker getFocusedTextSticker() {
        return stickersView != null && (stickersView.getFocusedSticker() instanceof TextSticker)
                ? (TextSticker) stickersView.getFocusedSticker() : null;
    }

    final void notifyConfirm() {
        if (callback != null) callback.onConfirm();
    }

    final void notifyDismiss() {
        if (callback != null) callback.onDismiss();
    }

    public void detachSelf() {
        // commit only schedules the detach, so the fragment is not detached immediately.
        getFragmentManager().beginTransaction().detach(this).commit();
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * The margins are reset while the old view is still stored, because resetStickerMargins reads
     * that view through getStickersView.
     */
    public void setStickersView(StickersImageView stickersView) {
        if (this.stickersView != null && stickersView == null)
            resetStickerMargins();
        this.stickersView = stickersView;
    }

    protected void bindButtons() {
        rootView.findViewById(R.id.accept).setOnClickListener(clickListener);
        rootView.findViewById(android.R.id.edit).setOnClickListener(clickListener);

        fontButton = rootView.findViewById(R.id.font);
        fontButton.setOnClickListener(clickListener);

        colorButton = rootView.findViewById(R.id.color);
        colorButton.setOnClickListener(clickListener);
    }

    /**
     * Does nothing when no popup is open. Otherwise the click-out view is disabled and the popup
     * state is cleared at once, before the hide animation on the container finishes.
     */
    public void hidePopup() {
        if (popup != Popups.None) {
            rootView.findViewById(R.id.hide_popup).setClickable(false);
            final ViewGroup popupContainer = (ViewGroup) rootView.findViewById(R.id.popup);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_popup_hide);
            animation.setAnimationListener(new PopupHideAnimationListener(this, popupContainer));
            popupContainer.startAnimation(animation);
            clearPopup();
        }
    }

    public StickersImageView getStickersView() {
        return stickersView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.stickers, container, false);
        // The activity must contain twoImageView as a TwoImageStickersView, or this cast fails.
        setStickersView((TwoImageStickersView) getActivity().findViewById(R.id.twoImageView));

        bottomMenu = (ViewGroup) rootView.findViewById(R.id.buttom_menu);
        bindButtons();

        // restore popup state
        if (savedInstanceState != null) {
            // -1 means no popup was saved, and out-of-range ordinals are ignored.
            int ordinal = savedInstanceState.getInt(Popups.EXTRA, -1);
            if (ordinal >= 0 && ordinal < Popups.values().length) {
                popup = Popups.values()[ordinal];
                updateToolbarIcons();
            }
        }

        showButtonMenu();

        // Reopens the saved picker. When no picker was open, a restored edit dialog is reattached
        // instead.
        switch (popup) {
            case FontPicker:
                showFontPicker(fontButton);
                break;

            case ColorPicker:
                showColorPicker(colorButton);
                break;

            default:
                restoreTextDialog();
                break;
        }

        // Only on first creation: if the focused text sticker still shows the add_text
        // placeholder, the edit dialog opens right away.
        if (savedInstanceState == null && getFocusedTextSticker() != null &&
                getString(R.string.add_text).equals(getFocusedTextSticker().getText())) {
            showAddTextDialog();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The margins are reset before the view goes away, so the stickers view is not left
        // shifted.
        resetStickerMargins();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                detachSelf();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);

        // onCreateView reads this value back under the Popups.EXTRA key.
        if (popup != null) {
            outInstanceState.putInt(Popups.EXTRA, popup.ordinal());
        }
    }
}
