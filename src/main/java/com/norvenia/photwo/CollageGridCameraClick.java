/*
 * Click listener that opens the camera activity from the grid. CLEAR_TOP brings back an existing
 * camera activity in the task and closes those above it.
 */
package com.norvenia.photwo;

import android.content.Intent;
import android.view.View;

class CollageGridCameraClick implements View.OnClickListener {
    final CollageGrid grid;

    CollageGridCameraClick(CollageGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(grid.getApplicationContext(), CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        grid.startActivity(intent);
    }
}
