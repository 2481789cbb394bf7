package com.ai.fly.biz.material.edit.localvideoedit.event

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the edit screen swaps its player: [isPreview] true for the preview player, false for
 * the editor.
 */
class PreviewFragmentChanged(@JvmField val isPreview: Boolean) : SlyMessage
