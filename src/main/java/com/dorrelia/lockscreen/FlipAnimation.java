/*
 * Rotates a view about the horizontal axis through a pivot point, moving linearly from the start
 * angle to the end angle, and unless reverse is set, pushes it back along z by a depth that
 * shrinks to zero as it finishes. The Camera is built in initialize and used by each
 * applyTransformation call.
 */
package com.dorrelia.lockscreen;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private final float depth;
    private final float centerX;
    private final float centerY;
    private final float fromDegrees;
    private final float toDegrees;
    private final boolean reverse;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float fromDegrees = this.fromDegrees;
        // Linear interpolation: going from 0 to 90 degrees, time 0.5 gives 45.
        final float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();

        if (reverse) {
            camera.translate(0.0f, 0.0f, 0.0f);
        } else {
            // With depth 300, time 0.25 gives a z of 225, which reaches 0 at the end; with
            // reverse, z stays 0 throughout.
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // about (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
