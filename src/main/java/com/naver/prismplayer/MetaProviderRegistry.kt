/*
 * Holds one process-wide factory that builds a device-meta provider per context; registering null
 * removes it.
 */
package com.naver.prismplayer

import android.content.Context
import com.naver.prismplayer.metadata.device.DeviceMetaProvider

/**
 * Where the host registers a local device-meta provider; the remote meta server is the fallback
 * when none is registered.
 */
object MetaProviderRegistry {
    /**
     * Volatile, so a factory registered on one thread is seen by provider calls on others.
     */
    @Volatile
    private var factory: ((Context) -> DeviceMetaProvider?)? = null

    fun register(factory: ((Context) -> DeviceMetaProvider?)?) {
        this.factory = factory
    }

    fun provider(context: Context): DeviceMetaProvider? = factory?.invoke(context)
}
