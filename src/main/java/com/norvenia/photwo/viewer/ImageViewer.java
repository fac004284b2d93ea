package com.norvenia.photwo.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvenia.photwo.model.TwoImage;

import java.util.Locale;

/**
 * Shows where an image was taken in a map app (ACTION_VIEW on a geo: uri), from the MediaStore
 * latitude and longitude a TwoImage keeps.
 */
public class ImageViewer {

    /**
     * Stored locations have both coordinates non-zero, as CollageStore.insertImage keeps them.
     */
    public static boolean hasLocation(TwoImage image) {
        // A point exactly on the equator or the prime meridian counts as no location.
        return image != null && image.getLatitude() != 0 && image.getLongitude() != 0;
    }

    public static void showOnMap(Context context, TwoImage image) {
        // Locale.US keeps the decimal point a dot. A comma locale would produce
        // "geo:48,858400,..." and break the uri.
        String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f",
                image.getLatitude(), image.getLongitude(), image.getLatitude(), image.getLongitude());
        // No null or location check is made here. Callers check hasLocation first.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
    }
}
