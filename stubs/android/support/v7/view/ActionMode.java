// Stand-in for support-v7's ActionMode: drives its Callback over the framework action mode of the activity.
package android.support.v7.view;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class ActionMode {

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private final Callback callback;
    private android.view.ActionMode frameworkMode;

    private ActionMode(Callback callback) {
        this.callback = callback;
    }

    /** Starts the framework action mode for the callback; null when the window starts none or the callback declines. */
    public static ActionMode start(Activity activity, Callback callback) {
        ActionMode mode = new ActionMode(callback);
        return activity.startActionMode(mode.new FrameworkCallback()) != null ? mode : null;
    }

    public MenuInflater getMenuInflater() {
        return frameworkMode.getMenuInflater();
    }

    public void setTitle(CharSequence title) {
        frameworkMode.setTitle(title);
    }

    public void finish() {
        frameworkMode.finish();
    }

    public void invalidate() {
        frameworkMode.invalidate();
    }

    private class FrameworkCallback implements android.view.ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            frameworkMode = mode;
            return callback.onCreateActionMode(ActionMode.this, menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(ActionMode.this, menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(ActionMode.this, item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            callback.onDestroyActionMode(ActionMode.this);
        }
    }
}
