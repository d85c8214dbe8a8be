/*
 * Shows a short-clip product list and acts as a modal web view container whose scrollable view is
 * that list. newInstance puts the request info in the arguments and keeps the host in memory. When
 * the view is created, it finds the nearest CalreDexViewerBaseFragment ancestor and builds a list
 * view controller with that ancestor's view model. On each resume the list is handed to the host.
 * The binding exists only from onCreateView to onDestroyView.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewContainer
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewHost
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipViewModel
import databinding.ShortClipProductBinding
import logging.Logger

internal class ShortClipProductFragment :
    Fragment(),
    ModalWebViewContainer {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws a
     * NullPointerException if read outside that span.
     */
    private var _binding: ShortClipProductBinding? = null

    /**
     * Held only as a field, not in the arguments, so it comes from setModalParent and not from the
     * saved state.
     */
    private var modalParent: ModalWebViewHost? = null

    private val binding get() = _binding!!

    companion object {
        fun newInstance(
            viewerRequestInfo: CalreDexViewerRequestInfo,
            modalParent: ModalWebViewHost?
        ): ShortClipProductFragment {
            return ShortClipProductFragment().apply {
                // Anything reading these arguments must use the key "liveViewerRequestInfo".
                arguments = bundleOf(
                    Pair("liveViewerRequestInfo", viewerRequestInfo)
                )
                setModalParent(modalParent)
            }
        }
    }

    private fun initView() {
        // Walks up the parent chain to the nearest CalreDexViewerBaseFragment
        var targetFragment: Fragment? = parentFragment
        while (targetFragment != null && targetFragment !is CalreDexViewerBaseFragment) {
            targetFragment = targetFragment.parentFragment
        }
        val parent = targetFragment as? CalreDexViewerBaseFragment
        // With no CalreDexViewerBaseFragment ancestor the error is logged and the product list controller is
        // never created, leaving the list empty.
        if (parent == null) {
            Logger.error(
                "FragmentExtension",
                "findParentFragment > can not find [${this.javaClass.simpleName} ==> ${CalreDexViewerBaseFragment::class.java.simpleName}]",
                NullPointerException("findParentFragment")
            )
            return
        }

        // The view model is scoped to the CalreDexViewerBaseFragment, so every child fragment under that
        // ancestor shares one ShortClipViewModel instance.
        val productViewModel by parent.viewModels<ShortClipViewModel>()
        // The controller is not kept in a field here; it gets the binding, this fragment and the
        // shared view model.
        CalreDexViewerShortClipProductListViewController(binding, this, productViewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view built by the superclass is ignored; the inflated binding root is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = ShortClipProductBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is attached again each time; with no host nothing
        // happens.
        modalParent?.attachScrollView(binding.rcvProductList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Reads the binding, so it throws if called before onCreateView or after onDestroyView.
     */
    override fun getScrollView(): View {
        return binding.rcvProductList
    }

    override fun setModalParent(modalParent: ModalWebViewHost?) {
        this.modalParent = modalParent
    }

    override fun getFragment(): Fragment {
        return this
    }
}
