// Stand-in for the Facebook SDK 3 Session: a local sign-in session that LoginButton opens, with the permissions asked for.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State changes of the active session are reported on the main thread to the callbacks of the
 * resumed UiLifecycleHelpers. Permissions asked for are granted; none are declined.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static volatile Session activeSession;
    static final List<StatusCallback> activeCallbacks = new CopyOnWriteArrayList<StatusCallback>();

    private final List<String> permissions = new CopyOnWriteArrayList<String>();
    private volatile SessionState state = SessionState.CREATED;

    /**
     * The context is ignored and no cached token is loaded, so every session starts CREATED; the
     * SDK can load a cached token and start CREATED_TOKEN_LOADED.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public List<String> getDeclinedPermissions() {
        return Collections.emptyList();
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    /** Opens the session with the given permissions; LoginButton calls this on a click. */
    public void open(List<String> readPermissions) {
        permissions.addAll(readPermissions);
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions asked for a session that is not open");
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        // The permissions are granted at once, with no login screen; the SDK asks the user first,
        // who may decline.
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        changeState(SessionState.CLOSED);
    }

    private void changeState(final SessionState newState) {
        state = newState;
        if (this != activeSession) {
            return;
        }
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(activeCallbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
