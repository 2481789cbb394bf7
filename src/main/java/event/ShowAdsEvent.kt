package event

/**
 * Posted on EventBus to show one material, reached through a new user's media source, in the home
 * float window.
 */
class ShowAdsEvent(val materialId: String, val mediaSource: String)
