package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.fragment.app.Fragment

/**
 * Returns the given fragment.
 *
 * @property fragment a fragment
 */
class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    /**
     * Always the fragment passed to the constructor. Nothing is re-resolved on each call.
     */
    override operator fun invoke(): Fragment = fragment
}
