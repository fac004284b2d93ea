/*
 * Drives the contextual action bar used to select items in the grid of AbsGridFragment.
 * onPrepareActionMode sets each menu item's visibility from the adapter's selection. Clicks can
 * delete after a confirmation dialog, toggle select-all, share, show details or open the map.
 * Ending the mode clears fragment.actionMode and the adapter's selection.
 */
package com.norvenia.photwo.fragments;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.viewer.ImageViewer;
import com.norvenia.photwo.model.TwoImage;

class GridActionModeCallback implements ActionMode.Callback {

    final AbsGridFragment fragment;

    GridActionModeCallback(AbsGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Once actionMode is null, the grid's item click listener opens items again instead of
        // toggling their selection.
        fragment.actionMode = null;
        if (fragment.adapter != null) {
            fragment.adapter.clearSelection();
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.contextual_grid, menu);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (fragment.adapter != null) {
            if (item.getItemId() == R.id.delete) {
                // The delete confirmation appears only when at least one item is selected.
                // DialogClickListener receives this callback and the mode.
                if (fragment.adapter.getSelectedCount() > 0) {
                    new AlertDialog.Builder(fragment.getActivity())
                            .setMessage(R.string.ask_to_delete)
                            .setPositiveButton(android.R.string.yes, new DialogClickListener(this, mode))
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            } else if (item.getItemId() == R.id.selectAll) {
                fragment.adapter.toggleSelectAll();
                fragment.updateActionModeTitle();
                // The invalidation is posted to a Handler on the current thread, so it runs after
                // this click returns. Invalidating the mode re-runs onPrepareActionMode, which
                // refreshes the select-all title and item visibility.
                new Handler().post(new InvalidateActionModeRunnable(this, mode));
            } else if (item.getItemId() == R.id.button_share) {
                fragment.deliverSelectedPaths();
            } else if (item.getItemId() == R.id.menu_details) {
                fragment.deliverSelectedImages();
            } else if (item.getItemId() == R.id.menu_show_on_map) {
                // Only the first selected image is used, and the map opens only if that image has
                // a location.
                TwoImage image = fragment.adapter.getSelectedImages().get(0);
                if (ImageViewer.hasLocation(image)) ImageViewer.showOnMap(fragment.getActivity(), image);
            }

        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (fragment.adapter == null) {
            return false;
        }
        int selected = fragment.adapter.getSelectedCount();
        menu.findItem(R.id.delete).setVisible(selected > 0);
        // Share is shown for 1 to 50 selected items. At 51 or more it is hidden.
        menu.findItem(R.id.button_share).setVisible(selected > 0 && selected < 51);
        menu.findItem(R.id.menu_details).setVisible(selected > 0);
        menu.findItem(R.id.selectAll).setTitle(
                fragment.adapter.isAllSelected() ? R.string.deselect_all : android.R.string.selectAll);

        // The map item needs exactly one selected item, and that item's image must have a
        // location.
        menu.findItem(R.id.menu_show_on_map)
                .setVisible(selected == 1 && fragment.adapter.getSelectedImages() != null &&
                        fragment.adapter.getSelectedImages().size() > 0 &&
                        ImageViewer.hasLocation(fragment.adapter.getSelectedImages().get(0)));

        return false;
    }
}
