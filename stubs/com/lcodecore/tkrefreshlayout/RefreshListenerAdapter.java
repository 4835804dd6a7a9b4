// Stand-in for the refresh-layout library's listener: only load-more is used.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
