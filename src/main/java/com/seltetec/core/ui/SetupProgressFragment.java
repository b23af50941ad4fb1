/*
 * Builds its view in code and keeps the last message in progress, so showProgress may be called
 * before the view exists or after it is gone; onCreateView then shows the stored text.
 * setupFinished only forwards to an activity that implements IActivityWithSetup and does nothing
 * otherwise.
 */
package com.seltetec.core.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltetec.core.IActivityWithSetup;
import com.seltetec.core.ISetupMonitor;

/**
 * Covers the activity while the initial setup runs: a spinner with the latest progress message.
 * When the setup has finished it hands on to its activity's setupFinished.
 */
public class SetupProgressFragment extends Fragment implements ISetupMonitor {
	private TextView progressText;
	private String progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Clickable, so taps are consumed here and do not reach the views beneath the overlay.
		layout.setClickable(true);
		layout.addView(new ProgressBar(inflater.getContext()));
		progressText = new TextView(inflater.getContext());
		progressText.setGravity(Gravity.CENTER);
		progressText.setText(progress);
		layout.addView(progressText);
		return layout;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that showProgress does not write to a detached view; the text lives on in
		// progress.
		progressText = null;
		super.onDestroyView();
	}

	@Override
	public void setupFinished() {
		if (getActivity() instanceof IActivityWithSetup) {
			((IActivityWithSetup) getActivity()).setupFinished();
		}
	}

	@Override
	public void showProgress(String progress) {
		this.progress = progress;
		if (progressText != null) {
			progressText.setText(progress);
		}
	}
}
