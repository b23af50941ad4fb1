/*
 * Parses a KML polygon into a StationZone. As a SAX root element it registers a listener on the
 * Document, Placemark, Polygon, outerBoundaryIs, LinearRing and coordinates path. When that
 * element's text ends, the raw coordinate text becomes the zone.
 */
package de.fenvonia.flinkster.data;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import de.fenvonia.flinkster.lib.api.hal2.StationZone;

public class KMLDocument extends RootElement {
	
	public static final String KML = "kml";
	static final String KML_DOCUMENT = "Document";
	static final String KML_PLACEMARK = "Placemark";
	static final String KML_POLYGON = "Polygon";
	static final String KML_OUTER = "outerBoundaryIs";
	static final String KML_LINEAR_RING = "LinearRing";
	static final String KML_COORD = "coordinates";
	static final String KML_NAME = "Name";
	
	public StationZone zone;

	public KMLDocument(String uri, String localName) {
		super(uri, localName);
		
		// Called from the constructor so the child path is set up before parsing starts. The uri
		// must match the namespace of every element on the path.
		initNamespaceHandler(uri);
	}
	
	protected void initNamespaceHandler(String uri)
	{
		Element coords =
				getChild(uri, KML_DOCUMENT)
				.getChild(uri, KML_PLACEMARK)
				.getChild(uri, KML_POLYGON)
				.getChild(uri, KML_OUTER)
				.getChild(uri, KML_LINEAR_RING)
				.getChild(uri, KML_COORD);
		
		coords.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Each matching coordinates element overwrites zone, so the last one parsed wins.
				// If no such element appears, zone stays null.
				zone = new StationZone(body);	
			}
		});		
	}
}
