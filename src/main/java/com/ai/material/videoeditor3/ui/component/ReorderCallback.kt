/*
 * Carries out the actions that InputMultiImageComponent sends through onWatchAdsClick, reading and
 * writing the component's internal fields directly. performAction maps the component's action
 * names to choosing images, opening the single-image picker, cropping the selected slot, or
 * finishing a drag. onDialogCancelled calls onPause, which undoes the last drag step by step.
 * shouldShowAds is true only while the component holds result images.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.View
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeShadowLayout
import ads.WatchAdsActionBase

class ReorderCallback(private val component: InputMultiImageComponent) : WatchAdsActionBase() {

    override fun getInputBean(): InputBean? = component.inputBean

    override fun getContext(): Context = component.fragment.requireContext()

    /**
     * Moves the dragged item back one step at a time and then resets both positions to 0. A drag
     * from 1 to 3 calls onItemMove(3, 2) and then (2, 1); a drag from 3 to 1 calls (1, 2) and then
     * (2, 3).
     */
    override fun onPause() {
        if (component.dragStartPosition == component.dragEndPosition) {
            return
        }
        if (component.dragEndPosition > component.dragStartPosition) {
            val distance = component.dragEndPosition - component.dragStartPosition
            if (1 <= distance) {
                for (i in 1..distance) {
                    component.imageAdapter?.let {
                        it.onItemMove(
                            component.dragEndPosition - i + 1,
                            component.dragEndPosition - i
                        )
                    }
                }
            }
        } else {
            val distance2 = component.dragEndPosition - component.dragStartPosition
            if (-1 >= distance2) {
                var i = -1
                while (i >= distance2) {
                    component.imageAdapter?.let {
                        it.onItemMove(
                            component.dragEndPosition - i - 1,
                            component.dragEndPosition - i
                        )
                    }
                    i--
                }
            }
        }
        component.dragStartPosition = 0
        component.dragEndPosition = 0
    }

    override fun performAction(action: String) {
        if (action == component.actionChoose) {
            component.longPressTipView?.takeIf {
                it.visibility == View.VISIBLE
            }?.also {
                it.visibility = View.GONE
            }
            component.chooseImages()
        } else if (action == component.actionReplace) {
            component.openImagePicker()
        } else if (action == component.actionCrop) {
            val selectedIndex = component.selectedIndex ?: return
            // A slot index with no multiPath entry stops the crop.
            val config = component.inputBean.multiPath.getOrNull(selectedIndex) ?: return
            val selectedUri = component.selectedImages[selectedIndex].uri
            // The output name combines the image URI's hash code with the slot index, so each
            // image and slot pair writes its own file.
            component.tempPath =
                component.resolveResourcePath("/tmp_img_abc_ttt_${selectedUri.hashCode()}_$selectedIndex.png")
            // The mask cropper is used only when the slot's mask file is readable; otherwise the
            // plain cropper runs.
            if (component.checkMaskExists(config)) {
                component.startMaskCropActivity(
                    config.mask,
                    config.width,
                    config.height,
                    selectedUri,
                    component.tempPath
                )
            } else {
                component.startCropActivity(
                    config.width,
                    config.height,
                    selectedUri,
                    component.tempPath!!
                )
            }
        } else if (action == component.actionMove) {
            component.longPressTipView?.takeIf {
                it.visibility == View.VISIBLE
            }?.also {
                it.visibility = View.GONE
            }
            // Flattens the shadow added in onDragStart. A change is dispatched only if the drag
            // really moved the item, and the markers are then cleared for the next drag.
            component.pressedView?.findViewById<VeShadowLayout>(R.id.shadow_view)?.also {
                it.setDy(0f)
                it.setCornerRadius(0f)
                it.setShadowRadius(0f)
                it.setShadowColor(0)
                it.setInvalidateShadowOnSizeChanged(true)
                it.invalidateShadow()
            }
            if (component.firstMovedPosition != component.lastMovedPosition) {
                component.imageAdapter?.notifyDataSetChanged()
                component.dispatchInputChangeEvent()
            }
            component.firstMovedPosition = -1
            component.lastMovedPosition = -1
        }
    }

    override fun shouldShowAds(): Boolean = component.resultImages.size != 0

    override fun onDialogCancelled() {
        onPause()
    }
}
