/*
 * Passes every id list it is invoked with to the evaluator's addIds.
 */
package com.ai.fly.material.home

internal class MaterialShowIdForwarder(val evaluator: MaterialShowEvaluator) : (List<Int>) -> Unit {

    override fun invoke(ids: List<Int>) {
        evaluator.addIds(ids)
    }

}
