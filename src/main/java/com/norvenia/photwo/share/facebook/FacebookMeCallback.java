/*
 * Handles the Graph "me" request sent once a session opens: if a user came back and the delegate
 * still holds an activity, it stores the user's name via UserPreference.saveFacebookKey.
 */
package com.norvenia.photwo.share.facebook;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.norvenia.photwo.UserPreference;

class FacebookMeCallback implements Request.GraphUserCallback {

    final FacebookSessionCallback owner;

    FacebookMeCallback(FacebookSessionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        if (user != null && owner.owner.activity != null) {
            UserPreference.saveFacebookKey(owner.owner.activity, user.getName());
        }
    }
}
