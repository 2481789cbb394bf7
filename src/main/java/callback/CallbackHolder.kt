package callback

/** What a moment's playback reports to: the page's player view and its playback callbacks (see VideoCallback.bindMoment). */
interface CallbackHolder
