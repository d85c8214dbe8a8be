package com.naver.prismplayer.player

/** This error followed by its causes, outermost first. */
fun Throwable.causeChain(): List<Throwable> = generateSequence(this) { it.cause?.takeIf { cause -> cause !== it } }.toList()

/** The first error in the chain that [predicate] accepts. */
fun Throwable.match(predicate: (Throwable) -> Boolean): Throwable? = causeChain().firstOrNull(predicate)

fun Throwable.findCause(predicate: (Throwable) -> Boolean): Throwable? = match(predicate)

fun Throwable.hasCause(predicate: (Throwable) -> Boolean): Boolean = match(predicate) != null

/** The error [depth] steps down the chain (0 is this one). */
fun Throwable.unwrapCause(depth: Int): Throwable? = causeChain().getOrNull(depth)

/** Tells whether an error, or one of its causes, is of a kind. */
object ErrorMatcher {
    @JvmStatic
    fun matches(error: Throwable, predicate: (Throwable) -> Boolean): Boolean = error.hasCause(predicate)
}
