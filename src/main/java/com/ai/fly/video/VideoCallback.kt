/*
 * Exposes a nullable PerformerHelper and binds a nullable MomentWrap with zero or more
 * CallbackHolders.
 */
package com.ai.fly.video

import callback.CallbackHolder
import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.vod.performer.PerformerHelper

interface VideoCallback {
    fun getPerformer(): PerformerHelper?
    fun bindMoment(mom: MomentWrap?, vararg cb: CallbackHolder)
}
