/*
 * Card-flip animation that rotates a view about its vertical centre axis over 500 ms at constant
 * speed. Past the halfway point it brings the second view to the front and shifts the angle by 180
 * degrees, so the second view appears to continue the turn. Near the start and the end it also
 * scales both views directly. initialize must run before applyTransformation, because it creates
 * the Camera and sets the pivot.
 */
package com.galdara.boltahai.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private View firstView;
    private View secondView;

    private float translateY;
    private float translateX;

    private boolean reverse = true;

    public FlipAnimation (View firstView, View secondView) {
        this.firstView = firstView;
        this.secondView = secondView;

        setDuration(500);
        setFillAfter(false);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float centerX = translateX;
        float centerY = translateY;
        Matrix matrix = t.getMatrix();

        // Math.PI cancels out, so degree is interpolatedTime times 180; for example, 0.25 gives
        // 45.
        float degree = (float) (interpolatedTime * Math.PI * 180 / Math.PI);

        //first half animation just shrinking the view
        if (interpolatedTime <= 0.05f) {
            // Scale is 1 minus t only while t is at most 0.05, e.g. 0.97 at t = 0.03.
            firstView.setScaleX(1 - interpolatedTime);
            firstView.setScaleY(1 - interpolatedTime);
            secondView.setScaleX(1 - interpolatedTime);
            secondView.setScaleY(1 - interpolatedTime);
        }

        if (interpolatedTime >= 0.5f) {
            secondView.bringToFront();

            ((View)secondView.getParent()).requestLayout();
            ((View)secondView.getParent()).invalidate();

            // At t = 0.75 the angle becomes 135 - 180 = -45, so the second half sweeps from -90
            // back to 0.
            degree = degree - 180.0f;
        }

        //second half animation just expanding the view
        if (interpolatedTime >= 0.95f) {
            // Between 0.05 and 0.95 scale keeps its last set value; here it is set to t, reaching
            // 1 at the end.
            firstView.setScaleX(interpolatedTime);
            firstView.setScaleY(interpolatedTime);
            secondView.setScaleX(interpolatedTime);
            secondView.setScaleY(interpolatedTime);
        }

        // reverse is initialised true and never changed, so the rotation direction is always
        // mirrored.
        if (reverse) {
            degree = -(degree);
        }

        camera.save();

        // Pushes the view back by twice the angle's magnitude, deepest at the midpoint: 90 degrees
        // gives 180.
        camera.translate(0, 0, Math.abs(degree) * 2);

        camera.getMatrix(matrix);

        camera.rotateY(degree);

        camera.getMatrix(matrix);
        camera.restore();

        // Pre- and post-translating by the centre makes the rotation pivot on the view's middle
        // rather than its corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // Integer division: a width of 101 gives a pivot of 50.
        translateX = width / 2;
        translateY = height / 2;

        camera = new Camera();
    }
}
