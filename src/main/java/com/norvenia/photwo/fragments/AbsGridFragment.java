/*
 * Base grid fragment that runs multi-select over a SelectableCursorAdapter through a support
 * action mode and hands the selection to a hosting AbsResultActivity. A tap goes through
 * updateItemSelection, which toggles the adapter, retitles the action mode with the selected count
 * and invalidates it. The action mode exists only while selection is on, so a non-null actionMode
 * serves as the selection flag. Selection survives recreation: onSaveInstanceState packs the
 * adapter state into SavedState, and restoreSavedState replays it, but only once the adapter is
 * set. When launched to pick content, selection mode is never entered and a different menu is
 * shown.
 */
package com.norvenia.photwo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.norvenia.photwo.AbsResultActivity;
import com.norvenia.photwo.UserPreference;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.UiUtils;

import java.util.ArrayList;

public class AbsGridFragment extends Fragment {
    /**
     * Null until a subclass sets it, and again after onDestroy; every method here checks it before
     * use.
     */
    protected SelectableCursorAdapter adapter;
    /**
     * Non-null exactly while the selection action mode is open; isSelectionMode reads it.
     */
    protected ActionMode actionMode;
    private ActionMode.Callback actionModeCallback = new GridActionModeCallback(this);
    /**
     * Set from the "KEY_GET_CONTENT" argument in onCreate; when true, setSelectionMode(true) does
     * nothing and the pick menu is inflated.
     */
    private boolean isGetContent = false;
    /**
     * Both deliver methods do nothing unless the host is an AbsResultActivity and an adapter is
     * present.
     */
    final void deliverSelectedPaths() {
        if (getActivity() instanceof AbsResultActivity && null != adapter) {
            ((AbsResultActivity) getActivity()).prepareShare(adapter.getSelectedPaths());
        }
    }

    /**
     * toArray with an empty array sizes the result to the list before showDetails gets it.
     */
    final void deliverSelectedImages() {
        if (getActivity() instanceof AbsResultActivity && null != adapter) {
            ((AbsResultActivity) getActivity()).showDetails(adapter.getSelectedImagesForDetails().toArray(new TwoImage[0]));
        }
    }

    protected void updateItemSelection(int position, View view){
        if(null != adapter){
            // The value toggleItem returns goes straight to setSelectedFrame, so the tapped cell's
            // frame matches the adapter's new state.
            SelectableCursorAdapter.setSelectedFrame(view, adapter.toggleItem(position));
            updateActionModeTitle();
            if(null != actionMode){
                // Invalidating lets the action mode callback refresh its menu for the new
                // selection.
                actionMode.invalidate();
            }
        }
    }

    public void restoreSavedState(Bundle instanceState){
        // Reads the Bundle written by onSaveInstanceState below, so the key must match there.
        if(null != instanceState && instanceState.containsKey("CheckSavedState")){
            SavedState savedState = instanceState.getParcelable("CheckSavedState");
            // An inactive snapshot carries null fields and is skipped; with no adapter yet, the
            // saved selection is dropped.
            if(savedState.selectionActive && null != adapter){
                adapter.setSelectedPositions(savedState.checkedPositions);
                adapter.setSelectedCount(savedState.selectedCount);
                adapter.setSelectedPaths(savedState.selectedPaths);
                // The action mode is started before the title is set, because
                // updateActionModeTitle does nothing while actionMode is null.
                setSelectionMode(true);
                updateActionModeTitle();
                // Redraws the grid so the restored cells show their selection frames.
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void setSelectionMode(boolean on){
        if(!on){
            if(null != actionMode){
                // Finishing the mode ends selection; turning selection off when no mode exists has
                // no effect.
                actionMode.finish();
            }
        } else if(null == actionMode && !isGetContent){
            // The host activity must be an ActionBarActivity, otherwise this cast throws.
            actionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(actionModeCallback);
            actionMode.invalidate();
        }
    }

    public boolean isSelectionMode(){
        return null != actionMode;
    }

    protected void updateActionModeTitle(){
        if (null != adapter && null != actionMode) {
            int count = adapter.getSelectedCount();
            // With three items selected the title is "3"; with none it is blank rather than "0".
            if(0 == count) actionMode.setTitle("");
            else actionMode.setTitle(count + "");
        }
    }

    public void finishActionMode(){
        if (null != actionMode) {
            actionMode.finish();
        }
    }

    public void releaseAdapterResources(){
        // Runs on stop, on low memory and whenever the fragment is hidden, so it can be called
        // several times in a row.
        if(null != adapter) adapter.releaseResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Missing arguments count as a normal grid rather than a pick.
        isGetContent = null != getArguments() && getArguments().getBoolean("KEY_GET_CONTENT", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(isGetContent ? R.menu.grid_pick : R.menu.grid, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor before dropping the adapter; nulling the adapter turns later calls
        // into no-ops through the null checks.
        if(null != adapter) adapter.swapCursor(null);
        adapter = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        releaseAdapterResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.choose_files) {
            setSelectionMode(true);
        } else if (item.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent(getActivity(), UserPreference.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.cancel) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }

        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the inflated menu lacks this item.
        if(null != menu.findItem(R.id.choose_files)){
            // Selection is offered only when the grid has at least one item.
            menu.findItem(R.id.choose_files).setVisible(null != adapter && adapter.getCount() > 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(null != adapter) {
            // The selection flag records whether an action mode is open; if the adapter gives null
            // positions or paths, SavedState records no selection.
            outState.putParcelable("CheckSavedState",
                    new SavedState(
                            null != actionMode,
                            adapter.getSelectedPositions(),
                            adapter.getSelectedCount(),
                            adapter.getSelectedPaths()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseAdapterResources();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser){
            releaseAdapterResources();
        }
    }

    /**
     * Parcelable snapshot of the selection; when selectionActive is false, the other fields are
     * null or zero and are not written.
     */
    public static class SavedState implements Parcelable {
        final boolean selectionActive;
        final SparseBooleanArray checkedPositions;
        final int selectedCount;
        final ArrayList<String> selectedPaths;

        public static final Creator<SavedState> CREATOR = new SavedStateCreator();

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one side alone
         * corrupts restores.
         */
        SavedState(Parcel in){
            selectionActive = in.readByte() != 0;
            if(selectionActive){
                checkedPositions = in.readSparseBooleanArray();
                selectedCount = in.readInt();
                selectedPaths = new ArrayList<>();
                in.readStringList(selectedPaths);
            } else{
                checkedPositions = null;
                selectedCount = 0;
                selectedPaths = null;
            }
        }

        SavedState(boolean selectionActive, SparseBooleanArray checkedPositions, int selectedCount, ArrayList<String> selectedPaths){
            // Null inputs collapse to an inactive state, whatever flag was passed.
            if(null == checkedPositions || null == selectedPaths){
                this.selectionActive = false;
                this.checkedPositions = null;
                this.selectedCount = 0;
                this.selectedPaths = null;
            } else {
                this.selectionActive = selectionActive;
                // Positions are cloned on Jelly Bean and later and passed to a UiUtils helper
                // before that; the paths get a new ArrayList, so later changes to the adapter's
                // list do not reach the snapshot.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.checkedPositions = UiUtils.copySparseBooleanArray(checkedPositions);
                } else {
                    this.checkedPositions = checkedPositions.clone();
                }
                this.selectedCount = selectedCount;
                this.selectedPaths = new ArrayList<>(selectedPaths);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One flag byte comes first, followed by the three fields only when the selection is
            // active.
            dest.writeByte((byte) (selectionActive ? 1 : 0));
            if(selectionActive){
                dest.writeSparseBooleanArray(checkedPositions);
                dest.writeInt(selectedCount);
                dest.writeStringList(selectedPaths);
            }
        }
    }
}
