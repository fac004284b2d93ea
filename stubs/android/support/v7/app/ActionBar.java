// Stand-in for support-v7's ActionBar: forwards to the framework action bar, or keeps its own state when the window has none.
package android.support.v7.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public class ActionBar {
    private final Activity activity;
    private View customView;
    private boolean showing = true;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    /** The layout is shown in place of the title. */
    public void setCustomView(int resId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setCustomView(resId);
            bar.setDisplayShowCustomEnabled(true);
        } else {
            // The view is only kept, never shown. Support-v7 would draw its own bar here.
            customView = LayoutInflater.from(activity).inflate(resId, null);
        }
    }

    public View getCustomView() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? bar.getCustomView() : customView;
    }

    public void show() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.show();
        } else {
            showing = true;
        }
    }

    public void hide() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.hide();
        } else {
            showing = false;
        }
    }

    public boolean isShowing() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? bar.isShowing() : showing;
    }
}
