/*
 * Base for HTTP loaders: subclasses set the URL and credential fields in init, and setupBasicAuth
 * sends those credentials as a Basic Authorization header.
 */
package de.fenvonia.flinkster.lib.api;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public abstract class ConciergeLoader {
    protected String baseURL;
    protected String resource;
    protected String authUser;
    protected String authPass;

    abstract protected void init(Context context);

    protected ConciergeLoader()
    {
    }

    /**
     * User "a" and password "b" give "a:b", sent as "Basic YTpi"; NO_WRAP keeps the header value
     * on one line.
     */
    protected void setupBasicAuth(HttpURLConnection conn) {
        String instr = authUser + ":" + authPass;
        try {
            byte[] enc = Base64.encode(instr.getBytes("iso-8859-1"), Base64.NO_WRAP);
            String encstr = new String(enc);
            conn.setRequestProperty("Authorization", "Basic " + encstr);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
