package com.norvenia.photwo.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norvenia.photwo.camera.selfie_collage.R;

import java.io.File;

public class UriUtils {
    public static Uri getDownloadUri(Uri uri) {
        return buildRemoteUri(uri);
    }

    public static Uri getThumbnailUri(Uri uri, int previewDensity) {
        return buildPreviewUri(uri);
    }

    public static Uri getStickerUri(String set, String name) {
        return Uri.parse("sticker://" + set + "/" + name);
    }

    private static Uri buildPreviewUri(Uri uri) {
        return Uri.parse("file:///android_asset/sticker/" + uri.getHost() + "/preview/" + uri.getLastPathSegment()
                + "_120.png");
    }

    private static Uri buildRemoteUri(Uri uri) {
        // The system property "photwo.cdn" (a base URL such as http://127.0.0.1:8080) points the
        // downloads at another server than the CDN.
        return Uri.parse(System.getProperty("photwo.cdn", "http://cdn.example") + "/stickers/" + uri.getHost() + "/1000/" + uri.getLastPathSegment() + ".png");
    }

    public static File getStickerDir(Context context, String set) {
        // Creates the set folder on every call, so lookups also create it.
        File dir = new File(UiUtils.getFileInDir(context, "sticker"), set);
        dir.mkdirs();
        return dir;
    }

    public static void loadImage(Context context, Uri uri, ImageView view) {
        Picasso.with(context).load(uri).error(R.drawable.image_error_placeholder).into(view);
    }

    public static boolean isCollectionLoaded(Context context, String stickerHost, int stickerCount) {
        // Decor sets are bundled assets and count as loaded; other sets count once their folder
        // holds at least stickerCount entries of any name.
        if ("decor".equals(stickerHost)) {
            return true;
        }

        File dir = getStickerDir(context, stickerHost);

        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] names = dir.list();
            return names != null && names.length >= stickerCount;
        }
        return false;

    }

    public static Uri resolveStickerUri(Context context, Uri uri) {
        // Non-sticker Uris, null included, are returned unchanged.
        if (isStickerUri(uri)) {
            if (isDecorUri(uri)) {
                uri = Uri.parse("file:///android_asset/sticker/" + uri.getHost() + "/" + "1000" + "/" + uri.getLastPathSegment() + ".png");
            } else {
                uri = Uri.fromFile(getStickerFile(context, uri));
            }
        }
        return uri;
    }

    public static boolean isStickerUri(Uri uri) {
        return uri != null && "sticker".equals(uri.getScheme());
    }

    public static File getStickerFile(Context context, Uri uri) {

        File dir = getStickerDir(context, uri.getHost());

        // The file is the sticker name plus .png inside the set folder, whether or not it exists
        // yet.
        return new File(dir, uri.getLastPathSegment() + ".png");
    }

    public static boolean isDecorUri(Uri uri) {
        return uri != null && "decor".equals(uri.getHost());
    }
}
