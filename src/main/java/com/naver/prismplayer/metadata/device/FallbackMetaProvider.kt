/*
 * Tries a primary provider and then a fallback for a model's meta, after first rejecting
 * blacklisted models.
 */
package com.naver.prismplayer.metadata.device

import com.naver.prismplayer.utils.io
import io.reactivex.Single

class FallbackMetaProvider(
    private val primaryProvider: DeviceMetaProvider?,
    private val fallbackProvider: DeviceMetaProvider
) : BlacklistDeviceMetaProvider {

    override fun findMetaSingle(modelName: String): Single<String> {
        if (isBlacklisted(modelName)) {
            return Single.error(DeviceMetaException("$modelName is blacklisted"))
        }

        // A primary error, or a missing primary, switches to the fallback; an error from the
        // fallback reaches the subscriber.
        return primaryProvider?.findMetaSingle(modelName)
            ?.io()
            ?.onErrorResumeNext { _: Throwable ->
                fallbackProvider.findMetaSingle(modelName).io()
            } ?: fallbackProvider.findMetaSingle(modelName).io()
    }

    override fun findMeta(modelName: String): String? {
        if (isBlacklisted(modelName)) {
            return null
        }

        // Here only a null result from the primary moves on to the fallback.
        return primaryProvider?.findMeta(modelName)
            ?: fallbackProvider.findMeta(modelName)
    }
}
