/*
 * Gates the map fragment's location-dependent action behind the fine location runtime permission.
 * If the permission is already held, the check method runs the action at once. Otherwise it stores
 * a pending request holding the map, then either shows the fragment's rationale dialog or asks the
 * system directly with request code 0. The fragment must forward its permission results to
 * onRequestPermissionsResult, which runs the pending action on grant, shows a never-ask or denied
 * message otherwise, and clears the pending request. There is one static pending slot for all
 * fragment instances, so a second check made before a result arrives replaces the first.
 */
package de.fenvonia.flinkster.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SearchMapFragmentPermissionsDispatcher {

    private static final String[] PERMISSION_ACTONLOCATIONPERMISSIONGRANTED = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Holds the request between the check and its result, and is null when no request is
     * outstanding.
     */
    private static GrantableRequest PENDING_ACTONLOCATIONPERMISSIONGRANTED;

    static void actOnLocationPermissionGrantedWithPermissionCheck(@NonNull SearchMapFragment target, GoogleMap map) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_ACTONLOCATIONPERMISSIONGRANTED)) {
            target.actOnLocationPermissionGranted(map);
        } else {
            PENDING_ACTONLOCATIONPERMISSIONGRANTED = new SearchMapFragmentActOnLocationPermissionGrantedPermissionRequest(target, map);
            // Rationale path: the dialog gets the pending request so that its buttons can call
            // proceed, which asks the system with the same code.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTONLOCATIONPERMISSIONGRANTED)) {
                target.showExplainDialog(PENDING_ACTONLOCATIONPERMISSIONGRANTED);
            } else {
                target.requestPermissions(PERMISSION_ACTONLOCATIONPERMISSIONGRANTED, 0);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull SearchMapFragment target, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_ACTONLOCATIONPERMISSIONGRANTED != null) {
                    PENDING_ACTONLOCATIONPERMISSIONGRANTED.grant();
                }
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTONLOCATIONPERMISSIONGRANTED)) {
                target.showNeverAskForLocation();
            } else {
                target.showDeniedForLocation();
            }
            // Cleared after every code 0 result, granted or not, so a later result cannot rerun an
            // old request.
            PENDING_ACTONLOCATIONPERMISSIONGRANTED = null;
        }
    }

    private static final class SearchMapFragmentActOnLocationPermissionGrantedPermissionRequest implements GrantableRequest {
        private final GoogleMap map;

        /**
         * Weak so that a pending request does not keep a destroyed fragment alive; proceed and
         * grant do nothing once it has been collected.
         */
        private final WeakReference<SearchMapFragment> weakTarget;

        private SearchMapFragmentActOnLocationPermissionGrantedPermissionRequest(@NonNull SearchMapFragment target, GoogleMap map) {
            this.weakTarget = new WeakReference<>(target);
            this.map = map;
        }

        @Override
        public void proceed() {
            Fragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_ACTONLOCATIONPERMISSIONGRANTED, 0);
        }

        @Override
        public void grant() {
            SearchMapFragment target = weakTarget.get();
            if (target == null) return;
            target.actOnLocationPermissionGranted(this.map);
        }
    }
}
