/*
 * Bounces a map marker by redrawing its icon, scaled from full size to 70 % and back, over 350 ms.
 * Each frame clears a scratch ARGB bitmap of the same size, draws the source into a centred
 * rectangle at the current scale, and sets the result as the marker icon. Both bitmaps are
 * recycled when the animation ends.
 */
package de.fenvonia.flinkster.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MapMarkerBounce {
    public MapMarkerBounce() {

    }

    public void animate(Bitmap bitmapParam, Marker markerParam) {
        final Bitmap bitmap = bitmapParam;
        // Same size as the source, so every scaled frame stays centred within the icon's fixed
        // bounds.
        final Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas tempCanvas = new Canvas(tempBitmap);

        final ValueAnimator vAnimBig = ValueAnimator.ofFloat(1.0f, 0.7f, 1.0f);
        final long animationDuration = 350;
        vAnimBig.setDuration(animationDuration);
        final Marker marker = markerParam;
        final Rect originalRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF destinationRect = new RectF();

        vAnimBig.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // CLEAR wipes the previous frame to transparent; otherwise a larger earlier frame
                // would show around a smaller one.
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                float scaleValue = (Float) animation.getAnimatedValue();

                int boundsRight = originalRect.right;
                int boundsBottom = originalRect.bottom;
                // Example: width 100 at scale 0.7 gives offsetX 15 and right edge 85, a 70 px
                // image centred in the 100 px icon.
                float offsetX = (boundsRight - boundsRight * scaleValue) * 0.5f;
                float offsetY = (boundsBottom - boundsBottom * scaleValue) * 0.5f;
                float newX = offsetX + boundsRight * scaleValue;
                float newY = offsetY + boundsBottom * scaleValue;

                destinationRect.set(offsetX, offsetY, newX, newY);
                tempCanvas.drawBitmap(bitmap, originalRect, destinationRect, null);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(tempBitmap));
            }
        });

        vAnimBig.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also recycles the caller's bitmap, so it must not be drawn or passed to
                // animate again after the animation ends.
                bitmap.recycle();
                tempBitmap.recycle();
            }
        });
        vAnimBig.start();
    }
}
