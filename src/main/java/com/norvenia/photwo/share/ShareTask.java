/*
 * Prepares a shareable JPEG and launches the caller's share intent with it. It first asks
 * ShareUtils for a collage rendered with its stickers; otherwise it loads the image through
 * Picasso at size 1140 and pads it square. It then writes the bitmap to share.jpg, grants the
 * intent access to the file's content URI and starts the activity. Any failure is returned as the
 * task result, and onPostExecute shows an error toast for a non-null result.
 */
package com.norvenia.photwo.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.utils.AsyncTask;
import com.norvenia.photwo.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;

final class ShareTask extends AsyncTask<Void, Void, Throwable> {

    final Context context;
    final Uri uri;
    final Intent intent;

    ShareTask(Context context, Uri uri, Intent intent) {
        this.context = context;
        this.uri = uri;
        this.intent = intent;
    }

    @Override
    protected Throwable doInBackground(Void... voids) {
        Throwable error = null;
        try {
            Bitmap bitmap = ShareUtils.loadShareBitmap(context, uri);
            if (bitmap == null) {
                // When no sticker rendering was possible, the plain image is loaded and squared;
                // skipMemoryCache keeps this one-off large bitmap out of Picasso's memory cache.
                bitmap = PicassoHelper
                        .createSizedRequest(context, uri, 1140)
                        .skipMemoryCache()
                        .transform(new SquareTransformation(this))
                        .get();
            }

            // The file name is fixed, so each share overwrites the file from the previous one.
            File file = UiUtils.getFileInDir(context, "share.jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                Uri contentUri = UiUtils.getFileUri(context, file);
                // Permission is granted before startActivity so the receiving app can read the
                // URI.
                UiUtils.grantUriPermissions(context, intent, contentUri);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                context.startActivity(intent);
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return e;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        super.onPostExecute(throwable);

        if (throwable != null) {
            UiUtils.showToast(context, R.string.share_error, Toast.LENGTH_LONG);
        }
    }

}
