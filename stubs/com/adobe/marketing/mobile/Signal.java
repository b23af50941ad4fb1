// Stand-in for the Adobe Experience Platform mobile SDK extension com.adobe.marketing.mobile.Signal,
// which is not served. Registering only records the extension's name.
package com.adobe.marketing.mobile;

public final class Signal {

    private Signal() {
    }

    public static void registerExtension() {
        Extensions.register("Signal");
    }
}
