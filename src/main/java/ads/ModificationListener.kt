package ads

import com.ai.material.videoeditor3.ui.collector.ModificationCollector

/**
 * 数据改变监听
 *
 */
interface ModificationListener {
    /** 改变数据  */
    fun onChanged(modificationId: ModificationCollector)

    /** 取消修改  */
    fun onCancel()

    /** 预改变数据  */
    fun preChanged()
}
