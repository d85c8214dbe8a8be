package app.optional

import java.util.Optional

/**
 * A Sequence of 0 or 1 elements sourced from the underlying [Optional].
 *
 * Depending on whether or not the [Optional] has a value,
 * the produced Sequence will contain none or a single value, respectively.
 */
fun <T> Optional<out T>.asSequence(): Sequence<T> =
        when {
            // get() is only called after isPresent, so it never throws NoSuchElementException.
            isPresent -> sequenceOf(get())
            else -> emptySequence()
        }

/**
 * Returns the value if present; otherwise returns the [defaultValue].
 */
fun <T> Optional<out T>.getOrDefaultValue(defaultValue: T): T =
        if (isPresent) get() else defaultValue

/**
 * Returns the value if present; otherwise returns result of the [defaultValue] function.
 */
inline fun <T> Optional<out T>.getOrElse(defaultValue: () -> T): T =
        if (isPresent) get() else defaultValue.invoke()

/**
 * Returns the value if present; otherwise returns null.
 */
fun <T> Optional<T>.getOrNull(): T? =
        orElse(null)

/**
 * Extracts and appends the optional value into the [destination] collection.
 */
fun <T, C : MutableCollection<in T>> Optional<T>.toCollection(destination: C): C =
        destination.apply { if (isPresent) add(get()) }

/**
 * Returns a list containing the optional values; otherwise, an empty list.
 */
fun <T> Optional<out T>.toList(): List<T> =
        if (isPresent) listOf(get()) else emptyList()

/**
 * Returns a set containing the optional values; otherwise, an empty set.
 */
fun <T> Optional<out T>.toSet(): Set<T> =
        if (isPresent) setOf(get()) else emptySet()
