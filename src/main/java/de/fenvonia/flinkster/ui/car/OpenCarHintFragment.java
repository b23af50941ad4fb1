/*
 * Shows the hint for unlocking the car with a pin, with a button that moves the activity to pin
 * entry with zero tries and a checkable item that tells the application whether the hint is shown
 * again.
 */
package de.fenvonia.flinkster.ui.car;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;

/**
 *	Anzeige des Hinweises zur Entsperrung des Autos mit Pin
 */
public class OpenCarHintFragment extends FlinksterBaseFragment {
	private Button enterPin;
	private CheckedTextView showHint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.open_car_hint_fragment, container, false);
		
		this.enterPin = (Button)rootView.findViewById(R.id.button_enter_pin);
		this.showHint = (CheckedTextView) rootView.findViewById(R.id.button_show_hint);
				
		TextView tv = (TextView)rootView.findViewById(R.id.text_hint);
		String hintText = getString(R.string.open_car_hint);
		SpannableString ss1=  new SpannableString(hintText);
		// LeadingMarginSpan.Standard(0, 25) leaves the first line flush and indents every
		// following line by 25 pixels, over the whole text.
		ss1.setSpan(new LeadingMarginSpan.Standard(0, 25), 0, hintText.length(), 0);
		tv.setText(ss1);
		
		setupCallbacks();
		
		return rootView;
	}
	
	public void setupCallbacks() {
		this.enterPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CarRemoteOpenActivity)getActivity()).switchToEnterPin(0);
			}
		});
		this.showHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is toggled by hand and the inverted state is passed on, so checking it
				// passes false to showOpenCarHint.
				showHint.toggle();
				getFlinksterApplication().showOpenCarHint(!showHint.isChecked());
			}
		});
	}	
}
