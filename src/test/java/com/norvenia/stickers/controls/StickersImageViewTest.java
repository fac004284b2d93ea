/*
 * Exercises the sticker view and its stickers. It checks touch selection, dragging and two-finger
 * scale and rotation that change only the touched sticker, a bundle round trip through a Parcel,
 * z-order kept across restore, scaling with a fixed aspect ratio, and refusal of minimum scales
 * below one. Sticker rectangles are fractions of the image, and the 300-pixel image makes every 30
 * px equal 0.1.
 */
package com.norvenia.stickers.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;

import com.norvenia.stickers.Touch;
import com.norvenia.stickers.models.StickerKind;
import com.norvenia.stickers.models.StickerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickersImageViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends one event; xy holds x, y for each finger down. */
    private static void touch(StickersImageView view, int action, float... xy) {
        // The helper recycles each event after dispatch, returning it to the MotionEvent pool.
        MotionEvent event = Touch.event(action, xy);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The tolerance absorbs float rounding in the fraction arithmetic.
     */
    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(l, rect.left, 1e-4);
        assertEquals(t, rect.top, 1e-4);
        assertEquals(r, rect.right, 1e-4);
        assertEquals(b, rect.bottom, 1e-4);
    }

    @Test
    public void touchSelectsMovesScalesAndRotatesOnlyTheTouchedSticker() {
        StickersImageView view = new StickersImageView(context);
        ColorDrawable image = new ColorDrawable(Color.GRAY);
        image.setBounds(0, 0, 300, 300);
        view.setImageDrawable(image);
        // The image and the view are both 300 px square, and the expected numbers rely on one view
        // pixel being 1/300 of the image.
        view.layout(0, 0, 300, 300);

        Bundle data = new Bundle();
        data.putParcelable(StickerKind.EXTRA, StickerKind.Image);
        // The rectangle from 0.1 to 0.4 covers pixels 30 to 120 on both axes.
        data.putParcelable("rectangle", new RectF(0.1f, 0.1f, 0.4f, 0.4f));
        data.putFloat(StickerItem.BUNDLE_ASPECT_RATIO, -1f);
        data.putFloat("rotation", 0f);
        data.putParcelable("state", StickerState.Visible);
        data.putInt("priority", 0);
        data.putLong("last_action_time", 0L);
        data.putBoolean("has_focus_border", true);
        data.putParcelable("image_uri", Uri.parse("file:///sticker.png"));
        // The view keeps this sticker, as the taps below find it without a separate addSticker
        // call.
        StickerItem photo = view.createStickerFromBundle(data);
        TextSticker text = new TextSticker(context, "Hi");
        text.setRectangle(new RectF(0.6f, 0.6f, 0.9f, 0.9f));
        view.addSticker(text);

        // A tap on the photo selects it.
        touch(view, MotionEvent.ACTION_DOWN, 75, 75);
        // The point (75, 75) lies inside the photo (30 to 120 px) and outside the text (180 to 270
        // px).
        touch(view, MotionEvent.ACTION_UP, 75, 75);
        assertSame(photo, view.getFocusedSticker());
        assertEquals(StickerState.Focused, photo.getStickerState());

        // A drag of 30 px moves it by 0.1 of the image.
        touch(view, MotionEvent.ACTION_DOWN, 75, 75);
        touch(view, MotionEvent.ACTION_MOVE, 105, 75);
        touch(view, MotionEvent.ACTION_UP, 105, 75);
        // Left and right both shift by 0.1, while top and bottom stay put.
        assertRect(0.2f, 0.1f, 0.5f, 0.4f, photo.getRectangle());

        // Two fingers around its centre spread from 40 to 60 px and turn by 90 degrees.
        touch(view, MotionEvent.ACTION_DOWN, 85, 75);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 85, 75, 125, 75);
        // The fingers move to (105, 45) and (105, 105): 60 px apart and vertical, with the
        // midpoint still at (105, 75).
        touch(view, MotionEvent.ACTION_MOVE, 105, 45, 105, 105);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 105, 45, 105, 105);
        touch(view, MotionEvent.ACTION_UP, 105, 45);
        // A scale of 60 / 40 = 1.5 about the centre (0.35, 0.25) turns the side of 0.3 into 0.45,
        // giving 0.125 to 0.575 across and 0.025 to 0.475 down.
        assertRect(0.125f, 0.025f, 0.575f, 0.475f, photo.getRectangle());
        assertEquals(90f, photo.getRotation(), 1e-3);
        assertEquals(StickerState.Focused, photo.getStickerState());

        // The text sticker keeps its rectangle, its rotation and its Visible state.
        assertRect(0.6f, 0.6f, 0.9f, 0.9f, text.getRectangle());
        assertEquals(0f, text.getRotation(), 0f);
        assertEquals(StickerState.Visible, text.getStickerState());
    }

    @Test
    public void stickerRebuiltFromParceledBundleKeepsItsState() {
        TextSticker sticker = new TextSticker(context, "Hello\nWorld");
        sticker.setRectangle(new RectF(0.2f, 0.3f, 0.6f, 0.5f));
        sticker.setRotation(30f);
        sticker.changeState(StickerState.Focused);

        Parcel parcel = Parcel.obtain();
        // Writing and reading through a real Parcel checks that the bundle survives marshalling,
        // not only an in-memory copy; setDataPosition(0) rewinds before the read.
        parcel.writeBundle(sticker.toBundle());
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        StickerItem copy = StickerItem.fromBundle(context, restored, null);
        assertEquals(StickerKind.Text, copy.getKind());
        assertRect(0.2f, 0.3f, 0.6f, 0.5f, copy.getRectangle());
        assertEquals(30f, copy.getRotation(), 0f);
        assertEquals(StickerState.Focused, copy.getStickerState());
        // The newline inside the text survives the round trip.
        assertEquals("Hello\nWorld", ((TextSticker) copy).getText());
    }

    @Test
    public void stickersRestoredInAnyOrderKeepTheirZOrder() {
        TextSticker below = new TextSticker(context, "Below");
        TextSticker above = new TextSticker(context, "Above");
        StickerItem aboveCopy = StickerItem.fromBundle(context, above.toBundle(), null);
        StickerItem belowCopy = StickerItem.fromBundle(context, below.toBundle(), null);
        // The copies are made in reverse creation order, yet the later sticker still compares
        // ahead, so the order comes from state stored in the bundles.
        assertTrue(aboveCopy.compareZOrder(belowCopy) < 0);
    }

    @Test
    public void fixedRatioStickerScalesBeforeItIsDrawn() {
        TextSticker sticker = new TextSticker(context, "Hi");
        sticker.setRectangle(new RectF(0.4f, 0.4f, 0.6f, 0.5f));
        sticker.setAspectRatio(2f);
        sticker.setScale(2f);
        // A 0.2 by 0.1 rectangle centred at (0.5, 0.45), scaled by 2, becomes 0.4 by 0.2 about the
        // same centre: 0.3 to 0.7 across and 0.35 to 0.55 down, with no layout or draw in between.
        assertRect(0.3f, 0.35f, 0.7f, 0.55f, sticker.getRectangle());
    }

    @Test
    public void scaleLimitsBelowOneAreRefused() {
        StickersImageView view = new StickersImageView(context);
        // A value of 0.5 is refused with an exception, while 2 is accepted and read back.
        assertThrows(IllegalArgumentException.class, () -> view.setMinScale(0.5f));
        view.setMinScale(2f);
        assertEquals(2f, view.getMinScale(), 0f);
    }
}
