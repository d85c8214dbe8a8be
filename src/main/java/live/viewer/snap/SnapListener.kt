/*
 * Callbacks for RecyclerView snap and scroll events; each has an empty default body, so
 * implementers override only those they need.
 */
package live.viewer.snap

import androidx.recyclerview.widget.RecyclerView

interface SnapListener {
    fun onSnapped(position: Int) {
    }

    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int, currentPosition: Int) {
    }

    fun onSnapChanged(position: Int, isNext: Boolean) {
    }

    fun onSnapUnchanged(position: Int) {
    }
}
