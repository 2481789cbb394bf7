package com.yy.bi.videoeditor.interfaces

/**
 * Marker for the editor factory class the app registers through VideoEditorHelper.registerFactory.
 */
interface EditorFactory
