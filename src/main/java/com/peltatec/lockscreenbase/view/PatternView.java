/*
 * Turns one touch stroke into the ordered indexes of the points it passes, on a square 3 x 3 grid
 * centred in the view. onTouchEvent resets on ACTION_DOWN, appends each point the finger comes
 * near, and on any other later action hands the list to the listener; onDraw redraws everything
 * from selectedPoints and pointPath, which only touch handling, init and clearPath change.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 3 x 3 points, numbered 0 to 8 row by row. A drag through points draws a path; when the finger
 * lifts, the point indexes are handed to the PointPathListener, e.g. the top row left to right
 * gives 0, 1, 2.
 */
public class PatternView extends View {

	public interface PointPathListener {
		/**
		 * Returns true to keep the finished path drawn; false clears it for the next drawing.
		 */
		boolean onPathFinished(Queue<Integer> pointPath);
	}

	/**
	 * Marks points already in pointPath, so each point joins a stroke at most once.
	 */
	private final boolean[] selectedPoints = new boolean[9];
	/**
	 * Passed to the listener itself, not a copy; the next touch down, or a false answer, empties
	 * it.
	 */
	private final LinkedList<Integer> pointPath = new LinkedList<Integer>();

	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF pointRect = new RectF();

	private PointPathListener pointPathListener;

	private boolean drawing = false;
	private float touchX, touchY;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setStyle(int normalRes, int selectedRes, int color, int width) {
		setPatternImages(BitmapFactory.decodeResource(getResources(), normalRes),
				BitmapFactory.decodeResource(getResources(), selectedRes), color, width);
	}

	public void setPatternImages(Bitmap normal, Bitmap selected, int color, int width) {
		normalBitmap = normal;
		selectedBitmap = selected;
		pathPaint.setColor(color);
		pathPaint.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * Unselects every point and sets the listener.
	 */
	public void init(PointPathListener listener) {
		for (int i = 0; i < selectedPoints.length; i++) {
			selectedPoints[i] = false;
		}
		setPointPathListener(listener);
		invalidate();
	}

	/**
	 * Clears the drawn path.
	 */
	public void clearPath() {
		pointPath.clear();
		drawing = false;
		invalidate();
	}

	public void setPointPathListener(PointPathListener listener) {
		pointPathListener = listener;
	}

	private float cellSize() {
		// The grid is a square three cells wide on the view's shorter side: a 600 x 900 view gives
		// cells of 200.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float pointX(int index) {
		// Spare width is split on both sides, then the point sits mid-column: point 4 of a 600 x
		// 900 view is at x 0 + 1.5 x 200 = 300.
		return (getWidth() - 3 * cellSize()) / 2 + (index % 3 + 0.5f) * cellSize();
	}

	private float pointY(int index) {
		// Likewise for rows: point 4 is at y (900 - 600) / 2 + 1.5 x 200 = 450.
		return (getHeight() - 3 * cellSize()) / 2 + (index / 3 + 0.5f) * cellSize();
	}

	/**
	 * The index of the point within a third of a cell of (x, y), or -1.
	 */
	private int findPoint(float x, float y) {
		// Centres are a whole cell apart and each circle is two thirds of a cell wide, so at most
		// one point can match.
		float radius = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX(i);
			float dy = y - pointY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// a stroke across the points must not page the lock's pager
			getParent().requestDisallowInterceptTouchEvent(true);
			// clearPath sets drawing to false, so drawing is switched on only after it.
			init(pointPathListener);
			clearPath();
			drawing = true;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int point = findPoint(touchX, touchY);
			if (point >= 0 && !selectedPoints[point]) {
				selectedPoints[point] = true;
				pointPath.add(point);
			}
		} else if (drawing) {
			// lifted or cancelled: the path is finished
			drawing = false;
			// An empty stroke reaches no listener; after a true answer the path and marks stay on
			// screen until the next touch down.
			if (!pointPath.isEmpty() && pointPathListener != null
					&& !pointPathListener.onPathFinished(pointPath)) {
				init(pointPathListener);
				clearPath();
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Integer last = null;
		for (Integer point : pointPath) {
			if (last != null) {
				canvas.drawLine(pointX(last), pointY(last), pointX(point), pointY(point), pathPaint);
			}
			last = point;
		}
		if (drawing && last != null) {
			canvas.drawLine(pointX(last), pointY(last), touchX, touchY, pathPaint);
		}

		// Each image is a square as wide as the hit circle, drawn after the lines so it covers
		// their ends.
		float half = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			Bitmap bitmap = selectedPoints[i] ? selectedBitmap : normalBitmap;
			pointRect.set(pointX(i) - half, pointY(i) - half, pointX(i) + half, pointY(i) + half);
			canvas.drawBitmap(bitmap, null, pointRect, null);
		}
	}
}
