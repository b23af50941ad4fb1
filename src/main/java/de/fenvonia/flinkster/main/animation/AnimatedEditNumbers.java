/*
 * Keeps the entered digits in one StringBuilder and mirrors them into a row of inflated TextView
 * fields, one per allowed digit. setInputData must run first because it sets the limit and builds
 * the fields; until then limit is 0 and every digit key is dropped. onKeyPress and setNumbers
 * change the buffer, redraw the affected fields through showDigit, and then report the whole
 * string to the listener.
 */
package de.fenvonia.flinkster.main.animation;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Row of digit fields filled from key codes. Each new digit fades in. toString() returns the
 * digits entered so far.
 */
public class AnimatedEditNumbers extends LinearLayout {

    public interface TextChangeListener {
        void textChanged(String pin);
    }

    /**
     * The only store of the digits; after every public call its length is at most limit.
     */
    private final StringBuilder numbers = new StringBuilder();
    private int limit;
    private TextChangeListener textChangeListener;

    public AnimatedEditNumbers(Context context) {
        super(context);
    }

    public AnimatedEditNumbers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one field per digit. The root of the digit layout is the TextView that shows the digit.
     */
    public void setInputData(int digits, @LayoutRes int digitLayout) {
        limit = digits;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < digits; i++) {
            addView(inflater.inflate(digitLayout, this, false));
        }
        // Redraws the new fields from the kept digits and cuts them if the new limit is smaller,
        // e.g. "1234" with 3 digits becomes "123". The listener is notified even when nothing
        // changed.
        setNumbers(numbers.toString());
    }

    public void setTextChangedListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * A digit key ('0'..'9') appends its digit while a field is free, the delete key removes the
     * last digit. Other keys are ignored.
     */
    public void onKeyPress(int primaryCode) {
        if (primaryCode >= '0' && primaryCode <= '9' && numbers.length() < limit) {
            numbers.append((char) primaryCode);
            // Only the field that was just filled is redrawn, and it fades in.
            showDigit(numbers.length() - 1, true);
            notifyChanged();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE && numbers.length() > 0) {
            numbers.deleteCharAt(numbers.length() - 1);
            // After the delete the length equals the index of the removed digit, so exactly that
            // field is cleared, without animation.
            showDigit(numbers.length(), false);
            notifyChanged();
        }
    }

    /**
     * Replaces the digits, cut to the number of fields.
     */
    public void setNumbers(String value) {
        numbers.setLength(0);
        // Takes at most limit characters; unlike onKeyPress, this path does not check that they
        // are digits.
        numbers.append(value, 0, Math.min(value.length(), limit));
        for (int i = 0; i < getChildCount(); i++) {
            showDigit(i, false);
        }
        notifyChanged();
    }

    private void showDigit(int index, boolean animate) {
        // Indexes past the last field are skipped, so drawing does not fail when there are fewer
        // fields than digits.
        if (index >= getChildCount()) {
            return;
        }
        TextView field = (TextView) getChildAt(index);
        field.setText(index < numbers.length() ? String.valueOf(numbers.charAt(index)) : "");
        if (animate) {
            // Alpha is reset to 0 first, so the fade always runs from invisible to opaque over 200
            // ms.
            field.setAlpha(0f);
            field.animate().alpha(1f).setDuration(200).start();
        }
    }

    private void notifyChanged() {
        if (textChangeListener != null) {
            textChangeListener.textChanged(numbers.toString());
        }
    }

    @NonNull
    @Override
    public String toString() {
        return numbers.toString();
    }
}
