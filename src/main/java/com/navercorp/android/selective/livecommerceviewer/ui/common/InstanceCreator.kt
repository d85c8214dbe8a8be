package com.navercorp.android.selective.livecommerceviewer.ui.common

/**
 * 인스턴스 생성을 위한 delegate class
 */
internal object InstanceCreator : () -> DeferredInflater {
    /**
     * Each call builds a new DeferredInflater, so callers never share one instance.
     */
    override fun invoke(): DeferredInflater = DeferredInflater()
}
