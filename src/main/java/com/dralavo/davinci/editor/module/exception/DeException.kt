/*
 * An error carrying a numeric code and text content, as received by onError.
 */
package com.dralavo.davinci.editor.module.exception

class DeException constructor(val code:Int,val content:String):Throwable() {
}
