/*
 * Fetches the latest stored image after a fixed wait. Back on the UI thread, it updates the camera
 * activity's last-image controls only when that image differs from the one already held.
 */
package com.norvenia.photwo;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.UiUtils;

class CameraImageLoadTask extends AsyncTask<Void, Void, TwoImage> {

    final CameraActivity activity;

    CameraImageLoadTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    protected TwoImage doInBackground(Void... params) {
        TwoImage result = null;
        try {
            // Two-second pause before the query. An interrupt or store error is printed and leaves
            // the result null.
            Thread.sleep(2000);
            final CollageStore store = new CollageStore(activity.getApplicationContext());
            result = store.getLatestImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(TwoImage twoImage) {
        if (isCancelled() || UiUtils.isActivityDestroyed(activity)) {
            return;
        }
        // equals, not identity, decides whether the image changed. A null result leaves lastImage
        // as it was.
        if (twoImage != null && !twoImage.equals(activity.lastImage)) {
            activity.lastImage = twoImage;
            activity.updateControls();
        }
    }
}
