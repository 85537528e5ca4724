/*
 * Abstract only so that it gets subclassed; neither default callback finishes the refresh or the
 * load on the layout it receives.
 */
package unnamed;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * TwinklingRefreshLayout's listener: override what the list needs; each method does nothing
 * otherwise.
 */
public abstract class RefreshHandler {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
