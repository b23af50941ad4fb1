// Stand-in for the Google Places SDK autocomplete screen
// (com.google.android.libraries.places.widget.AutocompleteActivity), which is not served.
// A text field and a list: the typed text is looked up with android.location.Geocoder (or, with the
// setting geocoding.url, with that web geocoder), and the address the user taps comes back as the
// place (only the fields the request asked for).
// Geocoder results are all addresses, so a type filter is accepted but narrows nothing.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteActivity extends Activity {

    /** Result code when the search failed; the data intent then carries a Status. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private static final int MAX_RESULTS = 10;

    private final List<Address> results = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private EditText queryView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout searchRow = new LinearLayout(this);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        queryView = new EditText(this);
        queryView.setSingleLine(true);
        queryView.setHint("Search for a place");
        queryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            search();
            return true;
        });
        searchRow.addView(queryView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(v -> search());
        searchRow.addView(searchButton);
        root.addView(searchRow);

        messageView = new TextView(this);
        root.addView(messageView);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> finishWithPlace(results.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
    }

    /**
     * The search runs only when the search key or the button is pressed, unlike the Places
     * autocomplete widget, which suggests places while the text is being typed.
     */
    private void search() {
        final String query = queryView.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        // With the setting geocoding.url (the web geocoder of the program's reverse geocoding) the search asks it.
        final String web = System.getProperty("geocoding.url");
        if (web == null && !Geocoder.isPresent()) {
            finishWithError(CommonStatusCodes.API_NOT_CONNECTED, "No geocoder on this device");
            return;
        }
        messageView.setText("Searching\u2026");
        // Geocoder blocks, so it runs off the main thread; the answer is shown on the main thread.
        new Thread(() -> {
            try {
                List<Address> found = web != null ? webSearch(web, query) : new Geocoder(this).getFromLocationName(query, MAX_RESULTS);
                mainHandler.post(() -> showResults(found));
            } catch (IOException e) {
                mainHandler.post(() -> finishWithError(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            }
        }).start();
    }

    /** The addresses that the web geocoder finds for the text (GET url?address=text). */
    private static List<Address> webSearch(String url, String query) throws IOException {
        url += "?address=" + URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        try (InputStream in = new URL(url).openStream()) {
            JSONArray results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
            List<Address> found = new ArrayList<>();
            for (int i = 0; i < results.length() && i < MAX_RESULTS; i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, result.getString("formatted_address"));
                address.setLatitude(location.getDouble("lat"));
                address.setLongitude(location.getDouble("lng"));
                found.add(address);
            }
            return found;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void showResults(List<Address> found) {
        if (isFinishing()) {
            return;
        }
        results.clear();
        adapter.clear();
        if (found != null) {
            for (Address address : found) {
                // Only places with coordinates can be returned.
                if (address.hasLatitude() && address.hasLongitude()) {
                    results.add(address);
                    adapter.add(addressText(address));
                }
            }
        }
        messageView.setText(results.isEmpty() ? "No places found" : "");
    }

    /**
     * No place ID is ever set, even when the requested fields include it, unlike the Places SDK,
     * whose chosen place carries its ID.
     */
    private void finishWithPlace(Address address) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Intent data = new Intent();
        if (fields == null || fields.contains(Place.Field.NAME.name())) {
            String name = address.getFeatureName();
            data.putExtra(Autocomplete.EXTRA_NAME, TextUtils.isEmpty(name) ? addressText(address) : name);
        }
        if (fields == null || fields.contains(Place.Field.ADDRESS.name())) {
            data.putExtra(Autocomplete.EXTRA_ADDRESS, addressText(address));
        }
        if (fields == null || fields.contains(Place.Field.LAT_LNG.name())) {
            data.putExtra(Autocomplete.EXTRA_LAT_LNG, new LatLng(address.getLatitude(), address.getLongitude()));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(int statusCode, String message) {
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(Autocomplete.EXTRA_STATUS_CODE, statusCode);
        data.putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, message);
        setResult(RESULT_ERROR, data);
        finish();
    }

    private static String addressText(Address address) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return lines.isEmpty() ? address.getLatitude() + ", " + address.getLongitude() : TextUtils.join(", ", lines);
    }
}
