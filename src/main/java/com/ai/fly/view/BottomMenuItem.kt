package com.ai.fly.view

/** One row of a [BottomMenuDialog]: its [id], an icon (0 for none) and its [text]. */
class BottomMenuItem(val id: Int, val iconRes: Int, val text: String)
