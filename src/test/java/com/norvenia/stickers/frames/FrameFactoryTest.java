/*
 * Checks that FrameFactory chooses the frame class from the number before the first "|" and parses
 * the rest for that type. A drawable name that isn't found falls back to a StrokeFrame with colour
 * 0. It also checks a nine-patch frame's bundle and drawing. Native graphics mode gives real
 * bitmaps and canvases to draw on.
 */
package com.norvenia.stickers.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private BaseFrame create(String value, Class<?> type) {
        Frame frame = new Frame(value);
        BaseFrame result = FrameFactory.createFrame(context, frame);
        // Besides the class, the helper checks that the built frame keeps the Frame it was made
        // from.
        assertTrue(value, type.isInstance(result));
        assertEquals(frame, result.getFrame());
        return result;
    }

    @Test
    public void eachTypeIsBuiltFromItsStringAndAMissingDrawableFallsBack() {
        // Type 2 is a stroke; "#ff0000" reads as opaque red, 0xffff0000.
        assertEquals(0xffff0000, ((StrokeFrame) create("2|#ff0000", StrokeFrame.class)).getColor());
        create("1|frame_texture_3_sticker", NinePatchFrame.class);
        create("3|frame_texture_3", TextureFrame.class);
        // Type 4 holds a comma-separated list of sub-frames, each written in its own type's
        // format.
        create("4|3|frame_texture_3,1|frame_texture_3_sticker", CompositeFrame.class);

        // Type 1 with an unknown drawable falls back to a stroke whose colour is 0.
        assertEquals(0, ((StrokeFrame) create("1|no_such_frame", StrokeFrame.class)).getColor());
    }

    @Test
    public void aNinePatchFrameIsSavedAndLeavesTheCanvasUnscaled() {
        BaseFrame frame = create("1|frame_texture_3_sticker", NinePatchFrame.class);
        // toBundle stores the Frame under the key "frame".
        assertEquals(frame.getFrame(), frame.toBundle().getParcelable("frame"));

        // A target smaller than the patch makes it draw on a scaled-down canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        frame.drawFrame(canvas, new RectF(2, 2, 8, 8));
        // drawFrame must undo any scaling it applied before returning, leaving the identity
        // matrix.
        assertTrue(canvas.getMatrix().isIdentity());
    }
}
