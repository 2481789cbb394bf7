package com.ai.material.videoeditor3.ui.component

import android.view.View
import com.ai.material.videoeditor3.widget.ImagePopupWindow

/**
 * The edit menu of one picked image of an InputMultiImageComponent: replace picks another image
 * for the tapped slot, crop re-crops the image at the position the menu was shown for. Both go
 * through the component's ads gate.
 */
class PopupActionListener(
    private val component: InputMultiImageComponent,
    private val anchor: View
) : ImagePopupWindow.OnActionListener {

    override fun onChooseClick(data: Any?) {
        component.editCallback.onWatchAdsClick(anchor, component.actionReplace)
    }

    override fun onCropClick(data: Any?) {
        (data as? Int)?.takeIf { it >= 0 }?.let { component.selectedIndex = it }
        component.editCallback.onWatchAdsClick(anchor, component.actionCrop)
    }
}
