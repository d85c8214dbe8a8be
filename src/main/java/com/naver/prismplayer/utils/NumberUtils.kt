/*
 * Number conversions: Double to Int truncates toward zero, and kbps are divided by 1000.
 */
package com.naver.prismplayer.utils

fun Double.toIntValue(): Int = toInt()

fun Int.toDoubleValue(): Double = toDouble()

fun kbpsToMbps(kbps: Int): Float = kbps / 1000f
