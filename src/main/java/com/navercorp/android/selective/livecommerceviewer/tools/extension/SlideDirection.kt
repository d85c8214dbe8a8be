package com.navercorp.android.selective.livecommerceviewer.tools.extension

/** The side a view slides in from, or a tooltip's point faces. */
enum class SlideDirection { LEFT, RIGHT, TOP, BOTTOM }
