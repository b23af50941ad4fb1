/*
 * Holds one vehicle or vehicle pool parsed from a HAL 2 SOAP response, and derives display strings
 * and an image cache key from it. A pool is recognised by a nonzero vehiclePoolUID or, failing
 * that, by a nested exampleVehicle that yields a nonzero id. For pools, most display methods defer
 * to that example vehicle, which is itself a VehicleInfoType. isPool, requestPoolUID and
 * requestUID form one chain that picks the id used for requests and image lookup. Parsing always
 * replaces the two lists with fresh, possibly empty lists, while absent nested objects stay null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import android.content.Context;
import android.graphics.Bitmap;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class VehicleInfoType extends HAL2Object implements Serializable {
	private static final long serialVersionUID = 8118292329391264913L;
	// intrinsic state
	// hal 2 intrinsic properties
	public int vehicleUID;
	public int vehiclePoolUID;
	public String name;
	public String licensePlate;

	// methods and nested objects
	public VehicleModelAndBrandType modelAndBrand;
	public VehiclePoolFixInfoType poolFix;
	public ClassInfoType vehicleClass;
	/**
	 * Never null after parsing a response, but null for instances made with the no-argument
	 * constructor until assigned.
	 */
	public ArrayList<BookinginfoSubmissionType> bookingInfoSubmission;
	public VehicleInfoType exampleVehicle;
	public PriceType hourlyRate;
	public VehicleAdditionalInfoType additionalInfo;
	public ArrayList<VehicleEquipmentInfoType> equipment;
	public ImageInfoType accessIcon;
	public ImageInfoType vehicleImage;
	public StationInfoType station;
	
	/**
	 * Filled only from responses. It matches the geoPos flag that VehicleInfoDetailType always
	 * sets in its requests.
	 */
	public GeoPosType geoPos;
	
	/**
	 * readFromResponse never sets this list, so it stays null unless assigned directly.
	 */
	public ArrayList<StationOccupancyInfoType> occupancies;

	// derived representation
	public Bitmap cachedImage(Context context) {
		// The key is requestUID as text. For example, vehiclePoolUID 42 gives "42" whatever
		// vehicleUID is, so vehicles of one pool share a cached image.
		String imageId = imageId();
		if (imageId == null) return null;
		return DataManager.EnsureCurrent(context).cachedImage(imageId);
	}

	public String imageId() {
		return String.valueOf(requestUID());
	}

	public String imageLink() {
		// A vehicle's own image link wins. Otherwise the lookup walks down the example-vehicle
		// chain and returns null when the chain ends without a link.
		if (vehicleImage != null && vehicleImage.link != null) return vehicleImage.link;
		if (exampleVehicle == null) return null;
		return exampleVehicle.imageLink();
	}
	

	public String className() {
		// Fallback order: a pool with an example uses the example's class name, then this
		// vehicle's own class, and finally displayName.
		if (isPool() && exampleVehicle != null)
			return exampleVehicle.className();
		if (vehicleClass != null) return vehicleClass.name;
		return displayName();
	}

	/**
	 * Pools take their price from the example vehicle, and single vehicles from hourlyRate. "--"
	 * marks a missing price.
	 */
	public String hourlyRateString() {
		if (isPool() && exampleVehicle != null)
			return exampleVehicle.hourlyRateString();
		if (hourlyRate != null) return hourlyRate.hourlyString();
		return "--";
	}

	/**
	 * Uses the same fallback chain as hourlyRateString, but formats the minute price.
	 */
	public String minuteRateString() {
		if (isPool() && exampleVehicle != null)
			return exampleVehicle.minuteRateString();
		if (hourlyRate != null) return hourlyRate.minuteString();
		return "--";
	}

	public boolean isPool() {
		// 0 is the marker for "not a pool", so any nonzero id from requestPoolUID counts as a
		// pool.
		return requestPoolUID()!=0;
	}

	private int requestPoolUID() {
		// An explicit pool id wins; next comes the example vehicle's requestUID. Example:
		// vehiclePoolUID 0 and an example with vehicleUID 7 and no pool fields gives 7, so the
		// vehicle counts as a pool with id 7.
		if (vehiclePoolUID != 0) {
			TraceLog.Log("hal", "request pool UID " + vehiclePoolUID);
			return vehiclePoolUID;
		} else if (exampleVehicle != null) {
			TraceLog.Log("hal", "check pool example " + exampleVehicle.requestUID());
			return exampleVehicle.requestUID();
		} else {
			TraceLog.Log("hal", "no pool UID  ");
			return 0;
		}
	}

	public int requestUID() {
		// Pools are addressed by pool id and single vehicles by vehicleUID. requestPoolUID runs
		// several times on this path (in isPool, for the log, and for the return), and it logs
		// each time.
		if (isPool()) {
			TraceLog.Log("hal", "request pool " + requestPoolUID());
			return requestPoolUID();
		} else {
			TraceLog.Log("hal", "request no pool " + vehicleUID);
			return vehicleUID;
		}
	}
	
	public String displayName() {
		// Pools without a name fall back to the example vehicle's name. A pool with no example
		// yields "---".
		if (name != null) return name;
		if (!isPool()) return name;
		if (exampleVehicle != null) return exampleVehicle.name;
		return "---";
	}

	public String displayModelAndBrand() {
		// Single vehicles show their model, while pools show the example vehicle's class name.
		// Each defaults to "---" when the needed part is missing.
		if (!isPool()) return modelAndBrand==null?"---":modelAndBrand.model;
		if (exampleVehicle == null) return "---";
		return exampleVehicle.vehicleClass==null?"---":exampleVehicle.vehicleClass.name;
	}

	// constructors
	public VehicleInfoType() {
		// to create instances directly
	}

	public VehicleInfoType(SoapObject response) {
		super(response);
	}

	// response initialization
	@Override
	protected void readFromResponse(SoapObject response) {
		vehicleUID = response.getIntProperty("vehicleUID");
		vehiclePoolUID = response.getIntProperty("vehiclePoolUID");
		// name is read with the plain getter, whereas licensePlate uses the OrNull getter and may
		// be null.
		name = response.getStringProperty("name");
		licensePlate = response.getStringPropertyOrNull("licensePlate");
		SoapObject modelAndBrandResponse = (SoapObject) response.getPropertyOrNull("modelAndBrand");
		if (modelAndBrandResponse != null)
			modelAndBrand = new VehicleModelAndBrandType(modelAndBrandResponse);
		SoapObject poolFixResponse = (SoapObject) response.getPropertyOrNull("poolFix");
		if (poolFixResponse != null)
			poolFix = new VehiclePoolFixInfoType(poolFixResponse);
		SoapObject vehicleClassResponse = (SoapObject) response.getPropertyOrNull("class");
		if (vehicleClassResponse != null)
			vehicleClass = new ClassInfoType(vehicleClassResponse);
		// Starts from an empty list so that callers can iterate without a null check.
		// getPropertyList yields one SoapObject per repeated element.
		bookingInfoSubmission = new ArrayList<BookinginfoSubmissionType>(0);
		for (SoapObject bookingInfoSubmissionElement : response.getPropertyList("bookingInfoSubmission")) {
			bookingInfoSubmission.add(new BookinginfoSubmissionType(bookingInfoSubmissionElement));
		}
		SoapObject exampleVehicleResponse = (SoapObject) response.getPropertyOrNull("exampleVehicle");
		if (exampleVehicleResponse != null)
			exampleVehicle = new VehicleInfoType(exampleVehicleResponse);
		SoapObject hourlyRateResponse = (SoapObject) response.getPropertyOrNull("hourlyRate");
		if (hourlyRateResponse != null)
			hourlyRate = new PriceType(hourlyRateResponse);
		SoapObject additionalInfoResponse = (SoapObject) response.getPropertyOrNull("additionalInfo");
		if (additionalInfoResponse != null)
			additionalInfo = new VehicleAdditionalInfoType(additionalInfoResponse);
		equipment = new ArrayList<VehicleEquipmentInfoType>(0);
		for (SoapObject equipmentElement : response.getPropertyList("equipment")) {
			equipment.add(new VehicleEquipmentInfoType(equipmentElement));
		}
		SoapObject accessIconResponse = (SoapObject) response.getPropertyOrNull("accessIcon");
		if (accessIconResponse != null)
			accessIcon = new ImageInfoType(accessIconResponse);
		SoapObject vehicleImageResponse = (SoapObject) response.getPropertyOrNull("vehicleImage");
		if (vehicleImageResponse != null)
			vehicleImage = new ImageInfoType(vehicleImageResponse);
		SoapObject stationResponse = (SoapObject) response.getPropertyOrNull("station");
		if (stationResponse != null)
			station = new StationInfoType(stationResponse);
		SoapObject geoPosResponse = (SoapObject) response.getPropertyOrNull("geoPos");
		if (geoPosResponse != null)
			geoPos = new GeoPosType(geoPosResponse);
	}

	/**
	 * Name HAL2Object uses for this type when no other element name is given.
	 */
	@Override
	protected String getDefaultName() {
		return "VehicleInfoType";
	}
}
