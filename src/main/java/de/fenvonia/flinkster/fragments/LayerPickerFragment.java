/*
 * Dialog that lets the user switch map layers on and off, with one checked row per layer keyed by
 * a string resource in MapLayerManager. onCreateView inflates the layout, looks up the rows and
 * wires OK and Cancel. onActivityCreated then fetches the manager from the application, attaches
 * toggle listeners and copies the manager's state into the rows, so the manager is only touched
 * after the views exist. OK writes the rows back to the manager, tells a target fragment
 * implementing LayeredMapContext whether any layer was newly turned on, and closes the dialog.
 * Cancel closes it without writing anything.
 */
package de.fenvonia.flinkster.fragments;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.map.MapLayerManager;

public class LayerPickerFragment extends DialogFragment {

	/**
	 * Implemented by the fragment set as this dialog's target; additional is true when at least
	 * one layer went from off to on in the confirmed dialog.
	 */
	public interface LayeredMapContext {
		public void updateLayers(boolean additional);
	}

	/**
	 * Obtained in onActivityCreated and null until then, so it is only read from that point on or
	 * from the OK button.
	 */
	private MapLayerManager mapLayerManager;

	/**
	 * Any of these rows may be absent from the layout; every use checks for null, so a missing row
	 * is simply skipped.
	 */
	private CheckedTextView flinksterCheck;
	private CheckedTextView multicityCheck;
	private CheckedTextView chargingCheck;
	private CheckedTextView registerCheck;
	private CheckedTextView areaCheck;

	protected final FlinksterCoreApplication getFlinksterApplication() {
		return ((FlinksterCoreApplication) getActivity().getApplication());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().setTitle(getString(R.string.layer_label));

		View rootView = inflater.inflate(R.layout.dialog_map_layers, container, false);

		setupViews(rootView);
		setupCallbacks(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mapLayerManager = getFlinksterApplication().mapLayerManager();

		setupChecks();
		setupFromManager();
	}

	/**
	 * Sets each present row's check mark from the manager's current state for that layer's key.
	 */
	private void setupFromManager() {
		if (multicityCheck != null)
			multicityCheck.setChecked(mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_multicity)));

		if (chargingCheck != null)
			chargingCheck.setChecked(mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_charging)));

		if (registerCheck != null)
			registerCheck.setChecked(mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_register)));

		if (flinksterCheck != null)
			flinksterCheck.setChecked(mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_flinkster)));

		if (areaCheck != null)
			areaCheck.setChecked(mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_area)));
	}

	/**
	 * Copies each present row to the manager and returns whether any layer was switched on that
	 * had been off. For each row the old state is read before enableLayer writes the new one;
	 * swapping the two calls would make every comparison see the new value and always yield false.
	 * Example: charging was off and is now checked, giving true. A layer going from on to off
	 * leaves the result unchanged.
	 */
	private boolean setManagerFromViews() {
		boolean additional = false;

		if (multicityCheck != null) {
			additional |= multicityCheck.isChecked()
					&& !mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_multicity));
			mapLayerManager.enableLayer(getActivity().getString(R.string.checked_multicity), multicityCheck.isChecked());
		}

		if (chargingCheck != null) {
			additional |= chargingCheck.isChecked()
					&& !mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_charging));
			mapLayerManager.enableLayer(getActivity().getString(R.string.checked_charging), chargingCheck.isChecked());
		}

		if (registerCheck != null) {
			additional |= registerCheck.isChecked()
					&& !mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_register));
			mapLayerManager.enableLayer(getActivity().getString(R.string.checked_register), registerCheck.isChecked());
		}

		if (flinksterCheck != null) {
			additional |= flinksterCheck.isChecked()
					&& !mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_flinkster));
			mapLayerManager.enableLayer(getActivity().getString(R.string.checked_flinkster), flinksterCheck.isChecked());
		}

		if (areaCheck != null) {
			additional |= areaCheck.isChecked()
					&& !mapLayerManager.layerEnabled(getActivity().getString(R.string.checked_area));
			mapLayerManager.enableLayer(getActivity().getString(R.string.checked_area), areaCheck.isChecked());
		}

		return additional;
	}

	private void setupViews(View rootView) {

		// A null lookup leaves the field null, which the later null checks skip.
		multicityCheck = (CheckedTextView) rootView.findViewById(R.id.checked_multicity);
		chargingCheck = (CheckedTextView) rootView.findViewById(R.id.checked_charging);
		registerCheck = (CheckedTextView) rootView.findViewById(R.id.checked_register);
		flinksterCheck = (CheckedTextView) rootView.findViewById(R.id.checked_flinkster);
		areaCheck = (CheckedTextView) rootView.findViewById(R.id.checked_area);

	}

	private void setupCallbacks(View rootView) {

		Button okButton = (Button) rootView.findViewById(R.id.button_ok);
		if (okButton != null)
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Applied before notifying, so the manager already holds the new state when
					// updateLayers is called.
					boolean additional = setManagerFromViews();

					// With no target, or one that does not implement LayeredMapContext, the
					// changes are still saved but nobody is notified.
					Fragment target = getTargetFragment();
					if (target instanceof LayeredMapContext)
						((LayeredMapContext) target).updateLayers(additional);

					dismiss();
				}
			});

		Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		if (cancelButton != null)
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	}

	/**
	 * Toggling is done explicitly by these click listeners. Layers reported as mandatory (checked
	 * here only for multicity and flinkster) get no listener, so tapping them keeps the state
	 * loaded from the manager, and OK writes that same state back.
	 */
	private void setupChecks() {

		if (multicityCheck != null && !mapLayerManager.isMandatory(getActivity().getString(R.string.checked_multicity))) {
			multicityCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					multicityCheck.toggle();
				}
			});
		}

		if (chargingCheck != null) {
			chargingCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					chargingCheck.toggle();
				}
			});
		}

		if (registerCheck != null) {
			registerCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					registerCheck.toggle();
				}
			});
		}

		if (flinksterCheck != null && !mapLayerManager.isMandatory(getActivity().getString(R.string.checked_flinkster))) {
			flinksterCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					flinksterCheck.toggle();
				}
			});
		}

		if (areaCheck != null) {
			areaCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					areaCheck.toggle();
				}
			});
		}
	}
}
