/*
 * Supplies the app-wide objects for AppComponent from the Application handed to the constructor:
 * shared preferences, an HTTP client, the geocoder, API clients and managers. Every @Provides
 * method is @Singleton, so each runs at most once per component and later requests reuse its
 * result.
 */
package de.fenvonia.flinkster.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.seltetec.core.geocoder.GeocodingAPI;

import dagger.Module;
import dagger.Provides;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.ImageStore;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;
import de.fenvonia.flinkster.api.utils.BaseUrlService;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.melbevan.carsharing.R;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@Module
public class AppModule {
  /**
   * Held for the providers below; it also serves as the Context binding.
   */
  protected Application application;

  public AppModule(Application application) {
    this.application = application;
  }

  /**
   * The preferences file name is the pref_main string resource, opened in private mode.
   */
  @Provides @Singleton public SharedPreferences preferences() {
    return application.getSharedPreferences(application.getString(R.string.pref_main), Context.MODE_PRIVATE);
  }

  /**
   * callTimeout limits a whole call, including retries and redirects, to 45 seconds, and
   * readTimeout limits each wait for incoming data. The connect and write timeouts keep OkHttp's
   * defaults.
   */
  @Provides @Singleton public OkHttpClient httpClient() {
    return new OkHttpClient()
        .newBuilder()
        .callTimeout(45, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build();
  }

  /**
   * The application is passed to EnsureCurrent before Current() is read, and that result becomes
   * the shared geocoder.
   */
  @Provides @Singleton public GeocodingAPI geocoder() {
    GeocodingAPI.EnsureCurrent(application);
    return GeocodingAPI.Current();
  }

  @Provides @Singleton public HAL3Client hal3Client() {
    return new HAL3Client();
  }

  @Provides @Singleton public TechnicalUser technicalUser() {
    return new TechnicalUser(application);
  }

  @Provides @Singleton public DatabaseManager databaseManager() {
    return new DatabaseManager(application);
  }

  @Provides @Singleton public SearchSettings searchSettings() {
    return SearchSettings.getInstance();
  }

  @Provides @Singleton public ImageStore imageStore() {
    return new ImageStore(application);
  }

  @Provides @Singleton public DataManager dataManager() {
    return new DataManager();
  }

  @Provides @Singleton public AppMode appMode() {
    return new AppMode();
  }

  /**
   * Returns the Application, so anything that asks for Context, such as mapLayerManager below,
   * gets the application context rather than an activity.
   */
  @Provides @Singleton Context context() { return application; }

  /**
   * Uses BaseApp.instance rather than the module's application, so that static field must be set
   * before a FormattingHelper or AnalyticManager is first requested.
   */
  @Provides @Singleton public FormattingHelper formattingUtils() { return new FormattingHelper(BaseApp.instance);}

  @Provides @Singleton public CarDataService carDataService() { return new CarDataService();}

  @Provides @Singleton public AnalyticManager provideAnalyticManager() { return new AnalyticManager(BaseApp.instance);}

  @Provides @Singleton public AccountManager provideAccountManager() { return new AccountManager();}

  @Provides @Singleton public MapLayerManager mapLayerManager(Context context) { return new MapLayerManager(context);}

  @Provides @Singleton public BaseUrlService baseUrlService() { return new BaseUrlService(application.getResources());}
}
