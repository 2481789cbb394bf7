package event

import com.ai.fly.base.wup.VF.MomentWrap

/** The user confirmed removing [moment]; [isMyMoment] when it is a local video of theirs. */
class MomentRemoveEvent(val isMyMoment: Boolean, val moment: MomentWrap?)
