package com.ai.fly.utils

import java.util.Locale

/**
 * Short form of a count for badges: 999, 1.2K, 3.4M (one decimal, dropped when it is 0).
 */
object HotCountFormatter {

    @JvmStatic
    fun format(count: Long): String {
        return when {
            count >= 1_000_000 -> short(count / 1_000_000.0) + "M"
            count >= 1_000 -> short(count / 1_000.0) + "K"
            else -> count.toString()
        }
    }

    private fun short(value: Double): String {
        val text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10)
        return if (text.endsWith(".0")) text.dropLast(2) else text
    }
}
