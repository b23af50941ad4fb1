/*
 * Stand-in for play-services-base's Api (Play services' client APIs need the Play services app,
 * which the Robolectric host lacks): names a service that a GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
