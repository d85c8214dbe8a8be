/*
 * Holds one Fragment and exposes it as a () -> Fragment function that returns the same instance
 * each time.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment

class AlarmHostFragmentProvider(private val hostFragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = hostFragment
}
