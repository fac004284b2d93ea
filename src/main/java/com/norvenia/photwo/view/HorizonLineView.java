/*
 * Draws a small cross at the view's centre and keeps it rotated against the device tilt passed to
 * setDegree, using a short RotateAnimation. The cross is brightest halfway between right angles
 * and fades out as the tilt nears a multiple of 90 degrees.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.gesture.ScreenMetrics;

public class HorizonLineView extends View
{
	/**
	 * Half the arm length of the cross, one eighth of the shorter screen side.
	 */
	float tickSize = ScreenMetrics.minScreenSide / 8;
	private Paint linePaint = new Paint();
	float[] rotationMatrix = new float[9];
	private RotateAnimation rotateAnimation;
	/**
	 * Integer.MIN_VALUE means no degree has been set yet, and nothing is drawn.
	 */
	private int degree = Integer.MIN_VALUE;

	public HorizonLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public HorizonLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HorizonLineView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		linePaint.reset();
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeWidth(UiUtils.dpToPx(2));
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (degree == Integer.MIN_VALUE || getVisibility() != View.VISIBLE) {
			return;
		}
		// Opacity peaks at 45 degrees off a right angle: 30 gives 1 - |30 - 45| / 45 = 2/3, alpha
		// 170, while 0 or 90 gives 0. The outer abs removes the sign of a negative degree.
		float opacity = 1 - Math.abs(Math.abs(degree % 90) - 45f) / 45f;
		linePaint.setAlpha((int) (255 * opacity));
		float middleHor = 0.5f * canvas.getWidth();
		float middleVer = 0.5f * canvas.getHeight();
		canvas.drawLine(middleHor - tickSize, middleVer, middleHor + tickSize, middleVer, linePaint);
		canvas.drawLine(middleHor, middleVer - tickSize, middleHor, middleVer + tickSize, linePaint);
	}

	public void setDegree(int degree) {
		// Brings angles over 180 into the negative range, so 270 becomes -90.
		if (degree > 180) {
			degree -= 360;
		}
		this.degree = degree;
		degree = -degree;
		// Current rotation in degrees, read back from rotationMatrix; atan2 of the skew and scale
		// entries gives the negated angle, hence the leading minus.
		float from = -Math.round(Math.atan2(rotationMatrix[Matrix.MSKEW_X], rotationMatrix[Matrix.MSCALE_X]) * (180 / Math.PI));
		// A start more than 180 degrees away, such as 170 against -170, jumps straight to the
		// target instead of turning the long way.
		if (Math.abs(from - degree) > 180) {
			from = degree;
		}
		if (Math.abs(from - degree) > 30) {
			// Turns larger than 30 degrees start half a degree further from the target.
			from += Math.signum(from - degree) * .5f;
		}
		rotateAnimation = new HorizonRotateAnimation(this, from, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after keeps the rotation once the 150 ms animation ends.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(150);
		startAnimation(rotateAnimation);
	}
}
