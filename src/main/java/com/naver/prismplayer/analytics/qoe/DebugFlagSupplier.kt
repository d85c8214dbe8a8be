/*
 * Supplies the value of QoeAnalytics.DEBUG, read each time the supplier is invoked.
 */
package com.naver.prismplayer.analytics.qoe

internal object DebugFlagSupplier : () -> Boolean {

    override fun invoke(): Boolean {
        return QoeAnalytics.DEBUG
    }
}
