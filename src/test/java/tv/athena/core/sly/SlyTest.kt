/*
 * Checks that Sly hands a posted message to the subscribers of its type, both one found by its
 * @MessageBinding method and one served by its $$SlyBinder class, and that unsubscribing stops
 * delivery. PongMessage has a handler in neither subscriber, so it must change nothing.
 */
package tv.athena.core.sly

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.annotation.MessageBinding
import java.lang.ref.WeakReference

class PingMessage(val n: Int) : SlyMessage
class PongMessage : SlyMessage

/** Subscriber served by its @MessageBinding methods. */
class AnnotatedSubscriber {
    val pings = ArrayList<Int>()

    @MessageBinding
    fun onPing(message: PingMessage) {
        pings.add(message.n)
    }
}

/** Subscriber served by its generated-style binder. */
class BoundSubscriber {
    val pings = ArrayList<Int>()
    fun ping(message: PingMessage) {
        pings.add(message.n)
    }
}

class `BoundSubscriber$$SlyBinder`(target: BoundSubscriber, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep its subscriber alive, and once the subscriber is
     * collected, messages are dropped.
     */
    private val target = WeakReference(target)
    override fun handlerMessage(message: Message) {
        val t = target.get() ?: return
        if (message.obj is PingMessage) t.ping(message.obj as PingMessage)
    }

    override fun messages() = arrayListOf(SlyBridge.IMessage(PingMessage::class.java, true, false, 0))
}

@RunWith(RobolectricTestRunner::class)
class SlyTest {

    @Test
    fun deliversPostedMessagesToSubscribersOfTheirTypeUntilUnsubscribed() {
        val annotated = AnnotatedSubscriber()
        val bound = BoundSubscriber()
        Sly.subscribe(annotated)
        Sly.subscribe(bound)

        Sly.postMessage(PingMessage(1))
        Sly.postMessage(PongMessage())
        // Posted messages are handed out as the main looper runs, so it is idled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), annotated.pings)
        assertEquals(listOf(1), bound.pings)

        Sly.unSubscribe(annotated)
        Sly.unSubscribe(bound)
        Sly.postMessage(PingMessage(2))
        shadowOf(Looper.getMainLooper()).idle()
        // Still [1], because the second ping, posted after unsubscribing, reached neither
        // subscriber.
        assertEquals(listOf(1), annotated.pings)
        assertEquals(listOf(1), bound.pings)
    }
}
