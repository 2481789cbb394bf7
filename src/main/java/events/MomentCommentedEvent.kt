package events

import com.ai.fly.base.wup.VF.MomentWrap

/** [moment] got a comment; it carries the new count. */
class MomentCommentedEvent(val moment: MomentWrap?)
