/*
 * Fixed quality and error log addresses that the mock QoE policy points at.
 */
package com.naver.prismplayer.api

/**
 * QoE log endpoints of [com.naver.prismplayer.analytics.qoe.MOCK_POLICY], for use without a
 * policy request.
 */
object QoePolicyUri {
    const val MOCK_QUALITY = "https://qoe.example/mock/quality"
    const val MOCK_ERROR = "https://qoe.example/mock/error"
}
