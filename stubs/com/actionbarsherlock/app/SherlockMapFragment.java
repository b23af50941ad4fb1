/*
 * Stand-in for SherlockMapFragment, which came from an ActionBarSherlock maps plugin (not part of
 * ActionBarSherlock 4.4.0 and not served). It is play-services' SupportMapFragment with the old
 * synchronous getMap(): the GoogleMap once it is ready, null before.
 */
package com.actionbarsherlock.app;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class SherlockMapFragment extends SupportMapFragment {
    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }
}
