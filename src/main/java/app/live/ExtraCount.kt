/*
 * Has only one constant, so a when over this type needs just one branch.
 */
package app.live

/**
 * The live shopping environment the host app runs the viewer in.
 */
enum class ExtraCount {
    Live24
}
