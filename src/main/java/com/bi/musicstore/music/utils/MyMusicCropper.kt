/*
 * Reads a whole audio file into memory on a new thread and writes a chosen part of it as a RIFF
 * WAVE file. startCrop clears the cancelled flag and starts the thread. crop picks cutWav or
 * cutMp3 from the file's first bytes, and both hand a fmt chunk and the kept bytes to riff, which
 * builds the output. cancel and release only set the flag, which crop checks after cutting and on
 * failure; release also drops the listener.
 */
package com.bi.musicstore.music.utils

import com.ycloud.api.process.MediaListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Cuts a part out of a music file into a WAV file, on a worker thread; the listener hears progress
 * (0 to 1), the end or an error from that thread. The part keeps the music's coding: a PCM WAV is
 * cut by sample frame, an MP3 (MPEG audio layer III) by its frames of 1152 or 576 samples, which the
 * WAV then holds as MPEG layer-3 data (format 0x55). A cancelled cut reports nothing and writes nothing.
 */
class MyMusicCropper {

    /**
     * Read on the worker thread at each report, so a listener set or cleared during a cut changes
     * who hears the later reports.
     */
    private var listener: MediaListener? = null

    /**
     * Volatile so the worker thread sees a cancel made on the caller's thread.
     */
    @Volatile
    private var cancelled = false

    fun setMediaListener(listener: MediaListener?) {
        this.listener = listener
    }

    /** Cuts [durationS] seconds from [startS] of [source] into [output]. */
    fun startCrop(source: String?, startS: Int, durationS: Int, output: String?) {
        // Cleared at each start, so an earlier cancel does not silence this cut. All cuts of one
        // instance share the flag, so a cancel silences every cut still running.
        cancelled = false
        // Seconds become milliseconds as Long: startS 3 and durationS 10 give 3000 and 10000.
        Thread({ crop(source, startS * 1000L, durationS * 1000L, output) }, "MyMusicCropper").start()
    }

    fun cancel() {
        cancelled = true
    }

    fun release() {
        cancelled = true
        listener = null
    }

    private fun crop(source: String?, startMs: Long, durationMs: Long, output: String?) {
        try {
            if (source.isNullOrEmpty() || output.isNullOrEmpty()) throw IOException("no source or output")
            val data = File(source).readBytes()
            // Half way is reported once the file is read, before any cutting.
            listener?.onProgress(0.5f)
            val wav = if (isWav(data)) cutWav(data, startMs, durationMs) else cutMp3(data, startMs, durationMs)
            // A cancel made while reading or cutting is seen here: nothing is written and no end
            // is reported.
            if (cancelled) return
            File(output).writeBytes(wav)
            listener?.onProgress(1f)
            listener?.onEnd()
        } catch (e: Exception) {
            // Every failure, including the IOExceptions thrown by the cut functions, becomes one
            // onError with ERROR_CROP and the source path, unless the cut was cancelled.
            if (!cancelled) listener?.onError(ERROR_CROP, "$source: ${e.message}")
        }
    }

    /**
     * Only the RIFF and WAVE tags are checked; anything else is treated as MP3.
     */
    private fun isWav(data: ByteArray) =
        data.size >= 12 && String(data, 0, 4, Charsets.US_ASCII) == "RIFF" && String(data, 8, 4, Charsets.US_ASCII) == "WAVE"

    private fun cutWav(data: ByteArray, startMs: Long, durationMs: Long): ByteArray {
        val le = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        var fmt = -1
        var pcm = -1
        var pcmSize = 0
        // Chunks start after the 12 bytes of "RIFF", size and "WAVE".
        var pos = 12
        while (pos + 8 <= data.size) {
            val id = String(data, pos, 4, Charsets.US_ASCII)
            val size = le.getInt(pos + 4)
            if (id == "fmt ") fmt = pos + 8
            if (id == "data") {
                pcm = pos + 8
                // Clamped to the bytes actually present, so a truncated data chunk can still be
                // cut.
                pcmSize = minOf(size, data.size - pcm)
            }
            // Chunks are padded to an even size: a chunk of size 5 takes 8 + 5 + 1 = 14 bytes.
            // When a chunk id repeats, the last one wins.
            pos += 8 + size + (size and 1)
        }
        // Format tag 1 is PCM; any other tag, or a missing fmt or data chunk, fails.
        if (fmt < 0 || pcm < 0 || le.getShort(fmt).toInt() != 1) throw IOException("not a PCM WAV")
        val channels = le.getShort(fmt + 2).toInt()
        val sampleRate = le.getInt(fmt + 4)
        val byteRate = le.getInt(fmt + 8)
        val blockAlign = le.getShort(fmt + 12).toInt()
        // The start is rounded down to a whole block: 1500 ms at 176400 bytes/s and blockAlign 4
        // gives 264600, which is 66150 blocks.
        val from = (startMs * byteRate / 1000 / blockAlign * blockAlign).toInt()
        if (from >= pcmSize) throw IOException("start is past the end")
        // The duration in bytes, rounded down to whole blocks, capped by what remains after the
        // start.
        val length = minOf(pcmSize - from.toLong(), durationMs * byteRate / 1000 / blockAlign * blockAlign).toInt()
        // Rebuilt as the plain 16-byte PCM form, copying bits per sample from offset 14; any extra
        // fmt bytes are dropped.
        val fmtChunk = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(channels.toShort()).putInt(sampleRate).putInt(byteRate)
            .putShort(blockAlign.toShort()).putShort(le.getShort(fmt + 14)).array()
        return riff(fmtChunk, null, data, pcm + from, length)
    }

    private fun cutMp3(data: ByteArray, startMs: Long, durationMs: Long): ByteArray {
        // Skips an ID3v2 tag: 10 header bytes plus the size held in 7-bit groups in bytes 6 to 9,
        // plus a 10-byte footer when flag 0x10 of byte 5 is set. Size bytes 0, 0, 2, 1 give 257,
        // so frames start at 267.
        var pos = if (data.size > 10 && String(data, 0, 3, Charsets.ISO_8859_1) == "ID3") {
            val size = (data[6].toInt() shl 21) or (data[7].toInt() shl 14) or (data[8].toInt() shl 7) or data[9].toInt()
            10 + size + if (data[5].toInt() and 0x10 != 0) 10 else 0
        } else 0
        val out = ByteArrayOutputStream()
        var first: Frame? = null
        var frames = 0
        var timeUs = 0L
        while (pos + 4 <= data.size) {
            // A bad header before any time has passed fails the cut; after that it ends the scan,
            // dropping whatever follows.
            val frame = Frame.at(data, pos) ?: if (timeUs > 0) break else throw IOException("no MPEG audio frame at $pos")
            if (pos + frame.length > data.size) break
            // A frame is kept when its start time, in microseconds, falls in the half-open window
            // from start to start plus duration.
            if (timeUs >= startMs * 1000 && timeUs < (startMs + durationMs) * 1000) {
                if (first == null) first = frame
                out.write(data, pos, frame.length)
                frames++
            }
            // An MPEG-1 frame at 44100 Hz adds 1152000000 / 44100 = 26122 µs, truncated.
            timeUs += frame.samples * 1_000_000L / frame.sampleRate
            pos += frame.length
        }
        // The first kept frame's header describes the whole WAV; no kept frame means the start
        // lies past the music's end.
        val f = first ?: throw IOException("start is past the end")
        // MPEGLAYER3WAVEFORMAT: the WAVEFORMATEX part, then wID 1, fdwFlags 0, nBlockSize,
        // nFramesPerBlock 1 and nCodecDelay.
        val fmtChunk = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(0x55).putShort(f.channels.toShort()).putInt(f.sampleRate).putInt(f.bitrate / 8)
            .putShort(1).putShort(0).putShort(12)
            .putShort(1).putInt(0).putShort(f.length.toShort()).putShort(1).putShort(1393).array()
        val bytes = out.toByteArray()
        // The fact chunk holds the sample count: 100 kept MPEG-1 frames give 115200.
        return riff(fmtChunk, frames.toLong() * f.samples, bytes, 0, bytes.size)
    }

    /** A RIFF WAVE file of the fmt chunk, a fact chunk when [sampleCount] is given, and the data. */
    private fun riff(fmt: ByteArray, sampleCount: Long?, data: ByteArray, offset: Int, length: Int): ByteArray {
        // Tag, size 4 and the count: 12 bytes.
        val fact = if (sampleCount == null) 0 else 12
        // The RIFF size counts from the WAVE tag and includes the pad byte of an odd data length:
        // a 16-byte fmt, no fact and 1000 data bytes give 1036, so 1044 bytes in all.
        val size = 4 + 8 + fmt.size + fact + 8 + length + (length and 1)
        val out = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(size).put("WAVE".toByteArray())
        out.put("fmt ".toByteArray()).putInt(fmt.size).put(fmt)
        if (sampleCount != null) out.put("fact".toByteArray()).putInt(4).putInt(sampleCount.toInt())
        // The pad byte, when needed, stays zero as the buffer was allocated zeroed.
        out.put("data".toByteArray()).putInt(length).put(data, offset, length)
        return out.array()
    }

    /** One MPEG audio layer III frame's header. */
    private class Frame(val length: Int, val samples: Int, val sampleRate: Int, val bitrate: Int, val channels: Int) {
        companion object {
            private val BITRATES_V1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
            private val BITRATES_V2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
            private val SAMPLE_RATES = intArrayOf(44100, 48000, 32000)

            /** The frame at [pos], or null when no layer III frame header is there. */
            fun at(data: ByteArray, pos: Int): Frame? {
                // The four header bytes, big-endian; the caller ensures pos + 4 is within the
                // data.
                val h = ((data[pos].toInt() and 0xFF) shl 24) or ((data[pos + 1].toInt() and 0xFF) shl 16) or
                        ((data[pos + 2].toInt() and 0xFF) shl 8) or (data[pos + 3].toInt() and 0xFF)
                // Needs all 11 sync bits set and layer bits 01, which mean layer III.
                if (h ushr 21 != 0x7FF || (h shr 17) and 3 != 1) return null
                val version = (h shr 19) and 3 // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
                val bitrateIndex = (h shr 12) and 15
                val rateIndex = (h shr 10) and 3
                // Version 1 is reserved, bitrate index 0 is free format and 15 is invalid, and
                // rate index 3 is reserved; any of them gives null.
                if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return null
                val mpeg1 = version == 3
                val bitrate = (if (mpeg1) BITRATES_V1 else BITRATES_V2)[bitrateIndex] * 1000
                // MPEG-2 halves the rate and MPEG-2.5 quarters it: index 0 gives 44100, 22050 or
                // 11025.
                val sampleRate = SAMPLE_RATES[rateIndex] shr (if (mpeg1) 0 else if (version == 2) 1 else 2)
                val samples = if (mpeg1) 1152 else 576
                // MPEG-1 at 128 kbps and 44100 Hz: 144 * 128000 / 44100 = 417, plus 1 when the
                // padding bit is set.
                val length = samples / 8 * bitrate / sampleRate + ((h shr 9) and 1)
                // Channel mode 3 is mono; every other mode counts as two channels.
                val channels = if ((h shr 6) and 3 == 3) 1 else 2
                return Frame(length, samples, sampleRate, bitrate, channels)
            }
        }
    }

    companion object {
        /**
         * The code crop passes to onError.
         */
        const val ERROR_CROP = -1
    }
}
