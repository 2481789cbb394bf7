/*
 * A SlyMessage event carrying the one LocalEffectItem being added.
 */
package com.bi.minivideo.main.camera.filter.event

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import tv.athena.core.sly.SlyMessage

class FilterItemAddEvent(val filterItem: LocalEffectItem) : SlyMessage
