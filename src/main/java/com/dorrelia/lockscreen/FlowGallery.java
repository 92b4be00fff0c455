/*
 * Draws a Gallery's children in perspective: for each child, the Gallery asks for a transformation
 * that measures how far the child sits from the content centre, in child widths, and turns that
 * into a camera depth and a Y rotation. One Camera is shared by all children, so its state is
 * saved and restored around each use.
 */
package com.dorrelia.lockscreen;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery drawn as a cover flow: the centred item faces the viewer, and the others turn about
 * their vertical axis and sink back the further they are from the centre.
 */
public class FlowGallery extends Gallery {
    // An item one width or more from the centre is turned by the most and pushed back the
    // furthest.
    private static final float MAX_ROTATION = 60f;
    private static final float MAX_DEPTH = 120f;

    private final Camera camera = new Camera();

    public FlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the Gallery never asks for getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // A child that has not been laid out yet has width 0, and 1 keeps the division finite.
        int childWidth = Math.max(1, child.getWidth());
        // For example, width 200, left 300 and centre 360 give (300 + 100 - 360) / 200 = 0.2, so a
        // depth of 24 and a turn of 12 degrees.
        float offset = (child.getLeft() + childWidth / 2f - center) / childWidth;
        offset = Math.max(-1f, Math.min(1f, offset));

        // The Transformation object is reused between draws, so earlier values are cleared first.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0f, 0f, Math.abs(offset) * MAX_DEPTH);
        // Items on either side of the centre turn opposite ways, toward it.
        camera.rotateY(-offset * MAX_ROTATION);
        camera.getMatrix(matrix);
        camera.restore();

        // Turns the item about its own centre instead of its top-left corner.
        matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
        // True makes the Gallery apply the matrix to this child.
        return true;
    }
}
