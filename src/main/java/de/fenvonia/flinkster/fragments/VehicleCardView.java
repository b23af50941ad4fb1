/*
 * A LinearLayout that shows one vehicle as a card, with its name, license label, make and model
 * and an image. It hides the bookings toggle for pool vehicles. updateForVehicle looks its
 * children up by id on every call and wires the buttons to an OnVehicleCardActionListener. The
 * name, license and make views are used without null checks, so the layout must contain them. The
 * bookings, details, select and change buttons are optional.
 */
package de.fenvonia.flinkster.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.utils.FormattingUtils;

public class VehicleCardView extends LinearLayout {

	/**
	 * The click listeners read this field when they fire, so rebinding the card changes which
	 * vehicle existing listeners report.
	 */
	private VehicleInfoType vehicle;
	private ToggleButton bookingButton;
	private ToggleButton detailButton;
	private ImageView imageView;

	public VehicleCardView(Context context) {
		super(context);
		setupViews(context);
	}

	public VehicleCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	@SuppressLint("NewApi")
	public VehicleCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	/**
	 * During XML inflation the children are added after the constructor runs, so this lookup can
	 * yield null; updateForVehicle repeats it.
	 */
	private void setupViews(Context context) {
		imageView = (ImageView) findViewById(R.id.image_car);
	}

	public void updateForVehicle(VehicleInfoType vehicleInfo, final OnVehicleCardActionListener listener,
			FormattingUtils formattingUtils) {
		vehicle = vehicleInfo;

		bookingButton = (ToggleButton) findViewById(R.id.button_bookings);
		detailButton = (ToggleButton) findViewById(R.id.button_details);
		final TextView carName = (TextView) findViewById(R.id.text_car_name);
		carName.setText(vehicle.displayName());
		
		// Pool vehicles get no bookings toggle; other vehicles have it made visible again, which
		// matters when a card is reused.
		if (bookingButton != null) {
			bookingButton.setVisibility(vehicle.isPool() ? GONE : VISIBLE);
		}

		final TextView textLicense = (TextView) findViewById(R.id.text_license);
		textLicense.setText(formattingUtils.licenseLabelString(vehicle));

		final TextView textMakeModel = (TextView) findViewById(R.id.text_make);
		textMakeModel.setText(vehicle.displayModelAndBrand());

		// Without a cached bitmap the card shows a placeholder drawable, so a reused card never
		// keeps the previous vehicle's picture.
		final Bitmap image = vehicle.cachedImage(getContext());
		if (image != null) {
			TraceLog.Log("card", "update image " + vehicle.imageId());
			imageView = (ImageView) findViewById(R.id.image_car);
			imageView.setImageBitmap(image);
		} else {
			TraceLog.Log("card", "no image " + vehicle.imageId());
			imageView = (ImageView) findViewById(R.id.image_car);
			if (imageView != null) {
				imageView.setImageResource(R.drawable.ic_photo_na);
			}
		}

		// With a null listener no handlers are set, and any handlers from an earlier binding stay
		// attached.
		if (listener != null) {
			if (bookingButton != null) {
				bookingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Fires on both checking and unchecking, and isChecked is ignored, so every
					// toggle calls the listener.
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
						listener.showVehicleBookings(VehicleCardView.this, vehicle);
					}
				});
			}

			if (detailButton != null) {
				detailButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
						listener.showVehicleDetails(VehicleCardView.this, vehicle);
					}
				});
			}

			// The select and change buttons are wired only when the card layout contains them.
			final Button selectButton = (Button) findViewById(R.id.button_select);
			if (selectButton != null) {
				selectButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.selectVehicle(vehicle);
					}
				});
			}

			final Button changeButton = (Button) findViewById(R.id.button_change);
			if (changeButton != null) {
				changeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.changeBooking(vehicle);
					}
				});
			}
		}
	}

}
