/*
 * Holds one grid cell built around a Fresco drawee. bindWallpaper stores the item and its list
 * position and loads or clears the thumbnail. A tap anywhere on the cell goes to onClick, which
 * passes the stored item and position to the listener.
 */
package com.dorrelia.lockscreen.wallpaper.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrelia.lockscreen.wallpaper.ThumbnailUrls;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperItem;

/**
 * One cell of a grid row: the wallpaper's thumbnail, reporting a tap with the wallpaper and its
 * position in the full list. A cell bound to no wallpaper is hidden but keeps its place.
 */
public class WallpaperGridLayout extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView imageView;
    private OnWallpaperClickListener listener;
    private WallpaperItem item;
    private int position;

    public WallpaperGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code: a drawee view inflated from XML would need Fresco's own resources.
        imageView = new SimpleDraweeView(context);
        // The image fills the whole cell.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cell itself takes the taps, so the whole area responds, not only the drawn image.
        setOnClickListener(this);
    }

    public void setWallpaperClickListener(OnWallpaperClickListener listener) {
        this.listener = listener;
    }

    public void bindWallpaper(WallpaperItem item, int position) {
        this.item = item;
        this.position = position;
        if (item == null) {
            setVisibility(INVISIBLE);
            // This clears the image, so a reused cell does not keep the previous wallpaper's
            // thumbnail.
            imageView.setImageURI((Uri) null);
        } else {
            setVisibility(VISIBLE);
            imageView.setImageURI(ThumbnailUrls.buildThumbnailUrl(item.url, 0));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while there is no listener or no bound wallpaper; position is the value
        // last given to bindWallpaper.
        if (listener != null && item != null) {
            listener.onWallpaperClick(item, position);
        }
    }

    public interface OnWallpaperClickListener {
        void onWallpaperClick(WallpaperItem item, int position);
    }
}
