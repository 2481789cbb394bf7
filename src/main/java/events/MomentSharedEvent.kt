package events

import com.ai.fly.base.wup.VF.MomentWrap

/** [moment] was shared; it carries the new count. */
class MomentSharedEvent(val moment: MomentWrap?)
