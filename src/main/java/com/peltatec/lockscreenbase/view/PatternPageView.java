/*
 * Shows the pattern entry page: a PatternView whose finished paths are checked against the stored
 * pattern, a tip text and a cancel button. onPathFinished joins the point numbers into a string. A
 * match calls the owner's onUnlockSuccess; a miss shows the tip, shakes the grid and resets it.
 * Cancel calls the owner's onResetLock.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;

import java.util.Queue;

public class PatternPageView extends RelativeLayout implements View.OnClickListener, PatternView.PointPathListener {

	private LockViewBase owner;
	
	private PatternView patternView;
	private TextView tipsText;
	
	private String pattern;
	private boolean errorFeedback = true;
	
	public PatternPageView(Context context, LockViewBase owner) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_iseven_page_pattern, this);
		
		this.owner = owner;
		
		initViews();
		bindListeners();
	}
	

	private void initViews() {
		patternView = findViewById(R.id.page_pattern_view);
		tipsText = findViewById(R.id.page_pattern_tips);
	}
	
	private void bindListeners() {
		findViewById(R.id.page_pattern_cancel).setOnClickListener(this);
		patternView.setPointPathListener(this);
	}
	
	public void showPatternError() {
    	tipsText.setVisibility(View.VISIBLE);
    	Animation shake = AnimationUtils.loadAnimation(this.getContext(), R.anim.input_error_anim);
    	patternView.startAnimation(shake);
    	
    	if (errorFeedback)
    		LockScreenUtils.vibrate(getContext(), 200);
    }
	
	public void setPatternStyle(int normalRes, int selectedRes, int color, int strokeWidth) {
		patternView.setStyle(normalRes, selectedRes, color, strokeWidth);
	}
	
	public void setPatternImages(Bitmap normal, Bitmap selected, int color, int strokeWidth) {
		patternView.setPatternImages(normal, selected, color, strokeWidth);
	}
	
	public void setPattern(String pattern, boolean vibrate) {
		this.pattern = pattern;
		// The vibrate flag also decides whether showPatternError vibrates.
		errorFeedback = vibrate;
	}
	
	@Override
	public boolean onPathFinished(Queue<Integer> pointPath) {
		String patternPathCode = "";
		// Example: a path through points 0, 4 and 8 gives "048", which is compared with the
		// pattern string from setPattern.
		for (Integer val : pointPath) {
			patternPathCode += val.toString();
		}
		
		if (patternPathCode.equals(pattern)) {
			// passed
			owner.onUnlockSuccess();
		} else {
			// failed
			showPatternError();
			resetPattern();
		}
		
		return false;
	}
	
	public void resetPattern() {
		// The grid is initialised again with this page, redrawn and its path cleared, so the next
		// attempt starts from an empty grid.
		patternView.init(this);
		patternView.invalidate();
		patternView.clearPath();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.page_pattern_cancel) {
			owner.onResetLock();
		}
	}

}
