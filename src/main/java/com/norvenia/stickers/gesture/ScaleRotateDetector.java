/*
 * Turns a one-finger drag of a handle around a fixed pivot into scale and rotation deltas for a
 * GestureListener. Nothing is handled until setPivot supplies a pivot, and events with more than
 * one pointer are refused. ACTION_DOWN stores a copy of the event and asks onGestureStart whether
 * to track. After that, each MOVE rebuilds two vectors, one from the anchor to the previous
 * pointer and one from the mirrored focus to the current pointer, and getScale and getRotation
 * compare their lengths and angles. UP, CANCEL and OUTSIDE end the gesture and recycle the stored
 * event copies.
 */
package com.norvenia.stickers.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norvenia.stickers.StickersDimenIds;

public class ScaleRotateDetector implements GestureTransform {

    public static final String TAG = ScaleRotateDetector.class.getName();

    private final Context context;
    private final GestureListener listener;
    private boolean pinchActive;
    private boolean inProgress;

    /**
     * The centre that the handle turns around, stored by reference from setPivot. A null pivot
     * switches the detector off.
     */
    private PointF pivot;
    /**
     * The mirrored focus from the previous updateVectors call; the previous vector starts here.
     */
    private PointF anchorPoint = new PointF();
    private PointF focusPoint = new PointF();
    private float smoothing = 5f;

    private long timeDelta;
    private double angle;
    private double prevAngle;
    private float focusX;
    private float focusY;
    private float spanY;
    private float spanX;
    private float prevSpanY;
    private float prevSpanX;
    private float spanLength;
    private float prevSpanLength;
    private float cachedSpanRatio;
    private float iconHalfSize;
    private MotionEvent previousEvent;
    private MotionEvent lastEvent;
    private final float edgeSlop;
    private float maxX;
    private float maxY;

    public ScaleRotateDetector(Context context, GestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        this.edgeSlop = configuration.getScaledEdgeSlop();
        // Both pointer coordinates are shifted up and left by half the edit icon size before any
        // vector is built.
        this.iconHalfSize = this.context.getResources().
                getDimension(StickersDimenIds.stickers_right_bottom_edit_icon_size) * 0.5f;
    }

    /**
     * Raw screen X of any pointer: the event's raw-minus-local offset is added to that pointer's
     * local X. For example, raw 500, local 100 and pointer X 140 give 540.
     */
    private static float getRawXOfPointer(MotionEvent event, int index) {
        return event.getRawX() - event.getX() + event.getX(index);
    }

    private static float getRawYOfPointer(MotionEvent event, int index) {
        return event.getRawY() - event.getY() + event.getY(index);
    }

    /**
     * Places focusPoint on the opposite side of the pivot from the pointer. It keeps the same
     * offset when the pointer is at least 4 * smoothing away, and moves farther out when the
     * pointer is closer. With smoothing 5 the threshold is 20: offset (30, 40), length 50, gives
     * pivot - (30, 40), while offset (6, 8), length 10, gives normSpan 0.5 and pivot - (12, 16).
     */
    private void updateSmoothedFocus(MotionEvent event) {
        if (pivot != null) {
            final float spanX = Math.abs(getFirstPointerX(event) - pivot.x);
            final float spanY = Math.abs(getFirstPointerY(event) - pivot.y);
            final float totalSpan = (float) Math.sqrt(spanX*spanX + spanY*spanY);
            final float normSpan = Math.min(1.0f, totalSpan/(4f*smoothing));
            final float xAdd = spanX/normSpan;
            final float yAdd = spanY/normSpan;
            final float x = pivot.x + (getFirstPointerX(event) > pivot.x ? -xAdd : xAdd);
            final float y = pivot.y + (getFirstPointerY(event) > pivot.y ? -yAdd : yAdd);
            focusPoint.set(x, y);
        }
    }

    /**
     * Recomputes the vectors, angles and midpoint that the getters read. It needs previousEvent to
     * be set, which ACTION_DOWN does before its first call.
     */
    private void updateVectors(MotionEvent event) {
        if (pivot != null) {
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            lastEvent = MotionEvent.obtain(event);

            // -1 marks the lazy length and ratio caches as stale. Lengths and their ratio are
            // never negative, so the marker cannot match a real value.
            spanLength = prevSpanLength = cachedSpanRatio = -1f;

            updateSmoothedFocus(event);

            // The anchor must be read before setAnchorPoint below overwrites it, because it is
            // where the previous vector starts.
            final float px0 = getAnchorPoint().x;
            final float py0 = getAnchorPoint().y;
            final float px1 = getFirstPointerX(previousEvent);
            final float py1 = getFirstPointerY(previousEvent);
            final float cx0 = getFocusPoint().x;
            final float cy0 = getFocusPoint().y;
            final float cx1 = getFirstPointerX(event);
            final float cy1 = getFirstPointerY(event);
            // The new focus becomes the anchor for the next call, even if the listener later
            // rejects this update.
            setAnchorPoint(cx0, cy0);

            final float pvx = px1 - px0;
            final float pvy = py1 - py0;
            final float cvx = cx1 - cx0;
            final float cvy = cy1 - cy0;

            prevSpanX = pvx;
            prevSpanY = pvy;
            spanX = cvx;
            spanY = cvy;

            prevAngle = Math.atan2(pvy, pvx);
            angle = Math.atan2(cvy, cvx);

            // Midpoint between the mirrored focus and the current pointer. When the pointer is
            // outside the smoothing zone, this is the pivot itself.
            focusX = cx0 + cvx * 0.5f;
            focusY = cy0 + cvy * 0.5f;

            timeDelta = event.getEventTime() - previousEvent.getEventTime();
        }

    }

    private float getFirstPointerX(MotionEvent event) {
        return event.getX(0) - iconHalfSize;
    }

    private float getFirstPointerY(MotionEvent event) {
        return event.getY(0) - iconHalfSize;
    }

    private void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }

        pinchActive = inProgress = false;
    }

    @Override
    public float getFocusX() {
        return focusX;
    }

    public PointF getSmoothedFocus(MotionEvent event) {
        updateSmoothedFocus(event);
        return focusPoint;
    }

    /**
     * With 0, totalSpan / 0 is infinite, so normSpan is 1 and the focus is a plain mirror of any
     * pointer off the pivot.
     */
    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint.set(x, y);
    }

    /**
     * Clearing the pivot also drops any gesture in progress without calling onGestureEnd.
     */
    public void setPivot(PointF pivot) {
        this.pivot = pivot;
        if (pivot == null) {
            reset();
        }
    }

    @Override
    public float getFocusY() {
        return focusY;
    }

    /**
     * Returns false only when there is no pivot or several pointers are down. Every other event is
     * reported as consumed, even one whose handling threw.
     */
    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent event) {
        if (pivot == null || event.getPointerCount() > 1) {
            return false;
        }

        // handle potential errors
        try {
            int action = event.getAction();
            if (!inProgress) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        maxX = dm.widthPixels - edgeSlop;
                        maxY = dm.heightPixels - edgeSlop;
                        // The order matters. reset clears earlier copies, previousEvent must exist
                        // before updateVectors reads it, and updateVectors sets the anchor that
                        // the first MOVE measures from.
                        reset();
                        previousEvent = MotionEvent.obtain(event);
                        timeDelta = 0;
                        updateVectors(event);
                        // The listener decides whether this gesture is tracked. If it returns
                        // false, later MOVE and UP events stay in the not-started branch.
                        inProgress = listener.onGestureStart(this);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!pinchActive) {
                            break;
                        }
                        // set focus to the pointer that is not going up
                        final int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int remainingIndex = upIndex == 0 ? 1 : 0;
                        focusX = event.getX(remainingIndex);
                        focusY = event.getY(remainingIndex);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!pinchActive) {
                            break;
                        }
                        final float rawX = event.getRawX();
                        final float rawY = event.getRawY();
                        final float secondRawX = getRawXOfPointer(event, 1);
                        final float secondRawY = getRawYOfPointer(event, 1);
                        // a pointer is invalid when it lies too close to a screen edge
                        final boolean firstInvalid = rawX < edgeSlop || rawY < edgeSlop ||
                                rawX > maxX || rawY > maxY;
                        final boolean secondInvalid = secondRawX < edgeSlop || secondRawY < edgeSlop ||
                                secondRawX > maxX || secondRawY > maxY;
                        if (firstInvalid && secondInvalid) {
                            focusX = focusY = -1f;
                            break;
                        }
                        if (firstInvalid) {
                            focusX = getFocusPoint().x;
                            focusY = getFocusPoint().y;
                            break;
                        }
                        if (secondInvalid) {
                            focusX = event.getX(0);
                            focusY = event.getY(0);
                            break;
                        }
                        pinchActive = false;
                        inProgress = listener.onGestureStart(this);
                        break;
                    default:
                        break;
                }
            } else {
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // The final vectors are computed before focusX and focusY are overwritten
                        // with the unshifted position of the lifted pointer.
                        updateVectors(event);
                        focusX = event.getX(0);
                        focusY = event.getY(0);
                        if (!pinchActive) {
                            listener.onGestureEnd(this);
                        }
                        reset();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateVectors(event);
                        // previousEvent moves forward only when the listener accepts the update,
                        // so rejected moves keep measuring from the last accepted pointer
                        // position.
                        if (listener.onGestureUpdate(this)) {
                            previousEvent.recycle();
                            previousEvent = MotionEvent.obtain(event);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (!pinchActive) {
                            listener.onGestureEnd(this);
                        }
                        reset();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception any) {
            any.printStackTrace();
            reset();
        }
        return true;
    }

    @Override
    public float getScale() {
        if(cachedSpanRatio != -1f) {
            return cachedSpanRatio;
        }
        // Ratio of the current vector's length to the previous one's: previous (30, 40), length
        // 50, and current (60, 80), length 100, give 2.0. A previous length of 0 gives Infinity,
        // or NaN when both lengths are 0.
        cachedSpanRatio = getSpanLength() / getPrevSpanLength();
        return cachedSpanRatio;
    }

    @Override
    public double getRotation() {
        // Degrees between the two vectors: previous (1, 0) at 0 and current (0, 1) at 90 give 90,
        // which is clockwise on screen. Each angle lies in (-180, 180], so going from 170 to -170
        // gives -340.
        return getAngleDegrees() - getPrevAngleDegrees();
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public PointF getFocusPoint() {
        return focusPoint;
    }

    public boolean isGesturing() {
        return inProgress && pivot != null;
    }

    @SuppressLint("FloatMath")
    public float getSpanLength() {
        if(spanLength == -1f) {
            spanLength = FloatMath.sqrt(spanX * spanX + spanY * spanY);
        }
        return spanLength;
    }

    @SuppressLint("FloatMath")
    public float getPrevSpanLength() {
        if(prevSpanLength == -1f) {
            prevSpanLength = FloatMath.sqrt(prevSpanX * prevSpanX + prevSpanY * prevSpanY);
        }
        return prevSpanLength;
    }



    public double getAngleDegrees() {
        return Math.toDegrees(angle);
    }

    public double getPrevAngleDegrees() {
        return Math.toDegrees(prevAngle);
    }
}
