/*
 * UI event callbacks whose default bodies do nothing, so implementers override only the events
 * they handle.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

interface CalreDexUiEventListener {
    fun onServiceAppWebViewOpenRequested(url: String) {

    }

    fun onServiceLogClicked(url: String) {

    }

    fun onBridgeGoToButtonInWebClicked(broadcastId: Long, link: String) {

    }
}
