// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, JitPack only; the served 3.x moved
// its API): the default load-more footer, with the library's layout brvah_quick_view_load_more.
package com.chad.library.adapter.base.loadmore;

import com.mv.maker.R;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
