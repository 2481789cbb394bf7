package events

import com.ai.fly.base.wup.VF.MomentWrap

/** [moment] was downloaded; it carries the new count. */
class MomentDownloadedEvent(val moment: MomentWrap?)
