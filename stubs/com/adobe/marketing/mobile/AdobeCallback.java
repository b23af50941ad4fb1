// Stand-in for the Adobe Experience Platform mobile SDK callback (com.adobe.marketing.mobile.AdobeCallback),
// which is not served.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
