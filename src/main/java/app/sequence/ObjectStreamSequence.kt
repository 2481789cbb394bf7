package app.sequence

import java.util.stream.Stream

/**
 * Sequence实现类.
 */
class ObjectStreamSequence : Sequence<Any> {
    /**
     * Returns an iterator that returns the values from the sequence.
     */
    override fun iterator(): Iterator<Any> {
        // A Stream allows one terminal operation, so a second call throws IllegalStateException.
        return stream.iterator()
    }

    lateinit var stream: Stream<Any>
}
