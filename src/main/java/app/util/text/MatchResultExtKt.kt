package app.util.text

import kotlin.SinceKotlin
import kotlin.text.MatchGroup
import kotlin.text.MatchGroupCollection
import kotlin.text.MatchNamedGroupCollection

/**
 * Returns a group with the specified [name], or `null` if no such group exists.
 *
 * Only groups that are explicitly named, e.g. `(?<name>group-pattern)`, can be retrieved by this function.
 */
@SinceKotlin("1.2")
public fun MatchGroupCollection.getGroupByName(name: String): MatchGroup? {
    // Named lookup needs a MatchNamedGroupCollection; any other collection fails loudly instead of
    // returning null.
    val namedGroups = this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    // Null here means the pattern has no group with this name.
    return namedGroups.get(name)
}
