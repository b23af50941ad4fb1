/*
 * Static helpers for animating views. expand and collapse change a view's layout height frame by
 * frame at about one dp per millisecond and return that duration. switchTimeframe squashes a view
 * vertically, runs the caller's action, then grows the view back. The other helpers shake a view,
 * show a toast positioned near a view, or rotate a view around its X axis. No state is shared;
 * each call builds its own animators.
 */
package de.fenvonia.flinkster.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import de.fenvonia.flinkster.utils.ResourceUtils;

import kotlin.jvm.functions.Function0;

public class AnimationUtils {

    /**
     * Measures the wrap-content height first, because the height is forced to 1 px before the
     * animation grows it back to that target.
     */
    public static int expand(final View v, @Nullable final Function0 onAnimationEnd) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Before the last frame the height is targetHeight × fraction, for example 300 px
                // at 0.5 gives 150 px. On the last frame the height returns to WRAP_CONTENT so the
                // view can follow later content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);

                // The relayout is posted to the view's queue and not called from inside the
                // transformation.
                v.post(new Runnable() {
                    @Override public void run() {
                        v.requestLayout();
                    }
                });
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        int duration = (int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        Log.d("ANIM", "duration : " + duration + "ms");
        // Example: a 300 px view at density 2.0 takes 150 ms; a view that measures 0 px gets a 0
        // ms animation.
        a.setDuration(duration);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The extra relayout and the callback run only when a callback is given.
                if (onAnimationEnd != null) {
                    v.post(new Runnable() {
                        @Override public void run() {
                            v.requestLayout();
                        }
                    });
                    onAnimationEnd.invoke();
                }
            }
        });
        v.startAnimation(a);

        // Returned so that callers can time follow-up work to the end of the animation.
        return duration;
    }

    public static int expand(final View v) {
        return expand(v, null);
    }

    public static int collapse(final View v) {

        return collapse(v, null);
    }


    public static int collapse(final View v, @Nullable final Function0 onAnimationEnd) {
        // Uses the last measured height without measuring again, so a view not yet laid out
        // collapses over 0 ms.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view with GONE instead of setting height 0. Earlier
                // frames shrink it linearly, for example 300 px at 0.25 becomes 300 − 75 = 225 px.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.post(new Runnable() {
                        @Override public void run() {
                            v.requestLayout();
                        }
                    });
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        int duration = (int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(duration);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (onAnimationEnd != null) {
                    v.post(new Runnable() {
                        @Override public void run() {
                            v.requestLayout();
                        }
                    });
                    onAnimationEnd.invoke();
                }
            }
        });
        v.startAnimation(a);

        return duration;
    }

    public static void cardShake(View view) {
        ShakeAnimation shakeAnimation = new ShakeAnimation(view);
        shakeAnimation.start();
    }

    public static void switchTimeframe(final View view, final Runnable switchAction) {
        // First stage: scaleY goes from 1 to 0 over 300 ms with easing at both ends.
        final ValueAnimator firstAnimation  = ValueAnimator.ofFloat(1, 0);
        final long animationDuration = 300;
        firstAnimation.setDuration(animationDuration);
        firstAnimation.setStartDelay(0);
        firstAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        firstAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                view.setScaleY(progress);
            }
        });
        firstAnimation.setTarget(view);

        final ValueAnimator secondaryAnimation  = ValueAnimator.ofFloat(0, 1);
        firstAnimation.setDuration(animationDuration);
        // Second stage grows scaleY from 0 back to 1, starting 100 ms after it is started.
        secondaryAnimation.setStartDelay(100);
        secondaryAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secondaryAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                view.setScaleY(progress);
            }
        });
        secondaryAnimation.setTarget(view);

        firstAnimation.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself, so restarting the first animator later does not run
                // switchAction again.
                firstAnimation.removeListener(this);
                // The action runs while the view is fully squashed, so the content swap is hidden
                // until the second stage grows it back.
                switchAction.run();
                secondaryAnimation.start();
            }
        });
        firstAnimation.start();
    }

    public static boolean showToolTip(final View view, String toolTip) {

        //Position the toast relative to the horizontal middle of the view
        int[] loc = new int[2];
        Rect rect = new Rect();
        view.getLocationOnScreen(loc);
        view.getWindowVisibleDisplayFrame(rect);
        Context context = view.getContext();
        // padding starts as the screen x of the view's horizontal middle. For left-to-right
        // layouts it becomes the distance from the display's right edge, because the END gravity
        // offset is measured from that side. Example: width 1080, view at x 100 with width 200
        // gives 1080 − 200 = 880.
        int midWidth = view.getWidth() / 2;
        int padding = loc[0]+midWidth;
        int height = view.getHeight();

        if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_LTR) {
            padding = context.getResources().getDisplayMetrics().widthPixels - padding;
        }

        Toast toast = Toast.makeText(context, toolTip, Toast.LENGTH_SHORT);
        // If less than 20 dp would remain on the far side, the x offset is clamped to window width
        // minus 20 dp. The y offset, measured up from the bottom, is the distance from the view's
        // top to the frame bottom plus the view height and 20 dp, which lifts the toast above the
        // view.
        toast.setGravity(Gravity.BOTTOM | Gravity.END, rect.width() - padding <= ResourceUtils.dpToPx(20) ? rect.width() - ResourceUtils.dpToPx(20) : padding, rect.height() - loc[1] + height  + ResourceUtils.dpToPx(20));
        toast.show();

        // Always returns true, whatever the toast does.
        return true;
    }

    public static void rotateAnimation(final View v, float from, float to, int duration) {
        // Animates the rotationX property from the given start angle to the given end angle.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(v, "rotationX", from, to);
        rotationAnim.setDuration(duration);
        rotationAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A redraw is posted once the rotation ends.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.invalidate();
                    }
                });
            }
        });
        rotationAnim.start();
    }
}
