package com.naver.prismplayer.metadata

/** A text information frame (ID3 T***) of a stream's timed metadata. */
data class TextMetadata(val id: String, val description: String?, val value: String)

/** Any other ID3 frame: its id, the frame and its bytes. */
class Id3Metadata(val id: String, val frame: Any, val data: ByteArray) {
    override fun toString(): String = "Id3Metadata(id=$id, frame=$frame)"
}

/** Timed metadata of another kind ([name]: its MIME type or class). */
class RawMetadata(val name: String, val entry: Any, val data: ByteArray) {
    override fun toString(): String = "RawMetadata(name=$name, entry=$entry)"
}

/** A private frame (ID3 PRIV) whose owner and data are kept as they came. */
class PrivMetadata(val owner: String, val data: ByteArray) {
    /** The data as UTF-8 text. */
    val text: String get() = String(data, Charsets.UTF_8)

    override fun toString(): String = "PrivMetadata(owner=$owner, text=$text)"

    /** A live stream's timed text: its owner is the key. */
    val key: String get() = owner
    val bytes: ByteArray get() = data
}

typealias TimedTextMetadata = PrivMetadata

/** The broadcast time, in milliseconds since the epoch, at a point of a live stream. */
class TimeMetadata(val time: Long) {
    fun isValid(): Boolean = time > 0L
}

/** Reads ID3 private frames: the owner and the data; text data is trimmed of its end zeroes. */
object PrivMetadataParser {
    @JvmStatic
    fun parse(owner: String, data: ByteArray): PrivMetadata = PrivMetadata(owner, data.copyOf(data.indexOfLast { it != 0.toByte() } + 1))
}
