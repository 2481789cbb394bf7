package event

/**
 * Posted on EventBus after a video has been posted.
 */
class PostVideoSuccessEvent
