/*
 * Wraps AbsListView scrolling: every event goes first to the subclass's handleScroll or
 * handleScrollStateChanged, then onScroll decides whether to ask the attached list's load-more
 * listener for a page. The lifecycle methods only flip the loading and noMore flags that gate that
 * request.
 */
package com.peltatec.uilib.view;

import android.widget.AbsListView;

/**
 * Asks the list's load-more listener for more when the last visible row comes within the
 * load-more offset of the end. The host drives it through the list: onResume while a page loads,
 * onPause once there are no more pages, onDestroy when a load is done. It asks neither while
 * loading nor after the last page, nor while the list holds only its headers and footers, and
 * only when the last visible row has moved on since the previous call: a layout pass with nothing
 * scrolled (such as the footer changing after a failed load) does not ask again.
 */
public abstract class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    private PeltaTecListView listView;
    private int loadMoreOffset;
    private boolean loading;
    private boolean noMore;
    /**
     * End of the last visible range seen, updated on every onScroll even when no request is made.
     */
    private int lastEnd;

    public abstract void handleScrollStateChanged(AbsListView view, int scrollState);

    public abstract void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    public void attach(PeltaTecListView listView) {
        this.listView = listView;
    }

    public void setLoadMoreOffset(int loadMoreOffset) {
        this.loadMoreOffset = loadMoreOffset;
    }

    public void onResume() {
        loading = true;
    }

    public void onPause() {
        loading = false;
        noMore = true;
    }

    public void onDestroy() {
        loading = false;
        noMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        handleScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs before any gate, so subclasses see every scroll, including those that trigger no
        // load.
        handleScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // E.g. visible rows 0 to 7 then 1 to 8 raise the end from 8 to 9 and count as moving on; a
        // relayout at 1 to 8 again does not.
        boolean movedOn = firstVisibleItem + visibleItemCount > lastEnd;
        lastEnd = firstVisibleItem + visibleItemCount;
        if (!movedOn || loading || noMore || listView == null || listView.getOnLoadMoreListener() == null) {
            return;
        }
        // Zero or less when the adapter holds only headers and footers, which stops a request on
        // an empty list.
        int ownRows = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        // With 10 rows, one footer and offset 3, rows up to position 7 in view ask for more.
        if (ownRows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - loadMoreOffset) {
            listView.getOnLoadMoreListener().onLoadMore();
        }
    }
}
