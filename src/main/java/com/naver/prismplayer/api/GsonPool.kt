package com.naver.prismplayer.api

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.naver.prismplayer.api.serializer.EnumSerializer
import com.naver.prismplayer.api.serializer.UriSerializer
import com.naver.prismplayer.live.LiveStatus
import java.util.LinkedList

/**
 *
 * 라이브 + VOD api에서 사용하는 [GsonBuilder]설정이 되어있는 [Gson] pool 입니다.
 *
 * [LiveStatus]에는 [EnumSerializer]를 사용합니다.
 *
 * [withGson]을 사용하거나 [obtain]한 후 되돌려 줄 때 [release] 하는 패턴을 사용합니다.
 */
internal object GsonPool {
    private val lock = Object()
    private val pool = LinkedList<Gson>()

    /**
     * [Gson]을 빌려옵니다. pool이 비어 있으면 새로 생성합니다.
     * @see [release]
     */
    fun obtain() = synchronized(lock) {
        // A new instance gets the same adapters as a pooled one, so callers can't tell the two
        // apart.
        if (pool.isEmpty())
            GsonBuilder()
                .registerTypeAdapter(LiveStatus::class.java, EnumSerializer(LiveStatus::class.java))
                .registerTypeAdapter(Uri::class.java, UriSerializer())
                .create()
        else
            pool.removeFirst()
    }

    /**
     * [Gson]을 사용 후 반납할 때 호출합니다.
     */
    fun release(gson: Gson) = synchronized(lock) {
        // The pool has no upper bound and does not check for duplicates, so releasing the same
        // instance twice puts it in the pool twice.
        pool.add(gson)
    }

    /**
     * [Gson]을 사용할 때는 [block] 내부에서만 사용하여야 하며 [Gson]을 외부로 전달하여서는 안 됩니다.
     */
    fun <R> withGson(block: Gson.() -> R) =
        obtain().let { gson ->
            block(gson).also {
                // If block throws, this release is skipped and the instance never goes back to the
                // pool; the next obtain then builds a new one.
                release(gson)
            }
        }
}
