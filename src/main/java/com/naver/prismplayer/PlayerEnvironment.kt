/*
 * Holds only the Stage enum; the class itself cannot be instantiated.
 */
package com.naver.prismplayer

/** Where the installed player runs (see InstalledPlayer for the setup itself). */
class PlayerEnvironment private constructor() {
    /** The server stage the player talks to. */
    enum class Stage {
        DEVELOPMENT, CANDIDATE, RELEASE
    }
}
