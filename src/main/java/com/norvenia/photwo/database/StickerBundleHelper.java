/*
 * Converts sticker state between Android Bundles and database rows. toContentValues flattens a
 * Bundle into columns plus a JSON string of kind-specific arguments. bundleFromCursor rebuilds a
 * Bundle from a row, filling default keys through putStickerDefaults. The kind is stored as its
 * enum ordinal and rectangles as TwoImage strings. The remaining helpers scale pixel rectangles
 * into fractions of a size and build JSON arguments for image stickers.
 */
package com.norvenia.photwo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.frames.Frame;
import com.norvenia.stickers.models.StickerKind;
import com.norvenia.stickers.models.StickerState;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerBundleHelper {

    public static ContentValues toContentValues(
            int collageId,
            int pos,
            Bundle data) throws JSONException {

        // parse sticker data
        ContentValues cv = new ContentValues(7);
        cv.put("collage_id", collageId);
        cv.put("sort_pos", pos);

        // StickerKind is a Parcelable, so the Bundle needs its class loader to unparcel it.
        data.setClassLoader(StickerKind.class.getClassLoader());
        Object obj;

        obj = data.get(StickerKind.EXTRA);
        if (!(obj instanceof StickerKind)) {
            throw new IllegalArgumentException(StickerKind.EXTRA);
        }
        StickerKind stickerKind = (StickerKind) obj;
        // Stored as the ordinal, which bundleFromCursor reads back with values()[n]; reordering
        // the enum constants changes what existing rows mean.
        cv.put("sticker_type", stickerKind.ordinal());

        obj = data.get("rectangle");
        if (!(obj instanceof RectF)) {
            throw new IllegalArgumentException("rectangle");
        }
        cv.put("rect", TwoImage.rectToString((RectF) obj));

        obj = data.get("rotation");
        if (!(obj instanceof Float)) {
            throw new IllegalArgumentException("rotation");
        }
        cv.put("rotation", (Float) obj);

        final JSONObject stickerArgs = new JSONObject();
        if (stickerKind == StickerKind.Text) {
            // JSONObject.put with a null value removes the key, so an absent text, colour or
            // typeface is left out of the arguments, and bundleFromCursor then throws
            // JSONException reading it.
            stickerArgs.put("text", data.get("text"));
            stickerArgs.put("text_color", data.get("text_color"));
            stickerArgs.put("assets_typeface_id", data.get("assets_typeface_id"));
        } else if (stickerKind == StickerKind.Image || stickerKind == StickerKind.CroppedImage) {
            // image_uri must be present: a missing entry casts to null and toString throws
            // NullPointerException.
            stickerArgs.put("image_uri", ((Uri) data.get("image_uri")).toString());
            stickerArgs.put("image_alpha", data.get("image_alpha"));
            stickerArgs.put("camera_rotate_x", data.get("camera_rotate_x"));
            stickerArgs.put("camera_rotate_y", data.get("camera_rotate_y"));
            stickerArgs.put("camera_rotate_z", data.get("camera_rotate_z"));
            if (data.containsKey("frame")) {
                stickerArgs.put("frame", data.get("frame").toString());
            }
            if (stickerKind == StickerKind.CroppedImage) {
                obj = data.get("crop");
                if (!(obj instanceof RectF)) {
                    throw new IllegalArgumentException("crop");
                }
                stickerArgs.put("crop", TwoImage.rectToString((RectF) obj));
            }
        }

        cv.put("sticker_args", stickerArgs.toString());

        return cv;
    }

    /**
     * Divides each edge by the given pixel size, e.g. (100, 50, 300, 250) over 400 by 500 gives
     * (0.25, 0.1, 0.75, 0.5). A null rect means the whole area, and a zero width or height gives
     * infinite or NaN coordinates instead of an exception.
     */
    public static RectF normalizeRect(RectF frameRect, int rectDataWidth, int rectDataHeight) {
        RectF normalizedRect;

        if (frameRect == null) {
            normalizedRect = new RectF(0, 0, 1, 1);
        } else {
            normalizedRect = new RectF(
                    frameRect.left / rectDataWidth,
                    frameRect.top / rectDataHeight,
                    frameRect.right / rectDataWidth,
                    frameRect.bottom / rectDataHeight);
        }

        return normalizedRect;
    }

    /**
     * The size is divided by the ratio and truncated before normalizing, e.g. 1000 by 800 with
     * ratio 3 becomes 333 by 266.
     */
    public static RectF normalizeRectForSize(RectF frameRect, Size size, float rectDataToBitmapRatio) {
        return normalizeRect(frameRect,
                (int) (size.width / rectDataToBitmapRatio),
                (int) (size.height / rectDataToBitmapRatio));
    }

    public static Bundle bundleFromCursor(Cursor cursor) throws JSONException {
        final Bundle bundle = new Bundle();

        // Reads columns by fixed position (2 rect, 3 rotation, 5 type, 6 arguments), so the query
        // must return them in that order; an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        final StickerKind stickerType = StickerKind.values()[cursor.getInt(5)];
        putStickerDefaults(bundle, stickerType,
                TwoImage.parseRect(cursor.getString(2)),
                cursor.getFloat(3));

        JSONObject data = new JSONObject(cursor.getString(6));
        if (stickerType == StickerKind.Text) {
            bundle.putString("text", data.getString("text"));
            bundle.putInt("text_color", data.getInt("text_color"));
            bundle.putInt("assets_typeface_id", data.getInt("assets_typeface_id"));
        } else if (stickerType == StickerKind.Image || stickerType == StickerKind.CroppedImage) {
            bundle.putParcelable("image_uri", Uri.parse(data.getString("image_uri")));
            bundle.putInt("image_alpha", data.optInt("image_alpha"));
            bundle.putFloat("camera_rotate_x", (float) data.optDouble("camera_rotate_x", 0));
            bundle.putFloat("camera_rotate_y", (float) data.optDouble("camera_rotate_y", 0));
            bundle.putFloat("camera_rotate_z", (float) data.optDouble("camera_rotate_z", 0));
            if (data.has("frame")) {
                bundle.putParcelable("frame", new Frame(data.getString("frame")));
            }
            if (stickerType == StickerKind.CroppedImage) {
                bundle.putParcelable("crop", TwoImage.parseRect(data.getString("crop")));
            }
        }

        return bundle;
    }

    /**
     * Returns the same bundle it was given, so calls can be chained.
     */
    public static Bundle putStickerDefaults(Bundle bundle, StickerKind stickerKind, RectF rect, float rotation) {
        bundle.putParcelable(StickerKind.EXTRA, stickerKind);
        bundle.putParcelable("rectangle", rect);
        bundle.putFloat("rotation", rotation);
        bundle.putFloat("aspect_ratio", -1f);
        bundle.putParcelable("state", StickerState.Visible);
        bundle.putInt("priority", 0);
        bundle.putLong("last_action_time", 0);
        bundle.putBoolean("has_focus_border", true);
        return bundle;
    }

    public static JSONObject toImageArgs(String fileName, RectF sourceRect, String frame) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("image_uri", "file://" + fileName);
        data.put("crop", TwoImage.rectToString(sourceRect));
        data.put("frame", frame);
        return data;
    }

    public static RectF centeredRectForSize(RectF frameRect, Size size, float rectDataToBitmapRatio) {
        RectF normalizedRect = normalizeRect(frameRect,
                (int) (size.width / rectDataToBitmapRatio),
                (int) (size.height / rectDataToBitmapRatio));
        // Shifting left by half the width and up by half the height puts the rect's original
        // top-left corner at its centre: (0.25, 0.1, 0.75, 0.5) becomes (0, -0.1, 0.5, 0.3).
        normalizedRect.offset(-normalizedRect.width() / 2f, -normalizedRect.height() / 2f);
        return normalizedRect;
    }
}
