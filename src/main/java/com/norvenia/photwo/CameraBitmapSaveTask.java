/*
 * Completes an external capture request. In the background it either copies the cached image to a
 * caller-supplied URI or decodes a small bitmap; on the UI thread it then sets the activity result
 * and finishes. The failed flag is written in doInBackground and read in onPostExecute.
 */
package com.norvenia.photwo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

class CameraBitmapSaveTask extends AsyncTask<Void, Void, Bitmap> {
    final CameraActivity activity;
    final TwoImage image;
    /**
     * Set by a copy, close or decode failure. It takes precedence over any bitmap when the result
     * is chosen.
     */
    boolean failed;

    CameraBitmapSaveTask(CameraActivity activity, TwoImage image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap resultBitmap = null;
        // With outputPath set, nothing happens here and the result stays null, so onPostExecute
        // reports RESULT_OK without data.
        if (activity.outputPath == null) {
            // A caller-supplied URI gets a byte copy of the cached file; a copy error makes the
            // result CANCELED.
            if (activity.outputUri != null) {
                OutputStream out = null;
                try {
                    out = activity.getContentResolver().openOutputStream(activity.outputUri);
                    final FileInputStream in = new FileInputStream(
                            new File(image.getCachedPath()));
                    UiUtils.copyStream(in, out);
                } catch (Exception e) {
                    failed = true;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Throwable e) {
                            // A close error also counts as failure, because buffered bytes may not
                            // have reached the URI.
                            failed = true;
                        }
                    }
                }
            } else {
                // Bounding the decode to 250 by 250 keeps the bitmap small enough to travel as an
                // Intent extra.
                resultBitmap = BitmapLoader.decodeScaled(image.getCachedPath(), 250, 250);
                failed = resultBitmap == null;
            }
        }
        return resultBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (isCancelled() || UiUtils.isActivityDestroyed(activity)) {
            return;
        }
        // There are three outcomes: failed gives CANCELED, no bitmap gives OK with no Intent, and
        // a bitmap gives OK with it under the data extra.
        if (failed) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else if (result == null) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent("inline-data")
                    .putExtra("data", result));
        }
        activity.finish();
    }
}
