/*
 * Exposes a random pick among five placeholder color resource ids, not resolved colors, drawing
 * with a new Random each read.
 */
package app.push.notify

import com.midaza.push.R
import java.util.Random

/**
 * 推送小图占位色
 */
private val placeholderColors = intArrayOf(
    R.color.push_placeholderBg1,
    R.color.push_placeholderBg2,
    R.color.push_placeholderBg3,
    R.color.push_placeholderBg4,
    R.color.push_placeholderBg5
)

val randomColor: Int
    get() = placeholderColors[Random().nextInt(placeholderColors.size)]
