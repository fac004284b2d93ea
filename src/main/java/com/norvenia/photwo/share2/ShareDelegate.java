package com.norvenia.photwo.share2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Share backend driven by ShareManager; lifecycle calls are forwarded from the host screen, and
 * start must run before the others.
 */
public interface ShareDelegate {

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void start(Activity activity, ShareErrorListener callback, Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /**
     * Returns true when sharing has started, letting the caller drop its pending images.
     */
    boolean share(ArrayList<ShareImage> images);

    void onPause();

    void onDestroy();

    boolean hasRequiredPermissions();

    boolean isSessionClosed();

    void onStop();

    View createLoginView(Fragment fragment);

}
