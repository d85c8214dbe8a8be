/*
 * Drives the notification subscription banner: click handlers and accessibility roles are bound
 * once at construction, and then the banner reacts to the wrapped view model. Each refreshSignal
 * emission rewrites the banner text with a styled span string, and savingEligibilityLive toggles
 * the whole banner's visibility. Tapping the message asks the alarm helper to subscribe, and
 * tapping the close icon calls dismiss on the view model. With a null view model nothing is
 * observed, so the text and visibility stay as the layout left them.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDrawableSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setForegroundColorRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setOnSafeClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getStringFromRes
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModelWrapper
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmHelper
import databinding.NotificationBannerBinding
import resources.R

class NotificationBanner(
    private val binding: NotificationBannerBinding,
    private val alarmHelper: CalreDexViewerAlarmHelper?,
    private val viewModel: AlarmViewModelWrapper?,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    private val layoutNotificationBanner: ConstraintLayout by lazy {
        binding.root
    }

    private val tvNotificationBanner: TextView by lazy {
        binding.tvNotificationBanner
    }
    private val ivCloseNotificationBanner: ImageView by lazy {
        binding.ivCloseNotificationBanner
    }

    /**
     * Plain-text message set as the content description, while the visible text carries the spans.
     */
    private val defaultText: String by lazy {
        ResourceUtils.getFormattedString(
            R.string.notification_banner_description,
            ResourceUtils.getString(R.string.notification_banner_argument)
        )
    }
    /**
     * Built on first refresh and reused afterwards. Span positions start at the marker word: if it
     * sits at index 10, the highlight color covers 10 to 14 (the length of the four-character
     * prefix), and the icon drawable span covers 18 to 21.
     */
    private val bannerText: SpannableStringBuilder by lazy {
        SpannableStringBuilder(
            ResourceUtils.getFormattedString(
                R.string.notification_banner_message,
                ResourceUtils.getString(R.string.notification_banner_argument)
            )
        ).also { spannable ->
            val context = binding.root.context
            // "알림받기하면" 위치를 기준으로 색상 및 아이콘 적용
            spannable.indexOf("알림받기하면").let { index ->
                spannable.setForegroundColorRes(R.color.notification_banner_highlight, index, index + "알림받기".length)
                spannable.setDrawableSpan(
                    context,
                    R.drawable.notification_banner_icon,
                    index + 8,
                    index + 11
                )
            }
        }
    }

    /**
     * Runs during construction, so the binding views must already exist when the banner is
     * created.
     */
    init {
        setupClickListeners()
        setupAccessibility()
        observeViewModel()
    }

    private fun setupAccessibility() {
        // 메시지 텍스트 - 버튼 역할
        tvNotificationBanner.apply {
            setAccessibilityRole(
                role = AccessibilityRole.BUTTON,
                contentDescriptionResId = R.string.notification_banner_button_description
            )
        }

        // 닫기 버튼 - 버튼 역할
        ivCloseNotificationBanner.apply {
            // The plain content description is set first, and setAccessibilityRole also receives a
            // description resource for the close button.
            contentDescription = getStringFromRes(R.string.notification_banner_close_description)
            setAccessibilityRole(
                role = AccessibilityRole.BUTTON,
                contentDescriptionResId = R.string.notification_banner_close_button_description
            )
        }
    }

    private fun observeViewModel() {
        viewModel?.run {
            // Text is only assigned on refresh signals; until the first one arrives, the view
            // keeps its layout text.
            observeLiveData(refreshSignal, viewLifecycleOwner) { refreshBannerText() }
            observeLiveData(savingEligibilityLive, viewLifecycleOwner) {
                layoutNotificationBanner.setVisible(it)
            }
        }
    }

    private fun setupClickListeners() {
        // Both handlers do nothing when their dependency is null.
        tvNotificationBanner.setOnSafeClickListener {
            alarmHelper?.subscribeNotifications()
        }

        ivCloseNotificationBanner.setOnSafeClickListener {
            viewModel?.dismiss()
        }
    }

    private fun refreshBannerText() {
        tvNotificationBanner.apply {
            contentDescription = defaultText
            text = bannerText
        }
    }
}
