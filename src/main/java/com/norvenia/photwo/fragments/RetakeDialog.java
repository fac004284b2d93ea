/*
 * Title-less dialog offering camera or gallery, configured by argument ints that encode an action
 * and a target. Each enum maps to and from ordinals for Bundle storage. Each also maps to bit
 * flags in separate ranges, so one int can carry one value of each. ResultType also supplies the
 * choices and labels a spinner shows. Button clicks go to a RetakeButtonListener built around this
 * dialog, and setListener stores the callback the dialog holds.
 */
package com.norvenia.photwo.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photwo.camera.selfie_collage.R;

public class RetakeDialog extends DialogFragment {
    RetakeDialogListener listener;

    RetakeDialog.ActionType actionType;
    RetakeDialog.TargetType targetType;

    public void setListener(RetakeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog is created, which is why it runs
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog_Retake);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Arguments must be set; missing keys default to ordinal 0, which gives ADD_NEW and BG.
        actionType = ActionType.fromInt(getArguments().getInt(ActionType.EXTRA, 0));
        targetType = TargetType.fromInt(getArguments().getInt(TargetType.EXTRA, 0));

        // A single listener instance serves both buttons.
        final RetakeButtonListener buttonListener = new RetakeButtonListener(this);

        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.change_photo_popup, null);
        popupView.findViewById(R.id.button_camera).setOnClickListener(buttonListener);
        popupView.findViewById(R.id.button_gallery).setOnClickListener(buttonListener);

        return popupView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Lets a tap outside the dialog cancel it; getDialog is null when the fragment is
            // shown as an embedded view.
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public enum ActionType {
        ADD_NEW,
        EDIT;

        public static final String EXTRA = "EXTRA_ACTION_TYPE";

        /**
         * Checks in declaration order, so flags 0x30 give ADD_NEW, and it returns null when
         * neither bit is set. Bits of other enums are ignored: 0x21 gives EDIT.
         */
        public static ActionType fromFlag(int flags){
            return (ADD_NEW.getFlag() & flags) != 0 ? ADD_NEW :
                    (EDIT.getFlag() & flags) != 0 ? EDIT : null;
        }

        /**
         * ActionType uses 0x10 and 0x20, ResultType 0x100 to 0x400 and TargetType 0x1 and 0x2, so
         * the ranges never overlap.
         */
        public int getFlag() {
            switch (this) {
                case ADD_NEW:
                    return 0x10;
                case EDIT:
                    return 0x20;
            }
            return 0x0;
        }

        public int getInt(){
            return getInt(this);
        }

        /**
         * Ordinals follow declaration order, so reordering the constants changes the meaning of
         * stored ints.
         */
        public static int getInt(ActionType actionType){
            return actionType.ordinal();
        }

        public static ActionType fromInt(int ordinal){
            // Throws ArrayIndexOutOfBoundsException for any value outside 0..1.
            return ActionType.values()[ordinal];
        }
    }

    public enum ResultType {
        CAMERA,
        GALLERY,
        STICKER;

        public static final String EXTRA = "EXTRA_RESULT_TYPE";

        public static ResultType fromFlag(int flags){
            return (CAMERA.getFlag() & flags) != 0 ? CAMERA :
                    (GALLERY.getFlag() & flags) != 0 ? GALLERY :
                            (STICKER.getFlag() & flags) != 0 ? STICKER : null;
        }

        public int getFlag() {
            switch (this) {
                case CAMERA:
                    return 0x100;
                case GALLERY:
                    return 0x200;
                case STICKER:
                    return 0x400;
            }
            return 0x0;
        }

        public int getInt(){
            return getInt(this);
        }

        public static int getInt(ResultType resultType){
            return resultType.ordinal();
        }

        public static ResultType fromInt(int ordinal){
            return ResultType.values()[ordinal];
        }

        static ResultType fromSpinner(ActionType actionType, int position){
            // Maps a spinner position into the array from getAvailable; position 1 gives GALLERY
            // for either action type.
            return getAvailable(actionType)[position];
        }

        /**
         * Both actions offer the same two choices, and STICKER is never listed.
         */
        static ResultType[] getAvailable(ActionType actionType){
            switch (actionType){
                case ADD_NEW:
                    return new ResultType[]{CAMERA, GALLERY};
                case EDIT:
                    return new ResultType[]{CAMERA, GALLERY};
            }
            return null;
        }

        int getResId(){
            switch (this){
                case CAMERA:
                    return R.string.camera;
                case GALLERY:
                    return R.string.gallery;
            }
            // STICKER has no label string and gets 0.
            return 0;
        }
    }

    public enum TargetType {
        BG,
        STICKER;

        public static final String EXTRA = "EXTRA_TARGET_TYPE";

        /**
         * BG is checked first, so flags 0x3 give BG.
         */
        public static TargetType fromFlag(int flags){
            return (BG.getFlag() & flags) != 0 ? BG :
                    (STICKER.getFlag() & flags) != 0 ? STICKER : null;
        }

        public int getFlag() {
            switch (this) {
                case BG:
                    return 0x1;
                case STICKER:
                    return 0x2;
            }
            return 0x0;
        }

        public int getInt(){
            return getInt(this);
        }

        public static int getInt(TargetType targetType){
            return targetType.ordinal();
        }

        public static TargetType fromInt(int ordinal){
            return TargetType.values()[ordinal];
        }
    }

}
