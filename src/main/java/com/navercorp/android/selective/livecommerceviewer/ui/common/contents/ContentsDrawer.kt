/*
 * Wraps the viewer's pages in a drawer layout whose end-side drawer is the contents list, locked
 * closed until open is called. The drawer listener forwards the slide offset to the binder and
 * view model, and on open or close it updates PagerHelper, the back callback and the lock. bind
 * must run after the fragment's view exists. It builds the binder, registers back handling and
 * routes the view model's exit, link and request events for the lifetime of that view.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRoot
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.PagerHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.CommonWebViewProvider
import databinding.ContentsBinding

/**
 * The contents layer at the end of the viewer's pages: a drawer ([CalreDexViewerCustomDrawerLayout])
 * over [pages] whose list ([ContentsLayoutBinder] over [CalreDexViewerContentsViewModel]) loads
 * when it slides open. A page opens it ([open], on its flick or button): closed, it takes no touch
 * of the pages' edge. A tapped broadcast or short clip becomes the viewer's request, a tapped
 * product or exhibition page opens in the web view; back or the return button closes it.
 */
internal class ContentsDrawer(private val fragment: Fragment, pages: View) {

    /**
     * Scoped to the fragment, so the list state outlives a recreated view; only the binder is
     * rebuilt on each bind.
     */
    val viewModel: CalreDexViewerContentsViewModel = ViewModelProvider(fragment)[CalreDexViewerContentsViewModel::class.java]

    val drawer = CalreDexViewerCustomDrawerLayout(pages.context)

    /**
     * Inflated without attaching, because init adds it with drawer layout params that carry the
     * END gravity.
     */
    private val binding = ContentsBinding.inflate(LayoutInflater.from(pages.context), drawer, false)
    /**
     * Null until bind, so slides before then reach only the view model.
     */
    private var binder: ContentsLayoutBinder? = null

    /** Back closes the open layer first. */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (!viewModel.onBackPressed()) close()
        }
    }

    init {
        // pages has no gravity, so DrawerLayout treats it as the main content; the contents view
        // with END gravity becomes the drawer.
        drawer.addView(pages, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        drawer.addView(binding.root, DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.END))
        // Locked closed so that a swipe at the pages' end edge cannot pull the drawer open.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // slideOffset runs from 0 when closed to 1 when open; for example, 0.5 when the
                // drawer is halfway out.
                binder?.setBackgroundAlpha(slideOffset)
                viewModel.onOffsetChanged(slideOffset)
            }

            override fun onDrawerOpened(drawerView: View) = setOpened(true)

            override fun onDrawerClosed(drawerView: View) = setOpened(false)
        })
    }

    /** Binds the layer to the fragment's view, once it is created. */
    fun bind() {
        // viewLifecycleOwner throws when the fragment has no view, so bind must follow view
        // creation. The callback and the observers are removed when that view is destroyed.
        val owner = fragment.viewLifecycleOwner
        binder = ContentsLayoutBinder(binding, owner, viewModel)
        fragment.requireActivity().onBackPressedDispatcher.addCallback(owner, backCallback)
        observeLiveData(viewModel.exitEventLive, owner) { close() }
        observeLiveData(viewModel.linkUrlLive, owner) { CommonWebViewProvider().open(fragment.requireContext(), it) }
        // The request is dropped when the hosting activity is not a CalreDexViewerRoot.
        observeLiveData(viewModel.viewerRequestInfoLive, owner) { (fragment.activity as? CalreDexViewerRoot)?.changeLive(it) }
    }

    /** The layer is of the page shown. */
    fun setViewerRequestInfo(requestInfo: CalreDexViewerRequestInfo) = viewModel.setViewerRequestInfo(requestInfo)

    /** Opens the layer at once; open, a finger's drag slides it closed. */
    fun open() {
        // Unlocked so the opened drawer can be dragged closed; setOpened locks it again once it
        // closes.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
        drawer.openDrawer(GravityCompat.END, false)
    }

    /**
     * Closes without animation; onDrawerClosed then relocks the drawer and disables back handling.
     */
    fun close() = drawer.closeDrawer(GravityCompat.END, false)

    /**
     * Only closing relocks the drawer. Opening keeps it unlocked so a drag can close it.
     */
    private fun setOpened(opened: Boolean) {
        if (!opened) drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        PagerHelper.setContentsPageSelected(opened)
        backCallback.isEnabled = opened
    }
}
