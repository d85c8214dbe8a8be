package app.live

import kotlinx.serialization.Serializable

/**
 * A broadcast in the host's list of live shopping streams ([LiveShoppingUrls]).
 */
@Serializable
class LiveShoppingStream
