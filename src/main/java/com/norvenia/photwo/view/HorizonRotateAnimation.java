/*
 * RotateAnimation that copies the computed matrix values into the HorizonLineView's rotationMatrix
 * array on each animation frame. The super call must come first, because it fills the
 * transformation matrix that is then copied. Matrix.getValues needs rotationMatrix to hold at
 * least nine floats.
 */
package com.norvenia.photwo.view;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

class HorizonRotateAnimation extends RotateAnimation {

    final HorizonLineView horizonLine;

    HorizonRotateAnimation(HorizonLineView horizonLine,
            float fromDegrees, float toDegrees,
            int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        this.horizonLine = horizonLine;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        t.getMatrix().getValues(horizonLine.rotationMatrix);
    }

}
