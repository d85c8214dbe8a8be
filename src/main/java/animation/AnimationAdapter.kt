/*
 * Because the class is open and every body is empty, a subclass overrides only the callbacks it
 * needs and has no super call to keep.
 */
package animation

import android.view.animation.Animation

/** An animation listener whose callbacks do nothing, for listeners that need only some of them. */
open class AnimationAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
