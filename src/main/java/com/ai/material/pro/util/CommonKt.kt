/*
 * Casting helpers for fragment lookup: findById throws on an absent or mistyped fragment for
 * non-null T, and findByTag returns null.
 */
package com.ai.material.pro.util

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager

inline fun <reified T> FragmentManager.findById(@IdRes id: Int): T {
    return findFragmentById(id) as T
}

inline fun <reified T> FragmentManager.findByTag(tag: String?): T? {
    return findFragmentByTag(tag) as? T
}
