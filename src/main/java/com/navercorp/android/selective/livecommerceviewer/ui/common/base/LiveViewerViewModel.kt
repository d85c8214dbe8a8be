/*
 * Holds the viewer's and player's state for the UI. Most setters write a MutableLiveData and then
 * call the matching callback on each registered LiveViewerListener, in registration order. Getters
 * expose LiveData views, many filtered by distinctUntilChanged, so observers skip repeated values
 * even though listeners are called on every setter call. setPlayerConfig and setCompleted notify
 * only when the value changes. A few values live in plain fields that no observer sees. Listeners
 * are added by addChildState and removed only by reset. Since MutableLiveData.setValue must run on
 * the main thread, every setter that writes LiveData must too.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.LiveLatencyMode
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import config.ConfigurationResponse

internal abstract class LiveViewerViewModel(
	viewerRequestInfo: CalreDexViewerRequestInfo
) : BaseLiveViewerController, BaseLiveViewerActions, BaseLiveViewerControl {
	private var size: Pair<Int, Int>? = null
	/**
	 * Plain fields notify no one. position is written by setDuration and read by getDuration, and
	 * elapsed is written by seekTo and read by getCurrentTime.
	 */
	private var position: Long = 0
	/**
	 * Written by setPlaying and returned by isLive.
	 */
	private var playing: Boolean = false
	private var elapsed: Long = 0
	private val requestInfo = viewerRequestInfo

	/**
	 * Created on first use. Adding the same listener twice is not filtered out, so it is then
	 * called twice per change.
	 */
	private val listeners: ArrayList<LiveViewerListener> by lazy { ArrayList() }

	/**
	 * Not passed through distinctUntilChanged, so observers of getPlayerConfigLive get every value
	 * set, null included. Change detection for listeners is done by hand in setPlayerConfig.
	 */
	private val streamInfoSource = MutableLiveData<ConfigurationResponse?>()
	private val streamInfo: LiveData<ConfigurationResponse?> = streamInfoSource

	private val message = MutableLiveData<UserResult?>()
	private val messageLive: LiveData<UserResult?> = message

	private val ready = MutableLiveData<Boolean>()
	/**
	 * A distinctUntilChanged view emits the first value and then only values unequal to the last
	 * one emitted. For example, true, true, false reaches observers as true, false.
	 */
	private val readyLive: LiveData<Boolean> = ready.distinctUntilChanged()

	private val muted = MutableLiveData<Boolean>()
	private val mutedLive: LiveData<Boolean> = muted.distinctUntilChanged()

	/**
	 * Observers see every state written by setPlayerState, repeats included. The state before it
	 * is kept in currentPlayState.
	 */
	private val playState = MutableLiveData<PrismPlayerApi.PlayerState>()
	private val playStateLive: LiveData<PrismPlayerApi.PlayerState> = playState

	private val loading = MutableLiveData<Boolean>()
	private val loadingLive: LiveData<Boolean> = loading.distinctUntilChanged()

	private val hidden = MutableLiveData<Boolean>()
	private val hiddenLive: LiveData<Boolean> = hidden.distinctUntilChanged()

	private val seeking = MutableLiveData<Boolean>()
	private val seekingLive: LiveData<Boolean> = seeking.distinctUntilChanged()

	/**
	 * Unfiltered, so observers of getSoundOnLive get every value from setStandby, repeats
	 * included.
	 */
	private val closed = MutableLiveData<Boolean>()
	private val closedLive: LiveData<Boolean> = closed

	private val ended = MutableLiveData<Boolean>()
	private val endedLive: LiveData<Boolean> = ended.distinctUntilChanged()

	private val inBackground = MutableLiveData<Boolean>()
	private val inBackgroundLive: LiveData<Boolean> = inBackground.distinctUntilChanged()

	private val quality = MutableLiveData<LiveLatencyMode>()
	private val qualityLive: LiveData<LiveLatencyMode> = quality.distinctUntilChanged()

	private val chatVisible = MutableLiveData<Boolean>()
	private val chatVisibleLive: LiveData<Boolean> = chatVisible.distinctUntilChanged()

	private val captionVisible = MutableLiveData<Boolean>()
	private val captionVisibleLive: LiveData<Boolean> = captionVisible.distinctUntilChanged()

	private val fullscreen = MutableLiveData<Boolean>()
	private val fullscreenLive: LiveData<Boolean> = fullscreen.distinctUntilChanged()

	private val soundOn = MutableLiveData<Boolean>()
	private val soundOnLive: LiveData<Boolean> = soundOn.distinctUntilChanged()

	private val interactive = MutableLiveData<Boolean>()
	private val interactiveLive: LiveData<Boolean> = interactive.distinctUntilChanged()

	private val landscape = MutableLiveData<Boolean>()
	private val landscapeLive: LiveData<Boolean> = landscape.distinctUntilChanged()

	// 마지막으로 변경되기 전의 플레이어 상태
	private var currentPlayState: PrismPlayerApi.PlayerState = PrismPlayerApi.PlayerState.IDLE

	private val started = MutableLiveData<Boolean>()
	private val startedLive: LiveData<Boolean> = started.distinctUntilChanged()

	/**
	 * Observers of getLiveInfoLive still receive null, because only the listener call is skipped.
	 */
	override fun setLiveInfo(value: UserResult?) {
		message.value = value
		// null 이면 리스너에 전달하지 않는다.
		listeners.forEach { value?.let { v -> it.onMessageChanged(v) } }
	}

	/**
	 * Writes the flag that getTransitionLive exposes and calls onSeekingChanged.
	 */
	override fun setAutoPlay(allowed: Boolean) {
		seeking.value = allowed
		listeners.forEach { it.onSeekingChanged(allowed) }
	}

	override fun setFullscreen(value: Boolean) {
		fullscreen.value = value
		listeners.forEach { it.onFullscreenChanged(value) }
	}

	/**
	 * Example: with nothing set yet, setting state A records IDLE as the previous state. Then
	 * setting B records A, which getPlayerState returns while observers already see B. No listener
	 * is called here.
	 */
	override fun setPlayerState(value: PrismPlayerApi.PlayerState) {
		// 이전 상태를 저장한 뒤 새 상태로 갱신한다.
		currentPlayState = playState.value ?: PrismPlayerApi.PlayerState.IDLE
		playState.value = value
	}

	override fun setVisible(value: Boolean) {
		started.value = value
		listeners.forEach { it.onStartedChanged(value) }
	}

	override fun setMuted(value: Boolean) {
		muted.value = value
		listeners.forEach { it.onMutedChanged(value) }
	}

	override fun setReady(value: Boolean) {
		ready.value = value
		listeners.forEach { it.onReadyChanged(value) }
	}

	override fun release() {
		listeners.forEach { it.onReleased() }
	}

	/**
	 * The old value is read before the assignment and becomes it. Setting the same config again
	 * stores it without calling listeners. Setting null stores null, and the let skips the
	 * callback.
	 */
	override fun setPlayerConfig(value: ConfigurationResponse?) {
		// 값이 바뀐 경우에만 리스너에 전달한다.
		streamInfoSource.value.also{
			streamInfoSource.value = value
			if (it != value) {
				listeners.forEach { value?.let { v -> it.onStreamInfoChanged(v) } }
			}
		}
	}

	/**
	 * chatVisible starts with no value, so the first call notifies for true and false alike,
	 * because null != false. A repeated value is neither written nor notified. getBufferingLive
	 * exposes this flag.
	 */
	override fun setCompleted(value: Boolean) {
		// 값이 바뀐 경우에만 갱신하고 전달한다.
		chatVisible.value.also {
			if (it != value) {
				chatVisible.value = value
				listeners.forEach { it.onChatVisibleChanged(value) }
			}
		}
	}

	override fun setStandby(value: Boolean) {
		closed.value = value
		listeners.forEach { it.onClosedChanged(value) }
	}

	/**
	 * reset removes all listeners, while release only calls onReleased and keeps them.
	 */
	override fun addChildState(listener: LiveViewerListener) {
		listeners.add(listener)
	}

	override fun setControlsVisible(value: Boolean) {
		soundOn.value = value
		listeners.forEach { it.onSoundOnChanged(value) }
	}

	/**
	 * Writes the same flag and fires the same callback as setFullscreen, so whichever of the two
	 * ran last decides what getLoadingLive emits.
	 */
	override fun setPlaybackEnabled(value: Boolean) {
		fullscreen.value = value
		listeners.forEach { it.onFullscreenChanged(value) }
	}

	override fun setDuration(value: Long) {
		position = value
		listeners.forEach { it.onPositionChanged(value) }
	}

	override fun setFullscreenMode(value: Boolean) {
		ended.value = value
		listeners.forEach { it.onEndedChanged(value) }
	}

	/**
	 * With notify false, only observers of getActiveLive learn the value. setLoading writes the
	 * same field and always notifies.
	 */
	override fun setAudioState(value: Boolean, notify: Boolean) {
		loading.value = value
		if (notify) {
			listeners.forEach { it.onLoadingChanged(value) }
		}
	}

	override fun setActive(value: Boolean) {
		inBackground.value = value
		listeners.forEach { it.onInBackgroundChanged(value) }
	}

	/**
	 * Reaches only observers of getCommandLive, because the listener interface has no callback for
	 * it.
	 */
	override fun setCommand(value: LiveLatencyMode) {
		quality.value = value
	}

	override fun seekTo(value: Long) {
		elapsed = value
	}

	override fun setPlaying(value: Boolean) {
		playing = value
	}

	override fun setBuffering(value: Boolean) {
		captionVisible.value = value
	}

	/**
	 * After this, setters still update LiveData and fields but notify no listener. Stored values
	 * are kept.
	 */
	override fun reset() {
		listeners.clear()
	}

	override fun setLoading(value: Boolean) {
		loading.value = value
		listeners.forEach { it.onLoadingChanged(value) }
	}

	override fun setHidden(value: Boolean) {
		hidden.value = value
		listeners.forEach { it.onHiddenChanged(value) }
	}

	override fun setSizeRange(range: Pair<Int,Int>?) {
		this.size = range
	}

	/**
	 * Returns the state before the latest setPlayerState call, or IDLE if it was called at most
	 * once.
	 */
	final override fun getPlayerState(): PrismPlayerApi.PlayerState = currentPlayState

	override fun getPlayerStateLive(): LiveData<PrismPlayerApi.PlayerState> = playStateLive

	/**
	 * Getters are wired by field: this one emits values from setStandby, getLoadingLive those from
	 * setFullscreen and setPlaybackEnabled, and getFullscreenLive those from setVisible.
	 */
	override fun getSoundOnLive(): LiveData<Boolean> = closedLive

	override fun getLoadingLive(): LiveData<Boolean> = fullscreenLive

	final override fun isLive(): Boolean = playing

	override fun getPlayerConfigLive(): LiveData<ConfigurationResponse?> = streamInfo

	override fun getLiveInfoLive(): LiveData<UserResult?> = messageLive

	final override fun getCurrentTime(): Long = elapsed

	override fun getFullscreenLive(): LiveData<Boolean> = startedLive

	/**
	 * Returns the internal list itself, so a caller that changes it changes who is notified.
	 */
	override fun getCommentStates(): ArrayList<LiveViewerListener> = listeners

	override fun getPlayingLive(): LiveData<Boolean> = hiddenLive

	override fun getStandbyLive(): LiveData<Boolean> = soundOnLive

	override fun getControlsLive(): LiveData<Boolean> = landscapeLive

	override fun getReadyLive(): LiveData<Boolean> = readyLive

	override fun getRequestInfo(): CalreDexViewerRequestInfo = requestInfo

	/**
	 * Emits values written by setActive.
	 */
	override fun getHiddenLive(): LiveData<Boolean> = inBackgroundLive

	override fun getErrorLive(): LiveData<Boolean> = captionVisibleLive

	override fun getBufferingLive(): LiveData<Boolean> = chatVisibleLive

	final override fun getDuration(): Long = position

	final override fun getSizeRange(): Pair<Int,Int>? = size

	/**
	 * Emits values written by setMuted.
	 */
	override fun getCompletedLive(): LiveData<Boolean> = mutedLive

	/**
	 * Emits values written by setFullscreenMode.
	 */
	override fun getLiveStateLive(): LiveData<Boolean> = endedLive

	override fun getTransitionLive(): LiveData<Boolean> = seekingLive

	override fun getVisibleLive(): LiveData<Boolean> = interactiveLive

	override fun getActiveLive(): LiveData<Boolean> = loadingLive

	override fun getCommandLive(): LiveData<LiveLatencyMode> = qualityLive

	// The page's and its player's state: the page (its selection) and the player's events set them.
	private val activated = MutableLiveData<Boolean>()
	private val fixedSpeed = MutableLiveData<Boolean>()
	private val broadcast = MutableLiveData<Boolean>()
	private val seekable = MutableLiveData<Boolean>()

	/**
	 * These four flags have no distinctUntilChanged and no listener callback. Observers of their
	 * getters receive every value set, repeats included.
	 */
	override fun setActivated(isActivated: Boolean) {
		activated.value = isActivated
	}

	override fun setFixedSpeed(isFixedSpeed: Boolean) {
		fixedSpeed.value = isFixedSpeed
	}

	override fun setBroadcast(isBroadcast: Boolean) {
		broadcast.value = isBroadcast
	}

	override fun setSeekable(isSeekable: Boolean) {
		seekable.value = isSeekable
	}

	override fun getActivatedLive(): LiveData<Boolean> = activated

	override fun getFixedSpeedLive(): LiveData<Boolean> = fixedSpeed

	override fun getBroadcastLive(): LiveData<Boolean> = broadcast

	override fun getSeekableLive(): LiveData<Boolean> = seekable
}
