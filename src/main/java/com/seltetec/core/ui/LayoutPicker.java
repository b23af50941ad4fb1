package com.seltetec.core.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Convenience class to enable the passing of multiple layout resource ID's
 * that would then be chosen from based on the orientation and device
 * type. For a handset device this would be a portrait (base or Id_1)
 * resource id and a landscape (or Id_2). For a tablet device
 * the choices would be between tabletPortrait (Id_3) and tabletLandscape (Id_4).
 * 
 * Orientation is taken from the current configuration. Device type is determined
 * by checking the longest pixel count against a resolution threshold and by
 * measuring the physical width of the screen against a size threshold.
 * 
 * NB This does not pick images, only layouts
 *
 */
public class LayoutPicker {
	
	/**
	 * These are public static settings read on every pick, so a change applies process-wide from
	 * the next call.
	 */
	public static Orientation Default_Orientation = Orientation.Portrait;
	/**
	 * Pixel count compared with the longer screen side. A device whose longer side is below it is
	 * always a handset.
	 */
	public static int Tablet_Resolution_Threshold = 1200;
	/**
	 * Physical length of the longer side in inches, computed from pixels / dpi on that side. For
	 * example, 1280 px at 160 dpi gives 8.0, which counts as a tablet.
	 */
	public static float Tablet_Size_Threshold = 7.0f;
	public static boolean Force_Tablet = false;
	/**
	 * When set, a handset in landscape is still treated as portrait, so it gets id_1.
	 */
	public static boolean Force_Handset_Portrait = true;
	
	private enum Orientation { Portrait, Landscape };
	private enum DeviceType { Handset, Tablet };
	private enum LayoutType { Portrait, Landscape, TabletPortrait, TabletLandscape };
	
	private static final WindowManager getWindowManager(Context context) {
		return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * Undefined or unrecognised configuration values fall back to Default_Orientation.
	 */
	public static final Orientation determineOrientation(Context context, DeviceType deviceType) {
		switch(context.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				return Orientation.Portrait;
			
			case Configuration.ORIENTATION_LANDSCAPE:
				// handsets are reported as portrait when Force_Handset_Portrait is set
				if ((deviceType == DeviceType.Handset) && Force_Handset_Portrait) {
					return Orientation.Portrait;
				}
				else {
					return Orientation.Landscape;
				}
	
			case Configuration.ORIENTATION_UNDEFINED:
			default:
				return Default_Orientation;
		}
	}
	
	@SuppressWarnings("deprecation")
	private static final float determineDisplaySize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager(context);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Uses the longer side, so the result does not follow rotation. An 800x1280 screen at
		// 160 dpi gives 8.0 in both portrait and landscape.
		return Math.max((float)metrics.widthPixels / metrics.xdpi, (float)metrics.heightPixels / metrics.ydpi);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("deprecation")
	private static final int longestPixelDimension(Context context) {
		WindowManager windowManager = getWindowManager(context);
		Display display = windowManager.getDefaultDisplay();
		int prospectiveLongestDivision;
		
		// need to handle this differently for API earlier than Android 3.2 (which is
		// when the getSize() method was introduced)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point displayDimensions = new Point();
			display.getSize(displayDimensions);
			prospectiveLongestDivision = displayDimensions.x > displayDimensions.y ? displayDimensions.x : displayDimensions.y;
		}
		else {
			//deprecated calls
			prospectiveLongestDivision = display.getWidth();
			int altDimensionLargest = display.getHeight();
			if (altDimensionLargest > prospectiveLongestDivision) {
				prospectiveLongestDivision = altDimensionLargest;
			}
		}
		return prospectiveLongestDivision;
	}
	
	/**
	 * Force_Tablet overrides both checks. Otherwise both must pass: a 1080 px long side is a
	 * handset at any size, and 1280 px needs a width of at least 7.0 in.
	 */
	private static final DeviceType determineDeviceType(Context context) {
		if (Force_Tablet) {
			return DeviceType.Tablet;
		}
		
		// devices below the resolution threshold are always handsets
		int longestPixelDimension = longestPixelDimension(context);
		if (longestPixelDimension < Tablet_Resolution_Threshold) {
			return DeviceType.Handset;
		}
		
		// followed by testing for a minimum device size
		float screenSize = determineDisplaySize(context);
		if (screenSize >= Tablet_Size_Threshold) {
			return DeviceType.Tablet;
		}
		
		return DeviceType.Handset;
	}
	
	private static final LayoutType determineLayoutType(Context context) {
		DeviceType deviceType = determineDeviceType(context);
		// Device type must come first, because orientation depends on it through
		// Force_Handset_Portrait.
		Orientation orientation = determineOrientation(context, deviceType);
		if (orientation == Orientation.Portrait) {
			if (deviceType == DeviceType.Handset) {
				return LayoutType.Portrait;
			}
			else {
				return LayoutType.TabletPortrait;
			}
		}
		else {
			if (deviceType == DeviceType.Handset) {
				return LayoutType.Landscape;
			}
			else {
				return LayoutType.TabletLandscape;
			}
		}
	}

	/**
	 * Using the device context pick one of the supplied resource id's.
	 * @param context
	 * @param id_1 is the base layout id.
	 * @param id_2 is the landscape equivalent layout id
	 * @return one of the supplied resource id's.
	 */
	public static final int pickLayout(Context context, int id_1, int id_2) {
		// Tablets reuse the handset ids here, so only the portrait and landscape choice differs.
		return pickLayout(context, id_1, id_2, id_1, id_2);
	}
	
	/**
	 * Using the device context pick one of the supplied resource id's.
	 * @param context
	 * @param id_1 is the base layout id.
	 * @param id_2 is the landscape equivalent layout id.
	 * @param id_3 is the portrait layout for tablet.
	 * @param id_4 is the landscape layout for tablet.
	 * @return one of the supplied resource id's.
	 */
	public static final int pickLayout(Context context, int id_1, int id_2, int id_3, int id_4) {
		int chosenLayout = id_1;
		LayoutType layoutType = determineLayoutType(context);
		switch (layoutType) {
			case Portrait:
				chosenLayout = id_1;
				break;
			case Landscape:
				chosenLayout = id_2;
				break;
			case TabletPortrait:
				chosenLayout = id_3;
				break;
			case TabletLandscape:
				chosenLayout = id_4;
				break;
		}
		return chosenLayout;
	}
}
