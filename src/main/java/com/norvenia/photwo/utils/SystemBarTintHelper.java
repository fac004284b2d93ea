/*
 * Places plain views under translucent system bars so an activity can tint them. The static block
 * reads qemu.hw.mainkeys through reflection on the hidden SystemProperties class. The constructor
 * decides which bars are translucent from the theme and window flags, builds a BarConfig for sizes
 * and placement, and adds a hidden view to the decor view for each translucent bar. The setters
 * then change the color and visibility of those views, and leave a bar alone if it was not
 * translucent at construction. Colors are applied only on KitKat itself; on other versions the
 * views stay transparent.
 */
package com.norvenia.photwo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class SystemBarTintHelper {

    private final BarConfig config;
    /**
     * Null unless the matching translucent flag was true at construction; the setters check that
     * flag before touching the view.
     */
    private View statusBarView;
    private View navBarView;
    /**
     * Fixed at construction: true when the theme attribute or window flag asks for it;
     * navTranslucent is also cleared when the device has no navigation bar.
     */
    private boolean statusTranslucent;
    private boolean navTranslucent;
    /**
     * Record the last value passed to the visibility setters.
     */
    private boolean statusVisible;
    private boolean navVisible;

    /**
     * Value of the qemu.hw.mainkeys property, or null below KitKat or when the reflective read
     * fails; BarConfig lets it override the framework's navigation-bar setting.
     */
    static String qemuMainKeys;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                qemuMainKeys = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
                qemuMainKeys = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarTintHelper(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // Below KitKat both flags stay false, so no views are added and every setter leaves the
        // bars alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray attrs = activity.obtainStyledAttributes(new
                    int[]{android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation});
            try {
                statusTranslucent = attrs.getBoolean(0, false);
                navTranslucent = attrs.getBoolean(1, false);
            } finally {
                attrs.recycle();
            }

            WindowManager.LayoutParams localLayoutParams = win.getAttributes();
            // Window flags can only turn translucency on, never off a value read from the theme.
            if ((localLayoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                statusTranslucent = true;
            }
            if ((localLayoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                != 0) {
                navTranslucent = true;
            }
        }
        // BarConfig needs the flags decided above; clearing navTranslucent before the views are
        // added means no nav view and no right margin on the status view.
        config = new BarConfig(activity, statusTranslucent, navTranslucent);
        if (!config.hasNavigationBar()) {
            navTranslucent = false;
        }
        if (statusTranslucent) {
            addStatusBarView(activity, decorView);
        }
        if (navTranslucent) {
            addNavBarView(activity, decorView);
        }
    }

    private void addStatusBarView(Context context, ViewGroup decorView) {
        statusBarView = new View(context);
        // Full width and status-bar tall, pinned to the top.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        lp.gravity = Gravity.TOP;
        // With the navigation bar on the side, as on phones in landscape, the status view stops
        // short of it by the bar's width.
        if (navTranslucent && !config.isNavigationAtBottom()) {
            lp.rightMargin = config.getNavigationBarWidth();
        }
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden and transparent until setStatusBarVisible and setStatusBarColor are
        // called.
        statusBarView.setVisibility(View.GONE);
        decorView.addView(statusBarView);
    }

    private void addNavBarView(Context context, ViewGroup decorView) {
        navBarView = new View(context);
        FrameLayout.LayoutParams lp;
        // Bottom bar: a full-width strip of the bar's height; side bar: a full-height strip of its
        // width on the right.
        if (config.isNavigationAtBottom()) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    config.getNavigationBarHeight());
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp = new FrameLayout.LayoutParams(config.getNavigationBarWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
        }
        navBarView.setLayoutParams(lp);
        navBarView.setBackgroundColor(Color.TRANSPARENT);
        navBarView.setVisibility(View.GONE);
        decorView.addView(navBarView);
    }

    public void setStatusBarColor(int color) {
        if (statusTranslucent) {
            // Only KitKat gets the color; other versions are reset to transparent.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                statusBarView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                statusBarView.setBackgroundColor(color);
            }
        }
    }

    public void setNavBarColor(int color) {
        if (navTranslucent) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                navBarView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                navBarView.setBackgroundColor(color);
            }
        }
    }

    public void setStatusBarVisible(boolean visible) {
        statusVisible = visible;
        // The view is touched only when the bar was translucent, since statusBarView is otherwise
        // null.
        if (statusTranslucent) {
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavBarVisible(boolean visible) {
        navVisible = visible;
        if (navTranslucent) {
            navBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sizes and placement of the system bars, from the framework's own dimensions.
     */
    static class BarConfig {
        private final boolean hasNavigationBar;
        private final boolean navigationAtBottom;
        private final int statusBarHeight;
        private final int navigationBarHeight;
        private final int navigationBarWidth;

        // The translucency flags are the caller's; the sizes do not depend on them.
        BarConfig(Activity activity, boolean statusTranslucent, boolean navTranslucent) {
            Resources res = activity.getResources();
            // Orientation is read once; a later rotation is not reflected because every field is
            // final.
            boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            statusBarHeight = getDimension(res, "status_bar_height");
            // Landscape uses the separate landscape height dimension.
            navigationBarHeight = getDimension(res, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
            navigationBarWidth = getDimension(res, "navigation_bar_width");
            // Phones move the navigation bar to the side in landscape; tablets (600dp) keep it at
            // the bottom.
            navigationAtBottom = portrait || res.getConfiguration().smallestScreenWidthDp >= 600;

            // qemu.hw.mainkeys "1" means hardware keys (no bar), "0" forces the bar.
            int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
            // Precedence: the qemu property wins, then the framework's config_showNavigationBar
            // resource, then the absence of a permanent menu key.
            if ("1".equals(qemuMainKeys)) {
                hasNavigationBar = false;
            } else if ("0".equals(qemuMainKeys)) {
                hasNavigationBar = true;
            } else if (showId != 0) {
                hasNavigationBar = res.getBoolean(showId);
            } else {
                hasNavigationBar = !ViewConfiguration.get(activity).hasPermanentMenuKey();
            }
        }

        private static int getDimension(Resources res, String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            // Looks up the framework dimension by name and gives 0 when it does not exist, which
            // makes a zero-sized view.
            return id != 0 ? res.getDimensionPixelSize(id) : 0;
        }

        boolean hasNavigationBar() {
            return hasNavigationBar;
        }

        int getStatusBarHeight() {
            return statusBarHeight;
        }

        boolean isNavigationAtBottom() {
            return navigationAtBottom;
        }

        int getNavigationBarWidth() {
            return navigationBarWidth;
        }

        int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
