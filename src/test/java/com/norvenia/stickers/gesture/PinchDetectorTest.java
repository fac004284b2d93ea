/*
 * Feeds two-finger events into PinchDetector and records the listener callbacks in Recorder. It
 * checks that scale comes from the ratio of finger spans, rotation from the turn of the line
 * between the fingers, and focus from their midpoint. It also checks that lifting a finger ends
 * the gesture, and that a finger in an edge zone delays the start until it leaves, with
 * measurement beginning at that moment.
 */
package com.norvenia.stickers.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.norvenia.stickers.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinchDetectorTest {

    /**
     * Counts each callback and keeps the scale and rotation from the latest update.
     */
    private static class Recorder implements GestureListener {
        int starts, updates, ends;
        float scale;
        double rotation;

        @Override
        public boolean onGestureStart(GestureTransform transform) {
            starts++;
            return true;
        }

        @Override
        public boolean onGestureUpdate(GestureTransform transform) {
            updates++;
            scale = transform.getScale();
            rotation = transform.getRotation();
            return true;
        }

        @Override
        public void onGestureEnd(GestureTransform transform) {
            ends++;
        }
    }

    @Test
    public void pinchApartAndTurnGivesScaleAndRotation() {
        Recorder recorder = new Recorder();
        PinchDetector detector = new PinchDetector(RuntimeEnvironment.getApplication(), recorder);
        // Both fingers are already down at (100, 200) and (200, 200): a horizontal line with a
        // span of 100, and the gesture starts at once.
        detector.onTouchEvent(Touch.event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        assertTrue(detector.isInProgress());

        // The span grows from 100 to 200 and the line between the fingers turns by 90 degrees.
        detector.onTouchEvent(Touch.event(MotionEvent.ACTION_MOVE, 150, 100, 150, 300));
        assertEquals(1, recorder.updates);
        assertEquals(2f, recorder.scale, 1e-4);
        // The finger line goes from horizontal to vertical, which is a 90-degree turn.
        assertEquals(90, recorder.rotation, 1e-4);
        // The midpoint of (150, 100) and (150, 300) is (150, 200).
        assertEquals(150f, detector.getFocusX(), 1e-4);
        assertEquals(200f, detector.getFocusY(), 1e-4);

        detector.onTouchEvent(Touch.event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 150, 300));
        // Lifting the second finger ends the gesture once.
        assertEquals(1, recorder.ends);
        assertFalse(detector.isInProgress());
    }

    @Test
    public void fingerInTheEdgeZoneDefersTheStart() {
        Recorder recorder = new Recorder();
        PinchDetector detector = new PinchDetector(RuntimeEnvironment.getApplication(), recorder);
        // The finger at x = 0 lies in the edge zone, so no start is reported yet.
        detector.onTouchEvent(Touch.event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 200, 200));
        assertEquals(0, recorder.starts);
        // The focus is 200, the x of the finger outside the zone, not the midpoint 100.
        assertEquals(200f, detector.getFocusX(), 1e-4);

        // The finger moves to x = 100, out of the zone, and the gesture now starts.
        detector.onTouchEvent(Touch.event(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
        assertEquals(1, recorder.starts);
        assertTrue(detector.isInProgress());
        // The gesture is measured from where it started, not from where the fingers went down.
        assertEquals(150f, detector.getFocusX(), 1e-4);
        detector.onTouchEvent(Touch.event(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
        // Both moves have a span of 100, giving a scale of 1; measuring from the first event's
        // span of 200 would have given 0.5.
        assertEquals(1f, recorder.scale, 1e-4);
    }
}
