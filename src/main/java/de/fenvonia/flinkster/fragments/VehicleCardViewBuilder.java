/*
 * Supplies NonScrollingListView with vehicle cards built from a configurable layout resource.
 * createView and updateView both bind through VehicleCardView.updateForVehicle, using the listener
 * and formatter given at construction.
 */
package de.fenvonia.flinkster.fragments;

import android.view.LayoutInflater;
import android.view.View;

import com.seltetec.core.ui.NonScrollingListView;

import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.utils.FormattingUtils;

public class VehicleCardViewBuilder implements NonScrollingListView.ItemViewBuilder {

	private LayoutInflater inflater;
	private OnVehicleCardActionListener actionListener;
	/**
	 * The root of this layout must be a VehicleCardView, or the cast in createView throws.
	 */
	private int cardLayout;
	private FormattingUtils formattingUtils;

	public VehicleCardViewBuilder(LayoutInflater inflater, int cardLayout, OnVehicleCardActionListener actionListener, FormattingUtils formattingUtils) {
		this.inflater = inflater;
		this.actionListener = actionListener;
		this.cardLayout = cardLayout;
		this.formattingUtils = formattingUtils;
	}

	public View createView(Object data) {
		VehicleInfoType vehicle = (VehicleInfoType) data;
		// A null parent means the root's layout params are not applied.
		final VehicleCardView view = (VehicleCardView) inflater.inflate(cardLayout, null);
		view.updateForVehicle(vehicle, actionListener, formattingUtils);
		return view;
	}

	/**
	 * Rebinds the existing card in place, replacing its texts, image and button handlers for the
	 * new vehicle.
	 */
	public void updateView(View view, Object data) {
		((VehicleCardView) view).updateForVehicle((VehicleInfoType) data, actionListener, formattingUtils);
	}

}
