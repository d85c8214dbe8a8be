/*
 * Logs each passed audio dumper's string form at error level under the AUDIO_DUMP tag.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.exocompat.AudioDumper

internal object AudioDumpLogger : (AudioDumper) -> Unit {
    override fun invoke(audioDumper: AudioDumper) {
        Logger.e("AUDIO_DUMP", audioDumper.toString())
    }
}
