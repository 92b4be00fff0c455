/*
 * Extends ListView with a load-more hook and lifecycle forwarding. A LoadMoreScrollListener is
 * attached as the list's scroll listener and kept in sync with loadMoreOffset. It is either
 * supplied through setBiOnScrollListener or created empty when setOnLoadMoreListener finds none.
 * The host must call onResume, onPause and onDestroy, which pass through to the scroll listener
 * and the DataLoadDisplayer, either of which may be absent.
 */
package com.peltatec.uilib.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PeltaTecListView extends ListView {
    private LoadMoreScrollListener scrollListener;
    protected OnLoadMoreListener loadMoreListener;
    protected DataLoadDisplayer dataLoadDisplayer;
    /**
     * Handed to the scroll listener whenever either one is set, so a change made before or after
     * attaching takes effect.
     */
    private int loadMoreOffset = 3;

    public PeltaTecListView(Context context) {
        this(context, null);
    }

    public PeltaTecListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeltaTecListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Over-scroll is turned off only on API 21 and 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }


    /**
     * Both handlers are empty; anything more the listener does comes from LoadMoreScrollListener
     * itself.
     */
    private LoadMoreScrollListener createDefaultScrollListener() {
        return new LoadMoreScrollListener() {
            @Override
            public void handleScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    private void attachScrollListener() {
        // attach runs before registration, since setOnScrollListener can report a scroll right
        // away.
        scrollListener.attach(this);
        setOnScrollListener(scrollListener);
    }


    public void onResume() {
        if (scrollListener != null) {
            scrollListener.onResume();
        }
        if (dataLoadDisplayer != null) {
            dataLoadDisplayer.onResume();
        }
    }

    public void onPause() {
        if (scrollListener != null) {
            scrollListener.onPause();
        }
        if (dataLoadDisplayer != null) {
            dataLoadDisplayer.onPause();
        }
    }

    public void onDestroy() {
        if (scrollListener != null) {
            scrollListener.onDestroy();
        }
        if (dataLoadDisplayer != null) {
            dataLoadDisplayer.onDestroy();
        }
    }

    public void addLoadingFooter() {
        // The footer becomes the data-load displayer, replacing any displayer set earlier, so it
        // receives the lifecycle calls.
        LoadingFooterView footerView = new LoadingFooterView(getContext());
        addFooterView(footerView);
        setDataLoadDisplayer(footerView);
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return loadMoreListener;
    }

    public void setBiOnScrollListener(LoadMoreScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        if (this.scrollListener != null) {
            this.scrollListener.setLoadMoreOffset(loadMoreOffset);
        }
        attachScrollListener();

    }

    public void setDataLoadDisplayer(DataLoadDisplayer dataLoadDisplayer) {
        this.dataLoadDisplayer = dataLoadDisplayer;
    }

    public void setLoadMoreOffset(int offset) {
        this.loadMoreOffset = offset;
        if (this.scrollListener != null) {
            this.scrollListener.setLoadMoreOffset(this.loadMoreOffset);
        }
    }

    /**
     * A listener set earlier through setBiOnScrollListener is kept; a default one is created only
     * when none exists.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        if (scrollListener == null) {
            scrollListener = createDefaultScrollListener();
            attachScrollListener();
        }
        scrollListener.setLoadMoreOffset(loadMoreOffset);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public interface DataLoadDisplayer {
        public void onResume();

        public void onPause();

        void onDestroy();
    }

}
