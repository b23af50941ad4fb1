/*
 * Builds header/value rows for NonScrollingListView from two-string arrays, index 0 being the
 * header and index 1 the value. updateView is empty, so rows are never rebound.
 */
package de.fenvonia.flinkster.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltetec.core.ui.NonScrollingListView;

import de.fenvonia.flinkster.core.R;

public class VehicleDetailViewBuilder implements NonScrollingListView.ItemViewBuilder {

	private LayoutInflater inflater;

	public VehicleDetailViewBuilder(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public View createView(Object data) {
		// The array needs at least two elements, or reading index 1 throws.
		final String[] descriptionData = (String[]) data;

		final View row = inflater.inflate(R.layout.list_item_detail, null);

		TextView header = (TextView) row.findViewById(R.id.text_header);
		header.setText(descriptionData[0]);

		TextView value = (TextView) row.findViewById(R.id.text_value);
		value.setText(descriptionData[1]);

		return row;
	}

	public void updateView(View view, Object data) {
	}
}
