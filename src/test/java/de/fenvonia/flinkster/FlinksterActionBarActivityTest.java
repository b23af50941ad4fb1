/*
 * Starts the PIN unlock screen under Robolectric, checks that its presenter holds the activity as
 * its view, types a four-digit PIN and deletes one digit, then tears the activity down and expects
 * the view detached.
 */
package de.fenvonia.flinkster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.inputmethodservice.Keyboard;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.fenvonia.flinkster.car.PinUnlockActivity;
import de.fenvonia.flinkster.main.animation.AnimatedEditNumbers;
import de.melbevan.carsharing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlinksterActionBarActivityTest {

    @Test
    public void pinScreenGetsItsPresenterAndShowsConfirmForAFullPin() {
        // setup drives the activity through its start-up lifecycle up to resume, so the presenter
        // is attached before the first assertion.
        ActivityController<PinUnlockActivity> controller = Robolectric.buildActivity(PinUnlockActivity.class).setup();
        PinUnlockActivity activity = controller.get();
        MvpBasePresenter<?> presenter = (MvpBasePresenter<?>) activity.presenter;
        assertSame(activity, presenter.getView());

        AnimatedEditNumbers pin = activity.findViewById(R.id.pin_unlock);
        View confirm = activity.findViewById(R.id.pin_unlock_confirm);
        for (char digit : "1234".toCharArray()) {
            pin.onKeyPress(digit);
        }
        // The confirm control is expected to show once four digits are in.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        pin.onKeyPress(Keyboard.KEYCODE_DELETE);
        assertEquals("123", pin.toString());

        // Pause, stop and destroy in that order, after which the presenter must no longer hold a
        // view.
        controller.pause().stop().destroy();
        assertFalse(presenter.isViewAttached());
    }
}
