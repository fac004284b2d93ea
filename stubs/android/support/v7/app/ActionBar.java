// Stand-in for support-v7's ActionBar (obfuscated members): forwards to the framework action bar, or keeps its own state when the window has none.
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

    /** setCustomView(layout), shown in place of the title. */
    public void a(int resId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setCustomView(resId);
            bar.setDisplayShowCustomEnabled(true);
        } else {
            customView = LayoutInflater.from(activity).inflate(resId, null);
        }
    }

    /** getCustomView. */
    public View a() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? bar.getCustomView() : customView;
    }

    /** show. */
    public void c() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.show();
        } else {
            showing = true;
        }
    }

    /** hide. */
    public void d() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.hide();
        } else {
            showing = false;
        }
    }

    /** isShowing. */
    public boolean e() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? bar.isShowing() : showing;
    }
}
