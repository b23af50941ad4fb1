/*
 * Base class for view Animation listeners that stubs start and repeat, so subclasses only
 * implement onAnimationEnd.
 */
package de.fenvonia.flinkster.animation

import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

abstract class SimpleAnimationListener : AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
}
