/*
 * Turns a booking deep-link URI into BookVehicleDeepLinkData. The query string, with any fragment
 * re-attached, is split into key=value pairs; the dates become a Timeframe and lat/lon become a
 * LatLng. Null is returned when there is nothing to parse. Fields that are missing or fail to
 * convert stay null, and the error is only logged.
 */
package de.fenvonia.flinkster.deeplink;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.Timeframe;

import java.util.Calendar;

import timber.log.Timber;

public class BookVehicleDeepLinkParser implements IDeepLinkParser<BookVehicleDeepLinkData> {

  @Override
  public BookVehicleDeepLinkData parserQuery(Uri uri) {
    String uriString = uri.toString();
    String query = uri.getQuery();
    // Re-attaching the fragment keeps parameters that follow a '#' in the raw URI, which getQuery
    // alone would drop; they end up in the last '&'-separated pair.
    if (uriString.contains("#")) {
      String fragment = uri.getFragment();
      if (fragment != null) {
        query = query + "#"  + fragment;
      }
    }
    if (query == null) return null;

    String startDate = null;
    String endDate = null;
    String rentalobjectId = null;
    String latString = null;
    String lonString = null;
    String commissionPartner = null;
    for (String str : query.split("&")) {
      str = str.trim();
      // Keys are matched by prefix in this order, and replace removes every occurrence of the key
      // text, so 'lat=52.5' gives '52.5'. A repeated key keeps its last value.
      if (str.startsWith("lat"))
        latString = str.replace("lat=", "");
      else if (str.startsWith("lon")) lonString = str.replace("lon=", "");
      else if (str.startsWith("start")) startDate = str.replace("start=", "");
      else if (str.startsWith("end")) endDate = str.replace("end=", "");
      else if (str.startsWith("rentalobjectid")) rentalobjectId = str.replace("rentalobjectid=", "");
      else if (str.startsWith("commissionPartner")) commissionPartner = str.replace("commissionPartner=", "");
    }
    // commissionPartner alone does not make the link usable.
    if (latString == null && lonString == null && startDate == null && endDate == null && rentalobjectId == null) return null;

    Timeframe timeframe = null;

    // A missing date makes fixUrlDateString throw on null. That exception and any parse error are
    // logged and leave timeframe null.
    try {
      Calendar start = DateUtils.fromISO8601(fixUrlDateString(startDate));
      Calendar end = DateUtils.fromISO8601(fixUrlDateString(endDate));
      if (start != null && end != null)  {
        timeframe = new Timeframe(start, end);
      }
    }
    catch (Exception ex) {
      Timber.e(ex);
    }

    LatLng location = null;
    // Both coordinates are needed; a null or non-numeric value throws and leaves location null.
    try {
      double lat = Double.valueOf(latString);
      double lon = Double.valueOf(lonString);
      location = new LatLng(lat, lon);
    }
    catch (Exception ex) {
      Timber.e(ex);
    }

    return new BookVehicleDeepLinkData(rentalobjectId, location, timeframe, commissionPartner);
  }

  /*
   A '+' that was decoded to ' ' is restored by replacing all whitespaces with '+'.
*/
  private String fixUrlDateString(String original) {
    // For example, a zone offset that arrived as ' 01:00' becomes '+01:00' again.
    return original.replace(" ", "+");
  }
}
