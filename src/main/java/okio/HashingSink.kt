package okio

import java.security.MessageDigest
import javax.crypto.Mac

/**
 * A sink that hashes all bytes as they are written.
 */
class HashingSink private constructor(
    sink: Sink, private val digest: MessageDigest?, private val hmac: Mac?
) : ForwardingSink(sink) {
    /**
     * Hashes exactly byteCount bytes by walking the buffer's segments before forwarding, so the
     * hash always matches what the wrapped sink receives.
     */
    override fun write(source: Buffer, byteCount: Long) {
        checkOffsetAndCount(source.size, 0, byteCount)
        var s: Segment = source.head!!
        var remaining = byteCount
        while (remaining > 0L) {
            // Takes at most one segment's readable bytes; a segment holds far less than
            // Int.MAX_VALUE, so the narrowing to Int cannot overflow.
            val toHash = minOf(remaining, s.limit - s.pos).toInt()
            // Hash with the digest, or with the mac when there is no digest
            if (digest != null) {
                digest.update(s.data, s.pos, toHash)
            } else {
                hmac!!.update(s.data, s.pos, toHash)
            }
            remaining -= toHash.toLong()
            s = s.next!!
        }
        // Delegates only after hashing, since writing consumes the source buffer's segments.
        super.write(source, byteCount)
    }

    companion object {
    }
}
