package com.navercorp.android.selective.livecommerceviewer.ui.common.view

/** Posted on the event bus when a group live's viewer count goes up. */
class ExtraAuthority
