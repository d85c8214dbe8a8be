/*
 * Places and shows the promotion image on the replay screen according to the view model's
 * promotionVisibleData. One observer moves the image between two anchors through a ConstraintSet.
 * A second observer sets its visibility, and both react to the same value. Taps on the image go
 * back to the view model, and the image is described to accessibility services as a button.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setOnSafeClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getStringFromRes as stringOf
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibility
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayPromotionViewModel
import resources.ChatStrings
import databinding.ShoppingLiveViewerReplayBinding

class ReplayPromotionController(
    private val binding: ShoppingLiveViewerReplayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner
) {
    /**
     * The image view from the binding; its id is the target of every constraint change below.
     */
    private val ivPromotion by lazy { binding.ivPromotion }

    /**
     * Scoped to the given store owner, so other users of the same owner get this same view model
     * instance.
     */
    private val promotionViewModel by lazy {
        ViewModelProvider(
            viewModelStoreOwner
        ).get(ReplayPromotionViewModel::class.java)
    }

    init {
        setupAccessibility()
        observeViewModel()
    }

    // region Header Promotion
    private fun observeViewModel() {
        promotionViewModel.apply {
            // Both observers watch the same LiveData, so each new value both repositions the image
            // and shows or hides it.
            observeLiveData(promotionVisibleData, viewLifecycleOwner) {
                applyConstraints(it)
            }

            observeLiveData(promotionVisibleData, viewLifecycleOwner) {
                setPromotionVisible(it)
            }
        }
    }

    private fun setupAccessibility() {
        ivPromotion.apply {
            // Taps go to onReplayButtonClick. The content description and the button role with a
            // hint let screen readers announce the image as an actionable button.
            setOnSafeClickListener {
                promotionViewModel.onReplayButtonClick()
            }
            contentDescription = stringOf(ChatStrings.StringResIds.promotionContentDescription)

            setAccessibility(
                role = AccessibilityRole.BUTTON,
                hintId = ChatStrings.StringResIds.promotionAccessibilityLabel
            )
        }
    }

    private fun applyConstraints(shouldShow: Boolean) {
        // The binding root must be a ConstraintLayout. Its current constraints are cloned so that
        // only the image's anchors change.
        val root: ConstraintLayout = binding.root
        val targetId = ivPromotion.id
        val constraintSet = ConstraintSet()
        constraintSet.clone(root)
        // Start, top and end are cleared before reconnecting so that anchors from the other state
        // do not remain. For example, going from shown to hidden would otherwise keep END tied to
        // the parent alongside the new START. The bottom constraint is left as it was.
        constraintSet.clear(
            targetId,
            ConstraintSet.START
        )
        constraintSet.clear(
            targetId,
            ConstraintSet.TOP
        )
        constraintSet.clear(
            targetId,
            ConstraintSet.END
        )

        // Shown: 12 dp from the parent's end and 8 dp below the heads-up layout. Hidden: 6 dp
        // below promotionTopAnchor and 16 dp from the parent's start.
        if (shouldShow) {
            constraintSet.connect(
                targetId,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dp(12)
            )
            constraintSet.connect(
                targetId,
                ConstraintSet.TOP,
                binding.layoutReplayHeadsUp.root.id,
                ConstraintSet.BOTTOM,
                dp(8)
            )
        } else {
            constraintSet.connect(
                targetId,
                ConstraintSet.TOP,
                ChatStrings.Ids.promotionTopAnchor,
                ConstraintSet.BOTTOM,
                dp(6)
            )
            constraintSet.connect(
                targetId,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                dp(16)
            )
        }
        // Writes the edited constraints back to the root so the layout moves the image.
        constraintSet.applyTo(root)
    }

    private fun setPromotionVisible(visible: Boolean) {
        // Visibility is handled here, apart from the constraints, by the second observer.
        ivPromotion.setVisible(visible)
    }
    // endregion

    companion object {
        private val TAG: String = ReplayPromotionController::class.java.simpleName

        private const val COMPACT_MARGIN = 56
        private const val EXPANDED_MARGIN = 73
    }
}
