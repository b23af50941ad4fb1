/*
 * Shows the hint text for locking the car, formatted with a hanging indent. Its button tells
 * CarRemoteCloseActivity to move to the Closing step. The cast in the click handler means this
 * fragment must be hosted by that activity.
 */
package de.fenvonia.flinkster.ui.car;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;

public class CloseCarHintFragment extends FlinksterBaseFragment {

	private Button closeCarBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.close_car_hint_fragment, container, false);

		closeCarBtn = (Button) rootView.findViewById(R.id.closeCarHint_close);

		final TextView hintView = (TextView) rootView.findViewById(R.id.text_hint);

		final String hintString = getString(R.string.close_car_hint);

		final SpannableString result = new SpannableString(hintString);

		// The first line gets no indent, and each later line of the paragraph is indented by 25
		// pixels, so wrapped lines sit under the text after a leading marker.
		final LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(0, 25);

		// The span covers the whole string with no flags, so one paragraph style applies to all of
		// it.
		result.setSpan(leadingMarginSpan, 0, hintString.length(), 0);

		hintView.setText(result);

		setupCallbacks();

		return rootView;
	}

	public void setupCallbacks() {
		closeCarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CarRemoteCloseActivity) getActivity()).switchToCloseCar();
			}
		});
	}
}
