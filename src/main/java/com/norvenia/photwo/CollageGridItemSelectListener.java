/*
 * Spinner listener that switches the grid between date-grouped and ungrouped display by swapping
 * in a new grid fragment.
 */
package com.norvenia.photwo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.norvenia.photwo.camera.selfie_collage.R;

class CollageGridItemSelectListener implements AdapterView.OnItemSelectedListener {
    final CollageGrid grid;

    CollageGridItemSelectListener(CollageGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // XOR detects a change, with position 1 meaning grouped. For example, position 1 with
        // groupByDate false, or 0 with true, rebuilds the fragment; matching values do nothing.
        if (position == 1 ^ grid.groupByDate) {
            grid.groupByDate = (position == 1);
            final Fragment fragment = grid.createGridFragment();
            final Bundle args = new Bundle();
            args.putBoolean("KEY_GROUP_BY_DATE", grid.groupByDate);
            // The new fragment gets both the grouping flag and the pick mode, so content picking
            // keeps working after the switch.
            args.putBoolean("KEY_GET_CONTENT", grid.pickMode);
            fragment.setArguments(args);
            grid.getSupportFragmentManager()
                    .beginTransaction().replace(R.id.content_frame, fragment,
                    "GridFragment").commit();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
