package com.navercorp.android.selective.livecommerceviewer.tools.extension

/** The item at [index] counted round the list (index size is the first again); null for an empty list. */
fun <T> List<T>.getWrapped(index: Int): T? = if (isEmpty()) null else this[index.mod(size)]
