/*
 * Writes the same log as ParentFragmentNotFoundLogger, word for word: an error naming the fragment
 * class and PlayerEventListener, with an unthrown NullPointerException attached for its stack
 * trace.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import androidx.fragment.app.Fragment
import com.naver.prismplayer.ui.listener.PlayerEventListener
import logging.Logger

class ParentFragmentNotFoundLogger2(
    private val fragment: Fragment
) : () -> Unit {
    override fun invoke() {
        Logger.e(
            "FragmentExtension", "findParentFragment > can not find [" +
                    "${fragment::class.java.simpleName} ==> ${PlayerEventListener::class.java.simpleName}]",
            NullPointerException("findParentFragment")
        )
    }
}
