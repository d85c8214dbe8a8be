/*
 * One entry per feature a URL can disable; its key is the text that names that feature in the URL.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

/**
 * Parts of the viewer that a viewer URL can turn off, by their [key]s in its `disabledFeatures`
 * parameter (comma separated).
 */
enum class ViewerFeature(val key: String) {
    FEATURE_SWIPE("swipe"),
}
