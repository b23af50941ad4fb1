/*
 * Writes debug logs through android.util.Log only when a static flag is on, and decides that flag
 * once in Setup. Setup turns logging on when any signing certificate's subject is the standard
 * Android debug subject, or otherwise when the manifest meta-data boolean com.seltetec.tracelog is
 * true. Until Setup has run, the flag is false and every logging method writes nothing.
 */
package com.seltetec.core.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public class TraceLog {

    /**
     * The subject name of the default Android debug signing certificate, compared against each of
     * the app's signing certificates.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    public static void logStackTrace(){
        if (debuggable) {
            try {
                // Deliberately throws so the current stack trace gets printed
                new ArrayList<>().get(1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void Log(String message){
        if (debuggable) {
            int ln = message.length();
            // Splits long text into 200-character pieces; for example, 450 characters are logged
            // as 0–200, 200–400 and 400–450.
            for (int i = 0; i < ln; i += 200) {
                String segment = message.substring(i, Math.min(ln, i + 200));
                // Carriage returns become newlines before each piece is sent under the "result"
                // tag.
                segment = segment.replace('\r', '\n');
                TraceLog.Log("result", segment);
            }
        }
    }

    public static void Log(String identifier, String message){
        if (debuggable) {
            Log.d(identifier, message);
        }
    }

    private static boolean debuggableInitialized = false;
    private static boolean debuggable = false;

    public static boolean debuggable(){
        return debuggable;
    }

    private static boolean debugEnabled(Context context) {
        boolean debugEnabled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled; with no meta-data or no such key,
            // the result is false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = applicationInfo.metaData;
            if (aBundle != null) {
                debugEnabled = aBundle.getBoolean("com.seltetec.tracelog", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return debugEnabled;
    }

    private static boolean isDebugBuild(Context context){
        boolean isDebug = false;
        try {
            // A lookup or certificate parsing failure is caught below and leaves the result false.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),  PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            for ( int i = 0; i < signatures.length; i++)
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                // Overwritten on each pass, so the loop stops at the first certificate that
                // matches.
                isDebug = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (isDebug) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e) {
        }

        return isDebug;
    }

    public static void Setup(Context context){
        // Only the first call with the flag still off decides it; once debuggableInitialized is
        // set, later calls do nothing.
        if (!debuggableInitialized) {
            if (debuggable) {
                Log.d("debug", "debug turned on by default");
            }
            else {
                debuggable = isDebugBuild(context);
                if (debuggable) {
                    Log.d("debug", "debug build detected: " + debuggable);
                }
                // The manifest flag is consulted only when the signature check fails.
                if (!debuggable) {
                    debuggable = debugEnabled(context);
                    Log.d("debug", "debug enabled in manifest: " + debuggable);
                }
                debuggableInitialized = true;
            }
        }
    }
}
