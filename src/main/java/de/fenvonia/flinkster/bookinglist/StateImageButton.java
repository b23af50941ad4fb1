/*
 * An image button that swaps between its normal image and tint and a disabled image and tint
 * whenever its enabled state changes. The disabled image and both tints come from the
 * StateImageButton attributes, and the normal image is whatever the button held after its base
 * constructor ran.
 */
package de.fenvonia.flinkster.bookinglist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import de.fenvonia.flinkster.R;

public class StateImageButton extends AppCompatImageButton {

  private Drawable disabledDrawable;
  private Drawable defaultDrawable;

  private int enabledTint;
  private int disabledTint;

  public StateImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray styledAttributes =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.StateImageButton, 0, 0);
    try {
      disabledDrawable = styledAttributes.getDrawable(R.styleable.StateImageButton_disabledDrawable);
      enabledTint = styledAttributes.getColor(R.styleable.StateImageButton_enabledTint, 0);
      disabledTint = styledAttributes.getColor(R.styleable.StateImageButton_disabledTint, 0);
    } finally {
      // Recycled in finally so the typed array is released even if reading an attribute throws.
      styledAttributes.recycle();
    }

    defaultDrawable = getDrawable();
    updateImage(isEnabled());

    Drawable drawable = getDrawable();
    // An animated drawable is started once here; later swaps in setEnabled do not start it.
    if (drawable instanceof Animatable) {
      ((Animatable) drawable).start();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    updateImage(enabled);
  }

  private void updateImage(boolean isEnabled) {
    // Without a disabledDrawable attribute, a disabled button shows no image.
    setImageDrawable(isEnabled ? defaultDrawable : disabledDrawable);
    setColorFilter(isEnabled ? enabledTint : disabledTint);
  }
}
