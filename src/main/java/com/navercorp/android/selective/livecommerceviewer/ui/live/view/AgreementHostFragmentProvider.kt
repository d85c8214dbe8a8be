/*
 * Wraps one Fragment as a () -> Fragment function that returns that same instance on every call.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.fragment.app.Fragment

class AgreementHostFragmentProvider(private val hostFragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = hostFragment
}
