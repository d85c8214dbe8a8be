package config

/**
 * The viewer's init configuration (`v5/configurations/init-config`), handed on whole to the pages
 * that read it.
 */
class ConfigurationResponse
