/*
 * Gives ExoPlayer's DashManifest the name MPD and adds a text entry point to its parser.
 */
package com.naver.prismplayer.api.playinfo.dash

import android.net.Uri
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser

/** The DASH manifest (MPD) a play API answers with. */
typealias MPD = DashManifest

/** Reads an MPD text with ExoPlayer's DASH manifest parser; relative addresses resolve against [parse]'s base url. */
class MPDParser : DashManifestParser() {
    /**
     * The text becomes a UTF-8 byte stream, which is handed with the parsed base Uri to the
     * parser's own parse.
     */
    fun parse(baseUrl: String, text: String): MPD = parse(Uri.parse(baseUrl), text.byteInputStream())
}
