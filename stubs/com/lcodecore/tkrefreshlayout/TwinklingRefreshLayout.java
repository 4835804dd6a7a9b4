// Stand-in for the refresh-layout library's TwinklingRefreshLayout: loads more at its list's end.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter mListener;
    private boolean mAutoLoadMore;
    private boolean mEnableLoadmore = true;
    private boolean mLoading;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Loads more only at the scrolled bottom, with auto load-more on; unlike the library, this
        // stub ignores pull gestures.
        child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (!v.canScrollVertically(1) && mAutoLoadMore && mEnableLoadmore && !mLoading) {
                mLoading = true;
                mListener.onLoadMore(this);
            }
        });
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void finishLoadmore() {
        mLoading = false;
    }
}
