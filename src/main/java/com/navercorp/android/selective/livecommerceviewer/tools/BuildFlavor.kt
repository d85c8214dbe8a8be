/*
 * The build flavors the viewer can run as. parse uppercases its input with the default locale and
 * falls back to REAL for unknown names.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import java.util.Locale

enum class BuildFlavor {
    DEV,
    QA,
    QA2,
    BETA,
    STAGE,
    REAL;

    companion object {
        fun parse(flavor: String): BuildFlavor =
            values().firstOrNull { it.name == flavor.uppercase(Locale.getDefault()) } ?: REAL
    }
}
