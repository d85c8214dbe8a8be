/*
 * Builds the dump through chained calls, each returning the dumper; blocks nest by two spaces, and
 * a DumpEntry writes itself through these same calls.
 */
package com.naver.prismplayer.player.exocompat

/**
 * Writes what an audio sink was given as indented text: a block per entry ("name:"), one
 * "field = value" line per field inside it.
 */
class AudioDumper {

    /** Something that writes itself into a dumper. */
    interface DumpEntry {
        fun dump(dumper: AudioDumper)
    }

    private val sb = StringBuilder()
    private var indent = ""

    /**
     * The name line is written at the outer indent; only the lines after it are indented.
     */
    fun startBlock(name: String): AudioDumper = line("$name:").also { indent += "  " }

    fun add(field: String, value: Any?): AudioDumper = line("$field = $value")

    /**
     * Ending more blocks than were started leaves the indent empty rather than failing.
     */
    fun endBlock(): AudioDumper = apply { indent = indent.dropLast(2) }

    private fun line(text: String) = apply { sb.append(indent).append(text).append('\n') }

    override fun toString(): String = sb.toString()
}
