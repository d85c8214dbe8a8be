/*
 * Maps a cue to its text, returning an empty sequence when the text is null.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.text.Cue

private object CueTextExtractor : (Cue) -> CharSequence {
    override fun invoke(cue: Cue): CharSequence = cue.text ?: ""
}
