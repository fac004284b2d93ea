package com.norvenia.photwo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.norvenia.photwo.model.Size;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image sizes, EXIF rotation and scaled decodes of image files.
 */
public class BitmapLoader {

    /**
     * Width and height as stored in the file, without decoding the pixels. Null when the path is
     * null or the file is not an image.
     */
    public static Size getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return toSize(options);
    }

    /**
     * Size of the image behind a content, file or sticker uri. A sticker uri is resolved first;
     * the bundled decor stickers are read from the assets.
     */
    public static Size decodeSize(Context context, Uri uri) {
        Uri resolved = UriUtils.resolveStickerUri(context, uri);
        String assetPrefix = "/android_asset/";
        InputStream in = null;
        try {
            String path = resolved.getPath();
            // A file uri under /android_asset/ is no real file, so it is opened from the assets
            // with the prefix removed.
            if ("file".equals(resolved.getScheme()) && path != null && path.startsWith(assetPrefix)) {
                in = context.getAssets().open(path.substring(assetPrefix.length()));
            } else {
                in = context.getContentResolver().openInputStream(resolved);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return toSize(options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Size toSize(BitmapFactory.Options options) {
        // A failed bounds decode leaves the sizes at -1 (or 0), so anything not positive means
        // "not an image".
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Size(options.outWidth, options.outHeight);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the file upright: the EXIF rotation is applied to the pixels, since a re-encoded
     * copy carries no EXIF. With flip the picture is also mirrored left to right, as the front
     * camera shows it.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options, boolean flip) {
        Bitmap bitmap = decodeFile(path, options);
        int rotation = getExifRotation(path);
        // Without rotation or flip the decoded bitmap is returned as is, with no copy.
        if (bitmap == null || (rotation == 0 && !flip)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotate first, then mirror, so the flip is left to right on the upright picture.
        matrix.postRotate(rotation);
        if (flip) {
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself; recycling it then would destroy the
        // result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Decodes the file to fit inside maxWidth x maxHeight, keeping its aspect ratio. Null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // calculateInSampleSize with the bounds from the first pass. For a 4000x3000 file into
        // 1080x1080 this gives 4.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The sampled bitmap can still be larger than the box. It is then scaled by the smaller
        // ratio: 1000x750 into 800x800 gives 0.8, so 800x600.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Largest side, in pixels, that a decode may keep for the given memory class in MB: a square
     * ARGB bitmap of that side takes an eighth of the heap. An unknown class (-1) gives 1024.
     */
    public static int getTargetSize(int memoryClass) {
        // The memory class in MB is turned into bytes, an eighth of it is taken, and that is
        // divided by 4 bytes per ARGB pixel. 256 MB gives 8,388,608 pixels, a side of 2896. 32 MB
        // gives exactly 1024, so any class below that gets the floor. For -1 the root is NaN,
        // which casts to 0.
        return Math.max(1024, (int) Math.sqrt(memoryClass * 1024.0 * 1024.0 / 8 / 4));
    }

    /**
     * Options that decode the file at no more than targetSize on either side.
     */
    public static BitmapFactory.Options getDecodeOptions(String path, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the file cannot be read the bounds stay -1 and the sample size is 1.
        options.inSampleSize = calculateInSampleSize(options, targetSize, targetSize);
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * The smallest power of two that brings the measured outWidth x outHeight within reqWidth x
     * reqHeight. For 4000x3000 into 1080x1080 it is 4 (1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Integer division: 4000 / 4 = 1000 <= 1080, so 4 is enough for the width.
        while (options.outWidth / sampleSize > reqWidth || options.outHeight / sampleSize > reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) from the file's EXIF orientation; 0 when
     * there is none or the file cannot be read.
     */
    public static int getExifRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    /** Clockwise rotation in degrees of an EXIF orientation value; 0 for any other value. */
    public static int toDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            // Mirrored orientations (flip, transpose, transverse) fall to the default and give 0.
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A width x height background: the source scaled to cover it, blurred with a box blur of the
     * given radius (applied three times), over the colour and tinted with it at half strength.
     */
    public static Bitmap createBackground(int color, Bitmap source, int width, int height, int radius) {
        // The blur runs on a small copy; scaling it up afterwards smooths it further.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        // The target is covered, not fitted. A 1000x800 source for 1080x1920 gives scale =
        // max(1.08, 2.4) = 2.4, so small is 450x800. It is cut from the centre, left (1000 - 450)
        // / 2 = 275, top 0.
        int smallWidth = Math.max(1, Math.round(width / scale));
        int smallHeight = Math.max(1, Math.round(height / scale));
        Bitmap small = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        int left = (source.getWidth() - smallWidth) / 2;
        int top = (source.getHeight() - smallHeight) / 2;
        new Canvas(small).drawBitmap(source, new Rect(left, top, left + smallWidth, top + smallHeight),
                new Rect(0, 0, smallWidth, smallHeight), null);

        int[] pixels = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        // Three box passes in each direction come close to a Gaussian blur. Rows and columns
        // alternate on the same array.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, smallWidth, smallHeight, radius, true);
            boxBlur(pixels, smallWidth, smallHeight, radius, false);
        }
        small.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);

        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(small, null, new Rect(0, 0, width, height), paint);
        // Alpha 0x80 lays the colour over the blurred picture at half strength.
        canvas.drawColor((color & 0x00ffffff) | 0x80000000);
        small.recycle();
        return background;
    }

    // One box blur pass along rows (horizontal) or columns, each channel averaged over 2r+1
    // pixels with the edge pixels repeated.
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // The line is copied first because the averages are written back into pixels in place.
        // Reading pixels directly would feed blurred values into the sum.
        int[] line = new int[length];
        int window = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices outside the line are clamped, so edge pixels count more than once. With
                // radius 2, the first window is line[0] x3, line[1], line[2].
                int p = line[Math.min(length - 1, Math.max(0, i))];
                // Alpha uses >>> so the top byte is read unsigned; >> would sign-extend it for
                // alpha >= 0x80.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // The sum here covers line[i - radius .. i + radius]. It is written first, then
                // slid one step: the leftmost pixel leaves and the next one enters.
                pixels[horizontal ? l * width + i : i * width + l] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
