/*
 * Merges id lists into one list that keeps each id once, in first-seen order, so [[1,2],[2,3]]
 * gives [1,2,3].
 */
package com.ai.fly.material.home

internal object MaterialShowIdMerger : (List<List<Int>>) -> List<Int> {
    override fun invoke(idList: List<List<Int>>): List<Int> {
        val uniq = ArrayList<Int>()
        idList.flatMap { it.map { id -> if (!uniq.contains(id)) uniq.add(id) } }
        return uniq
    }
}
