// Stand-in for the Adobe Experience Platform mobile SDK extension com.adobe.marketing.mobile.Identity,
// which is not served. There is no visitor identity service, so URLs are handed back unchanged.
package com.adobe.marketing.mobile;

public final class Identity {

    private Identity() {
    }

    public static void registerExtension() {
        Extensions.register("Identity");
    }

    /**
     * The callback runs at once on the calling thread, unlike the Adobe SDK, which calls it back
     * later.
     */
    public static void appendVisitorInfoForURL(String baseURL, AdobeCallback<String> callback) {
        callback.call(baseURL);
    }
}
