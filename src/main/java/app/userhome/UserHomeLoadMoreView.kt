/*
 * Tells LoadMoreView which layout to inflate for the list footer, and which child views show the
 * loading, failed and end states.
 */
package app.userhome

import com.ai.fly.user.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

class UserHomeLoadMoreView: LoadMoreView() {
        override fun getLoadEndViewId(): Int = R.id.LoadEndFl

        override fun getLoadingViewId(): Int = R.id.loadMoreLl

        override fun getLoadFailViewId(): Int = R.id.loadFailFl

        override fun getLayoutId(): Int = R.layout.user_home_load_more
    }
