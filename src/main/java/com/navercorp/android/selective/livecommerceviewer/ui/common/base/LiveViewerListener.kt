/*
 * Defines callbacks for changes in viewer state. Every method has an empty default body, so an
 * implementer overrides only the events it needs. The view model's setters call the matching
 * method synchronously for each listener registered through addChildState.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base

import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import config.ConfigurationResponse

interface LiveViewerListener {

	fun onMessageChanged(value: UserResult) {}

	fun onClosedChanged(value: Boolean) {}

	fun onReadyChanged(value: Boolean) {}

	fun onMutedChanged(value: Boolean) {}

	fun onLoadingChanged(value: Boolean) {}

	fun onStartedChanged(value: Boolean) {}

	fun onHiddenChanged(value: Boolean) {}

	fun onSeekingChanged(value: Boolean) {}

	fun onStreamInfoChanged(value: ConfigurationResponse) {}

	fun onSoundOnChanged(value: Boolean) {}

	fun onChatVisibleChanged(value: Boolean) {}

	fun onEndedChanged(value: Boolean) {}

	fun onInBackgroundChanged(value: Boolean) {}
	fun onFullscreenChanged(value: Boolean) {}
	fun onPositionChanged(value: Long) {}
	fun onReleased() {}
}
