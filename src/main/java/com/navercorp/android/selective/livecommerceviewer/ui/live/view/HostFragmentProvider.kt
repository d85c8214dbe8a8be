/*
 * Exposes a fixed Fragment as a () -> Fragment function returning the same instance.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment

class HostFragmentProvider(private val hostFragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = hostFragment
}
