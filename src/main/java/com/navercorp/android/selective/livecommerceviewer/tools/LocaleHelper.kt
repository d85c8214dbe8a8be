/*
 * Gives the Korean/Korea locale when there is no context. Otherwise it reads the app context
 * configuration, using locales[0] when multiple locales are supported and the single locale field
 * when they are not.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context
import java.util.Locale

internal object LocaleHelper {

    @JvmStatic
    fun getCurrentLocale(context: Context?): Locale {
        return if (context == null) {
            Locale(Locale.KOREAN.language, Locale.KOREA.country)
        } else {
            if (FeatureFlags.supportsMultipleLocales()) {
                ViewerConstants.getAppContext(context).resources.configuration.locales[0]
            } else {
                ViewerConstants.getAppContext(context).resources.configuration.locale
            }
        }
    }
}
