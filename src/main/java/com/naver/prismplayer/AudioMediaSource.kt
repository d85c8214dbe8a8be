package com.naver.prismplayer

import com.naver.prismplayer.api.audioplatform.AudioPlayHistoryParams

/**
 * An audio of the audio platform, [id] its audio id: the platform answers for the partner
 * [partnerKey]; [title], [description] and [coverUrl] describe it, [playHistoryParams] (when set)
 * keep the user's play history, [audioAnalyticsParam] go with its play logs and [serviceId] is the
 * service it is logged under (else the one the platform gives).
 */
class AudioMediaSource @JvmOverloads constructor(
    id: String,
    val partnerKey: String,
    override val title: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val playHistoryParams: AudioPlayHistoryParams? = null,
    val audioAnalyticsParam: AudioAnalyticsParam? = null,
    val serviceId: Int? = null,
    val apiStage: MediaApi.ApiStage = MediaApi.ApiStage.RELEASE
) : MediaSource(id)
