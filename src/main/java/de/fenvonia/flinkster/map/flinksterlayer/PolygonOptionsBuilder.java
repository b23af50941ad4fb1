/*
 * Builds map polygon options that shade everything outside the given rings. A ring spanning the
 * whole world forms the outer boundary, and each given ring becomes a hole, so only the area
 * inside the rings stays unfilled. Coordinate pairs are first turned into LatLng lists, and the
 * stroke and fill styling comes from the same helper.
 */
package de.fenvonia.flinkster.map.flinksterlayer;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.BaseApp;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolygonOptionsBuilder {

  public PolygonOptions buildMultiple(List<List<LatLng>> rings, int colorStroke, int colorFill) {
    PolygonOptions polygonOptions = preparePolygon(colorStroke, colorFill);

    // add a polygon covering the whole world
    polygonOptions.addAll(worldPoints());

    // cut out the given rings as holes so they are not filled
    for (List<LatLng> ring : rings) {
      polygonOptions.addHole(ring);
    }
    return polygonOptions;
  }

  public PolygonOptions buildFromPairList(
      List<List<Pair<Double, Double>>> serviceAreaList, int colorStroke, int colorFill) {
    return buildMultiple(addDoubleCoordinates(serviceAreaList), colorStroke, colorFill);
  }

  private PolygonOptions preparePolygon(int colorStroke, int colorFill) {
    PolygonOptions polygonOptions = new PolygonOptions();
    polygonOptions.strokeColor(colorStroke);
    polygonOptions.fillColor(colorFill);
    // The stroke width is a string resource parsed as a float, so a non-numeric resource value
    // throws NumberFormatException here.
    polygonOptions.strokeWidth(
        Float.parseFloat(
            BaseApp.instance.getResources().getString(R.string.polygon_stroke_width)));
    return polygonOptions;
  }

  private List<List<LatLng>> addDoubleCoordinates(List<List<Pair<Double, Double>>> serviceAreaList) {
    List<List<LatLng>> list = new ArrayList<>();
    for (List<Pair<Double, Double>> area : serviceAreaList) {
      ArrayList<LatLng> serviceArea = new ArrayList<>();
      for (Pair<Double, Double> doubleDoublePair : area) {
        // Pair.first is taken as latitude and Pair.second as longitude.
        serviceArea.add(new LatLng(doubleDoublePair.first, doubleDoublePair.second));
      }
      list.add(serviceArea);
    }
    return list;
  }

  private ArrayList<LatLng> worldPoints() {
    // The bounds stop just short of the poles and of longitude ±180; the nine points walk around
    // the world's edge through midpoints at longitude 0, so the outer ring encloses the whole
    // globe.
    float upper = 89.9f;
    float lower = -89.9f;
    float right = 179.9f;
    float left = -179.9f;

    return new ArrayList<LatLng>(
        Arrays.asList(
            new LatLng(  0, -180     ),
            new LatLng(lower, left   ),
            new LatLng(lower,    0   ),
            new LatLng(lower, right  ),
            new LatLng(  0  , right  ),
            new LatLng(upper, right  ),
            new LatLng(upper,    0   ),
            new LatLng(upper, left   ),
            new LatLng(0, left   )
        ));
  }
}
