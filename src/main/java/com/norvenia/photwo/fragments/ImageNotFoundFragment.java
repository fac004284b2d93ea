/*
 * Placeholder page that inflates a stub item layout and shows the image-not-found message in its
 * text view, while inheriting the TwoImage restore and save handling from TwoImageFragment.
 */
package com.norvenia.photwo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;

public class ImageNotFoundFragment extends TwoImageFragment {

    public ImageNotFoundFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stub_item, container, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(R.string.image_not_found);
        return view;
    }

}
