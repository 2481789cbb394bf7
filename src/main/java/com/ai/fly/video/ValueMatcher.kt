package com.ai.fly.video

/**
 * The range given by start and end is checked, not the whole string.
 */
interface ValueMatcher {
    /**
     * @param value sequence of chars
     * @param start index of start matching
     * @param end   index of end matching
     * @return true if subsequence of value matches, false otherwise
     */
    fun matches(value: String, start: Int, end: Int): Boolean
}
