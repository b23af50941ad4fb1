/*
 * Drives AnimatedEditNumbers as a four-digit entry through onKeyPress. Digit keys fill the digit
 * views in order and stop at the limit given to setInputData. Delete removes the last digit, and
 * other key codes are ignored. toString yields the digits entered, and the text change listener
 * receives each new value, which the tests collect in changes.
 */
package de.fenvonia.flinkster.main.animation;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.Keyboard;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedEditNumbersTest {

    private AnimatedEditNumbers pin;
    /**
     * The listener appends every reported text; the tests read its size or its last entry.
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        pin = new AnimatedEditNumbers(RuntimeEnvironment.getApplication());
        // A layout whose root is a TextView, as the digit layout must be.
        pin.setInputData(4, android.R.layout.simple_list_item_1);
        pin.setTextChangedListener(changes::add);
    }

    @Test
    public void digitKeysFillTheFieldsUpToTheLimit() {
        // Five keys against a limit of four: the fifth is dropped. The text is 1234, the fourth
        // view shows 4, and the listener ran four times, not five.
        for (char c : "12345".toCharArray()) {
            pin.onKeyPress(c);
        }
        assertEquals("1234", pin.toString());
        assertEquals("4", ((TextView) pin.getChildAt(3)).getText().toString());
        assertEquals(4, changes.size());
    }

    @Test
    public void deleteRemovesTheLastDigitAndOtherKeysAreIgnored() {
        pin.onKeyPress('7');
        pin.onKeyPress('8');
        // KEYCODE_DONE changes nothing. The delete then takes the 8 back out, leaving 7 and an
        // empty second view.
        pin.onKeyPress(Keyboard.KEYCODE_DONE);
        pin.onKeyPress(Keyboard.KEYCODE_DELETE);
        assertEquals("7", pin.toString());
        assertEquals("", ((TextView) pin.getChildAt(1)).getText().toString());
        assertEquals("7", changes.get(changes.size() - 1));
    }

    @Test
    public void setNumbersReplacesTheEntry() {
        pin.onKeyPress('1');
        // An empty string clears both the entry and the first view, and it is still reported to
        // the listener.
        pin.setNumbers("");
        assertEquals("", pin.toString());
        assertEquals("", changes.get(changes.size() - 1));
        assertEquals("", ((TextView) pin.getChildAt(0)).getText().toString());
    }
}
