/*
 * The notice, system and user chat rows each supply this `Long` id their own way.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view.chat

/** A row of the live chat list; the list's diff matches rows by [id]. */
interface ChatItem {
    val id: Long
}
