// Stand-in for support-v7's ActionBarActivity: a v4 FragmentActivity whose action bar and action modes are the framework's.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }

    /** The action bar's Up button lands here; with no parent screen there is nowhere to go. */
    public boolean onSupportNavigateUp() {
        // This always returns false. Support-v7 goes to the declared parent activity.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
        return super.onMenuItemSelected(featureId, item) || item.getItemId() == android.R.id.home && onSupportNavigateUp();
    }

    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return ActionMode.start(this, callback);
    }
}
