/*
 * Runs after a shot: doInBackground turns the raw bytes into an image file and fills fileName and
 * size, and onPostExecute applies that file to the activity's current image. A shot whose
 * PhotoData no longer matches activity.twoImage is dropped. If the image becomes ready and the
 * Intent carries no action type, it is saved to the collage and sticker stores and sent to the
 * ResultProcessor service with a result path.
 */
package com.norvenia.photwo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.service.ResultProcessor;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the raw shot to a file; front-camera shots are re-encoded through a flipped decode, and
 * the file path and size go back.
 */
class CameraMediaProcessTask extends AsyncTask<PhotoData, Void, PhotoData> {

    final CameraActivity activity;

    CameraMediaProcessTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    protected PhotoData doInBackground(PhotoData... params) {
        final PhotoData photo = params[0];
        final File pictureFile = activity.createImageFile();
        // With no file, fileName is left as it came in; onPostExecute treats a null fileName as a
        // failed save.
        if (pictureFile == null) {
            Log.d(CameraActivity.TAG, "Error creating media file");
            return photo;
        }
        // written reflects only this first raw write. A failed write still goes through the flip
        // attempt, and its final file is deleted at the end.
        boolean written = ImageFileUtils.writeData(pictureFile, photo.data);
        File finalFile = pictureFile;
        if (photo.isFrontCamera) { // flip front cam
            final Bitmap bitmap;
            FileOutputStream outStream = null;
            try {
                bitmap = BitmapLoader.decodeFile(pictureFile.getAbsolutePath(), null, true);
                // A second file receives the re-encoded JPEG at quality 90. The raw file is
                // deleted only after the new one was written and closed.
                finalFile = activity.createImageFile();
                try {
                    outStream = new FileOutputStream(finalFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                } finally {
                    // do not check bitmap.compress result
                    if (outStream != null) {
                        outStream.close();
                    }
                }
                bitmap.recycle();
                ImageFileUtils.deleteFiles(pictureFile);
            } catch (Exception th) {
                // If the flip fails, the new, perhaps empty, file is dropped and the raw one kept.
                if (finalFile != pictureFile) ImageFileUtils.deleteFiles(finalFile);
                finalFile = pictureFile;
                Log.e(CameraActivity.TAG, "Can't flip front cam image, stay as is", th);
            }
        }
        // Only a successful raw write publishes fileName and the image size; otherwise whichever
        // file ended up final is deleted.
        if (written) {
            photo.fileName = finalFile.getAbsolutePath();
            photo.size = BitmapLoader.getImageSize(photo.fileName);
        } else {
            ImageFileUtils.deleteFiles(finalFile);
        }
        return photo;
    }

    @Override
    protected void onPostExecute(PhotoData photo) {
        // Results are dropped after cancel or destroy, and also for a photo taken for an image
        // that has since been replaced in activity.twoImage (compared by identity).
        if (isCancelled() || UiUtils.isActivityDestroyed(activity)
            || photo == null || activity.twoImage == null || activity.twoImage != photo.image) {
            return;
        }
        if (photo.fileName == null) {
            // The 2000000 free-space threshold picks between the no-space and the generic error
            // message.
            final boolean lowSpace = ImageFileUtils.getFreeSpace() < 2000000;
            UiUtils.showToast(activity.getApplicationContext(),
                    lowSpace ? R.string.no_free_space : R.string.error_saving,
                    Toast.LENGTH_LONG);
            // After a failed save, the controls refresh and the camera thread restarts from a
            // stopped preview.
            activity.updateControls();
            activity.stopPreview();
            activity.startCameraThread();
        } else {
            // A foreground shot keeps the crop data and sets the local path; a background shot
            // resets crop and background rotation to fit the new photo.
            if (photo.isForeground) {
                activity.twoImage.ensureCroppedBundle(activity.getApplicationContext());
                activity.twoImage.setLocalPath(photo.fileName);
            } else {
                activity.twoImage.setPath(photo.fileName);
                activity.twoImage.setCropRect(null);
                activity.twoImage.setBackgroundRotation(0);
            }
            // The cached path is cleared whenever a new photo lands. It is set again below, to the
            // result path, only when the image is ready.
            activity.twoImage.setCachedPath(null);
            // isPreviewAvailable(true) decides whether this screen shows the take-picture view;
            // otherwise the activity moves straight to the next step.
            if (activity.isPreviewAvailable(true)) {
                if (activity.foregroundPreview != null) {
                    activity.foregroundPreview.clear();
                }
                activity.showTakePictureView();
                if (activity.twoImage.isReady() && !activity.getIntent().hasExtra("EXTRA_ACTION_TYPE")) {
                    final Intent intent = new Intent(activity, ResultProcessor.class);
                    // The activity's outputPath, when given, becomes the result file; otherwise a
                    // fresh image file is created.
                    activity.resultPath = activity.outputPath != null ?
                            activity.outputPath : ImageFileUtils.createImageFile().getAbsolutePath();
                    // Store errors are only printed, so the service still starts even when the
                    // collage or stickers were not saved.
                    try {
                        final CollageStore store = new CollageStore(activity.getApplicationContext());
                        // The cached path must be resultPath before the save, so the stored record
                        // carries the same path handed to the service.
                        activity.twoImage.setCachedPath(activity.resultPath);
                        store.save(activity.twoImage, false);
                        final StickerStore stickerStore = new StickerStore(activity.getApplicationContext());
                        stickerStore.replaceStickers(activity.twoImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("com.norvenia.photwo.NewResultActivity.path", activity.resultPath);
                    intent.putExtra("com.norvenia.photwo.NewResultActivity.content", activity.twoImage);
                    activity.startService(intent);
                    // The custom dimension is "frame" followed by the current frame, or by the
                    // text null when there is no foreground preview.
                    AnalyticsHelper.getTracker(activity.getApplicationContext())
                            .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("config_action").setAction("create_collage")
                                    .setLabel("camera").setCustomDimension(1, "frame" + (activity.foregroundPreview != null ? activity.foregroundPreview.getFrame() : null)).build());
                }
            } else {
                activity.proceedToNext();
            }
        }
    }

}
