/*
 * Moves a captured image to its final file, registers it in the media store and saves it in the
 * collage store off the UI thread. Any throwable from those steps is returned, not thrown. This
 * lets onPostExecute toast an error and keep the original image, or, for an intent capture, hand
 * over the saved copy.
 */
package com.norvenia.photwo;

import android.widget.Toast;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;

class CameraFileSaveTask extends AsyncTask<TwoImage, Void, Throwable> {

    final CameraActivity activity;
    private TwoImage image;
    private TwoImage savedImage;

    CameraFileSaveTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Throwable doInBackground(TwoImage... params) {
        Throwable throwable = null;
        image = params[0];
        // An outputPath given to the activity wins; otherwise a new image file is created.
        final File outputFile = activity.outputPath != null ?
                new File(activity.outputPath) : ImageFileUtils.createImageFile();
        try {
            final File oldFile = new File(image.getPath());
            // renameTo can fail, for example across file systems, so the fallback copies the bytes
            // and then deletes the source.
            if (!oldFile.renameTo(outputFile)) {
                final FileInputStream in = new FileInputStream(oldFile);
                UiUtils.copyStreamToFile(in, outputFile);
                ImageFileUtils.deleteFiles(oldFile);
            }
            savedImage = new TwoImage();
            savedImage.setPathAndCache(outputFile.getAbsolutePath());
            ImageFileUtils.registerInMediaStore(activity.getContentResolver(), outputFile, savedImage);
            final CollageStore store = new CollageStore(activity.getApplicationContext());
            store.save(savedImage);
        } catch (Throwable th) {
            throwable = th;
        }
        return throwable;
    }

    @Override
    protected void onPostExecute(Throwable result) {
        if (isCancelled() || UiUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (result != null) {
            // When getFreeSpace reports under 2000000, the failure is shown as a space problem
            // instead of a generic save error.
            final boolean lowSpace = ImageFileUtils.getFreeSpace() < 2000000;
            UiUtils.showToast(activity.getApplicationContext(),
                    lowSpace ? R.string.no_free_space : R.string.error_saving,
                    Toast.LENGTH_LONG);
            // On failure the unsaved original image is put back, and the flow continues to the
            // next step.
            activity.twoImage = image;
            activity.proceedToNext();
        } else if (activity.isIntentCapture && savedImage != null) {
            activity.processCapturedImage(savedImage);
        }
    }
}
