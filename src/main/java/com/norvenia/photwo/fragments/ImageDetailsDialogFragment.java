/*
 * Shows details for an array of images in a translucent, untitled dialog. The array comes from
 * saved state when present, otherwise from the arguments, under the same key that
 * onSaveInstanceState writes, so it survives recreation. The info panel and tmpRect are
 * package-visible so DismissTouchListener can close the dialog on taps outside the panel.
 */
package com.norvenia.photwo.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.controls.ImageInfoPanel;
import com.norvenia.photwo.model.TwoImage;

public class ImageDetailsDialogFragment extends DialogFragment {

    private TwoImage[] images;

    ImageInfoPanel infoPanel;
    Rect tmpRect = new Rect();

    /**
     * A bundle may return a plain Parcelable array even when it holds TwoImage items, so such
     * arrays are copied one element at a time with a cast each. A real TwoImage array is returned
     * as it is.
     */
    private TwoImage[] toTwoImages(Parcelable[] parcelables) {
        TwoImage[] images;
        if (parcelables instanceof TwoImage[]) {
            images = (TwoImage[])parcelables;
        } else {
            images = new TwoImage[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                images[i] = (TwoImage)parcelables[i];
            }
        }
        return images;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog_Translucent_Info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.image_details_dialog, container, false);

        // The close button dismisses on any touch, and the list only on presses outside the panel.
        rootView.findViewById(android.R.id.closeButton).setOnTouchListener(touchListener);

        if (rootView.findViewById(android.R.id.list) != null) {
            rootView.findViewById(android.R.id.list).setOnTouchListener(touchListener);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_TWO_IMAGE")) {
            images =
                toTwoImages(savedInstanceState.getParcelableArray("EXTRA_TWO_IMAGE"));
        } else {
            images = toTwoImages(getArguments()
                                     .getParcelableArray("EXTRA_TWO_IMAGE"));
        }

        infoPanel = (ImageInfoPanel)rootView.findViewById(R.id.imageInfoPanel);
        infoPanel.loadDetails(images);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no images were loaded, so recreation then falls back to the
        // arguments.
        if (images != null) {
            outState.putParcelableArray("EXTRA_TWO_IMAGE", images);
        }
    }

    private View.OnTouchListener touchListener = new DismissTouchListener(this);
}
