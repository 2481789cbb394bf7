package event

/**
 * Posted on EventBus after the user has logged out.
 */
class LogoutEvent
