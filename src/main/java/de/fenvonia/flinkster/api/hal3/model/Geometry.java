/*
 * Pairs a geometry type with either a single FLatLng point or a list of polygons, each a list of
 * FLatLng; each constructor sets one of the two and leaves the other null.
 */
package de.fenvonia.flinkster.api.hal3.model;

import java.util.ArrayList;

public class Geometry {
	
	private String geometryType;
	private FLatLng point;
	private ArrayList<ArrayList<FLatLng>> polygons;
	
	public Geometry(String geometryType, FLatLng point) {
		super();
		this.geometryType = geometryType;
		this.point = point;
	}
	
	public Geometry(String geometryType,
			ArrayList<ArrayList<FLatLng>> polygons) {
		super();
		this.geometryType = geometryType;
		this.polygons = polygons;
	}

}
