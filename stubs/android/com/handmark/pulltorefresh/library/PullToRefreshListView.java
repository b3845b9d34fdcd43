// Stand-in for the pull-to-refresh library's variant with auto load-more, which no registry
// serves: a ListView with a header that refreshes when pulled down at the top and a footer
// that asks for the next page when the end is reached (or pulled up), or says there is no more.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    /**
     * This text and the labels below are fixed English strings, while the library takes its
     * default labels from string resources that can be translated.
     */
    private static final String LOADING = "Loading…";
    private final ListView list;
    private final LinearLayout header, footer;
    private final float pullDistance = 60 * getResources().getDisplayMetrics().density;
    /** Pull and release labels of the header, then of the footer. */
    private final String[] labels = { "Pull to refresh", "Release to refresh", "Pull up to load more", "Release to load more" };
    private OnRefreshListener<ListView> refreshListener;
    private OnAutoLoadMoreListener moreListener;
    private boolean refreshing, loading, noMore;
    private String noMoreText;
    private View emptyView;
    private float downY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        header = row();
        footer = row();
        list.addHeaderView(header, null, false);
        list.addFooterView(footer, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Only a list with items of its own asks for more once its end shows.
                if (total > list.getHeaderViewsCount() + list.getFooterViewsCount() && first + visible >= total) {
                    loadMore();
                }
            }
        });
        addView(list);
        update(0);
    }

    @Override
    public ListView getRefreshableView() {
        return list;
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        refreshListener = listener;
    }

    /** The footer shows only while a listener is set. */
    public void setOnAutoLoadMoreListener(OnAutoLoadMoreListener listener) {
        moreListener = listener;
        update(0);
    }

    /** There are no edge indicators here. */
    public void setShowIndicator(boolean show) {
    }

    public void setPullLabel(String label, Mode mode) {
        labels[mode.ordinal() * 2] = label;
        update(0);
    }

    public void setReleaseLabel(String label, Mode mode) {
        labels[mode.ordinal() * 2 + 1] = label;
        update(0);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    /** Shows the view while the list has no items; a later call replaces the earlier view. */
    public void setEmptyView(View view) {
        removeView(emptyView);
        addView(emptyView = view);
        list.setEmptyView(view);
    }

    /** Shows the header as refreshing, without calling the listener. */
    public void setRefreshing(boolean scrollToTop) {
        refreshing = true;
        update(0);
        if (scrollToTop) {
            // setSelection jumps to the top at once, whereas the library scrolls smoothly until
            // the refreshing header shows.
            list.setSelection(0);
        }
    }

    /** Ends refreshing; the footer may ask for more again. */
    public void onRefreshComplete() {
        refreshing = loading = noMore = false;
        update(0);
    }

    public void setLoadMore() {
        loading = true;
        update(0);
    }

    public void onLoadMoreComplete() {
        loading = noMore = false;
        update(0);
    }

    /** The footer shows the text and asks for nothing more until a refresh. */
    public void onNoLoadMore(String text) {
        loading = false;
        noMore = true;
        noMoreText = text;
        update(0);
    }

    private void loadMore() {
        if (moreListener != null && !loading && !noMore) {
            setLoadMore();
            moreListener.onLoadMore();
        }
    }

    /** Follows a pull down at the top or up at the end; releasing it far enough refreshes or loads. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE && (dy > 0 ? !atTop() : !atEnd())) {
            downY = e.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // While pulling, only the header or footer label changes and the list stays where it
            // is, whereas the library moves the content with the finger and springs it back on
            // release.
            update(dy);
        } else if (action == MotionEvent.ACTION_UP && dy > pullDistance) {
            setRefreshing(false);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (action == MotionEvent.ACTION_UP && dy < -pullDistance) {
            loadMore();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            update(0);
        }
        // The touch-down is taken even where no child takes it (the empty view), so that a pull follows.
        return super.dispatchTouchEvent(e) || action == MotionEvent.ACTION_DOWN;
    }

    private boolean atTop() {
        return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
    }

    private boolean atEnd() {
        int n = list.getChildCount();
        return n == 0 || list.getLastVisiblePosition() == list.getCount() - 1 && list.getChildAt(n - 1).getBottom() <= list.getHeight();
    }

    /** Shows the header and footer for the state and a pull of dy pixels (down is positive). */
    private void update(float dy) {
        show(header, refreshing, refreshing ? LOADING : dy > pullDistance ? labels[1] : dy > 0 ? labels[0] : null);
        show(footer, loading, moreListener == null ? null : loading ? LOADING : noMore ? noMoreText
                : dy < -pullDistance ? labels[3] : labels[2]);
    }

    /** An empty row (no spinner, no text) takes no height. */
    private static void show(LinearLayout row, boolean spin, String text) {
        row.getChildAt(0).setVisibility(spin && text != null ? VISIBLE : GONE);
        ((TextView) row.getChildAt(1)).setText(text);
        row.getChildAt(1).setVisibility(text != null ? VISIBLE : GONE);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        row.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(getContext());
        int pad = (int) (pullDistance / 4);
        text.setPadding(pad, pad, pad, pad);
        row.addView(text);
        return row;
    }
}
