// Stand-in for the Facebook SDK 3 LoginButton: a button whose click opens a local stand-in Session with the read permissions set on it.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                if (session == null || session.isClosed()) {
                    session = new Session(getContext());
                    Session.setActiveSession(session);
                }
                // Unlike the SDK button, a click never logs out.
                if (!session.isOpened()) {
                    session.open(readPermissions);
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    /** The stand-in signs in without an activity result, so the fragment is not used. */
    public void setFragment(Fragment fragment) {
    }
}
