/*
 * An error callback singleton that accepts any Throwable and does nothing with it.
 */
package com.ai.fly.biz.material.edit

private object IgnoreErrorCallback : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}
