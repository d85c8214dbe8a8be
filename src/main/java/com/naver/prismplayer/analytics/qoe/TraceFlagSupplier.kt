/*
 * Supplies the value of QoeAnalytics.TRACE, read each time the supplier is invoked.
 */
package com.naver.prismplayer.analytics.qoe

internal object TraceFlagSupplier : () -> Boolean {

    override fun invoke(): Boolean {
        return QoeAnalytics.TRACE
    }
}
