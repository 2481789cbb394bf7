package com.dralavo.venus

/**
 * A model version of dot-separated numbers ("1.0", "1.10.2"), compared part by part as numbers;
 * a missing part counts as 0 and a part that is not a number as 0.
 */
class VenusVersion(version: String?) : Comparable<VenusVersion> {

    private val parts: List<Int> = version.orEmpty().split('.').map { it.trim().toIntOrNull() ?: 0 }

    override fun compareTo(other: VenusVersion): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val diff = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (diff != 0) {
                return diff
            }
        }
        return 0
    }
}
