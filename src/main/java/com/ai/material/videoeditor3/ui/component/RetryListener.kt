/*
 * A single retry hook; the handlers shown always pass null for it.
 */
package com.ai.material.videoeditor3.ui.component

interface RetryListener {
    fun onRetry()
}
