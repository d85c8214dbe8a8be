package com.navercorp.android.selective.livecommerceviewer.data.common.model.solution

/**
 * The agreement page an external (solution) viewer shows before an action, and the action to run
 * once the user accepts. The dialog is skipped when it was already shown for this live
 * (showDialogLiveDtoId equals liveDtoId).
 */
data class ShoppingLiveViewerSolutionAgreementRequestInfo(
    val url: String,
    val liveDtoId: Long? = null,
    val showDialogLiveDtoId: Long? = null,
    val primaryAction: (() -> Unit)? = null
)
