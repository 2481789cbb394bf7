package app.sequence

import java.util.stream.IntStream

/**
 * Sequence实现类.
 */
class IntStreamSequence : Sequence<Int> {
    /**
     * Returns an iterator that returns the values from the sequence.
     */
    override fun iterator(): Iterator<Int> {
        // Set stream first; each call consumes it, so iterate only once.
        return stream.iterator()
    }

    lateinit var stream: IntStream
}
