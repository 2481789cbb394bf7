package event

/**
 * Posted on EventBus to put the top materials of a new user's media source at the head of the
 * home list.
 */
class InsertTop4Event(val mediaSource: String)
