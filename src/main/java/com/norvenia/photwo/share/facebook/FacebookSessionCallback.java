/*
 * Receives each Facebook session status change for FacebookShareDelegate. It forwards the change
 * to the delegate, reports it to the delegate's ShareErrorListener, and once the state is OPENED
 * sends an asynchronous "me" request answered by FacebookMeCallback.
 */
package com.norvenia.photwo.share.facebook;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

class FacebookSessionCallback implements Session.StatusCallback {

    final FacebookShareDelegate owner;

    FacebookSessionCallback(FacebookShareDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        owner.onSessionStateChanged(session, state, exception);
        List<String> declinedPermissions = session.getDeclinedPermissions();
        boolean declinedAll = false;
        if (declinedPermissions != null &&
                declinedPermissions.containsAll(FacebookShareDelegate.publishPermissions)) {
            declinedAll = true;
        }
        // The listener is called on every change, even with a null exception, unless the change is
        // a user cancel or every publish permission was declined; ShareManager.onError uses these
        // calls to resume a pending share.
        if (owner.callback != null && !(exception instanceof FacebookOperationCanceledException) && !declinedAll) {
            owner.callback.onError(exception);
        }
        if (state == SessionState.OPENED) {
            Request.newMeRequest(session, new FacebookMeCallback(this)).executeAsync();
        }
    }
}
