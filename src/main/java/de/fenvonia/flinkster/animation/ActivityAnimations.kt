/*
 * Extension helpers that start an activity and then override its transition with slide, fade or
 * top-down animations.
 */
package de.fenvonia.flinkster.animation

import android.app.Activity
import android.content.Context
import android.content.Intent
import de.melbevan.carsharing.R

fun Activity.startActivityWithAnimation(intent: Intent) {
    startActivity(intent)
    // overridePendingTransition must run right after the start call so it applies to the
    // transition that call began.
    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
}

fun Activity.startActivityForResultWithAnimation(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
}

fun Context.startActivityWithAnimationIfPossible(intent: Intent) {
    // Only an Activity can override the pending transition, so other contexts start the intent
    // with the default animation.
    if (this is Activity) startActivityWithAnimation(intent)
    else startActivity(intent)
}

fun Activity.startActivityWithFade(intent: Intent) {
    startActivity(intent)
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
}

fun Activity.startActivityForResultWithFade(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
}

fun Activity.startActivityForResultWithAnimationFromTop(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom)
}
