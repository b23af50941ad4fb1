/*
 * Shows one vehicle or vehicle pool with its image, name, license and model, plus a list that
 * toggles between vehicle details and existing bookings. The vehicle, station and flags come from
 * intent extras. Details or occupancies that are missing are fetched through HAL2ServiceHelper.
 * Each request id is stored so the single receiver, registered only while resumed, can tell the
 * two replies apart. Parsed replies update the shared vehicle object and then redraw the list. The
 * select button builds a booking request for this vehicle at this station and opens
 * BookingTimeframeActivity.
 */
package de.fenvonia.flinkster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import com.seltetec.core.logging.TraceLog;
import com.seltetec.core.ui.NonScrollingListView;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.VehicleBookingViewBuilder;
import de.fenvonia.flinkster.fragments.VehicleDetailViewBuilder;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosSearchType;
import de.fenvonia.flinkster.lib.api.hal2.GetVehicleInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.GetVehicleInfoRequestType;
import de.fenvonia.flinkster.lib.api.hal2.GetVehicleInfoResponseType;
import de.fenvonia.flinkster.lib.api.hal2.ListVehicleOccupancyByStationResponseListType;
import de.fenvonia.flinkster.lib.api.hal2.ListVehicleOccupancyByStationResponseType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleAdditionalInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleEquipmentInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.utils.FormattingUtils;

import java.util.ArrayList;

import org.ksoap2.SoapFault;

public class VehicleDetailActivity extends FlinksterBaseActivity {

	protected BookingInfoType bookingInfo;
	protected StationInfoType stationInfo;

	private VehicleInfoType vehicle;

	private NonScrollingListView vehicleDetailListView;

	/**
	 * Id of the pending vehicle-info request. The receiver resets it to 0 once the reply is
	 * handled.
	 */
	private long vehicleRequestId;

	/**
	 * Id of the pending occupancy request, reset to 0 by the receiver once handled.
	 */
	private long occupancyRequestId;

	private BroadcastReceiver detailReceiver;

	/**
	 * Checked shows bookings, unchecked shows vehicle details.
	 */
	ToggleButton bookingButton;

	protected boolean isMulticity;

	/**
	 * Without extras the activity is finished.
	 */
	protected void extractParameters(Bundle extras) {
		if ( extras != null ) {
			vehicle = (VehicleInfoType) extras.getSerializable( "vehicle" );
			stationInfo = (StationInfoType) extras.getSerializable( "station" );
			if ( extras.containsKey( "bookingInfo" ) )
				bookingInfo = (BookingInfoType) extras.getSerializable( "bookingInfo" );
			// Only the presence of "booking" matters, not its value. This runs before
			// setupCallbacks attaches the listener, so checking the button here does not switch
			// the list.
			if ( extras.containsKey( "booking" ) )
				bookingButton.setChecked( true );
			if ( extras.containsKey( "multicity" ) )
				isMulticity = extras.getBoolean( "multicity" );
		} else
			finish();
		
	}

	protected int contentViewId() {
		return R.layout.activity_vehicle_detail;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( contentViewId() );

		vehicleDetailListView = (NonScrollingListView) findViewById( R.id.list_details );
		// The toggle has to be found before extractParameters, which may check it.
		bookingButton = (ToggleButton) findViewById( R.id.button_bookings );
		Bundle extras = getIntent().getExtras();
		extractParameters( extras );
		createDetailReceiver();
		// Callbacks are attached last so that the initial checked state set from the extras does
		// not fire the listener.
		setupCallbacks();
	}

	@Override
	protected void onPostSetupCreate( Bundle savedInstanceState ) {
		super.onPostSetupCreate( savedInstanceState );
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setHomeButtonEnabled( true );
		actionBar.setDisplayShowTitleEnabled( true );
		actionBar.setTitle( R.string.activity_vehicle_detail );

		// The image is set only when a cached bitmap exists and the layout has the image view.
		// Otherwise only a log line is written.
		Bitmap image = vehicle.cachedImage( this );
		ImageView imageView = (ImageView) findViewById( R.id.image_car );

		if ( image != null && imageView != null ) {
			TraceLog.Log( "ui", "update image " + vehicle.imageId() );
			imageView.setImageBitmap( image );
		}

		else {
			TraceLog.Log( "ui", "no image " + vehicle.imageId() );
		}

		// Picks the first list content. A checked toggle shows bookings. Otherwise missing
		// additionalInfo triggers a server fetch, and present additionalInfo shows the stored
		// details at once.
		if ( bookingButton.isChecked() ) {
			showVehicleBookings();
		} else if ( vehicle.additionalInfo == null ) {
			getVehicleDetail();
		} else {
			showVehicleDetailList();
		}

		TextView carNameView = (TextView) findViewById( R.id.text_car_name );
		carNameView.setText( vehicle.displayName() );
		// Pools have no booking toggle.
		if ( vehicle.isPool() )
			bookingButton.setVisibility( View.GONE );

		TextView licenseView = (TextView) findViewById( R.id.text_license );
		licenseView.setText( getFlinksterApplication().formattingUtils().licenseLabelString( vehicle ) );

		TextView makeView = (TextView) findViewById( R.id.text_make );
		makeView.setText( vehicle.displayModelAndBrand() );

	}

	@Override
	public void onResume() {
		super.onResume();
		if ( detailReceiver != null )
			LocalBroadcastManager.getInstance( this ).registerReceiver( detailReceiver, new IntentFilter( HAL2ServiceHelper.INTENT_RESULT_HAL2 ) );
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so replies arriving while paused do not reach
		// this receiver.
		if ( detailReceiver != null )
			LocalBroadcastManager.getInstance( this ).unregisterReceiver( detailReceiver );
	}

	protected void setupCallbacks() {

		if ( bookingButton != null ) {
			bookingButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
					if ( isChecked ) {
						showVehicleBookings();
					} else {
						showVehicleDetailList();
					}

				}
			} );
		}
		Button selectButton = (Button) findViewById( R.id.button_select );
		if ( selectButton != null )
			selectButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					bookVehicle();
				}
			} );
	}

	protected void getVehicleDetail() {
		showProgress();
		GetVehicleInfoRequestType request = new GetVehicleInfoRequestType();
		// The same detail flags are requested for the vehicle and its example vehicle. For a pool,
		// updateVehicleDetails takes the values from exampleVehicle.
		VehicleInfoDetailType vehicleDetail = setupVehicleDetail();
		vehicleDetail.exampleVehicle = setupVehicleDetail();
		GetVehicleInfoDetailType detail = new GetVehicleInfoDetailType();
		detail.vehicle = vehicleDetail;
		request.detail = detail;
		// Pools are requested by pool UID and single vehicles by vehicle UID, both taken from
		// requestUID().
		if ( vehicle.isPool() )
			request.setVehiclePoolUID( vehicle.requestUID() );
		else
			request.setVehicleUID( vehicle.requestUID() );

		// The returned id lets the receiver recognise this reply.
		vehicleRequestId = HAL2ServiceHelper.EnsureCurrent( this ).getVehicleInfo( request );
	}

	public void showVehicleBookings() {
		// The list is cleared before either the asynchronous fetch or the immediate display.
		vehicleDetailListView.clearItems();

		// A null occupancies list means not loaded yet. An empty list counts as loaded and shows
		// the "no bookings" text.
		if ( vehicle.occupancies == null ) {
			showProgress();
			occupancyRequestId = HAL2ServiceHelper.EnsureCurrent( this ).listVehicleOccupancyByStation( stationInfo.uid, vehicle.requestUID() );
		} else
			showBookingList( vehicle );
	}

	public void updateBookingList( ListVehicleOccupancyByStationResponseListType stationEntry ) {
		VehicleInfoType stationVehicle = stationEntry.vehicle;
		// Entries for another vehicle are ignored. A match stores the occupancies on the vehicle,
		// so switching back later needs no new request.
		if ( stationVehicle != null && stationVehicle.requestUID() == vehicle.requestUID() ) {
			vehicle.occupancies = stationEntry.occupancies;
			showBookingList( vehicle );
		}
	}

	public void showBookingList( VehicleInfoType vehicleInfo ) {
		vehicleDetailListView.setVisibility( View.VISIBLE );
		// Zero occupancies shows only the "no bookings" text. Otherwise the list gets a booking
		// view builder and the entries.
		if ( vehicleInfo.occupancies.size() == 0 ) {
			findViewById( R.id.text_no_bookings ).setVisibility( View.VISIBLE );
		} else {
			LayoutInflater inflater = LayoutInflater.from( this );
			FormattingUtils utils = getFlinksterApplication().formattingUtils();
			vehicleDetailListView.setViewBuilder( new VehicleBookingViewBuilder( inflater, utils ) );
			vehicleDetailListView.addItems( vehicleInfo.occupancies );

		}
	}

	protected void bookVehicle() {
		// Starts from the application's booking request and adds this station. It also adds a
		// position search around the station's position, using the application's search radius.
		BookVehicleRequestType vehicleRequest = getFlinksterApplication().vehicleRequestForBooking();
		vehicleRequest.stationUID( stationInfo.uid );
		vehicleRequest.geoPosSearch = new GeoPosSearchType( stationInfo.geoPos );
		vehicleRequest.geoPosSearch.radius = getFlinksterApplication().searchRadius();

		if ( vehicle.isPool() )
			vehicleRequest.vehiclePoolUID( vehicle.requestUID() );
		else
			vehicleRequest.vehicleUID( vehicle.requestUID() );

		// The prepared request is passed to the next screen as the "request" extra.
		Intent intent = new Intent( this, BookingTimeframeActivity.class );
		intent.putExtra( "request", vehicleRequest );

		startActivity( intent );
	}

	public void updateVehicleDetails( VehicleInfoType vehicleInfo ) {
		if ( vehicleInfo != null && vehicleInfo.requestUID() == vehicle.requestUID() ) {
			// For a pool the toggle's listener is detached, and the details come from the example
			// vehicle. If exampleVehicle is null, the fields stay as they were and the list is
			// redrawn with them.
			if ( vehicle.isPool() ) {
				bookingButton.setOnCheckedChangeListener( null );
				if ( vehicleInfo.exampleVehicle != null ) {
					vehicle.additionalInfo = vehicleInfo.exampleVehicle.additionalInfo;
					vehicle.equipment = vehicleInfo.exampleVehicle.equipment;
				}

			} else {
				vehicle.additionalInfo = vehicleInfo.additionalInfo;
				vehicle.equipment = vehicleInfo.equipment;
			}
			showVehicleDetailList();
		}
	}

	protected void showVehicleDetailList() {
		vehicleDetailListView.setVisibility( View.VISIBLE );
		// Hides the "no bookings" text that showBookingList may have made visible.
		findViewById( R.id.text_no_bookings ).setVisibility( View.GONE );

		vehicleDetailListView.clearItems();
		vehicleDetailListView.setViewBuilder( new VehicleDetailViewBuilder( LayoutInflater.from( this ) ) );
		// Each entry is a label/value pair rendered by VehicleDetailViewBuilder. The 10 is only an
		// initial capacity.
		ArrayList<String[]> details = new ArrayList<String[]>( 10 );

		details.add( new String[] { getString( R.string.class_label ), String.valueOf( vehicle.className() ) } );
		// Multicity vehicles show the per-minute rate. Others show the hourly rate followed by the
		// unit text, joined by a space.
		if ( isMulticity )
			details.add( new String[] { getString( R.string.price_per_minute_label ), String.valueOf( vehicle.minuteRateString() ) } );
		else
			details.add( new String[] { getString( R.string.price_per_hour_label ), String.valueOf( vehicle.hourlyRateString() ) + " " + getString( R.string.price_per_hour_text ) } );
		if ( vehicle.additionalInfo != null ) {
			VehicleAdditionalInfoType additionalInfo = vehicle.additionalInfo;
			// Counts of zero or below are treated as unknown and left out.
			if ( additionalInfo.seats > 0 )
				details.add( new String[] { getString( R.string.seats_label ), String.valueOf( additionalInfo.seats ) } );
			if ( additionalInfo.doors > 0 )
				details.add( new String[] { getString( R.string.doors_label ), String.valueOf( additionalInfo.doors ) } );
			if ( additionalInfo.colour != null )
				details.add( new String[] { getString( R.string.color_label ), additionalInfo.colour } );
			if ( additionalInfo.fuelType != null )
				details.add( new String[] { getString( R.string.fuel_label ), additionalInfo.fuelType } );
			// A charge level of -1 or below counts as unknown. It is shown only for electric
			// vehicles, so 80 becomes "80%".
			if ( additionalInfo.chargeLevel > -1 && additionalInfo.isElectric() ) {
				details.add( new String[] { getString( R.string.charge_label ), additionalInfo.chargeLevel + "%" } );
			}
		}
		ArrayList<VehicleEquipmentInfoType> equipmentList = vehicle.equipment;

		if ( equipmentList != null ) {
			// Each equipment item adds its short description as the label and its long description
			// as the value.
			for ( VehicleEquipmentInfoType equipment : equipmentList ) {
				details.add( new String[] { equipment.shortDesc, equipment.longDesc } );
			}
		}
		vehicleDetailListView.addItems( details );
	}

	private void processOccupancy( final byte[] resultRaw, final long requestId ) {
		ListVehicleOccupancyByStationResponseType result;
		try {
			result = new ListVehicleOccupancyByStationResponseType();
			// On a SoapFault the stack trace is printed and the reply dropped, leaving the list
			// unchanged. The receiver still hides progress afterwards.
			result.readFromRawResponse( resultRaw );
		} catch ( SoapFault e ) {
			e.printStackTrace();
			return;
		}
		ArrayList<ListVehicleOccupancyByStationResponseListType> vehiclesAndOccupancies = result.vehicleAndOccupancies;
		// Only the first vehicle entry of the reply is used. An empty reply changes nothing.
		if ( vehiclesAndOccupancies.size() != 0 ) {
			ListVehicleOccupancyByStationResponseListType stationEntry = vehiclesAndOccupancies.get( 0 );
			updateBookingList( stationEntry );
		}
	}

	private void processVehicleDetail( final byte[] resultRaw, final long requestId ) {
		GetVehicleInfoResponseType result;
		try {
			result = new GetVehicleInfoResponseType();
			result.readFromRawResponse( resultRaw );
		} catch ( SoapFault e ) {
			e.printStackTrace();
			return;
		}

		ArrayList<VehicleInfoType> vehicleList = result.vehicles;

		// Only the first returned vehicle is used, and updateVehicleDetails then checks that it
		// matches this vehicle.
		if ( vehicleList.size() != 0 ) {
			VehicleInfoType vehicleInfo = vehicleList.get( 0 );
			updateVehicleDetails( vehicleInfo );
		}

	}

	/**
	 * Builds a new flag set on each call, so the two calls in getVehicleDetail give separate
	 * objects.
	 */
	private VehicleInfoDetailType setupVehicleDetail() {
		VehicleInfoDetailType vehicleDetail = new VehicleInfoDetailType();
		vehicleDetail.modelAndBrand = true;
		vehicleDetail.hourlyRate = true;
		vehicleDetail.additionalInfo = true;
		vehicleDetail.equipment = true;
		vehicleDetail.accessIcon = true;
		vehicleDetail.vehicleImage = true;
		vehicleDetail.poolFix = true;
		vehicleDetail.bookingInfoSubmission = true;
		ClassInfoDetailType classInfo = new ClassInfoDetailType();
		classInfo.bookMode = true;
		classInfo.examples = true;

		vehicleDetail.vehicleClass = classInfo;
		return vehicleDetail;
	}

	private void createDetailReceiver() {
		// The receiver is created only once. onResume and onPause register and unregister this
		// same instance.
		if ( detailReceiver == null ) {
			detailReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive( Context context, Intent intent ) {
					// A code of 0 means success. Any other code, including -1 when the extra is
					// missing, goes to handleErrorCases.
					int resultCode = intent.getIntExtra( "RESULT_CODE", -1 );
					TraceLog.Log( "hal", "vehicle detail result code " + resultCode );
					switch ( resultCode ) {
					case 0:
						final long requestId = intent.getLongExtra( "REQUEST_ID", -1L );
						// The raw result is fetched by request id here, and parsing is posted to
						// the UI thread.
						final byte[] resultRaw = HAL2ServiceHelper.EnsureCurrent( getBaseContext() ).retrieveResult( requestId );
						VehicleDetailActivity.this.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								// The matching stored id decides which parser runs. Broadcasts for
								// other requests change nothing but still hide progress.
								if ( requestId == vehicleRequestId ) {
									TraceLog.Log( "hal", "got vehicle detail" );
									processVehicleDetail( resultRaw, requestId );
									vehicleRequestId = 0;
								} else if ( requestId == occupancyRequestId ) {
									TraceLog.Log( "hal", "got occupancy" );
									processOccupancy( resultRaw, requestId );
									occupancyRequestId = 0;
								}
								hideProgress();
							}
						} );

						break;

					default:
						handleErrorCases( resultCode, intent, -1 );
					}

				}
			};
		}
	}

}
