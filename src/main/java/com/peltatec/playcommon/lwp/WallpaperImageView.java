/*
 * Hosts a LiveTheme inside an ordinary View. A Handler loop invalidates the view and reposts
 * message 0 after the theme's getFrameDelay, so onDraw calls theme.draw on every tick.
 * startAnimating begins the loop, stopAnimating removes the pending message, and stopAndClear also
 * frees the theme's bitmap. setLiveTheme must come before start, and touch events are handed to
 * the theme.
 */
package com.peltatec.playcommon.lwp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WallpaperImageView extends View {
    LiveTheme theme;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WallpaperImageView.this.invalidate();
            // theme is read again on every tick, so it must stay non-null while messages are
            // queued.
            WallpaperImageView.this.handler.sendEmptyMessageDelayed(0, WallpaperImageView.this.theme.getFrameDelay());
        }
    };

    public WallpaperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Requires setLiveTheme to have been called first.
        theme.onStart();
    }

    public void startAnimating() {
        if (theme != null) {
            // Each call queues another self-reposting message, so calling this twice doubles the
            // tick rate until the next stop.
            handler.sendEmptyMessage(0);
        }
    }

    public void stopAnimating() {
        if (theme != null) {
            // removeMessages(0) drops every queued tick and so ends all running loops.
            handler.removeMessages(0);
        }
    }

    public void stopAndClear() {
        if (theme != null) {
            handler.removeMessages(0);
            theme.releaseBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (theme != null) {
            // save and restore keep any clip or transform the theme applies from outlasting this
            // draw.
            canvas.save();
            theme.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a theme the event is not consumed.
        return theme != null ? theme.onTouch(event) : false;
    }

    public void setLiveTheme(LiveTheme theme) {
        this.theme = theme;
    }
}
