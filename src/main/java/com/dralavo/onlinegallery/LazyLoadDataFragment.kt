/*
 * Defers data loading to the first onResume, so initData runs once per fragment instance, while
 * initView and initListener run on every onViewCreated.
 */
package com.dralavo.onlinegallery

import android.os.Bundle
import android.view.View
import com.ai.fly.biz.base.BizBaseFragment

abstract class LazyLoadDataFragment : BizBaseFragment() {
    private var isDataLoaded = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The flag is never reset, not even in onDestroyView, so a recreated view does not trigger
        // a second load.
        if (!isDataLoaded) {
            initData()
            isDataLoaded = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initListener()
    }
}
