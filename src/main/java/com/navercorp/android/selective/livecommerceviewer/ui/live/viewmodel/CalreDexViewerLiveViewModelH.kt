/*
 * Exposes a localized subscribe note string, looked up again through ResourceUtils on every read.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.ChatStrings

private val SUBSCRIBE_INFO_NOTE_STRING: String get() = ResourceUtils.getString(ChatStrings.string.SUBSCRIBE_INFO_NOTE)
