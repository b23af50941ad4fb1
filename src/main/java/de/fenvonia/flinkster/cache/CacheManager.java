/*
 * Keeps Cacheable objects as Gson JSON in one private SharedPreferences file named by a string
 * resource, each under its getKey() value. getCache always reads entries back as CachedObject and
 * deletes them when expired. clearCache sweeps the whole file for expired entries, but only when
 * its Observable is subscribed. Writes use apply(), which returns before the change reaches disk.
 */
package de.fenvonia.flinkster.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.melbevan.carsharing.R;

import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

import timber.log.Timber;

public class CacheManager {


    public static void putCache(Cacheable object, Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                ctx.getString(R.string.pref_cache_image_url), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        Gson gson = new Gson();
        String json = gson.toJson(object);
        // Stores under the object's own key, replacing any earlier entry for that key.
        prefsEditor.putString(object.getKey(), json);
        prefsEditor.apply();
    }

    public static Cacheable getCache(Object key, Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                ctx.getString(R.string.pref_cache_image_url), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key yields an empty string, which Gson parses to null, so the method returns
        // null.
        String json = sharedPref.getString(key.toString(), "");
        Cacheable obj = null;
        try {
            // Parses into CachedObject whatever Cacheable type was stored.
            obj = gson.fromJson(json, CachedObject.class);
        } catch (Exception e) {
            // Unparseable JSON is logged and treated as a cache miss.
            Timber.e(e);
        }
        if (obj == null) {
            return null;
        } else {
            if (obj.isExpired()) {
                // Expired entries are removed when read, not just skipped.
                removeSharedPreferencesKey(ctx, key.toString());
                return null;
            } else {
                return obj;
            }
        }
    }

    public static Observable<Void> clearCache(final Context context) {
        // Nothing runs until subscribed, so the caller picks the thread through its schedulers.
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                SharedPreferences sharedPref = context.getSharedPreferences(
                        context.getString(R.string.pref_cache_image_url), Context.MODE_PRIVATE);
                Map<String, ?> preferencesMap = sharedPref.getAll();

                Gson gson = new Gson();
                for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
                    try {
                        // A value that is not a String or not valid JSON throws here and is logged
                        // below, leaving that entry in place.
                        String json = sharedPref.getString(entry.getKey(), "");
                        Cacheable cachePayload = gson.fromJson(json, CachedObject.class);
                        if (cachePayload != null && cachePayload.isExpired()) {
                            removeSharedPreferencesKey(context, entry.getKey());
                        }
                    } catch (Exception e) {
                        Timber.d(e);
                    }
                }
                return null;
            }
        });

    }

    public static void removeSharedPreferencesKey(Context context, final String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.pref_cache_image_url), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }
}
