/*
 * Shows a web page from the request info inside a fragment's already-inflated view. The
 * constructor loads the page, sizes the root to half the screen height, wires both buttons and
 * sets their accessibility text. The fragment's view must exist before construction, because init
 * resolves every lazy view through requireView. Both buttons dismiss the fragment, and only the
 * confirm button then runs the request's optional primary action.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.solution

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import useragent.UserAgentHelper
import res.R
import android.webkit.WebView
import kotlin.math.ceil

class SolutionDialog(
  private val fragment: SolutionDialogFragment,
  private val requestInfo: ShoppingLiveViewerSolutionAgreementRequestInfo
) {
  /**
   * Each view is looked up once, on first use; requireView and requireViewById throw if the view
   * or the id is missing.
   */
  private val webView: WebView by lazy { fragment.requireView().requireViewById(R.id.webView) }
  private val layoutRoot: ConstraintLayout by lazy { fragment.requireView().requireViewById(R.id.layoutRoot) }
  private val primaryButton: AppCompatTextView by lazy { fragment.requireView().requireViewById(R.id.btnConfirm) }
  private val secondaryButton: AppCompatTextView by lazy { fragment.requireView().requireViewById(R.id.btnCancel) }

  /**
   * The page load starts first, then the root is sized and the click listeners are attached, and
   * accessibility text is set last.
   */
  init {
    setupWebView()
    setupLayout()
    bindAccessibility()
  }

  private fun bindAccessibility() {
    // The content description and the accessibility hint use the same confirm string.
    primaryButton.contentDescription = ResourceUtils.getString(R.string.solution_confirm)
    AccessibilityUtils.setAccessibility(
      primaryButton,
      role = AccessibilityRole.BUTTON,
      hintId = R.string.solution_confirm
    )
    secondaryButton.contentDescription = ResourceUtils.getString(R.string.solution_cancel)
    AccessibilityUtils.setAccessibility(
      secondaryButton,
      role = AccessibilityRole.BUTTON,
      hintId = R.string.solution_cancel
    )
  }

  private fun setupLayout() {
    val paramsRoot = layoutRoot.layoutParams
    // Screen height in pixels, halved and rounded up: 1921 px gives 960.5, stored as 961.
    paramsRoot.height = ceil(Resources.getSystem().displayMetrics.heightPixels * 0.5f).toInt()
    // Assigning the params back makes the layout pick up the changed height.
    layoutRoot.layoutParams = paramsRoot
    primaryButton.setOnClickListener(::onPrimaryClick)
    secondaryButton.setOnClickListener(::onSecondaryClick)
  }

  private fun onPrimaryClick(view: View) {
    // The dismissal comes before the action; when primaryAction is null, dismissing is all that
    // happens.
    fragment.dismissAllowingStateLoss()
    requestInfo.primaryAction?.invoke()
  }

  private fun onSecondaryClick(view: View) {
    fragment.dismissAllowingStateLoss()
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView() {
    webView.isNestedScrollingEnabled = true
    val settings = webView.settings
    settings.javaScriptEnabled = true
    // The page receives the web view's default user agent as passed through the helper.
    settings.userAgentString = UserAgentHelper.decorate(settings.userAgentString)
    webView.loadUrl(requestInfo.url)
  }
}
