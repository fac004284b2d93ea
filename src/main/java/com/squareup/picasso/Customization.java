/*
 * Static hooks for Picasso internals, each named after the class and method it serves. They sniff
 * the image format from the stream header, read BMP sizes directly, and reject GIFs that would
 * need subsampling or MediaStore decoding below API 17. They also fetch MediaStore mini
 * thumbnails, gate fading by API level, and probe the memory cache for a request before it runs.
 * Decoder does the header work and leaves the stream past the bytes it read.
 */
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
import java.lang.reflect.Field;

public class Customization {
    /**
     * Fills options with the image bounds, then computes inSampleSize from the request's target
     * size. getFormat has consumed up to HEADER_SIZE bytes; a BMP is read on from there, while
     * other formats first reset markStream to count before BitmapFactory reads inputStream.
     */
    public static void BitmapHunter_decodeStream_calculateSize(MarkableInputStream markStream, InputStream inputStream, long count, Request data, BitmapFactory.Options options) throws IOException {
        String type = Decoder.getFormat(inputStream);

        if ("BMP".equals(type)) {
            Log.d("PicassoBitmapDecodeInfo", "BitmapHunter: decodeBmpBounds");
            Decoder.decodeBmpBounds(inputStream, options);
        } else {
            markStream.reset(count);
            BitmapFactory.decodeStream(inputStream, null, options);
        }

        RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);

        // Below API 17, a GIF that would need subsampling fails with IOException instead of being
        // decoded; inSampleSize 1 still passes.
        if (!isGifSupportInSampleSize() && "GIF".equals(type) && options.inSampleSize > 1) {
            Log.d("PicassoBitmapDecodeInfo", "BitmapHunter: Failed to decode GIF with inSampleSize on API<17.");
            throw new IOException("Failed to decode GIF with inSampleSize.");
        }
    }

    /**
     * Rejects a GIF below API 17 before any query, then returns the mini thumbnail of the given
     * kind only when MediaStore has a row for it, else null. The cursor is closed before
     * getThumbnail runs.
     */
    public static Bitmap MediaStoreRequestHandler_load(ContentResolver contentResolver, long id, MediaStoreRequestHandler.PicassoKind picassoKind, BitmapFactory.Options options, Request data) throws IOException {
        boolean containsThumbnail = false;
        Cursor cursor = null;

        if (!isGifSupportInSampleSize() && "image/gif".equals(contentResolver.getType(data.uri))) {
            Log.d("PicassoBitmapDecodeInfo", "MediaStoreRequestHandler: Failed to decode GIF in API < 17");
            throw new IOException("Failed to decode GIF in API < 17");
        }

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

    /**
     * Fades only when asked and the device runs API 14 or later.
     */
    public static boolean PicassoDrawable_fade(boolean fade) {
    	return fade && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Builds and transforms the request as Picasso does, derives its cache key, and reports true
     * when the memory cache already holds a bitmap for that key.
     */
    public static boolean RequestCreator_quickMemoryCacheCheck(Picasso picasso, Request.Builder data) {
        String key = Utils.createKey(picasso.transformRequest(data.build()));
        return picasso.quickMemoryCacheCheck(key) != null;
    }

    /**
     * The same check for a RequestCreator, whose picasso and data fields are private.
     */
    public static boolean RequestCreator_quickMemoryCacheCheck(RequestCreator creator) {
        try {
            Field picasso = RequestCreator.class.getDeclaredField("picasso");
            Field data = RequestCreator.class.getDeclaredField("data");
            picasso.setAccessible(true);
            data.setAccessible(true);
            return RequestCreator_quickMemoryCacheCheck((Picasso) picasso.get(creator),
                    (Request.Builder) data.get(creator));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns reqWidth when it is positive; otherwise picks by reqHeight. Example: (0, 400) gives
     * 2500, (0, 800) gives 3000, and (300, 800) gives 300.
     */
    public static int RequestHandler_calculateInSampleSize(int reqWidth, int reqHeight){
        return reqWidth > 0 ? reqWidth : (reqHeight <= 500 ? 2500 : 3000);
    }

    /**
     * True on API 17 or later.
     */
    public static boolean isGifSupportInSampleSize(){
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Reads the image header. getFormat consumes the first HEADER_SIZE bytes of the stream, and
     * decodeBmpBounds goes on from there.
     */
    static final class Decoder {
        static final int HEADER_SIZE = 12;

        /**
         * "BMP", "GIF", "JPEG", "PNG" or "WEBP" from the file's signature, or null when unknown.
         */
        static String getFormat(InputStream in) throws IOException {
            byte[] header = new byte[HEADER_SIZE];
            int n = readFully(in, header);
            // Each check requires enough bytes, so a stream shorter than a signature yields null
            // rather than an exception.
            if (n >= 2 && header[0] == 'B' && header[1] == 'M') return "BMP";
            if (n >= 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8') return "GIF";
            if (n >= 3 && (header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8 && (header[2] & 0xFF) == 0xFF) return "JPEG";
            if (n >= 4 && (header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') return "PNG";
            if (n >= 12 && new String(header, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(header, 8, 4, "US-ASCII").equals("WEBP")) return "WEBP";
            return null;
        }

        /**
         * Fills outWidth, outHeight and outMimeType from a BMP header whose first HEADER_SIZE
         * bytes getFormat has already read. A negative height (a top-down bitmap) counts as its
         * size.
         */
        static void decodeBmpBounds(InputStream in, BitmapFactory.Options options) throws IOException {
            // The 14-byte file header ends 2 bytes on; the info header starts with its own size.
            byte[] header = new byte[2 + 4 + 8];
            // Throws when fewer than 14 bytes remain after the bytes getFormat read.
            if (readFully(in, header) < header.length) {
                throw new IOException("Truncated BMP header");
            }
            // Offsets are into this array, which starts at file byte 12: the info header size sits
            // at 2 to 5, and the sizes start at 6.
            int infoSize = littleEndian(header, 2, 4);
            if (infoSize == 12) {
                // The old OS/2 core header has 16-bit unsigned sizes.
                options.outWidth = littleEndian(header, 6, 2);
                options.outHeight = littleEndian(header, 8, 2);
            } else {
                options.outWidth = littleEndian(header, 6, 4);
                options.outHeight = Math.abs(littleEndian(header, 10, 4));
            }
            options.outMimeType = "image/bmp";
        }

        /**
         * Reads length bytes, with the lowest index least significant. Example: bytes 0x10, 0x02
         * give 0x0210 = 528, and four bytes with the top bit set give a negative int.
         */
        private static int littleEndian(byte[] b, int offset, int length) {
            int value = 0;
            for (int i = length - 1; i >= 0; i--) {
                value = (value << 8) | (b[offset + i] & 0xFF);
            }
            return value;
        }

        /** Reads until the buffer is full or the stream ends; returns the bytes read. */
        private static int readFully(InputStream in, byte[] buffer) throws IOException {
            int total = 0;
            while (total < buffer.length) {
                int n = in.read(buffer, total, buffer.length - total);
                // A read of -1 ends the loop early, and the short count tells callers the stream
                // ended.
                if (n < 0) break;
                total += n;
            }
            return total;
        }
    }
}
