package com.ai.material.videoeditor3.ui

import com.ai.material.videoeditor3.ui.component.ComponentListener

/**
 * Tells a component's listener that the wait dialog of its run went away, so the listener can undo
 * what it did when the run started (the paused preview resumes).
 */
class ProgressCancelListener(private val listener: ComponentListener) : VEBaseFragment.DismissListener {

    override fun onDismiss() {
        listener.onCancel()
    }
}
