/*
 * Turns raw two-pointer touch events into pinch scale, rotation and focus values for a
 * GestureListener. The caller feeds every MotionEvent to onTouchEvent; a second pointer going down
 * records a start event, and updateState measures the vector from pointer 0 to pointer 1 in both
 * the start and current events. A start is deferred while either finger lies within the edge slop
 * of the screen, and begins on a later move once both are clear. During a gesture, each update the
 * listener accepts makes the current event the new start, so scale and rotation describe change
 * since the last accepted update.
 */
package com.norvenia.stickers.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PinchDetector implements GestureTransform {

    public static final String TAG = PinchDetector.class.getName();

    private final Context context;
    private final GestureListener listener;

    /**
     * Edge band width in pixels from ViewConfiguration; a raw pointer closer than this to any
     * screen edge counts as sloppy.
     */
    private final float edgeSlop;
    /**
     * Right and bottom limits of the non-edge area, recomputed from the display size on each
     * second-pointer down.
     */
    private float maxX;
    private float maxY;

    /**
     * Midpoint of the two pointers during a gesture. While a start is pending it holds the
     * non-edge finger's position, or -1 when both fingers are at the edge.
     */
    private float focusX;
    private float focusY;

    private boolean inProgress;

    /**
     * Owned copy of the latest event handled by updateState; it is recycled before replacement and
     * in reset.
     */
    private MotionEvent previousEvent;
    /**
     * Cached lengths and ratio use -1 as a not-computed marker: updateState sets them back to -1
     * and the getters fill them on demand. Spans are never negative, so -1 cannot be a real value.
     */
    private float currentSpan;
    private float spanX;
    private float spanY;

    private float startSpan;
    private float startSpanX;
    private float startSpanY;
    private double startAngle;
    private double angle;
    /**
     * Owned copy of the event that scale, rotation and time delta are measured from. It must be
     * non-null and hold at least two pointers whenever updateState runs.
     */
    private MotionEvent startEvent;
    private long timeDelta;
    private float scaleFactor;
    private float currentPressure;
    private float startPressure;

    /**
     * True after a second pointer went down with a finger in the edge band; no listener callback
     * is made until both fingers leave it.
     */
    private boolean pendingStart;

    public PinchDetector(Context context, GestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Refreshes every derived value from startEvent and the given event, reading pointers by index
     * 0 and 1, not by id. For example, a start vector (100, 0) and a current vector (0, 200) give
     * spans 100 and 200, so getScale returns 2, and angles of 0 and 90 degrees, so getRotation
     * returns 90.
     */
    private void updateState(MotionEvent event) {
        if (previousEvent != null) {
            previousEvent.recycle();
        }

        previousEvent = MotionEvent.obtain(event);
        currentSpan = -1f;
        startSpan = -1f;
        scaleFactor = -1f;

        final float x0 = startEvent.getX(0);
        final float y0 = startEvent.getY(0);
        final float x1 = startEvent.getX(1);
        final float y1 = startEvent.getY(1);

        final float x2 = event.getX(0);
        final float y2 = event.getY(0);
        final float x3 = event.getX(1);
        final float y3 = event.getY(1);

        float sX = x1 - x0;
        float sY = y1 - y0;
        float csX = x3 - x2;
        float csY = y3 - y2;

        startSpanX = sX;
        startSpanY = sY;
        spanX = csX;
        spanY = csY;

        startAngle = Math.atan2(sY, sX);
        angle = Math.atan2(csY, csX);

        // Focus is the midpoint: pointer 0 at (10, 20) and pointer 1 at (50, 60) give (30, 40).
        focusX = x2 + csX * 0.5f;
        focusY = y2 + csY * 0.5f;
        timeDelta = event.getEventTime() - startEvent.getEventTime();
        // Summed pressure of both pointers, compared in onTouchEvent against the start's sum to
        // skip moves with much lighter contact.
        currentPressure = event.getPressure(0) + event.getPressure(1);
        startPressure = startEvent.getPressure(0) + startEvent.getPressure(1);
    }

    /**
     * Recycles both owned event copies and returns the detector to idle, so the next
     * second-pointer down starts fresh.
     */
    private void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        pendingStart = false;
        inProgress = false;
    }

    @Override
    public float getFocusX() {
        return focusX;
    }

    /**
     * Converts a pointer's view coordinate to screen coordinates by adding the primary pointer's
     * raw-minus-local offset, treating that offset as the same for every pointer.
     */
    private static float getRawPointerX(MotionEvent ev, int index) {
        final float offset = ev.getRawX() - ev.getX();
        return offset + ev.getX(index);
    }

    private static float getRawPointerY(MotionEvent ev, int index) {
        final float offset = ev.getRawY() - ev.getY();
        return offset + ev.getY(index);
    }

    /**
     * Handles one event and always reports it as consumed. While idle it only looks for a start;
     * once in progress it updates or ends the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (!inProgress) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        // The slop is subtracted from the screen size so the right and bottom
                        // edges get the same band as the left and top.
                        maxX = metrics.widthPixels - edgeSlop;
                        maxY = metrics.heightPixels - edgeSlop;
                        // Clears any leftover state before taking a new copy of this event as the
                        // start.
                        reset();
                        startEvent = MotionEvent.obtain(event);
                        timeDelta = 0;
                        updateState(event);
                        final float rawX0 = event.getRawX();
                        final float rawY0 = event.getRawY();
                        final float rawX1 = getRawPointerX(event, 1);
                        final float rawY1 = getRawPointerY(event, 1);

                        final boolean p0sloppy = rawX0 < edgeSlop || rawY0 < edgeSlop
                                || rawX0 > maxX || rawY0 > maxY;
                        final boolean p1sloppy = rawX1 < edgeSlop || rawY1 < edgeSlop
                                || rawX1 > maxX || rawY1 > maxY;

                        // If either finger is in the edge band the start waits for a move. The
                        // focus follows the finger that is clear, or is -1 when neither is.
                        if (p0sloppy && p1sloppy) {
                            focusX = -1;
                            focusY = -1;
                            pendingStart = true;
                        }
                        else if (p0sloppy) {
                            focusX = event.getX(1);
                            focusY = event.getY(1);
                            pendingStart = true;
                        }
                        else if (p1sloppy) {
                            focusX = event.getX(0);
                            focusY = event.getY(0);
                            pendingStart = true;
                        }
                        else {
                            // If the listener declines, inProgress stays false and pendingStart is
                            // already false, so later moves are ignored until another pointer goes
                            // down.
                            inProgress = listener.onGestureStart(this);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (pendingStart) {
                            final float rawX0 = event.getRawX();
                            final float rawY0 = event.getRawY();
                            final float rawX1 = getRawPointerX(event, 1);
                            final float rawY1 = getRawPointerY(event, 1);

                            final boolean p0sloppy = rawX0 < edgeSlop || rawY0 < edgeSlop
                                    || rawX0 > maxX || rawY0 > maxY;
                            final boolean p1sloppy = rawX1 < edgeSlop || rawY1 < edgeSlop
                                    || rawX1 > maxX || rawY1 > maxY;

                            if (p0sloppy && p1sloppy) {
                                focusX = -1;
                                focusY = -1;
                            }
                            else if (p0sloppy) {
                                focusX = event.getX(1);
                                focusY = event.getY(1);
                            }
                            else if (p1sloppy) {
                                focusX = event.getX(0);
                                focusY = event.getY(0);
                            }
                            else {
                                // The gesture starts from this event, so the scale, rotation and
                                // focus are measured from where the fingers are now.
                                pendingStart = false;
                                // The old start copy is recycled before being replaced, so it is
                                // released.
                                startEvent.recycle();
                                startEvent = MotionEvent.obtain(event);
                                updateState(event);
                                inProgress = listener.onGestureStart(this);
                            }
                        }
                        break;
                    }

                    // While waiting, lifting one of the fingers moves the focus to the other; the
                    // index comes from the action's pointer-index bits. The pending state itself
                    // is kept.
                    case MotionEvent.ACTION_POINTER_UP: {
                        if (pendingStart) {
                            final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            focusX = event.getX(index == 0 ? 1 : 0);
                            focusY = event.getY(index == 0 ? 1 : 0);
                        }
                        break;
                    }
                }
            }
            else {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE: {
                        updateState(event);
                        // Moves whose combined pressure falls to 67% of the start's or below are
                        // skipped. A start of 1.0 and a current of 0.6 give 0.6, so no update is
                        // sent and the start event is kept, letting the next update cover the
                        // whole change.
                        if (currentPressure / startPressure > 0.67f) {
                            // Only an accepted update replaces the start event; after a rejected
                            // one, change keeps accumulating against the old start.
                            if (listener.onGestureUpdate(this)) {
                                startEvent.recycle();
                                startEvent = MotionEvent.obtain(event);
                            }
                        }
                        break;
                    }

                    // Cancel or outside ends the gesture for the listener and then returns to
                    // idle.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE: {
                        if (!pendingStart) {
                            listener.onGestureEnd(this);
                        }
                        reset();
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        // State is refreshed while both pointers are still in the event, so
                        // onGestureEnd sees the final span and angle. The focus then moves to the
                        // finger that stays down.
                        updateState(event);
                        final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        focusX = event.getX(index == 0 ? 1 : 0);
                        focusY = event.getY(index == 0 ? 1 : 0);

                        if (!pendingStart) {
                            listener.onGestureEnd(this);
                        }
                        reset();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while handling the event is logged and the detector is reset to idle,
            // so a failed event cannot leave a half-started gesture.
            e.printStackTrace();
            reset();
        }
        return true;
    }

    @Override
    public float getFocusY() {
        return focusY;
    }

    /**
     * Current span over start span, computed at most once per updateState.
     */
    @Override
    public float getScale() {
        if (scaleFactor == -1f) {
            scaleFactor = getCurrentSpan() / getStartSpan();
        }
        return scaleFactor;
    }

    /**
     * Difference in degrees between the atan2 angles of the current and start pointer vectors, so
     * its sign follows atan2 in the view's coordinates.
     */
    @Override
    public double getRotation() {
        return getCurrentAngle() - getStartAngle();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Length of the current pointer-0-to-pointer-1 vector, computed lazily.
     */
    @SuppressLint("FloatMath")
    public float getCurrentSpan() {
        if (currentSpan == -1f) {
            currentSpan = FloatMath.sqrt(spanX * spanX + spanY * spanY);
        }

        return currentSpan;
    }

    @SuppressLint("FloatMath")
    public float getStartSpan() {
        if (startSpan == -1f) {
            startSpan = FloatMath.sqrt(startSpanX * startSpanX + startSpanY * startSpanY);
        }

        return startSpan;
    }

    public double getCurrentAngle() {
        return Math.toDegrees(angle);
    }

    public double getStartAngle() {
        return Math.toDegrees(startAngle);
    }
}
