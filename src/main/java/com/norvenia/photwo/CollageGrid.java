/*
 * Shows the collage library as a grid or as date groups, and either opens a tapped collage in the
 * gallery or, when started with a pick or get-content intent, returns its URI to the caller.
 * onCreate reads the pick action first, because both the fragment arguments and the action bar
 * setup depend on pickMode. The fragments report taps through openCursorItem. The grid or date
 * choice is kept across recreation through the saved instance state.
 */
package com.norvenia.photwo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.fragments.AbsGridFragment;
import com.norvenia.photwo.fragments.GridFragment;
import com.norvenia.photwo.fragments.GridStripFragment;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.FrameUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CollageGrid extends AbsResultActivity {
    private final boolean canGroup = true;
    /**
     * pickMode is true when the gallery is being used to pick an image (ACTION_PICK or
     * ACTION_GET_CONTENT) as opposed to viewing an image.
     */
    boolean pickMode = false;
    /**
     * True on a first launch and otherwise restored from saved state. It selects the date-group or
     * plain grid fragment and the spinner's starting position.
     */
    boolean groupByDate;

    /**
     * With a null URI nothing happens and the activity stays open. Otherwise the result grants the
     * caller read access to the chosen item.
     */
    private void finishWithUri(Uri uri) {
        if (uri != null) {
            Intent data = new Intent(null, uri);
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Sends an analytics screen view on each call, named after the mode being shown.
     */
    final Fragment createGridFragment() {
        com.google.android.gms.analytics.Tracker tracker = AnalyticsHelper.getTracker(this);
        tracker.setScreenName(groupByDate ? "Gallery Date Screen" : "Gallery Grid Screen");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        return groupByDate ? new GridStripFragment() : new GridFragment();
    }

    /**
     * In pick mode the camera button is hidden, though its click listener is still attached. The
     * spinner entries are in index order, grid (0) then date (1), matching position.
     */
    private void setupActionBarSpinner() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.grid_menu_item);
        View customActionBar = actionBar.getCustomView();

        if (this.pickMode) {
            View cameraButton = customActionBar.findViewById(R.id.button_camera);
            cameraButton.setVisibility(View.GONE);
        }

        View cameraButton = customActionBar.findViewById(R.id.button_camera);
        cameraButton.setOnClickListener(new CollageGridCameraClick(this));

        int position = this.groupByDate ? 1 : 0;

        Spinner spinner = (Spinner) customActionBar.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                new String[]{
                        getString(R.string.grid_navi_item_grid),
                        getString(R.string.grid_navi_item_date)
                });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new CollageGridItemSelectListener(this));
    }

    /**
     * The comparison ignores case; a missing action leaves pickMode false.
     */
    private void detectPickAction() {
        String action = getIntent().getAction();
        if (Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)
                || Intent.ACTION_PICK.equalsIgnoreCase(action)) {
            this.pickMode = true;
        }
    }

    /**
     * A row with a group_name column is a date group. Tapping it pushes a plain GridFragment onto
     * the back stack, so back returns to the groups. If its yyyy-MM-dd text fails to parse, the
     * error is printed and the fragment still opens. Any other row is turned into an image, which
     * is either returned to the caller in pick mode or opened in CollageGallery.
     */
    public void openCursorItem(Cursor cursor) {
        if (cursor.getColumnIndex("group_name") != -1) {
            String datePart = cursor.getString(cursor.getColumnIndex("group_name"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar from = Calendar.getInstance();
            try {
                from.setTime(sdf.parse(datePart));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            from.getTimeInMillis();
            from.add(Calendar.DAY_OF_MONTH, 1);
            from.getTimeInMillis();
            GridFragment fragment = new GridFragment();
            Bundle extra = new Bundle();
            extra.putBoolean("KEY_GET_CONTENT", pickMode);
            fragment.setArguments(extra);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment, "GridFragment").addToBackStack(null).commit();
        } else {
            TwoImage image = CollageStore.toImage(cursor);
            if (pickMode) {
                finishWithUri(image.getUri());
            } else {
                Intent intent = new Intent(this, CollageGallery.class);
                intent.putExtra("EXTRA_TWO_IMAGE", image);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.content_frame);
            if (fragment instanceof AbsGridFragment) {
                AbsGridFragment grid = ((AbsGridFragment) fragment);
                if (grid.isSelectionMode()) {
                    // Consume the menu event to avoid opening system menu.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onShareSucceeded() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("GridFragment");
        if (fragment instanceof AbsGridFragment) {
            ((AbsGridFragment) fragment).finishActionMode();
        }
    }

    /**
     * After the default handling, the whole fragment back stack is popped, including its bottom
     * entry.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // With no saved state, for example on a first launch, the date view is used. Otherwise the
        // saved flag is used, defaulting to true if it is absent.
        groupByDate = savedState == null || savedState.getBoolean("KEY_GROUP_BY_DATE", true);

        // The root gets the content_frame id so fragment transactions and lookups can target it.
        FrameLayout root = new FrameLayout(getApplicationContext());
        root.setId(R.id.content_frame);

        setContentView(root);

        detectPickAction();

        // After recreation the fragment manager restores the previous fragment, so one is created
        // only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            Fragment fragment = createGridFragment();
            Bundle extra = new Bundle();
            extra.putBoolean("KEY_GET_CONTENT", pickMode);
            fragment.setArguments(extra);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment, "GridFragment")
                    .commit();
        }

        setupActionBarSpinner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Turns on the all-photos setting, refreshes the menu so its check mark updates, and
        // replaces the grid fragment so it reloads. The replacement is not added to the back
        // stack.
        if (id == R.id.all_photos) {
            FrameUtils.enableAllPhotos(getApplicationContext());
            supportInvalidateOptionsMenu();

            Fragment fragment = createGridFragment();
            Bundle extra = new Bundle();
            extra.putBoolean("KEY_GET_CONTENT", pickMode);
            fragment.setArguments(extra);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment, "GridFragment")
                    .commit();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The check mark always mirrors the stored all-photos setting.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.all_photos);
            if (item != null) {
                item.setChecked(FrameUtils.isAllPhotos(getApplicationContext()));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the grid or date choice.
        outState.putBoolean("KEY_GROUP_BY_DATE", groupByDate);
    }
}
