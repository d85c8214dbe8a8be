/*
 * Builds the coupon page in code as a vertical list, a download button and a coupon box link, then
 * binds it to the coupon view model owned by the enclosing viewer page. Every couponList emission
 * rebuilds the list from scratch, and the button text follows buttonText. Both clicks go straight
 * back to the view model.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponIssueStatus
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponTargetType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.findParentFragment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextColorRes
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveCouponViewModel

/**
 * The coupon tab of the modal pager: the live's coupons ([CalreDexViewerLiveCouponViewModel.couponList]),
 * each with its state, the download button under the view model's text (every coupon that can be
 * issued, or the lounge's), and the coupon box's page.
 */
internal class CouponModalFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // setPadding takes raw pixels, not dp, so this padding looks smaller on denser
            // screens.
            setPadding(24, 16, 24, 16)
            addView(LinearLayout(context).apply { id = R.id.coupon_list; orientation = LinearLayout.VERTICAL })
            addView(Button(context).apply { id = R.id.coupon_download })
            addView(TextView(context).apply { id = R.id.coupon_box; setText(R.string.coupon_box); setTextColorRes(R.color.modal_text) })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an enclosing viewer page there is no view model to bind, so the page stays empty
        // and does nothing.
        val page = findParentFragment<CalreDexViewerBaseFragment>() ?: return
        // The view model is scoped to the viewer page, not to this fragment. A recreated coupon
        // tab therefore gets the same instance and the same coupon state.
        val viewModel = ViewModelProvider(page)[CalreDexViewerLiveCouponViewModel::class.java]
        val list = view.findViewById<LinearLayout>(R.id.coupon_list)!!
        val download = view.findViewById<Button>(R.id.coupon_download)!!
        viewModel.couponList.observe(viewLifecycleOwner) { coupons ->
            list.removeAllViews()
            coupons.forEach { item ->
                val states = listOfNotNull(
                    getString(R.string.coupon_issued).takeIf { item.coupon.issueStatus == CouponIssueStatus.ISSUED },
                    getString(R.string.coupon_lounge_members).takeIf { item.coupon.targetType == CouponTargetType.LOUNGE_MEMBER },
                )
                // For an issued lounge coupon named A, the row is A, the issued text and the
                // lounge text, joined by a middle dot. A null name leaves the first part empty.
                list.addView(TextView(requireContext()).apply { text = (listOf(item.coupon.name.orEmpty()) + states).joinToString(" · "); setTextColorRes(R.color.modal_text) })
            }
        }
        viewModel.buttonText.observe(viewLifecycleOwner) { download.text = it }
        download.setOnClickListener { viewModel.onCouponDownloadClicked() }
        view.findViewById<View>(R.id.coupon_box)!!.setOnClickListener { viewModel.onCouponButtonClicked() }
    }
}
