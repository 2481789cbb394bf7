package app.sequence

import java.util.stream.DoubleStream

/**
 * Sequence实现类.
 */
class DoubleStreamSequence : Sequence<Double> {
    /**
     * Returns an iterator that returns the values from the sequence.
     */
    override fun iterator(): Iterator<Double> {
        // Set stream first; each call consumes it, so iterate only once.
        return stream.iterator()
    }

    lateinit var stream: DoubleStream
}
