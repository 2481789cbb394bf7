package event

import com.ai.fly.base.wup.VF.MomentWrap

/** Posted on EventBus when the user posted [moment]. */
class MomentPostEvent(val moment: MomentWrap)
