/*
 * Shows saved collages one per page in a swipeable pager fed by a cursor loader, and offers edit,
 * share, delete, details, map, camera, grid and settings actions for the page in view. Loader 1002
 * is built from the activity's current image, and its cursor is handed to the pager adapter in
 * showCursor. Each page change goes through the shared page-change listener. Menu visibility is
 * recomputed from the current page's fragment in onPrepareOptionsMenu. A timestamp gate,
 * inputBlockedUntil, throttles menu actions, and the editor launch and its result in
 * onActivityResult share request code 10001.
 */
package com.norvenia.photwo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.CollagePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.fragments.CollageItemFragment;
import com.norvenia.photwo.loaders.TwoImageCursorLoader;
import com.norvenia.photwo.viewer.ImageViewer;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.RateUsHelper;
import com.norvenia.photwo.utils.SystemBarTintHelper;
import com.norvenia.photwo.utils.TutorialPrefs;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.view.ModViewPager;
import com.norvenia.photwo.view.TutorialView;
import com.norvenia.photwo.view.TutorialView.TutorialScreen;

import java.util.ArrayList;

/**
 * Acts as callbacks for a single loader, id 1002, whose cursor rows become pager pages.
 */
public class CollageGallery extends AbsResultActivity implements LoaderManager.LoaderCallbacks {
    /**
     * One listener instance is shared by the camera and grid buttons in the custom action bar.
     */
    private final View.OnClickListener clickListener = new CollageGalleryClickListener(this);
    Handler handler = new Handler();
    Runnable fullscreenRunnable = new CollageGalleryFullscreenRunnable(this);
    ModViewPager pager;
    CollagePagerAdapter pagerAdapter;
    private CollageStore imageStore;
    private View emptyView;
    /**
     * Besides being attached to the pager, this listener is called directly from showCursor so the
     * selected page is re-announced after every cursor swap.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    /**
     * Set when the share tutorial is added; onPrepareOptionsMenu reads it to swap in the
     * highlighted share icon.
     */
    boolean tutorialShowing = false;
    // Menu actions are ignored until this time.
    private long inputBlockedUntil = 0;

    /**
     * Stores an absolute deadline. For example, a call at time 1000 with 300 blocks input until
     * 1300, and a call with 0 ends any block at once because isInputBlocked uses a strict
     * comparison.
     */
    private void blockInputFor(long millis) {
        inputBlockedUntil = System.currentTimeMillis() + millis;
    }

    /**
     * The menu is invalidated here because onPrepareOptionsMenu shows or hides items based on the
     * adapter count.
     */
    private void updateEmptyView(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
    }

    /**
     * Runs as the last step of onCreate; its body is empty.
     */
    final void onGalleryReady() {

    }

    /**
     * Puts the custom gallery layout in the action bar and routes both of its buttons to the
     * shared click listener.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.gallery_menu_item);
        View customActionBar = actionBar.getCustomView();
        View cameraButton = customActionBar.findViewById(R.id.button_camera);
        cameraButton.setOnClickListener(clickListener);
        View gridButton = customActionBar.findViewById(R.id.button_grid);
        gridButton.setOnClickListener(clickListener);
    }

    private void onFullscreenEntering() {

    }

    /**
     * A 300 ms window, so a double tap on a menu item triggers its action once.
     */
    private void blockInputBriefly() {
        blockInputFor(300);
    }

    /**
     * Strictly before the deadline; at or after it, input is accepted again.
     */
    private boolean isInputBlocked() {
        return System.currentTimeMillis() < inputBlockedUntil;
    }

    /**
     * Reads the image from the fragment of the page in view, not the activity's image, and starts
     * the editor only if that image's cached file exists. The 5 s block keeps repeated taps from
     * launching a second editor; onActivityResult lifts it with blockInputFor(0).
     */
    private void editImage() {
        CollageItemFragment item = this.pagerAdapter
                .getFragment(this.pager.getCurrentItem());
        TwoImage image = null;
        if (item != null) {
            image = item.getTwoImage();
        }
        if (image != null && image.cachedFileExists()) {
            blockInputFor(5000);
            Intent intent = new Intent(getApplicationContext(), EditorActivity.class);
            intent.putExtra("EXTRA_TWO_IMAGE", image);
            startActivityForResult(intent, 10001);
        } else {
            Log.e("CollageGallery", "Edit start failed: " + this.getTwoImage());
        }
    }

    /**
     * Swaps in a newly loaded cursor while keeping the user's place. A fresh cursor usually
     * reports position -1, so the pager's current page is used instead. For example, with position
     * -1, the pager on page 3 and 5 rows, page 3 is selected again; with only 2 rows, the listener
     * is told about the pager's current item. A closed cursor is ignored, and any error is printed
     * and swallowed.
     */
    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        try {
            if (!cursor.isClosed()) {
                int pos = cursor.getPosition();
                if (pos < 0) {
                    pos = this.pager.getCurrentItem();
                }
                // Swap before attaching, so the adapter already has rows when the pager first asks
                // for its count.
                this.pagerAdapter.swapCursor(cursor);
                // The adapter is attached only once, on the first load; later loads reuse it.
                if (this.pager.getAdapter() != this.pagerAdapter) {
                    this.pager.setAdapter(this.pagerAdapter);
                }
                if (pos >= 0 && this.pagerAdapter.getCount() > pos) {
                    this.pager.setCurrentItem(pos);
                    pageChangeListener.onPageSelected(pos);
                } else {
                    pageChangeListener.onPageSelected(this.pager.getCurrentItem());
                }
                updateEmptyView(this.pagerAdapter.getCount() == 0);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Also pushes the new image into the live loader, if there is one, so its next reload queries
     * for it. With no loader, getLoader yields null and the instanceof check skips the update.
     */
    @Override
    public void setTwoImage(TwoImage image) {
        super.setTwoImage(image);
        Loader loader = this.getSupportLoaderManager().getLoader(1002);
        if (loader instanceof TwoImageCursorLoader) {
            ((TwoImageCursorLoader) loader).setImage(image);
        }
    }

    /**
     * Order matters: a press during a block is dropped, then a new 300 ms block starts before any
     * other check. An open tutorial consumes the press only after that block is set.
     */
    public void handleMenuItem(int id) {

        if (isInputBlocked()) {
            return;
        }

        blockInputBriefly();

        if (TutorialView.dismissIfTutorial(findViewById(R.id.tutorial_view))) {
            return;
        }

        if (id == R.id.button_edit) {
            editImage();
        } else if (id == R.id.button_share) {
            shareImage();
        } else if (id == R.id.delete) {
            confirmDelete();
        } else if (id == R.id.menu_details) {
            showDetails(getTwoImage());
        } else if (id == R.id.button_camera) {
            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.button_grid) {
            Intent intent = new Intent(getApplicationContext(), CollageGrid.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.menu_settings) {
            Intent intent = new Intent(getApplicationContext(), UserPreference.class);
            startActivity(intent);
        } else if (id == R.id.menu_show_on_map) {
            // The map entry is a no-op when the image has no location.
            if (ImageViewer.hasLocation(getTwoImage())) {
                ImageViewer.showOnMap(this, getTwoImage());
            }
        }
    }

    /**
     * restartLoader discards the old loader and builds a new one through onCreateLoader with the
     * new image in its arguments.
     */
    @Override
    protected void onTwoImageChanged(TwoImage image) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_TWO_IMAGE", image);
        this.getSupportLoaderManager().restartLoader(1002, args, this);
    }

    /**
     * Shows the WIZARD_3 tutorial at most once, and only for an image whose cached file exists.
     * Nothing is added if a TutorialView is already in the layout. The preference is written right
     * after the view is added, so later calls skip it.
     */
    public void onResultSaved() {
        boolean hasShownTutorial = TutorialPrefs.isTutorialShown(getApplicationContext(), TutorialScreen.WIZARD_3);
        if (!hasShownTutorial) {
            if (getTwoImage() != null && getTwoImage().cachedFileExists()) {

                ViewGroup root = (ViewGroup) findViewById(R.id.root);
                if (findViewById(R.id.tutorial_view) instanceof TutorialView) {
                    return;
                }

                root.addView(new TutorialView(this, TutorialScreen.WIZARD_3, new CollageGalleryTutorialListener(this)));
                tutorialShowing = true;
                supportInvalidateOptionsMenu(); // for the share icon
                TutorialPrefs.setTutorialShown(getApplicationContext(), TutorialScreen.WIZARD_3, true);
            }
        }
    }

    protected void onChromeShown() {

    }

    /**
     * The action bar's visibility serves as the fullscreen state: visible means the chrome is up,
     * so the call enters fullscreen.
     */
    public void toggleFullscreen() {
        if (this.getSupportActionBar().isShowing()) {
            onFullscreenEntering();
            enterFullscreen();
        } else {
            exitFullscreen();
            onChromeShown();
        }
    }

    /**
     * On KitKat and later, the immersive and hide-navigation flags are OR-ed into the existing
     * flags. On ICS through Jelly Bean, only FULLSCREEN is set, which replaces any other flags.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void enterFullscreen() {
        this.getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        getSystemBarTint().setStatusBarVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lifts the 5 s block from editImage for any result, including a cancelled edit.
        blockInputFor(0);

        // A successful edit fades the pager in over 2 s, adopts the returned image and restarts
        // loader 1002 so the pager reloads around it.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            animation.setDuration(2000);
            this.pager.startAnimation(animation);

            TwoImage image = data.getParcelableExtra("EXTRA_TWO_IMAGE");
            this.setTwoImage(image);
            Bundle extras = new Bundle();
            extras.putParcelable("EXTRA_TWO_IMAGE", this.getTwoImage());
            this.getSupportLoaderManager().restartLoader(1002, extras, this);
        }
    }

    /**
     * Each step may consume the press in turn: first an open tutorial is dismissed, then the rate
     * prompt is handled, and only then is the default back behaviour used.
     */
    @Override
    public void onBackPressed() {
        if (TutorialView.dismissIfTutorial(findViewById(R.id.tutorial_view))) {
            return;
        }
        if (RateUsHelper.handleRateUs(this)) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * The content view must be set before the views are looked up. The adapter starts with no
     * cursor until loader 1002 delivers one. onResultSaved runs after saveCurrentResult so the
     * tutorial can check the saved image's cached file.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        UiUtils.setTranslucentBars(this, getResources().getColor(R.color.main_translucent_bg), Color.TRANSPARENT);

        this.setContentView(R.layout.gallery_screen);

        this.pager = (ModViewPager) findViewById(R.id.pager);
        this.emptyView = this.findViewById(android.R.id.empty);
        this.pagerAdapter = new CollagePagerAdapter(this.getSupportFragmentManager(), null);
        this.pager.setOnPageChangeListener(this.pageChangeListener);
        // Leaves a 3 dp gap between neighbouring pages.
        this.pager.setPageMargin(UiUtils.dpToPx(3));
        this.imageStore = new CollageStore(this.getApplicationContext());

        Bundle extras = new Bundle();
        extras.putParcelable("EXTRA_TWO_IMAGE", this.getTwoImage());
        this.getSupportLoaderManager().initLoader(1002, extras, this);

        if (canSave()) {
            saveCurrentResult();
        }

        setupActionBar();

        onResultSaved();

        SystemBarTintHelper tint = this.getSystemBarTint();
        tint.setStatusBarVisible(!getResources().getBoolean(R.bool.hide_status_bar));
        tint.setStatusBarColor(getResources().getColor(R.color.grid_action_bar_bg));
        tint.setNavBarVisible(true);
        tint.setNavBarColor(Color.TRANSPARENT);

        onGalleryReady();
    }

    /**
     * Arguments without the image key, or no arguments at all, give a loader with a null image.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        TwoImage image = null;
        if (args != null && args.containsKey("EXTRA_TWO_IMAGE")) {
            image = args.getParcelable("EXTRA_TWO_IMAGE");
        }
        TwoImageCursorLoader loader = new TwoImageCursorLoader(this.getApplicationContext(), this.imageStore);
        loader.setImage(image);
        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.gallery, menu);
        return true;
    }

    /**
     * Drops the cursor and clears the adapter. The field is then nulled, which the null checks in
     * onPrepareOptionsMenu and onLoaderReset rely on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pagerAdapter != null) {
            this.pagerAdapter.swapCursor(null);
            this.pagerAdapter.clear();
        }
        this.pagerAdapter = null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    /**
     * Only loader 1002 is handled; the adapter lets go of the cursor that is about to be closed.
     * Exceptions here are ignored.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        try {
            if (loader == null || loader.getId() != 1002) {
                return;
            }
            if (this.pagerAdapter != null) {
                this.pagerAdapter.swapCursor(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returning true while a tutorial is dismissed still counts the menu as handled.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (TutorialView.dismissIfTutorial(findViewById(R.id.tutorial_view))) {
            return true;
        }

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.handleMenuItem(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefers the image and error flag of the current page's fragment, and falls back to the
     * activity's image. When that fragment does not exist yet, the menu is recomputed 500 ms
     * later. Delete needs at least one page; edit and share also need a cached file and no load
     * error; details needs a cached file; the map entry needs a location.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.pagerAdapter == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        CollageItemFragment fragment = this.pagerAdapter.getFragment(this.pager.getCurrentItem());

        TwoImage image = getTwoImage();
        boolean hasError = false;
        if (fragment != null) {
            image = fragment.getTwoImage();
            hasError = fragment.isNoImageError();
        } else {
            // No fragment for the current page yet; refresh the menu a bit later.
            pager.postDelayed(new CollageGalleryRefresher(this), 500);
        }
        boolean areButtonsActive = image != null && image.cachedFileExists();

        menu.findItem(R.id.delete).setVisible(pagerAdapter.getCount() > 0);
        menu.findItem(R.id.button_edit).setVisible(this.pagerAdapter.getCount() > 0 && areButtonsActive && !hasError);
        menu.findItem(R.id.button_share).setVisible(this.pagerAdapter.getCount() > 0 && areButtonsActive && !hasError);
        menu.findItem(R.id.menu_details).setVisible(this.pagerAdapter.getCount() > 0 && areButtonsActive);
        menu.findItem(R.id.menu_show_on_map).setVisible(this.pagerAdapter.getCount() > 0 && image != null && ImageViewer.hasLocation(image));
        if (tutorialShowing) {
            menu.findItem(R.id.button_share).setIcon(R.drawable.ic_social_share_active);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * XOR flips the same flags that enterFullscreen set and leaves other flags as they are. The
     * status bar then follows the hide_status_bar resource again.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void exitFullscreen() {
        this.getSupportActionBar().show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() ^ (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        getSystemBarTint().setStatusBarVisible(!getResources().getBoolean(R.bool.hide_status_bar));
    }

    /**
     * Shares the activity's current image as a one-element list of its cached file path.
     */
    public void shareImage() {
        if (this.getTwoImage() != null && this.getTwoImage().cachedFileExists()) {
            ArrayList<String> list = new ArrayList<String>(1);
            list.add(this.getTwoImage().getCachedPath());
            prepareShare(list);
        } else {
            Log.e("CollageGallery", "Share failed" + this.getTwoImage());
        }
    }
}
