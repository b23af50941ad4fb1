// Part of the stand-in for the Adobe Experience Platform mobile SDK (not served): remembers which
// extensions registered themselves, for the log line of MobileCore.start.
package com.adobe.marketing.mobile;

import java.util.LinkedHashSet;
import java.util.Set;

final class Extensions {

    private static final Set<String> REGISTERED = new LinkedHashSet<>();

    private Extensions() {
    }

    static synchronized void register(String name) {
        REGISTERED.add(name);
    }

    static synchronized String registered() {
        return REGISTERED.toString();
    }
}
