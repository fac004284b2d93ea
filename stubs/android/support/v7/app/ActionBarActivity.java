// Stand-in for support-v7's ActionBarActivity: a v4 FragmentActivity whose action bar and action modes are the framework's.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    /** getSupportActionBar. */
    public ActionBar a() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }

    /** startSupportActionMode. */
    public ActionMode a(android.support.v7.c.b callback) {
        return ActionMode.start(this, (ActionMode.Callback) callback);
    }
}
