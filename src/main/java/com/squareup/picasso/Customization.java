package com.squareup.picasso;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Customization {
    public static void BitmapHunter_decodeStream_calculateSize(MarkableInputStream markStream, InputStream inputStream, long count, Request data, BitmapFactory.Options options) throws IOException {
        // The format is read first, and the stream is rewound before the framework decode;
        // otherwise that decode would start past the consumed header bytes.
        String type = Customization$Decoder.getFormat(inputStream);

        if ("BMP".equals(type)) {
            Log.d("PicassoBitmapDecodeInfo", "BitmapHunter: decodeBmpBounds");
            Customization$Decoder.decodeBmpBounds(inputStream, options);
        } else {
            markStream.reset(count);
            BitmapFactory.decodeStream(inputStream, null, options);
        }

        RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);

        // When the sample size is above 1 on API levels below 17, GIFs are refused. A sample size
        // of exactly 1 still passes.
        if (!isGifSupportInSampleSize() && "GIF".equals(type) && options.inSampleSize > 1) {
            Log.d("PicassoBitmapDecodeInfo", "BitmapHunter: Failed to decode GIF with inSampleSize on API<17.");
            throw new IOException("Failed to decode GIF with inSampleSize.");
        }
    }

    public static Bitmap MediaStoreRequestHandler_load(ContentResolver contentResolver, long id, MediaStoreRequestHandler$PicassoKind picassoKind, BitmapFactory.Options options, Request data) throws IOException {
        boolean containsThumbnail = false;
        Cursor cursor = null;

        if (!isGifSupportInSampleSize() && "image/gif".equals(contentResolver.getType(data.uri))) {
            Log.d("PicassoBitmapDecodeInfo", "MediaStoreRequestHandler: Failed to decode GIF in API < 17");
            throw new IOException("Failed to decode GIF in API < 17");
        }

        // The cursor only tells whether a thumbnail exists. It is closed in the finally block even
        // when the query throws, and null is returned when no row is found.
        try {
            cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, id, picassoKind.androidKind, null);
            if ((cursor != null) && cursor.getCount() > 0) containsThumbnail = true;
        } finally {
            if (cursor != null) cursor.close();
        }

        return containsThumbnail
                ? MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, picassoKind.androidKind, options)
                : null;
    }

    public static boolean PicassoDrawable_fade(boolean fade) {
    	// Fading is only allowed on API level 14 and above, even when the caller asks for it.
    	return fade && Build.VERSION.SDK_INT >= 14;
    }

    public static boolean RequestCreator_quickMemoryCacheCheck(Picasso picasso, Request$Builder data) {
        String key = Utils.createKey(picasso.transformRequest(data.build()));
        return picasso.quickMemoryCacheCheck(key) != null;
    }

    /**
     * A positive width is used as given. Otherwise the height picks a fallback: 500 or less gives
     * 2500, anything more gives 3000.
     */
    public static int RequestHandler_calculateInSampleSize(int reqWidth, int reqHeight){
        return reqWidth > 0 ? reqWidth : (reqHeight <= 500 ? 2500 : 3000);
    }

    public static boolean isGifSupportInSampleSize(){
    	return Build.VERSION.SDK_INT >= 17;
    }

}
