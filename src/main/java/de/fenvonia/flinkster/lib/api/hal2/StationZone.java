/*
 * Parses a zone outline from KML coordinate text and tests whether a point lies inside it. Parsing
 * stores each point as {lat, lng} and widens a bounding box as it goes. inPolygon and checkPoint
 * first reject points outside that box and then run a ray-casting test over the stored points.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import java.util.ArrayList;
import java.util.Iterator;

public class StationZone
{

    ArrayList<double[]> coordinateList = new ArrayList<double[]>(20);
    double latMin, latMax, lngMin, lngMax;

    public StationZone()
    {
    }

    public StationZone(String response)
    {
        parseCoordinates(response);
    }

    public Iterator<double[]> coordinates()
    {
        return coordinateList.iterator();
    }

    public boolean inPolygon(double lat, double lng)
    {
        return inBoundingBox(lat, lng);
    }

    public boolean checkPoint(double lat, double lng)
    {
        return inPolygon(lat, lng);
    }

    // Koordinaten im KML-Format "lng,lat[,alt]", durch Leerzeichen getrennt
    private void parseCoordinates(String response)
    {
        // Tokens are split on single spaces, so runs of spaces give empty tokens that fail the
        // length check and are skipped. For example, "8.5,50.1,0 8.6,50.2,0" yields the points
        // (50.1, 8.5) and (50.2, 8.6) and a box of lat 50.1 to 50.2, lng 8.5 to 8.6.
        String[] pointStrings = response.replaceAll("\n", "").replaceAll("\t", "").split(" ");
        boolean isFirstValue = true;
        for (int i = 0; i < pointStrings.length; i++)
        {
            String[] lngLat;
            try
            {
                lngLat = pointStrings[i].split(",");
                if (lngLat.length > 1)
                {
                    double aLng = Double.valueOf(lngLat[0]);
                    double aLat = Double.valueOf(lngLat[1]);
                    // The first valid point seeds the box. A token that fails to parse leaves
                    // isFirstValue true, so the next good point seeds it instead.
                    if (isFirstValue)
                    {
                        latMin = aLat;
                        latMax = latMin;
                        lngMin = aLng;
                        lngMax = lngMin;
                    }
                    addCoordinate(aLat, aLng);
                    isFirstValue = false;
                }
            } catch (Exception e)
            {
                // A malformed number is printed and that token is skipped; parsing continues with
                // the remaining tokens.
                e.printStackTrace();
            }
        }
    }

    private void addCoordinate(double lat, double lng)
    {
        latMin = Math.min(latMin, lat);
        latMax = Math.max(latMax, lat);
        lngMin = Math.min(lngMin, lng);
        lngMax = Math.max(lngMax, lng);
        coordinateList.add(new double[]
        { lat, lng });
    }

    private boolean inBoundingBox(double lat, double lng)
    {
        if (lat < latMin)
            return false;
        if (lat > latMax)
            return false;
        if (lng < lngMin)
            return false;
        if (lng > lngMax)
            return false;
        return inPolygonArea(lat, lng);
    }

    // Ray-Casting: Anzahl der Kantenschnitte bestimmt, ob der Punkt innen liegt
    private boolean inPolygonArea(double lat, double lng)
    {
        boolean c = false;
        double testX = lng;
        double testY = lat;
        int i, j;
        for (i = 0, j = coordinateList.size() - 1; i < coordinateList.size(); j = i++)
        {
            double iX = coordinateList.get(i)[1];
            double iY = coordinateList.get(i)[0];
            double jX = coordinateList.get(j)[1];
            double jY = coordinateList.get(j)[0];
            // The first test requires the edge to cross the point's latitude, which also ensures
            // jY differs from iY before the division. Because j trails i, the closing edge from
            // the last point back to the first is included.
            if ( ((iY > testY)!=(jY > testY)) &&
                 (testX < ((jX-iX)*(testY-iY)/(jY-iY)+iX)) )
                c = !c;
        }
        return c;
    }
}
