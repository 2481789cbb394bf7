/*
 * Pairs a host to be replaced with its substitute. Two pairs are equal exactly when both nullable
 * hosts match, nulls included, so a Domain can serve as a value in sets and maps.
 */
package com.ai.fly.base.netintercepter

class Domain(val preDomain: String?, val targetDomain: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Domain) return false

        if (preDomain != other.preDomain) return false
        if (targetDomain != other.targetDomain) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes to 0, which keeps hashCode consistent with equals for null hosts.
        var result = preDomain?.hashCode() ?: 0
        result = 31 * result + (targetDomain?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Domain(preDomain=$preDomain, targetDomain=$targetDomain)"
    }
}
