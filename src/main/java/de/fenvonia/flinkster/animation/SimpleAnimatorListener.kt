/*
 * Base class for Animator listeners with empty start, cancel and repeat, so subclasses only
 * implement onAnimationEnd.
 */
package de.fenvonia.flinkster.animation

import android.animation.Animator
import android.animation.Animator.AnimatorListener

abstract class SimpleAnimatorListener : AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
