/*
 * Logs an error when no parent fragment implementing PlayerEventListener is found. A new
 * NullPointerException is attached, not thrown, so the log carries a stack trace.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import androidx.fragment.app.Fragment
import com.naver.prismplayer.ui.listener.PlayerEventListener
import logging.Logger

/**
 * 부모 fragment를 찾지 못했을때 로그를 위한 delegate class
 */
class ParentFragmentNotFoundLogger(
    private val fragment: Fragment
) : () -> Unit {
    override fun invoke() {
        // For a fragment class named HomeFragment, the message reads "findParentFragment > can not
        // find [HomeFragment ==> PlayerEventListener]".
        Logger.e(
            "FragmentExtension", "findParentFragment > can not find [" +
                    "${fragment::class.java.simpleName} ==> ${PlayerEventListener::class.java.simpleName}]",
            NullPointerException("findParentFragment")
        )
    }
}
