/*
 * Helpers for sharing: they start a ShareTask, pad a bitmap to a square, build a collage bitmap
 * with its stickers drawn on, and match target app package names.
 */
package com.norvenia.photwo.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.export.StickerRenderer;
import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.model.TwoImage;

import java.io.File;

public class ShareUtils {

    public static Uri shareImage(Context context, Intent intent, Uri uri) {
        new ShareTask(context, uri, intent).execute();
        // Returns the input URI at once; the share itself completes later in the task.
        return uri;
    }

    static Bitmap squareBitmap(Bitmap src) {
        // An 800x600 bitmap gives an 800 square with the image drawn at (0, 100), leaving black
        // bands above and below. Integer division puts any odd leftover pixel at the bottom or
        // right, so 801x600 gets 100 rows above and 101 below.
        int size = Math.max(src.getWidth(), src.getHeight());
        Bitmap squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squared);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(src, (size - src.getWidth()) / 2, (size - src.getHeight()) / 2, null);
        return squared;
    }

    static Bitmap loadShareBitmap(Context context, Uri uri) {
        // Finds the stored collage by the URI's path; the image is reloaded at size 1140 and the
        // stickers are drawn on only when the collage has stickers.
        CollageStore store = new CollageStore(context);
        TwoImage image = store.findByPath(uri.getPath());
        Bitmap shareBitmap = null;
        try {
            if (image != null) {
                image.setBundles(StickerStore.readStickers(context, new StickerStore(context).queryStickers(image)));
            }
            if (image != null && image.hasBundles()) {
                shareBitmap = PicassoHelper
                        .createSizedRequest(context, Uri.fromFile(new File(image.getPath())), 1140)
                        .skipMemoryCache()
                        .get();
                shareBitmap = StickerRenderer.renderStickers(context, shareBitmap, image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the path is unknown, the collage has no stickers or loading failed, which
        // tells ShareTask to fall back to a plain squared load.
        return shareBitmap;
    }

    /**
     * Compares against fixed package names; a null name gives false.
     */
    public static boolean isInstagramOrPinterest(String packageName) {
        return "com.instagram.android".equals(packageName)
                || "com.pinterest".equals(packageName);
    }

    public static boolean isInstagram(String packageName) {
        return "com.instagram.android".equals(packageName);
    }

    public static boolean isFacebook(String packageName) {
        return "com.facebook.katana".equals(packageName);
    }

    public static boolean isInstagramPinterestOrFacebook(String packageName) {
        return isInstagramOrPinterest(packageName)
                || isFacebook(packageName);
    }
}
