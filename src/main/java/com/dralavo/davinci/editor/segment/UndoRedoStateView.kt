package com.dralavo.davinci.editor.segment

/** Shows whether the mask's strokes can be undone and redone. */
interface UndoRedoStateView {
    fun setUndoRedoState(canUndo: Boolean, canRedo: Boolean)
}
