package config

import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs

/**
 * The viewer's init configuration (`v5/configurations/init-config`), handed on whole to the pages
 * that read it.
 */
class ConfigurationResponse(
    val serviceLogo: String? = null,
    val seasonalLogoUrl: String? = null,
    val customConfig: CalreDexSolutionUiConfigs? = null,
)
