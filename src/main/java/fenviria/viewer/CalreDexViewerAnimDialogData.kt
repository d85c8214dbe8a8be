/*
 * Builds the winner-congratulations dialog content: each subclass of the sealed type names a
 * layout and binds data and click handlers onto an inflated view for a host DialogFragment.
 * WinnerCongratsItem fills the card's corner radius, a greeting with the winner's name, the prize
 * image and name, and two buttons that dismiss the dialog. It then plays a roughly two-second
 * pop-in, settle and fade-out animation on the confirm icon. Binding only touches the given view
 * and dialog, so the host must inflate layoutId before calling bind.
 */
package fenviria.viewer

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.fragment.app.DialogFragment
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexSessionIoPromotionWinnerDataRewardResult
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadDrawable
import resources.R

/**
 * viewType receives the R.integer resource id itself, not a value read from resources, so it can
 * serve only as a distinct integer tag per subclass.
 */
sealed class CalreDexViewerAnimDialogData(val viewType: Int) {

    abstract val layoutId: Int

    abstract fun bind(view: View, dialog: DialogFragment)

    /**
     * Every constructor argument has a default, so an instance built with no winner or product
     * still binds: the name falls back to a fixed label, the prize name is null and the entry
     * button only dismisses.
     */
    class WinnerCongratsItem(
        override val layoutId: Int = R.layout.shopping_live_viewer_dialog_winner_congrats,
        private val winner: UserResult? = null,
        private val product: CalreDexSessionIoPromotionWinnerDataRewardResult? = null,
        private val onConfirm: ((String?) -> Unit)? = null
    ) : CalreDexViewerAnimDialogData(R.integer.shopping_live_viewer_winner_congrats_view_type) {

        override fun bind(
            view: View,
            dialog: DialogFragment
        ) {
            // findViewById returns null when the id is missing, and the !! turns that into an
            // exception, so any layoutId override must contain every id looked up below.
            val cardview = view.findViewById<CardView>(R.id.viewerDialogWinnerCongratsCardView)!!

            // The configured radius is in dp and is converted to pixels, because CardView.radius
            // is in pixels.
            cardview.radius = ShoppingLiveViewerSdkUiConfigsManager.dialogCornerRadiusDp.dpToPx().toFloat()

            val closeButton = view.findViewById<AppCompatTextView>(R.id.viewerDialogWinnerCongratsCloseView)!!
            closeButton.setOnClickListener {
                dialog.dismiss()
            }

            val guideTextView = view.findViewById<AppCompatTextView>(R.id.viewerDialogWinnerCongratsGuideTextView)!!
            // Name priority is nickname, then id, then the fixed label. For example, a winner with
            // a null nickName and id "abc" shows "abc".
            val winnerName = winner?.run { nickName ?: id } ?: "당첨자"
            guideTextView.text = view.context.getString(R.string.chat_header_winner_announce_title, winnerName)

            val productImage = view.findViewById<AppCompatImageView>(R.id.iv_winner_main)!!
            // The URL is null whenever product or its giveawayImageUrl is null. The placeholder
            // drawable is passed for the loader to use.
            productImage.loadDrawable(
                product?.giveawayImageUrl?.toThumbnailUrl(ThumbnailType.SQUARE_MEDIUM),
                placeholderResId = R.drawable.shopping_live_viewer_spot_product_default_image_none
            )

            val productNameTextView =
                view.findViewById<AppCompatTextView>(R.id.viewerDialogWinnerCongratsProductNameTextView)!!
            productNameTextView.text = product?.giveawayName

            val entryButton = view.findViewById<AppCompatTextView>(R.id.viewerDialogWinnerCongratsEntryButton)!!
            // The dialog is dismissed before the callback runs, and the callback receives
            // shipmentInputUrl, which may be null.
            entryButton.setOnClickListener {
                dialog.dismiss()
                onConfirm?.invoke(product?.shipmentInputUrl)
            }

            val confirmIcon = view.findViewById<AppCompatImageView>(R.id.viewerDialogWinnerCongratsConfirmImageView)!!
            // 축하 이미지 애니메이션
            confirmIcon.startAnimation(
                AnimationSet(false).apply {
                    // Keeps the set's final transformation after it ends, so the icon does not
                    // snap back to its unanimated state.
                    fillAfter = true
                    // From 200 to 500 ms the icon grows about its centre from nothing to 110 %.
                    addAnimation(
                        ScaleAnimation(
                            0f,
                            1.1f,
                            0f,
                            1.1f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                            .apply {
                                startOffset = 200L
                                duration = 300L
                                interpolator =
                                    PathInterpolatorCompat.create(
                                        .15f, .0f, .12f, 1f
                                    )
                            }
                    )
                    addAnimation(
                        AlphaAnimation(0f, 1f)
                            .apply {
                                startOffset = 200L
                                // With fillBefore the fade-in's starting alpha of 0 applies during
                                // the 200 ms offset, so the icon stays hidden until the pop
                                // begins.
                                fillBefore = true
                                duration = 300L
                                interpolator =
                                    PathInterpolatorCompat.create(
                                        .83f, .0f, .67f, 1f
                                    )
                            }
                    )
                    // From 500 to 2100 ms the icon eases back from 110 % to its normal size.
                    addAnimation(
                        ScaleAnimation(
                            1.1f,
                            1f,
                            1.1f,
                            1f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                            .apply {
                                // Unlike the other offsets this one is written without the L
                                // suffix, but it is still the 500 ms end of the first scale.
                                startOffset = 500
                                duration = 1600L
                                interpolator =
                                    PathInterpolatorCompat.create(
                                        .42f, .0f, .0f, 1f
                                    )
                            }
                    )
                    // From 1700 to 2100 ms the icon fades out, finishing together with the settle
                    // scale at 2100 ms.
                    addAnimation(
                        AlphaAnimation(1f, 0f)
                            .apply {
                                startOffset = 1700L
                                duration = 400L
                                interpolator =
                                    PathInterpolatorCompat.create(
                                        .83f, .0f, .67f, 1f
                                    )
                            }
                    )
                }
            )
        }
    }
}
