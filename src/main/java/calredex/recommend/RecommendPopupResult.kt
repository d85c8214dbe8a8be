package calredex.recommend

/**
 * The answer of a recommend-popup call (`v1/shortclip/{shortclipId}/recommend-popup`), which the
 * short-clip API declares; its fields come with the recommend popup that reads them.
 */
class RecommendPopupResult
