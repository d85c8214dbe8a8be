/*
 * Contract for looking up meta text by device model: implementers supply the blocking findMeta,
 * and the default findMetaSingle wraps it.
 */
package com.naver.prismplayer.metadata.device

import io.reactivex.Single

interface DeviceMetaProvider {
    fun findMetaSingle(modelName: String): Single<String> {
        return Single.create<String> { emitter ->
            if (!emitter.isDisposed) {
                val meta = findMeta(modelName)
                // A missing meta becomes a DeviceMetaException error, so subscribers never receive
                // null.
                if (meta == null) {
                    emitter.onError(DeviceMetaException("Not found device meta with deviceModel=$modelName"))
                } else {
                    emitter.onSuccess(meta)
                }
            }
        }
    }

    fun findMeta(modelName: String): String?
}
