/*
 * Base fragment that holds a TwoImage under the key EXTRA_TWO_IMAGE. The value is restored in
 * onCreate and written back in onSaveInstanceState. Subclasses read it through the protected field
 * or getTwoImage.
 */
package com.norvenia.photwo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvenia.photwo.model.TwoImage;

public abstract class TwoImageFragment extends Fragment {

    protected TwoImage twoImage;

    public TwoImage getTwoImage() {
        return twoImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Saved state is checked before the arguments, so a value restored after recreation wins
        // over the one the fragment was created with. With neither present, the field stays null
        // and nothing is saved.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("EXTRA_TWO_IMAGE")) {
            twoImage = savedInstanceState.getParcelable("EXTRA_TWO_IMAGE");
        } else if (args != null && args.containsKey("EXTRA_TWO_IMAGE")) {
            twoImage = args.getParcelable("EXTRA_TWO_IMAGE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (twoImage != null) {
            outState.putParcelable("EXTRA_TWO_IMAGE", twoImage);
        }
    }

}
