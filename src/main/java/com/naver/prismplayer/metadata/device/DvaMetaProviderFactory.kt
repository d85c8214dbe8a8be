/*
 * Builds the provider chain used for DVA meta, with the registry's local provider first and a
 * remote provider second. The base URL and cache lifetime come from arguments or from a server
 * policy. The getMeta helpers run the lookup through subscribeOnIo and turn any failure into an
 * empty string, so callers never see an error.
 */
package com.naver.prismplayer.metadata.device

import android.content.Context
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.naver.prismplayer.MetaProviderRegistry
import com.naver.prismplayer.api.Gpop
import com.naver.prismplayer.api.OptionsV1
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.utils.nullIfEmpty
import com.naver.prismplayer.utils.subscribeOnIo
import io.reactivex.Single
import java.util.concurrent.TimeUnit

internal fun createMetaProviderFromPolicy(
    context: Context,
    policy: OptionsV1.DvaMetaPolicy? = null
): DeviceMetaProvider {
    val base = policy?.metaBaseUrl
    // Policy seconds become milliseconds, so 3600 gives 3,600,000. A null policy or field leaves
    // ttl null, so the default applies.
    val ttl = policy?.awaitTimeSeconds?.toLong()?.let { TimeUnit.SECONDS.toMillis(it) }
    return createMetaProvider(context, base, ttl)
}

internal fun createMetaProvider(
    context: Context,
    baseUrl: String? = null,
    awaitTtlMillis: Long? = null
): DeviceMetaProvider {
    val localProvider = MetaProviderRegistry.provider(context)
    // Both null and empty base URLs fall back to DEFAULT_BASE_URL, and a null TTL becomes one day,
    // 86,400,000 ms.
    val resolvedBase = baseUrl?.nullIfEmpty() ?: RemotePqMetaProvider.DEFAULT_BASE_URL
    val resolvedTtl = awaitTtlMillis ?: TimeUnit.DAYS.toMillis(1)
    val remoteProvider: DeviceMetaProvider = RemotePqMetaProvider(
        baseUrl = resolvedBase,
        cacheTtlMillis = resolvedTtl
    )
    return FallbackMetaProvider(
        primaryProvider = localProvider,
        fallbackProvider = remoteProvider
    )
}

@VisibleForTesting
internal fun getMetaSingle(
    context: Context = Player.player.context,
    modelName: String = Build.MODEL,
    baseUrl: String? = null,
    awaitTtlMillis: Long? = null,
): Single<String> {
    return createMetaProvider(context, baseUrl, awaitTtlMillis)
        .findMetaSingle(modelName)
        .subscribeOnIo()
        .onErrorReturn { "" }
}

internal fun getMetaSingleWithFactory(
    context: Context = Player.player.context,
    modelName: String = Build.MODEL,
    dvaPqProviderFactory: (OptionsV1.DvaMetaPolicy?) -> DeviceMetaProvider = { policy ->
        createMetaProviderFromPolicy(context, policy)
    },
): Single<String> {
    // The load result is discarded. Even when loading fails, the chain continues and reads
    // Gpop.dvaMetaPolicy, which the factory may receive as null.
    return Gpop.load()
        .subscribeOnIo()
        .onErrorReturn { false }
        .flatMap {
            dvaPqProviderFactory(Gpop.dvaMetaPolicy)
                .findMetaSingle(modelName)
                .subscribeOnIo()
        }
        .onErrorReturn { "" }
}
