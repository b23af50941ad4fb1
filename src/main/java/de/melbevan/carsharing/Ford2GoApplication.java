/*
 * Customizes the shared core application: maps get a FordMapLayerManager, the unlock-car option is
 * switched off, and station markers come from a factory with default behaviour, while onCreate and
 * startup only delegate to the base class.
 */
package de.melbevan.carsharing;

import com.seltetec.core.CoreStartupTask;
import com.seltetec.core.ISetupMonitor;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.StationResultMarkerFactory;

public class Ford2GoApplication extends FlinksterCoreApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void initialSetup(CoreStartupTask setupTask, ISetupMonitor setupMonitor) throws Exception {
		super.initialSetup(setupTask, setupMonitor);
	}
	
	@Override
	protected MapLayerManager initMapLayerManager() {
		return new FordMapLayerManager(this);
	}

	@Override
	public boolean showUnLockCar() {
		return false;
	}

	@Override
	public StationResultMarkerFactory stationResultMarkerFactory() {
		return new StationResultMarkerFactory() { };
	}
}
