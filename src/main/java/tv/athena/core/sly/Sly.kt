package tv.athena.core.sly

/**
 * Message bus: a subscriber gets every posted message whose type one of its handlers takes (see
 * [SlyBridge] for how handlers are found).
 */
class Sly {
    companion object {
        private val bridge = SlyBridge()

        fun subscribe(observer: Any) {
            bridge.subscribe(observer)
        }

        fun unSubscribe(observer: Any) {
            bridge.unSubscribe(observer)
        }

        fun postMessage(message: SlyMessage) {
            bridge.sendMessage(message)
        }
    }
}
