// Stand-in for the Adobe Experience Platform mobile SDK extension com.adobe.marketing.mobile.Assurance,
// which is not served. Registering only records the extension's name.
package com.adobe.marketing.mobile;

public final class Assurance {

    private Assurance() {
    }

    public static void registerExtension() {
        Extensions.register("Assurance");
    }
}
