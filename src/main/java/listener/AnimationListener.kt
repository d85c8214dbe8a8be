/*
 * An implementer, such as an anonymous object, can supply only onAnimationEnd and inherit
 * do-nothing start and repeat handlers.
 */
package listener

import android.view.animation.Animation

/**
 * [Animation.AnimationListener] with empty bodies, so a listener overrides only the callbacks it
 * needs.
 */
interface AnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
