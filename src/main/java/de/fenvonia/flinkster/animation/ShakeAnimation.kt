/*
 * Shakes a view sideways by driving its translationX from a repeating value animator. It then
 * eases the view to a small offset once the shake finishes.
 */
package de.fenvonia.flinkster.animation

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class ShakeAnimation(private val view: View) : AnimatorListener,
    AnimatorUpdateListener {
    /**
     * Raw offsets in pixels, from -10 to 10 along the x axis.
     */
    private val shake = ValueAnimator.ofFloat(-10F, 10F)
    /**
     * Sign applied to each value; onAnimationRepeat flips it between runs.
     */
    private var invert = 1f

    init {
        shake.duration = 50
        shake.interpolator = AccelerateDecelerateInterpolator()
        shake.addUpdateListener(this)
        shake.addListener(this)
        // Ten repeats give 11 runs of 50 ms each, about 550 ms in total.
        shake.repeatCount = 10
        shake.repeatMode = ValueAnimator.REVERSE
        shake.setTarget(view)
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // With REVERSE the second run yields 10 down to -10, and invert -1 turns that into -10 up
        // to 10.
        val translationX = (animation.animatedValue as Float) * invert
        view.translationX = translationX
    }

    override fun onAnimationRepeat(animation: Animator) {
        invert *= -1f
    }

    override fun onAnimationEnd(animation: Animator) {
        // After the last run the view moves to -5 px over 25 ms and stays there.
        view.animate().setDuration(25).translationX(-5f).start()
    }

    override fun onAnimationCancel(animation: Animator) {}

    fun start() {
        shake.start()
    }

}
