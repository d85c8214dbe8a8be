/*
 * Fetches a model's meta text over HTTP from baseUrl/<model>.txt and keeps the last result in
 * companion state, so every instance shares one cached value and fetch time, not keyed by model.
 * Models starting with SM and ending in a letter get a second try with that letter removed. The
 * Single and blocking paths both record each outcome, with failures stored as null, and within the
 * TTL they return the cache instead of fetching.
 */
package com.naver.prismplayer.metadata.device

import com.naver.prismplayer.api.HttpResponse
import com.naver.prismplayer.api.httpGet
import com.naver.prismplayer.utils.Clock
import com.naver.prismplayer.utils.io
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class RemotePqMetaProvider(
    private val baseUrl: String = DEFAULT_BASE_URL,
    private val cacheTtlMillis: Long = TimeUnit.DAYS.toMillis(1)
) : BlacklistDeviceMetaProvider {

    companion object {
        const val LOG_TAG = "RemotePqMetaProvider"
        const val DEFAULT_BASE_URL = "https://meta.example/device"

        @Volatile
        private var cachedValue: String? = null
        /**
         * -1 marks that nothing has been fetched yet, since isCacheValid requires a positive
         * value.
         */
        private val lastFetchTime = AtomicLong(-1)
    }

    override fun findMetaSingle(modelName: String): Single<String> {
        if (isBlacklisted(modelName)) {
            return Single.error(DeviceMetaException("$modelName is blacklisted"))
        }

        if (isCacheValid()) {
            return Single.create { emitter ->
                if (emitter.isDisposed) return@create
                val cached = cachedValue
                if (cached != null) {
                    emitter.onSuccess(cached)
                } else {
                    // Reached when the last fetch failed and stored null, until the TTL runs out.
                    emitter.onError(DeviceMetaException("Await cached is null"))
                }
            }
        }

        return fetchAsync(buildUrl(modelName))
            .io()
            .onErrorResumeNext { error: Throwable ->
                if (isSamsungModel(modelName)) {
                    val modelWithoutSuffix = trimExtension(modelName)
                    fetchAsync(buildUrl(modelWithoutSuffix))
                } else throw error
            }
            .map { it.body }
            .doOnSuccess { updateCache(it) }
            .doOnError { updateCache(null) }
    }

    override fun findMeta(modelName: String): String? {
        if (isBlacklisted(modelName)) return null
        if (isCacheValid()) return cachedValue
        val fetchResult = runCatching {
            fetchSync(buildUrl(modelName))
        }.recoverCatching { error ->
            if (isSamsungModel(modelName)) {
                val modelWithoutSuffix = trimExtension(modelName)
                fetchSync(buildUrl(modelWithoutSuffix))
            } else throw error
        }.getOrNull()

        // When both tries fail, null is also cached, so later calls within the TTL return null
        // without fetching.
        return fetchResult?.body.also { updateCache(it) }
    }

    private fun isSamsungModel(modelName: String) =
        modelName.startsWith("SM") && modelName.last().isLetter()

    private fun isCacheValid(): Boolean {
        // A TTL of zero or less disables the cache. With a one-day TTL and a fetch at 1,000 ms,
        // the cache stays valid through 86,401,000 ms.
        return cacheTtlMillis > 0 &&
                lastFetchTime.get() > 0L &&
                currentTimeMillis() - lastFetchTime.get() <= cacheTtlMillis
    }

    private fun currentTimeMillis() = Clock.currentTimeMillis()

    private fun fetchSync(url: String): HttpResponse {
        return url.httpGet(
            tag = LOG_TAG
        ).execute()
    }

    private fun fetchAsync(url: String): Single<HttpResponse> {
        return url.httpGet(
            tag = LOG_TAG
        ).executeAsSingle()
    }

    private fun updateCache(value: String?) {
        lastFetchTime.set(currentTimeMillis())
        cachedValue = value
    }

    private fun buildUrl(modelName: String): String {
        return "$baseUrl/${toFileName(modelName)}"
    }

    private fun toFileName(modelName: String): String {
        return "$modelName.txt"
    }

    // 모델명의 마지막 한 글자를 제거
    private fun trimExtension(modelName: String): String {
        // For example, SM-G998N becomes SM-G998.
        return modelName.substring(0, modelName.lastIndex)
    }
}
