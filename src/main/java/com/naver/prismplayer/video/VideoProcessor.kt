/*
 * Contract for frame processing; filters are told apart by name.
 */
package com.naver.prismplayer.video

/** Processing applied to decoded video frames before they reach the surface. */
interface VideoProcessor {
    /** One filter over the frames; [name] says which. */
    interface Filter {
        val name: String
    }
}
