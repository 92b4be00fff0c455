/*
 * Abstract base with no state of its own: each subclass keeps its position and progress and
 * decides in isFinished when its animation has run out.
 */
package com.peltatec.playcommon.lwp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One moving piece of a live theme. The theme hands every particle the same matrix and paint on
 * each frame, and drops it once it reports itself finished.
 */
public abstract class Particle {
    /**
     * Draws the particle's current step, and moves it on. The matrix and paint are shared, so a
     * particle sets them up for itself before drawing.
     */
    public abstract void draw(Canvas canvas, Matrix matrix, Paint paint);

    public abstract boolean isFinished();
}
