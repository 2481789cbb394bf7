package event

import com.ai.fly.base.wup.VF.MomentWrap

/** A moment was picked from its share sheet (to post it again). */
class SelectedMomentEvent(val moment: MomentWrap?)
