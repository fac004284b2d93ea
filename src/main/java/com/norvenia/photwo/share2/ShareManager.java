/*
 * Drives sharing from an activity or dialog fragment. start restores images saved while waiting
 * for login, creates a FacebookShareDelegate and starts it with this object as error listener.
 * Every lifecycle method dereferences that delegate, so start must come first. share hands images
 * to the delegate or saves them and starts login, and onError retries them once the session is
 * usable. The static post methods publish results as sticky EventBus events.
 */
package com.norvenia.photwo.share2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.norvenia.photwo.events.PostedEvent;
import com.norvenia.photwo.events.PostingEvent;
import com.norvenia.photwo.events.ShareFailedEvent;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.share.facebook.FacebookShareDelegate;
import com.norvenia.photwo.utils.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ShareManager implements ShareErrorListener {
    private ShareDelegate delegate;
    private DialogFragment fragment;
    private Activity activity;
    /**
     * Images waiting for login; saved under EXTRA_PENDING_PATH across recreation and cleared only
     * after the delegate accepts a share.
     */
    private ArrayList<ShareImage> pendingImages = null;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public ShareManager(DialogFragment fragment) {
        this.fragment = fragment;
    }

    public static void postSuccess(ArrayList<ShareImage> shareImages) {
        EventBus.getDefault().postSticky(new PostedEvent(shareImages));
    }

    public static void postProgress(ArrayList<ShareImage> shareImages, int progress) {
        EventBus.getDefault().postSticky(new PostingEvent(shareImages, progress));
    }

    public static void postError(ArrayList<ShareImage> shareImages, Exception e) {
        // The message falls back to toString when the exception has none; a null exception yields
        // a null message, which this overload does not replace.
        String message = e == null ? null : e.getMessage() == null ? e.toString() : e.getMessage();
        EventBus.getDefault().postSticky(new ShareFailedEvent(shareImages, message));
    }

    public static void postError(ArrayList<ShareImage> shareImages, String message) {
        // Only null is replaced; the empty message sent by uploadImages for missing permission is
        // posted as is.
        if (message == null) message = "Unknown error";
        EventBus.getDefault().postSticky(new ShareFailedEvent(shareImages, message));
    }

    private Activity getActivity() {
        // A fragment-backed manager asks the fragment each time, so the activity is null once the
        // fragment detaches; hasActivity guards share against that.
        return fragment != null ? fragment.getActivity() : activity;
    }

    private boolean hasActivity() {
        return activity != null || fragment != null && fragment.getActivity() != null;
    }

    public void resume() {
        delegate.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    public void start(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingImages = savedInstanceState.getParcelableArrayList("EXTRA_PENDING_PATH");
        }

        delegate = new FacebookShareDelegate();

        delegate.start(getActivity(), this, savedInstanceState);
    }

    @Override
    public void onError(Exception exception) {
        // When a session change makes sharing possible, the saved images are shared again; a
        // successful retry clears them.
        if (delegate != null && delegate.hasRequiredPermissions()) {
            if (pendingImages != null) {
                share(pendingImages);
            }
        } else if (delegate != null && delegate.isSessionClosed() && exception != null) {
            ShareManager.postError(pendingImages, exception);
        }
    }

    public void pause() {
        delegate.onPause();
    }

    public void saveState(Bundle outState) {
        if (pendingImages != null) {
            outState.putParcelableArrayList("EXTRA_PENDING_PATH", pendingImages);
        }
        delegate.onSaveInstanceState(outState);
    }

    public void share(ArrayList<ShareImage> images) {
        // Returns silently without an activity, which includes any call after destroy.
        if (!hasActivity()) {
            return;
        }

        if (!UiUtils.isNetworkAvailable(getActivity())) {
            postError(images, getActivity().getString(R.string.no_connection));
            return;
        }

        if (delegate != null && delegate.hasRequiredPermissions()) {
            // Only a true result, meaning the upload service was started, clears the pending
            // images and dismisses the dialog; a permission request leaves both in place.
            if (delegate.share(images)) {
                pendingImages = null;
                if (fragment != null) {
                    fragment.dismiss();
                }
            }
        } else {
            // Without an open session the images are kept for onError, and login is started.
            pendingImages = images;
            triggerLogin();
        }
    }

    public void stop() {
        delegate.onStop();
    }

    public void destroy() {
        delegate.onDestroy();
        fragment = null;
        activity = null;
    }

    public void triggerLogin() {
        // The delegate closes any session while building the view, then a click is simulated on
        // it.
        View loginView = delegate.createLoginView(fragment);
        loginView.performClick();
    }
}
