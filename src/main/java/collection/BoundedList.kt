/*
 * Each add or addAll appends through ArrayList, then trim cuts from the front until size is back
 * at capacity.
 */
package collection

/**
 * A list that keeps at most [capacity] elements: adding past it drops the oldest ones from the
 * front, so the newest elements stay.
 */
class BoundedList<T>(val capacity: Int = Int.MAX_VALUE) : ArrayList<T>() {

    override fun add(element: T): Boolean {
        super.add(element)
        trim()
        return true
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val changed = super.addAll(elements)
        trim()
        return changed
    }

    private fun trim() {
        if (size > capacity) {
            // E.g. capacity 3 and size 5 drops indices 0 and 1.
            removeRange(0, size - capacity)
        }
    }
}
