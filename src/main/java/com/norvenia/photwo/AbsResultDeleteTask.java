/*
 * Deletes one image through the collage store off the UI thread. The outcome goes back to the
 * result activity only when that activity still shows the same image.
 */
package com.norvenia.photwo;

import android.content.ContentResolver;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.UiUtils;

class AbsResultDeleteTask extends AsyncTask<TwoImage, Void, TwoImage> {
    final AbsResultActivity activity;

    AbsResultDeleteTask(AbsResultActivity activity) {
        this.activity = activity;
    }

    @Override
    protected TwoImage doInBackground(TwoImage... params) {
        // Only the first parameter is read, so execute must be given at least one image.
        final TwoImage image = params[0];
        final ContentResolver resolver = activity.getContentResolver();
        final CollageStore store = new CollageStore(activity.getApplicationContext());
        store.delete(resolver, image);
        return image;
    }

    @Override
    protected void onPostExecute(TwoImage image) {
        // The identity check against activity.twoImage drops the result when the user switched
        // images during the delete.
        if (isCancelled() || UiUtils.isActivityDestroyed(activity) || image != activity.twoImage) {
            return;
        }
        activity.onTwoImageChanged(image);
    }
}
