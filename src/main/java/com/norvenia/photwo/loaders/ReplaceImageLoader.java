/*
 * Produces a ReplaceImageRequest for a replacement image named by a uri in the extras bundle,
 * running loadImage on a background thread. A decor sticker uri is only measured, and its image is
 * prefetched. Another sticker uri is downloaded into its local sticker file when that file is
 * missing or under 1000 bytes. Any other uri is copied through the content resolver into a new app
 * file whose extension comes from its MIME type. Failures go into the result's error field rather
 * than being thrown, and the last result is kept and redelivered when loading restarts.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.norvenia.photwo.fragments.RetakeDialog;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.utils.UriUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ReplaceImageLoader extends AsyncTaskLoader<ReplaceImageRequest> {

    final String tag = "ReplaceImageLoader";

    private ReplaceImageRequest result;

    private Uri uri;

    private RetakeDialog.ActionType actionType;

    private RetakeDialog.TargetType targetType;

    private TwoImage twoImage;

    /**
     * Without extras every input stays null; an absent int key reads as 0 before fromInt converts
     * it.
     */
    public ReplaceImageLoader(Context context, Bundle extras) {
        super(context);
        if (extras != null) {
            twoImage = extras.getParcelable("EXTRA_TWO_IMAGE");
            targetType = RetakeDialog.TargetType.fromInt(extras.getInt("EXTRA_TARGET_TYPE"));
            actionType = RetakeDialog.ActionType.fromInt(extras.getInt("EXTRA_ACTION_TYPE"));
            uri = extras.getParcelable("load_uri");
        }
    }

    /**
     * Resolves the sticker uri and has Picasso fetch it into its cache, so a later display can use
     * the cached copy.
     */
    private void prefetch(Uri uri) {
        uri = UriUtils.resolveStickerUri(getContext(), uri);
        PicassoHelper.createRequest(getContext(), uri).fetch();
    }

    /**
     * After a reset the result is dropped; otherwise it is cached and passed on only while the
     * loader is started.
     */
    public void deliver(ReplaceImageRequest data) {
        if (isReset()) {
            return;
        }

        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public ReplaceImageRequest loadInBackground() {
        return loadImage();
    }

    @Override
    public void deliverResult(ReplaceImageRequest data) {
        deliver(data);
    }

    public ReplaceImageRequest loadImage() {
        final ReplaceImageRequest result = new ReplaceImageRequest(uri, actionType, targetType, twoImage);

        final boolean isRemoteUri = UriUtils.isStickerUri(uri);

        if (isRemoteUri && UriUtils.isDecorUri(uri)) {
            result.size = BitmapLoader.decodeSize(getContext(), uri);
            result.path = uri.getPath();
            prefetch(uri);
            return result;
        }

        File file = null;

        if (isRemoteUri) {
            file = UriUtils.getStickerFile(getContext(), uri);
        }
        else {
            String type = getContext().getContentResolver().getType(uri);

            String ext = ImageFileUtils.getExtByMimeType(type);

            Log.d(tag, "GetExtByMIMEType: type=\"" + type + "\"; imageExt=\"" + ext + "\"; uri=\"" + uri + "\"");

            // A MIME type with no known extension ends the load with UnsupportedFormatException
            // before any file is made.
            if (ext == null) {
                result.path = null;
                result.error = new ReplaceImageLoader.UnsupportedFormatException();
                return result;
            }

            file = UiUtils.getFileInDir(getContext(), ImageFileUtils.buildFileName(ext));
        }

        // A null file leaves both path and error null in the returned result.
        if (file == null) {
            Log.d(tag, "Error creating media file");
        }
        else {
            try {
                if (isRemoteUri) {

                    // A file under 1000 bytes counts as incomplete and is downloaded again;
                    // without a network the load ends with NoInternetException.
                    if (!file.exists() || (file.length() < 1000)) {
                        if (!UiUtils.isNetworkAvailable(getContext())) {
                            result.path = null;
                            result.error = new ReplaceImageLoader.NoInternetException();
                            return result;
                        }

                        Uri url = UriUtils.getDownloadUri(uri);

                        InputStream in = new BufferedInputStream(new URL(url.toString()).openStream(), 8 * 1024);

                        UiUtils.copyStreamToFile(in, file);

                        prefetch(uri);
                    }
                }
                else {
                    ParcelFileDescriptor fd = getContext().getContentResolver().openFileDescriptor(uri, "r");
                    if (fd == null) {
                        throw new IOException("descriptor is null " + uri);
                    }
                    try {
                        InputStream is = new FileInputStream(fd.getFileDescriptor());
                        UiUtils.copyStreamToFile(is, file);
                    }
                    finally {
                        fd.close();
                    }
                }

                result.path = file.getAbsolutePath();

                result.size = BitmapLoader.getImageSize(result.path);

                // A missing size or a non-positive height is thrown, so the catch below treats it
                // like a failed copy.
                if (result.size == null || result.size.height <= 0 || result.size.height <= 0) {
                    throw new Exception("DecodeBitmapSize is negative");
                }
            }
            catch (Throwable th) {
                // Any failure deletes the partly written file and clears path, leaving the cause
                // in error.
                ImageFileUtils.deleteFiles(file);
                result.path = null;
                result.error = th;
            }
        }

        return result;
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        result = null;
    }

    @Override
    protected void onStartLoading() {
        // Redelivers a cached result, and starts a new load only if there is none or content
        // changed.
        if (result != null) {
            deliver(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
    }

    /**
     * Distinct types let callers tell a missing network apart from other errors;
     * StickerGroupLoader uses this one too.
     */
    public static class NoInternetException extends Exception {
    }

    public static class UnsupportedFormatException extends Exception {
    }
}
