// Stand-in for the pull-to-refresh library's variant with auto load-more, which no registry
// serves: the types its callers name. PullToRefreshListView does the work.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Mode here lacks the library's BOTH value, which allows a pull at either end.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Which end a label belongs to: the refresh header or the load-more footer. */
    public enum Mode { PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnAutoLoadMoreListener {
        void onLoadMore();
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getRefreshableView();
}
