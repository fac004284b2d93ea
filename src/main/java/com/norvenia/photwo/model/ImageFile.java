package com.norvenia.photwo.model;

import android.media.ExifInterface;

import com.norvenia.photwo.utils.BitmapLoader;

import java.io.IOException;

/**
 * The EXIF data of an image file: rotation and orientation in degrees and the location as
 * {latitude, longitude}, or null when the file has none. A file without readable EXIF gives 0 and
 * null.
 */
public class ImageFile {

    /**
     * Tags carried over to the destination by writeTo, besides the orientation.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    private ExifInterface exif;

    /**
     * Rotation to write with writeTo, in degrees (0, 90, 180 or 270).
     */
    public int rotation;

    /**
     * Orientation of the file last read or written, in degrees, as MediaStore stores it.
     */
    public int orientation;

    public double[] latLong;

    public ImageFile(String path) {
        try {
            exif = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL before it is converted to
            // degrees.
            orientation = BitmapLoader.toDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            // rotation starts equal to the file's orientation, so writeTo keeps that orientation
            // unless a caller changes rotation.
            rotation = orientation;
            float[] location = new float[2];
            // getLatLong fills the array only when the file has GPS tags; otherwise latLong stays
            // null.
            if (exif.getLatLong(location)) {
                latLong = new double[]{location[0], location[1]};
            }
        } catch (IOException e) {
            // An unreadable file leaves exif null, orientation and rotation 0 and latLong null.
            // writeTo then writes only the orientation.
            e.printStackTrace();
        }
    }

    private static int toExifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            // Any other value, for example -90 or 45, is written as the normal orientation.
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Writes the source's tags and the current rotation into the JPEG at destPath; afterwards
     * orientation is that rotation.
     */
    public void writeTo(String destPath) throws IOException {
        // The destination must be a readable JPEG. An IOException here or from saveAttributes
        // leaves orientation unchanged.
        ExifInterface dest = new ExifInterface(destPath);
        if (exif != null) {
            for (String tag : COPIED_TAGS) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    dest.setAttribute(tag, value);
                }
            }
        }
        dest.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(toExifOrientation(rotation)));
        dest.saveAttributes();
        // Set only after saveAttributes has succeeded.
        orientation = rotation;
    }
}
