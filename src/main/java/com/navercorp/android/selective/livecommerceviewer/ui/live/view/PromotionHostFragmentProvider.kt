/*
 * Wraps one Fragment as a () -> Fragment function that returns that same instance on each call.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment

class PromotionHostFragmentProvider(private val hostFragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = hostFragment
}
