// Stand-in for the picker module's FragmentExHolder (see ResourceSelector): a tab the app adds to
// the picker. It gets the picker's ResourceConfig as the argument "config".
package com.yy.bimodule.resourceselector.resource

import android.os.Bundle
import com.yy.bimodule.resourceselector.resource.loader.LocalResource

interface FragmentExHolder {
    /** The resource the tab took with the camera, if any. */
    fun getCameraResItem(): LocalResource?

    fun getRootLayoutId(): Int

    fun initView(savedInstanceState: Bundle?)

    fun initData()

    fun initListener()

    /** The picker's screen shows again. */
    fun onRestart()

    /** The resource at index was found missing when it was to be moved. */
    fun resNoExitForMove(index: Int)
}
