/*
 * Draws its text through a horizontal gradient whose bright middle a repeating ValueAnimator
 * slides across the view every 2.5 seconds; applyStyle builds gradient and animator, and release
 * tears both down.
 */
package com.peltatec.lockscreenbase.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The slide text of a lock page: a light band runs across the text again and again until
 * release() stops it.
 */
public class ISevenSlideTextView extends TextView {

	/**
	 * Null whenever no band is running, which lets release be called any number of times.
	 */
	private ValueAnimator shineAnimator;

	public ISevenSlideTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the text in the given colour, half transparent outside the band.
	 */
	public void applyStyle(String text, int color) {
		release();
		setText(text);
		setTextColor(color);

		// The band scales with the text: 20px text gives an 80px band, dim at both ends and white
		// in the middle.
		final float band = getTextSize() * 4;
		// Keeps the RGB of color and forces alpha to 0x80; CLAMP then paints everything outside
		// the band in this dim colour.
		int dim = (color & 0x00FFFFFF) | 0x80000000;
		final LinearGradient shine = new LinearGradient(0, 0, band, 0,
				new int[] { dim, Color.WHITE, dim }, null, Shader.TileMode.CLAMP);
		final Matrix matrix = new Matrix();
		getPaint().setShader(shine);

		shineAnimator = ValueAnimator.ofFloat(0f, 1f);
		shineAnimator.setDuration(2500);
		shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
		shineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// from left of the view to its right edge
				float x = -band + animation.getAnimatedFraction() * (getWidth() + band);
				// The gradient spans x 0 to band, so translating it moves the band: with width 300
				// and band 80, x runs from -80, just off the left, to 300, just past the right.
				matrix.setTranslate(x, 0);
				shine.setLocalMatrix(matrix);
				invalidate();
			}
		});
		shineAnimator.start();
	}

	/**
	 * Stops the band and leaves the text in its plain colour.
	 */
	public void release() {
		if (shineAnimator != null) {
			shineAnimator.cancel();
			shineAnimator = null;
		}
		getPaint().setShader(null);
		invalidate();
	}
}
