/*
 * Keeps an in-memory city list on one shared instance. EnsureCurrent replaces that instance with a
 * new, empty one on every call, so a list stored with cacheCityList is lost the next time
 * EnsureCurrent runs.
 */
package de.fenvonia.flinkster.data;

import android.content.Context;

import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.CustomerInfoType;

import java.util.ArrayList;

public class DataManager_db {
	
	private static final int DB_VERSION = 1;
	private static final String DB = "hal2";
	
	
	private ArrayList<CityInfoType> cityList = null;
	private CustomerInfoType customer = null;
	
	private String inMemoryCache;
	private String cacheId;
	private int cacheExpires;
	
	static final String CITY_TABLE = "city";
	
	public static DataManager_db Current;

	public static void EnsureCurrent(Context context)
	{
		Current = new DataManager_db(context);		
	}

	private DataManager_db(Context context) {
	}

	public void storeRawResult(	String	resultString,
									 		String	id,
									 		int expiresIn)
	{
		
	}
	
	public String retrieveRawResult(String id)
	{
		return null;
	}
	
	/**
	 * Returns the same list object last passed to cacheCityList on this instance, or null if none
	 * was set.
	 */
	public ArrayList<CityInfoType> cachedCityList()
	{
		return cityList;
	}
	
	public void cacheCityList(ArrayList<CityInfoType> list)
	{
		cityList = list;
	}
}
