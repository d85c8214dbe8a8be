/*
 * An ad error carries its source type, a numeric code and an optional message, and is delivered
 * through AdErrorListener.
 */
package com.naver.prismplayer.videoadvertise

/**
 * An error from the ad engine: a load failure or a failure while an ad plays.
 */
interface AdErrorEvent {
    val errorType: AdErrorType
    val errorCode: Int
    val message: String?

    interface AdErrorListener {
        fun onAdError(errorEvent: AdErrorEvent)
    }
}
