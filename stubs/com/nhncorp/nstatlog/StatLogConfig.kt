/*
 * Stand-in for the statistics SDK (com.nhncorp.nstatlog), which no registry serves: the members
 * LayerLogger calls, doing the local work for real. Click events are collected and posted as JSON
 * to the collector URL the viewer configures.
 */
package com.nhncorp.nstatlog

import android.content.Context
import com.nhncorp.nstatlog.ace.AceClient

/** The app's identity for the statistics server; hands out a client bound to one collector URL. */
class StatLogConfig(context: Context, private val appName: String) {
    private val packageName: String = context.packageName

    fun createAceClient(serverUrl: String): AceClient = AceClient(serverUrl, appName, packageName)
}
