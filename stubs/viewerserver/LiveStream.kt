/*
 * The server stand-in's live streams (ViewerServer): a live on air is an HLS live media playlist, a
 * window of its last minutes that moves with the clock, in segments of fragmented MP4 that carry a
 * tone as 16-bit mono PCM ('sowt') at 8 kHz, so a player finds the live's edge and its time machine.
 */
package viewerserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import kotlin.math.sin

class LiveStream(private val windowSeconds: Long) {

    /** When every live began: two minutes before the stand-in started, so a live has that much to seek back into. */
    private val origin = System.currentTimeMillis() - 120_000

    /**
     * The media playlist of live [vid]: the segments of the window that have ended by now, dated (a
     * player finds the live's edge by the date); no end tag, as a live goes on.
     */
    fun playlist(vid: String): String {
        val ended = (System.currentTimeMillis() - origin) / 1000 / SEGMENT_SECONDS
        val first = (ended - windowSeconds / SEGMENT_SECONDS).coerceAtLeast(0)
        return "#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-MEDIA-SEQUENCE:$first\n" +
            "#EXT-X-MAP:URI=\"$vid-init.mp4\"\n#EXT-X-PROGRAM-DATE-TIME:${Instant.ofEpochMilli(origin + first * SEGMENT_SECONDS * 1000)}\n" +
            (first until ended).joinToString("") { "#EXTINF:$SEGMENT_SECONDS.0,\n$vid-$it.m4s\n" }
    }

    /** The initialisation segment: a movie of one sound track whose samples come in fragments. */
    fun init(): ByteArray {
        val matrix = bytes { listOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach(::writeInt) }
        val sampleEntry = box("sowt", bytes {
            write(ByteArray(6)); writeShort(1) // reserved, data reference index
            write(ByteArray(8)); writeShort(1); writeShort(16); writeShort(0); writeShort(0) // channels, sample size
            writeInt(RATE shl 16)
        })
        val stbl = box("stbl", fullBox("stsd", 0, bytes { writeInt(1) }, sampleEntry),
            fullBox("stts", 0, bytes { writeInt(0) }), fullBox("stsc", 0, bytes { writeInt(0) }),
            fullBox("stsz", 0, bytes { writeInt(0); writeInt(0) }), fullBox("stco", 0, bytes { writeInt(0) }))
        val minf = box("minf", fullBox("smhd", 0, bytes { writeInt(0) }),
            box("dinf", fullBox("dref", 0, bytes { writeInt(1) }, fullBox("url ", 1))), stbl)
        val mdia = box("mdia", fullBox("mdhd", 0, bytes { writeInt(0); writeInt(0); writeInt(RATE); writeInt(0); writeShort(0x55c4); writeShort(0) }),
            fullBox("hdlr", 0, bytes { writeInt(0); writeBytes("soun"); write(ByteArray(13)) }), minf)
        val tkhd = fullBox("tkhd", 7, bytes {
            writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(0) // times, track id, duration
            write(ByteArray(8)); writeShort(0); writeShort(0); writeShort(0x0100); writeShort(0)
            write(matrix); writeInt(0); writeInt(0)
        })
        val mvhd = fullBox("mvhd", 0, bytes {
            writeInt(0); writeInt(0); writeInt(1000); writeInt(0); writeInt(0x10000); writeShort(0x0100)
            write(ByteArray(10)); write(matrix); write(ByteArray(24)); writeInt(2)
        })
        val mvex = box("mvex", fullBox("trex", 0, bytes { writeInt(1); writeInt(1); writeInt(0); writeInt(0); writeInt(0) }))
        return box("ftyp", bytes { writeBytes("iso6"); writeInt(0); writeBytes("iso6mp41") }) +
            box("moov", mvhd, box("trak", tkhd, mdia), mvex)
    }

    /** Segment [index] of live [vid]: its fragment of the tone, in samples of a tenth of a second. */
    fun segment(vid: String, index: Long): ByteArray {
        val frames = RATE * SEGMENT_SECONDS.toInt()
        val start = index * frames
        val step = toneStep(vid)
        val pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(frames) { pcm.putShort((sin((start + it) * step) * 6000).toInt().toShort()) }
        fun moof(dataOffset: Int) = box("moof", fullBox("mfhd", 0, bytes { writeInt(index.toInt() + 1) }),
            box("traf",
                // default-base-is-moof, default sample duration and size
                fullBox("tfhd", 0x020018, bytes { writeInt(1); writeInt(CHUNK); writeInt(CHUNK * 2) }),
                box("tfdt", bytes { writeInt(1 shl 24); writeLong(start) }), // version 1: a 64-bit decode time
                fullBox("trun", 0x000001, bytes { writeInt(frames / CHUNK); writeInt(dataOffset) })))
        val moof = moof(moof(0).size + 8)
        return moof + box("mdat", pcm.array())
    }

    private fun bytes(write: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).apply(write).flush() }.toByteArray()

    private fun box(type: String, vararg parts: ByteArray): ByteArray = bytes {
        writeInt(8 + parts.sumOf { it.size }); writeBytes(type); parts.forEach(::write)
    }

    /** A full box of version 0: its flags, then its fields. */
    private fun fullBox(type: String, flags: Int, vararg parts: ByteArray): ByteArray =
        box(type, bytes { writeInt(flags); parts.forEach(::write) })

    companion object {
        const val SEGMENT_SECONDS = 4L
        private const val RATE = 8000
        private const val CHUNK = RATE / 10

        /** The tone's step (radians a sample) of video [vid]: its pitch, told by the video id. */
        fun toneStep(vid: String): Double = 0.1 + (vid.hashCode() and 0xff) / 1000.0
    }
}
