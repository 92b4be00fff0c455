/*
 * Draws a list of particles on top of what the base theme draws, but only while the active flag is
 * set. Touches are ignored, and the engine is given a fixed frame delay of 2000.
 */
package com.dorrelia.lockscreen.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.playcommon.lwp.Particle;

import java.util.ArrayList;
import java.util.Random;

public class ParticleRenderer extends LiveTheme {

    ArrayList<Particle> particles = new ArrayList<Particle>();
    boolean active = false;
    private Matrix matrix;
    private Paint paint;

    public ParticleRenderer(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
        this.matrix = new Matrix();
        this.paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.active) {
            for (int i = 0; i < particles.size(); i++) {

                Particle particle = particles.get(i);
                particle.draw(canvas, matrix, paint);
                if (particle.isFinished()) {
                    // Stepping i back after removal keeps the element that slides into slot i from
                    // being skipped: with [a, b, c] and b finished at i = 1, the list becomes [a,
                    // c] and the next pass reads c.
                    particles.remove(i--);
                    continue;
                }
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public int getFrameDelay() {
        return 2000;
    }

    public void initRandom() {
        new Random();
    }
}
