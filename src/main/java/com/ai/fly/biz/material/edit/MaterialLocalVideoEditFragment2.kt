package com.ai.fly.biz.material.edit

import com.bi.basesdk.pojo.MaterialItem

/**
 * The edit screen's fragment for SkyMedia templates (sdkEngine 1, or the forced preference): the
 * same host as MaterialLocalVideoEditFragment, told apart by MaterialEditActivity.
 */
class MaterialLocalVideoEditFragment2 : MaterialLocalVideoEditFragment() {

    companion object {
        fun newInstance(
            item: MaterialItem,
            fromFlag: Int,
            sendToParams: SystemSendToHelper.SendToParams? = null,
        ): MaterialLocalVideoEditFragment2 {
            return MaterialLocalVideoEditFragment2().apply {
                arguments = MaterialLocalVideoEditFragment.newInstance(item, fromFlag, sendToParams).arguments
            }
        }
    }
}
