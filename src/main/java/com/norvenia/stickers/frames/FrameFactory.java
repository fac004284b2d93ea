/*
 * Builds concrete frames from a Frame's type code and resolves drawable names to resource ids.
 * Types 1 and 3 look up a drawable named by the frame data, type 2 parses the data as a colour,
 * and type 4 builds a composite from it. Any other type, or a drawable lookup failing with
 * NotFoundException, falls back to a transparent StrokeFrame.
 */
package com.norvenia.stickers.frames;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class FrameFactory {

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display density and truncates, so 20 dp at density 1.5 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
    }

    public static int getDrawableId(Context context, String resourceName)
            throws Resources.NotFoundException {
        int resource = context.getResources()
                .getIdentifier(resourceName, "drawable",
                        context.getPackageName());
        // getIdentifier returns 0 for an unknown name; throwing here lets createFrameWithFlag fall
        // back.
        if (resource == 0) {
            throw new Resources.NotFoundException(resourceName);
        }
        return resource;
    }

    public static BaseFrame createFrame(Context context, Frame frame) {
        return createFrameWithFlag(context, frame, false);
    }

    public static BaseFrame createFrameWithFlag(Context context, Frame frame, boolean videoOverlay) {
        // A null Frame yields null rather than a fallback frame.
        if (frame == null) return null;

        try {
            switch (frame.getType()) {
                case 1:
                    return new NinePatchFrame(context, frame,
                            getDrawableId(context, frame.getData()), videoOverlay);
                case 2:
                    return new StrokeFrame(context, frame, frame.getData());
                case 3:
                    return new TextureFrame(context, frame,
                            getDrawableId(context, frame.getData()));
                case 4:
                    return new CompositeFrame(context, frame, frame.getData(), videoOverlay);
                default:
                    return new StrokeFrame(context, frame, 0);
            }
        } catch (Resources.NotFoundException notFoundException) {
            return new StrokeFrame(context, frame, 0);
        }

    }
}
