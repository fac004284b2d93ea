/*
 * Builds Picasso requests that fit an image inside a square box without enlarging it; a size of
 * zero or less uses ScreenMetrics.maxScreenSide.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.norvenia.stickers.gesture.ScreenMetrics;

import java.io.File;
import java.io.IOException;

public class PicassoHelper {

    public static RequestCreator createRequest(Context context, Uri uri) {
        return createSizedRequest(context, uri, -1);
    }

    public static RequestCreator createSizedRequest(Context context, Uri uri, int size) {
        RequestCreator requestCreator = Picasso.with(context).load(uri);

        applySize(requestCreator, size);

        return requestCreator;
    }

    private static RequestCreator applySize(RequestCreator requestCreator, int size) {
        if (size <= 0) {
            size = ScreenMetrics.maxScreenSide;
        }

        // centerInside keeps the aspect ratio and onlyScaleDown leaves smaller images as they are,
        // e.g. a 4000x3000 image fitted to 1080 becomes 1080x810.
        return requestCreator.resize(size, size).onlyScaleDown().centerInside();
    }

    public Bitmap fetchBitmap(Context context, String localPath) throws IOException {
        // get() blocks until the bitmap is decoded, while fetchInto hands it to the Target
        // asynchronously.
        return createSizedRequest(context, Uri.fromFile(new File(localPath)), -1).get();
    }

    public void fetchInto(Context context, Uri uri, Target listener) {
        createSizedRequest(context, uri, -1).into(listener);
    }
}
