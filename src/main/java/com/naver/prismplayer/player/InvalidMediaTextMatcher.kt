/*
 * Treats a media text as invalid when it is empty or its text is null.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.MediaText

private object InvalidMediaTextMatcher : (MediaText) -> Boolean {
    override fun invoke(mediaText: MediaText): Boolean = mediaText.isEmpty || mediaText.text == null
}
