/*
 * Combines several frames into one by splitting a comma-separated list of frame strings into child
 * frames built by FrameFactory. Rectangle, rotation, alpha and drawing calls are forwarded to the
 * children in list order, so later children paint over earlier ones. Its padding is the per-side
 * maximum of the children's padding.
 */
package com.norvenia.stickers.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class CompositeFrame extends BaseFrame {

    /**
     * Children in the order their strings appear; the constructor always assigns this array, which
     * may be empty.
     */
    private BaseFrame[] frames;
    private Rect bounds = new Rect();

    public CompositeFrame(Context context, Frame frame, String subframesIdsString,
            boolean videoOverlay) {
        super(context, frame);

        // For "2|#ff0000,3|tex" the first pass finds the comma at 9 and takes "2|#ff0000", then
        // pos becomes 10; the second pass finds no comma (-1), takes the rest and ends the loop.
        // An exception, such as a null input or a non-numeric type, stops parsing but keeps the
        // subframes already added.
        int pos = 0;
        ArrayList<Frame> subframes = new ArrayList<Frame>();
        try {
            int newPos;
            do {
                newPos = subframesIdsString.indexOf(",", pos);
                String subframe = (newPos == -1) ? subframesIdsString.substring(pos)
                        : subframesIdsString.substring(pos, newPos);
                subframes.add(new Frame(subframe));
                pos = newPos + 1;
            } while (newPos != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        frames = new BaseFrame[subframes.size()];
        for (int i = 0; i < frames.length; ++i) {
            // The factory returns null only for a null Frame, and every Frame here was just
            // constructed, so no slot is null; a missing drawable becomes a transparent
            // StrokeFrame.
            frames[i] = FrameFactory.createFrameWithFlag(context, subframes.get(i), videoOverlay);
        }
    }

    @Override
    public int setRectangle(float left, float top, float right, float bottom,
            boolean silent) {
        // The composite's own rectangle is set first, then the same values go to every child so
        // all share one placement; the composite's result is returned.
        int result = super.setRectangle(left, top, right, bottom, silent);
        if (frames != null) {
            for (BaseFrame f : frames) {
                f.setRectangle(left, top, right, bottom, silent);
            }
        }
        return result;
    }

    @Override
    public void drawFrame(Canvas canvas, RectF frameRect) {
        if (frames != null) {
            for (BaseFrame f : frames) {
                f.drawFrame(canvas, frameRect);
            }
        }
    }

    @Override
    public void drawTransformed(Canvas canvas, Matrix worldMatrix, Matrix invMatrix,
            PointF matrixScale) {
        for (BaseFrame f : frames) {
            f.drawContent(canvas, worldMatrix, invMatrix, matrixScale);
        }
    }

    @Override
    public Rect getPadding() {
        if (frames == null) return bounds;

        // Each side becomes the larger of its stored value and that child's side. For children
        // with left padding 3 and 20, left ends as 20. bounds starts at zero and the same Rect
        // object is returned each call.
        for (BaseFrame f : frames) {
            Rect frmPad = f.getPadding();
            bounds.set(Math.max(bounds.left, frmPad.left),
                    Math.max(bounds.top, frmPad.top),
                    Math.max(bounds.right, frmPad.right),
                    Math.max(bounds.bottom, frmPad.bottom));
        }

        return bounds;
    }

    @Override
    public boolean setRotation(float rotation) {
        super.setRotation(rotation);
        if (frames != null) {
            for (BaseFrame f : frames) {
                f.setRotation(rotation);
            }
        }
        return true;
    }


    @Override
    public void setAlpha(int alpha) {
        if (frames != null) {
            for (BaseFrame f : frames) {
                f.setAlpha(alpha);
            }
        }
    }

}
