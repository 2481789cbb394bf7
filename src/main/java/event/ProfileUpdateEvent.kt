package event

import com.ai.fly.base.wup.VF.UserProfile

/**
 * Posted on EventBus when the signed-in user's profile is set or changed (login, profile upload).
 */
class ProfileUpdateEvent(val userProfile: UserProfile?)
