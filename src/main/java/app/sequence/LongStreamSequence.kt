package app.sequence

import java.util.stream.LongStream

/**
 * Sequence实现类.
 */
class LongStreamSequence : Sequence<Long> {
    /**
     * Returns an iterator that returns the values from the sequence.
     */
    override fun iterator(): Iterator<Long> {
        // Set stream first; each call consumes it, so iterate only once.
        return stream.iterator()
    }

    lateinit var stream: LongStream
}
