/*
 * Declares the contract for loading and querying models by id: init with a Context, register or
 * unregister listeners, preload or start loading ids under a type, then check loaded state or get
 * a model bean; every method except isHadLoadListSuccess is annotated for the UI thread.
 */
package com.dralavo.venus

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.UiThread
import com.dralavo.venus.bean.VenusModelBean
import java.util.HashMap

@Keep
interface VenusResourceService {
    /**
     * Unlike the other members it has no UiThread annotation, so the contract does not tie it to
     * the main thread.
     */
    fun isHadLoadListSuccess(vararg venusIds: String): Boolean

    /**
     * 初始化
     */
    @UiThread
    fun init(context: Context)

    /**
     * 注册[listener]
     */
    @UiThread
    fun register(listener: VenusListener?)

    /**
     * 注销[listener]
     */
    @UiThread
    fun unRegister(listener: VenusListener?)

    /**
     * release
     */
    @UiThread
    fun onDestroy()
    /**
     * 预加载模型
     *
     * @param venusId id
     * @param type 类型
     */
    @UiThread
    fun preLoad(type: String, vararg venusId: String)

    /**
     * 开始预加载[venusIds]模型
     */
    @UiThread
    fun startLoad(type: String, vararg venusIds: String)

    /**
     * 检测Venus模型是否存在
     * @param venusId  所需要的模型ID
     * @return         模型列表，不存在时返回null
     */
    @UiThread
    fun getVenusModelHadLoad(venusId: String): Array<String>?

    /**
     * 校验[venusId]对应的模型是否全部加载完毕
     */
    @UiThread
    fun getVenusModelHadLoadList(vararg venusId: String): HashMap<String, Array<String>>

    /**
     * 获取[module]的对象实例
     */
    @UiThread
    fun getVenusModelBean(module: String): VenusModelBean?
}
