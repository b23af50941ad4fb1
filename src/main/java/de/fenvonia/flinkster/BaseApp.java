/*
 * Performs app startup in a fixed order: a one-time cleanup of Google Maps data files, Places
 * initialization and a TLS provider update on old devices. Then it builds the Dagger AppComponent,
 * plants the logging tree, creates the reflection injector, clears the cache on an IO thread and
 * finally injects its own fields. The component is shared statically through getAppComponent and
 * the injector field. Class names containing "Test" skip component creation and self-injection, so
 * appComponent keeps whatever it already holds. ReleaseTree needs the injected AnalyticManager.
 */
package de.fenvonia.flinkster;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.libraries.places.api.Places;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.cache.CacheManager;
import de.fenvonia.flinkster.di.AppComponent;
import de.fenvonia.flinkster.di.AppModule;
import de.fenvonia.flinkster.di.DaggerAppComponent;
import de.fenvonia.flinkster.di.ReflectionInjector;
import de.fenvonia.flinkster.utils.SimpleSubscriber;
import de.melbevan.carsharing.R;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The application class of the app. Initializes SDKs, dependency injection and logging.
 */
public class BaseApp extends MultiDexApplication {
    @Deprecated
    public static BaseApp instance;
    protected static AppComponent appComponent;
    private static ReflectionInjector<AppComponent> injector;
    @Inject
    AnalyticManager analyticManager;

    // Deletes possibly corrupted Google Maps data files once per installation
    private void googleHotFix() {
        try {
            final SharedPreferences sps = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            // The flag is written only after all deletes, so an exception before apply leaves it
            // unset and the cleanup runs again on next launch.
            if (!sps.contains("fixed")) {
                File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
                File corruptedSavedClientParams = new File(getFilesDir(), "SavedClientParameters.data.cs");
                File corruptedClientParamsForVersionLessThanV1 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
                File corruptedClientParamsForVersion = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());
                corruptedZoomTables.delete();
                corruptedSavedClientParams.delete();
                corruptedClientParamsForVersionLessThanV1.delete();
                corruptedClientParamsForVersion.delete();
                sps.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        googleHotFix();

        Places.initialize(getApplicationContext(), getString(R.string.google_map_key));
        // Below API 21, Play Services is asked to update the security provider and a TLSv1.2
        // context is set up; failures are only printed.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException |
                    NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }
        instance = this;

        if (!getClass().getName().contains("Test")) { // make sure that only in non-test cases we are creating the app component!
            appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        }


        // ReleaseTree reads analyticManager only for logs with a throwable, and that field is
        // filled only by the inject call at the end of onCreate.
        Timber.plant(new ReleaseTree());

        // Uses appComponent as it stands here, which in test-named classes was not built above.
        injector = new ReflectionInjector<>(AppComponent.class, appComponent);
        // The cache is cleared asynchronously on the IO scheduler without blocking onCreate. Its
        // results are logged with Timber.d, which ReleaseTree drops.
        CacheManager.clearCache(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        Timber.d(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Timber.d("clear_cached done");
                    }
                });

        if (!getClass().getName().contains("Test")) { // do NOT inject anything if we are in test case
            appComponent.inject(this);
        }
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Inner, not static, so it can reach the app's analyticManager field.
     */
    public class ReleaseTree extends Timber.Tree {

        @Override
        protected void log(int priority,
                           @Nullable String tag,
                           @Nullable String message,
                           @Nullable Throwable t) {
            // Only DEBUG is dropped; VERBOSE, INFO, WARN and ERROR pass.
            if (priority == Log.DEBUG) {
                return;
            }
            // Without a throwable every message goes out at info level, e.g. a Timber.w becomes
            // Log.i. With one it is reported as a non-fatal exception and logged at error level.
            if (t == null) {
                Log.i(tag, message);
            } else {
                analyticManager.sendNonFatalException(t);
                Log.e(tag, message, t);
            }
        }
    }
}
