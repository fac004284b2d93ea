/*
 * Animator listener that eases the view's zoom matrix from one set of values to another. On each
 * frame it blends only the translation and scale entries linearly by the animated fraction and
 * writes them into zoomMatrix. It then rebuilds the display matrix, its inverse and the visible
 * rectangle before scheduling a redraw. The three arrays are kept by reference, so entries that
 * are not blended keep whatever currentValues already holds.
 */
package com.norvenia.stickers.controls;

import android.graphics.Matrix;
import android.support.v4.view.ViewCompat;

import com.nineoldandroids.animation.ValueAnimator;

class MatrixUpdater implements ValueAnimator.AnimatorUpdateListener {

    final float[] currentValues;
    final float[] startValues;
    final float[] endValues;
    final StickersImageView view;

    MatrixUpdater(StickersImageView view, float[] currentValues, float[] startValues, float[] endValues) {
        this.view = view;
        this.currentValues = currentValues;
        this.startValues = startValues;
        this.endValues = endValues;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example: start scale 1, end scale 2 and t = 0.5 give scale 1.5.
        float t = (Float) animation.getAnimatedValue();
        currentValues[Matrix.MTRANS_X] = startValues[Matrix.MTRANS_X] + t * (endValues[Matrix.MTRANS_X] - startValues[Matrix.MTRANS_X]);
        currentValues[Matrix.MTRANS_Y] = startValues[Matrix.MTRANS_Y] + t * (endValues[Matrix.MTRANS_Y] - startValues[Matrix.MTRANS_Y]);
        currentValues[Matrix.MSCALE_X] = startValues[Matrix.MSCALE_X] + t * (endValues[Matrix.MSCALE_X] - startValues[Matrix.MSCALE_X]);
        currentValues[Matrix.MSCALE_Y] = startValues[Matrix.MSCALE_Y] + t * (endValues[Matrix.MSCALE_Y] - startValues[Matrix.MSCALE_Y]);
        view.zoomMatrix.setValues(currentValues);
        // The display matrix is the fit matrix composed with the zoom; the inverse and visible
        // rectangle are derived from it afterwards so they match the new zoom.
        view.displayMatrix.setConcat(view.fitMatrix, view.zoomMatrix);
        view.displayMatrix.invert(view.invertedMatrix);
        view.displayMatrix.mapRect(view.visibleRect, StickersImageView.UNIT_RECT);
        ViewCompat.postInvalidateOnAnimation(view);
    }
}
