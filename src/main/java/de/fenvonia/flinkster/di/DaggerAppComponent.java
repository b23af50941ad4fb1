/*
 * Supplies one shared instance of each application service to the objects that ask for them, using
 * Dagger providers. A caller calls builder(), passes an AppModule, and calls build(), which
 * creates AppComponentImpl; its constructor runs initialize, which wraps each module factory in a
 * DoubleCheck provider so the first get() creates the object and every later get() returns that
 * same object. Each public inject overload hands its argument to a private injectX method, which
 * reads the needed providers, passes the values to that type's MembersInjector setters, and
 * returns the instance. The cached providers are the only shared state, so all objects injected
 * through one component receive the same service objects, and no injection can happen before
 * build() has returned.
 */
package de.fenvonia.flinkster.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltetec.core.geocoder.GeocodingAPI;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.BaseApp_MembersInjector;
import de.fenvonia.flinkster.StartupActivity;
import de.fenvonia.flinkster.StartupActivity_MembersInjector;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.analytics.AnalyticManager_MembersInjector;
import de.fenvonia.flinkster.analytics.GriffonDeepLinkActivity;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.AppMode_MembersInjector;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.DataManager_MembersInjector;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.ImageStore;
import de.fenvonia.flinkster.api.hal3.AsyncRequestTask;
import de.fenvonia.flinkster.api.hal3.AsyncRequestTask_MembersInjector;
import de.fenvonia.flinkster.api.hal3.AsyncStoreTask;
import de.fenvonia.flinkster.api.hal3.AsyncStoreTask_MembersInjector;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.HAL3Client_MembersInjector;
import de.fenvonia.flinkster.api.hal3.HALPostRequest;
import de.fenvonia.flinkster.api.hal3.HALPostRequest_MembersInjector;
import de.fenvonia.flinkster.api.hal3.kml.AsyncKMLRequestTask;
import de.fenvonia.flinkster.api.hal3.kml.AsyncKMLRequestTask_MembersInjector;
import de.fenvonia.flinkster.api.hal3.mobility.AsyncMobilityRequestTask;
import de.fenvonia.flinkster.api.hal3.mobility.AsyncMobilityRequestTask_MembersInjector;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings_MembersInjector;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;
import de.fenvonia.flinkster.api.hal3.poi.AsyncPoiRequestTask;
import de.fenvonia.flinkster.api.hal3.poi.AsyncPoiRequestTask_MembersInjector;
import de.fenvonia.flinkster.api.hal3.requests.GetImageRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetImageRequest_MembersInjector;
import de.fenvonia.flinkster.api.hal3.storage.CityStore;
import de.fenvonia.flinkster.api.hal3.storage.CityStore_MembersInjector;
import de.fenvonia.flinkster.api.utils.BaseUrlService;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.aping.CarDataService_MembersInjector;
import de.fenvonia.flinkster.aping.DataProviderHolder;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.AccountManager_MembersInjector;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.auth.LoginActivity_MembersInjector;
import de.fenvonia.flinkster.auth.VerifySMSActivity;
import de.fenvonia.flinkster.auth.VerifySMSActivity_MembersInjector;
import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.availability.AvailabilityActivity_MembersInjector;
import de.fenvonia.flinkster.booking.BookingDetailActivity;
import de.fenvonia.flinkster.booking.BookingDetailActivity_MembersInjector;
import de.fenvonia.flinkster.booking.BookingDetailPresenter;
import de.fenvonia.flinkster.booking.BookingDetailPresenter_MembersInjector;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity_MembersInjector;
import de.fenvonia.flinkster.booking.SelectAccountActivity;
import de.fenvonia.flinkster.booking.SelectAccountActivity_MembersInjector;
import de.fenvonia.flinkster.booking.TermsViewerActivity;
import de.fenvonia.flinkster.booking.TermsViewerActivity_MembersInjector;
import de.fenvonia.flinkster.bookinglist.AbstractBookingsFragment;
import de.fenvonia.flinkster.bookinglist.AbstractBookingsFragment_MembersInjector;
import de.fenvonia.flinkster.bookinglist.CancelBookingDialogFragment;
import de.fenvonia.flinkster.bookinglist.CancelBookingDialogFragment_MembersInjector;
import de.fenvonia.flinkster.bookinglist.ChangeTimeDialogFragment;
import de.fenvonia.flinkster.bookinglist.ChangeTimeDialogFragment_MembersInjector;
import de.fenvonia.flinkster.bookinglist.CurrentBookingsFragment;
import de.fenvonia.flinkster.bookinglist.CurrentBookingsFragment_MembersInjector;
import de.fenvonia.flinkster.bookinglist.PastBookingsFragment;
import de.fenvonia.flinkster.bookinglist.PastBookingsFragment_MembersInjector;
import de.fenvonia.flinkster.bookinglist.StationaryBookingViewBuilder;
import de.fenvonia.flinkster.bookinglist.StationaryBookingViewBuilder_MembersInjector;
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener;
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener_MembersInjector;
import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter;
import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter_MembersInjector;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout_MembersInjector;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter_MembersInjector;
import de.fenvonia.flinkster.car.PinUnlockActivity;
import de.fenvonia.flinkster.car.PinUnlockActivity_MembersInjector;
import de.fenvonia.flinkster.damage.DamageActivity;
import de.fenvonia.flinkster.damage.DamageActivity_MembersInjector;
import de.fenvonia.flinkster.damage.DamagePresenter;
import de.fenvonia.flinkster.damage.DamagePresenter_MembersInjector;
import de.fenvonia.flinkster.damage.ImagePagerAdapter;
import de.fenvonia.flinkster.damage.ImagePagerAdapter_MembersInjector;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesActivity;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesActivity_MembersInjector;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesPresenter;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesPresenter_MembersInjector;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportActivity;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportActivity_MembersInjector;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportPresenter;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportPresenter_MembersInjector;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhoneActivity;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhoneActivity_MembersInjector;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhonePresenter;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhonePresenter_MembersInjector;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafeActivity;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafeActivity_MembersInjector;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafePresenter;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafePresenter_MembersInjector;
import de.fenvonia.flinkster.deeplink.BookVehicleDeeplinkActivity;
import de.fenvonia.flinkster.deeplink.BookVehicleDeeplinkActivity_MembersInjector;
import de.fenvonia.flinkster.deeplink.CarDeeplinkActivity;
import de.fenvonia.flinkster.deeplink.CarDeeplinkActivity_MembersInjector;
import de.fenvonia.flinkster.deeplink.MapDeeplinkActivity;
import de.fenvonia.flinkster.deeplink.MapDeeplinkActivity_MembersInjector;
import de.fenvonia.flinkster.dialog.ActionDialogFragment;
import de.fenvonia.flinkster.dialog.ActionDialogFragment_MembersInjector;
import de.fenvonia.flinkster.dialog.RedeemCouponDialogFragment;
import de.fenvonia.flinkster.dialog.RedeemCouponDialogFragment_MembersInjector;
import de.fenvonia.flinkster.dialog.ResetPasswordDialogFragment;
import de.fenvonia.flinkster.dialog.ResetPasswordDialogFragment_MembersInjector;
import de.fenvonia.flinkster.error.GAExceptionHandler;
import de.fenvonia.flinkster.error.GAExceptionHandler_MembersInjector;
import de.fenvonia.flinkster.fragments.PromotionFragment;
import de.fenvonia.flinkster.fragments.PromotionFragment_MembersInjector;
import de.fenvonia.flinkster.main.AccountFragment;
import de.fenvonia.flinkster.main.AccountFragment_MembersInjector;
import de.fenvonia.flinkster.main.BaseMainActivity;
import de.fenvonia.flinkster.main.BaseMainActivity_MembersInjector;
import de.fenvonia.flinkster.main.InfoFragment;
import de.fenvonia.flinkster.main.InfoFragment_MembersInjector;
import de.fenvonia.flinkster.main.InvoiceListAdapter;
import de.fenvonia.flinkster.main.InvoiceListAdapter_MembersInjector;
import de.fenvonia.flinkster.main.MyStationFragment;
import de.fenvonia.flinkster.main.MyStationFragment_MembersInjector;
import de.fenvonia.flinkster.main.SearchMapFragment;
import de.fenvonia.flinkster.main.SearchMapFragment_MembersInjector;
import de.fenvonia.flinkster.main.SettingsFragment;
import de.fenvonia.flinkster.main.SettingsFragment_MembersInjector;
import de.fenvonia.flinkster.main.TutorialFragment;
import de.fenvonia.flinkster.main.TutorialFragment_MembersInjector;
import de.fenvonia.flinkster.main.WebActivity;
import de.fenvonia.flinkster.main.WebActivity_MembersInjector;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.MapLayerManager_MembersInjector;
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterApingLayer;
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterApingLayer_MembersInjector;
import de.fenvonia.flinkster.search.FiltersActivity;
import de.fenvonia.flinkster.search.FiltersActivity_MembersInjector;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber_ApingErrorInjection_MembersInjector;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.views.SearchPanelView;
import de.fenvonia.flinkster.views.SearchPanelView_MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Holds no state of its own; the path to a working component shown here is builder(), then
 * appModule(...), then build(), after which all work happens in the nested implementation class.
 */
public final class DaggerAppComponent {
  /**
   * Returns a fresh Builder on each call, so two callers that build separately end up with two
   * independent components, each with its own set of cached service instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required module before construction; the private constructor means a
   * Builder can only be obtained through DaggerAppComponent.builder().
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called, and build() refuses to continue while it is still
     * null.
     */
    private AppModule appModule;

    private Builder() {}

    /**
     * Rejects a null argument at once, since Dagger's checkNotNull throws a NullPointerException,
     * so a null module can never reach build(); calling this again simply replaces the earlier
     * module, and the same builder is returned so calls can be chained.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Throws an IllegalStateException from checkBuilderRequirement when appModule(...) was never
     * called; otherwise each call creates a new AppComponentImpl, so calling build() twice on one
     * builder gives two components that share the module object but not their cached instances.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new AppComponentImpl(appModule);
    }
  }

  /**
   * Keeps one caching provider per service and implements the inject overloads declared by
   * AppComponent, most of them by forwarding to a private helper that fills the object's fields
   * from those providers.
   */
  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Caches the AnalyticManager for this component; it is read by dozens of injectors, including
     * the application object, activities, fragments, presenters, adapters, views and the exception
     * handler, so they all report through one instance.
     */
    private Provider<AnalyticManager> provideAnalyticManagerProvider;

    /**
     * Supplies the shared Context; besides being injected directly into several types, this
     * provider object itself is handed to the MapLayerManager factory, so it has to be assigned
     * before that factory is created.
     */
    private Provider<Context> contextProvider;

    /**
     * Shared SharedPreferences, read when injecting DataManager, AccountManager, MapLayerManager,
     * SearchMapFragment, StartupActivity and SettingsFragment, so all six see the same preferences
     * object.
     */
    private Provider<SharedPreferences> preferencesProvider;

    /**
     * Cached AppMode, read by many injectors from the network client and account manager up to
     * activities and fragments; it is a different object from any AppMode passed into
     * inject(AppMode) unless the module returns that same one.
     */
    private Provider<AppMode> appModeProvider;

    /**
     * Read only while injecting HAL3Client; no other type in this component receives a
     * TechnicalUser.
     */
    private Provider<TechnicalUser> technicalUserProvider;

    /**
     * Read when injecting HAL3Client, AccountManager and StartupActivity; every one of them gets
     * the same DatabaseManager object from this cache.
     */
    private Provider<DatabaseManager> databaseManagerProvider;

    /**
     * Cached DataManager used by request tasks, settings, presenters, fragments and the analytics
     * manager, so changes made through it are visible to all of them.
     */
    private Provider<DataManager> dataManagerProvider;

    /**
     * Read only while injecting GetImageRequest, so every image request built through this
     * component shares one ImageStore.
     */
    private Provider<ImageStore> imageStoreProvider;

    /**
     * One OkHttpClient shared by the general, KML, mobility and POI request task types, so all
     * their calls go through the same client and its connection pool.
     */
    private Provider<OkHttpClient> httpClientProvider;

    /**
     * Cached HAL3Client handed to storage tasks, the account manager, dialogs, presenters, the
     * booking screen and other views that talk to the HAL3 backend.
     */
    private Provider<HAL3Client> hal3ClientProvider;

    /**
     * Read only when injecting HALPostRequest; nothing else in this component receives a
     * BaseUrlService.
     */
    private Provider<BaseUrlService> baseUrlServiceProvider;

    /**
     * Cached AccountManager, the second most common dependency after analytics; screens,
     * fragments, adapters and the car data service all receive this one instance.
     */
    private Provider<AccountManager> provideAccountManagerProvider;

    /**
     * Cached CarDataService shared by booking screens, booking lists, map layers, damage flows and
     * dialogs, so they all work against one service object.
     */
    private Provider<CarDataService> carDataServiceProvider;

    /**
     * Read only while injecting BaseMainActivity.
     */
    private Provider<SearchSettings> searchSettingsProvider;

    /**
     * Provides the FormattingHelper given to AccountFragment, InvoiceListAdapter, SearchPanelView,
     * AvailabilityActivity and ConfirmBookingActivity.
     */
    private Provider<FormattingHelper> formattingUtilsProvider;

    /**
     * The only provider whose factory also takes another provider; SearchMapFragment and
     * FiltersActivity read it, so filter changes and the map work on the same MapLayerManager.
     */
    private Provider<MapLayerManager> mapLayerManagerProvider;

    /**
     * Read only while injecting SearchPanelView and ConfirmBookingActivity, which therefore share
     * one GeocodingAPI.
     */
    private Provider<GeocodingAPI> geocoderProvider;

    /**
     * Private so that a component can only come from Builder.build(), after the module was
     * checked; all providers are assigned before the constructor returns, so no inject method can
     * run against a null provider.
     */
    private AppComponentImpl(AppModule appModuleParam) {
      initialize(appModuleParam);
    }

    /**
     * Wraps each module factory in DoubleCheck, which calls the wrapped factory only on the first
     * get(), under a lock, and then returns the cached result on every later get(); two threads
     * asking at the same time therefore still end up with one instance.
     */
    private void initialize(final AppModule appModuleParam) {
      this.provideAnalyticManagerProvider = DoubleCheck.provider(AppModule_ProvideAnalyticManagerFactory.create(appModuleParam));
      // Assigned before the MapLayerManager provider because that factory receives this field's
      // value at the moment it is created; if the order were swapped, the factory would be handed
      // null.
      this.contextProvider = DoubleCheck.provider(AppModule_ContextFactory.create(appModuleParam));
      this.preferencesProvider = DoubleCheck.provider(AppModule_PreferencesFactory.create(appModuleParam));
      this.appModeProvider = DoubleCheck.provider(AppModule_AppModeFactory.create(appModuleParam));
      this.technicalUserProvider = DoubleCheck.provider(AppModule_TechnicalUserFactory.create(appModuleParam));
      // Every factory receives the same module object, so any state the module holds is shared
      // across all of the services it produces.
      this.databaseManagerProvider = DoubleCheck.provider(AppModule_DatabaseManagerFactory.create(appModuleParam));
      this.dataManagerProvider = DoubleCheck.provider(AppModule_DataManagerFactory.create(appModuleParam));
      this.imageStoreProvider = DoubleCheck.provider(AppModule_ImageStoreFactory.create(appModuleParam));
      this.httpClientProvider = DoubleCheck.provider(AppModule_HttpClientFactory.create(appModuleParam));
      this.hal3ClientProvider = DoubleCheck.provider(AppModule_Hal3ClientFactory.create(appModuleParam));
      this.baseUrlServiceProvider = DoubleCheck.provider(AppModule_BaseUrlServiceFactory.create(appModuleParam));
      this.provideAccountManagerProvider = DoubleCheck.provider(AppModule_ProvideAccountManagerFactory.create(appModuleParam));
      this.carDataServiceProvider = DoubleCheck.provider(AppModule_CarDataServiceFactory.create(appModuleParam));
      this.searchSettingsProvider = DoubleCheck.provider(AppModule_SearchSettingsFactory.create(appModuleParam));
      this.formattingUtilsProvider = DoubleCheck.provider(AppModule_FormattingUtilsFactory.create(appModuleParam));
      // Receives contextProvider itself rather than a Context, so any Context the map layer
      // manager needs comes from the same cache that the other injectors read.
      this.mapLayerManagerProvider = DoubleCheck.provider(AppModule_MapLayerManagerFactory.create(appModuleParam, contextProvider));
      this.geocoderProvider = DoubleCheck.provider(AppModule_GeocoderFactory.create(appModuleParam));
    }

    /**
     * Called with the application object; only its analytics field is filled, from the cache
     * shared with every other injector of this component.
     */
    @Override
    public void inject(BaseApp app) {
      injectBaseApp(app);
    }

    @Override
    public void inject(AppMode appMode) {
      injectAppMode(appMode);
    }

    @Override
    public void inject(DataManager dataManager) {
      injectDataManager(dataManager);
    }

    @Override
    public void inject(DatabaseManager databaseManager) {
    }

    @Override
    public void inject(ImageStore imageStore) {
    }

    @Override
    public void inject(HAL3Client hAL3Client) {
      injectHAL3Client(hAL3Client);
    }

    @Override
    public void inject(SearchSettings searchSettings) {
      injectSearchSettings(searchSettings);
    }

    @Override
    public void inject(GetImageRequest getImageRequest) {
      injectGetImageRequest(getImageRequest);
    }

    @Override
    public void inject(AsyncRequestTask asyncRequestTask) {
      injectAsyncRequestTask(asyncRequestTask);
    }

    @Override
    public void inject(AsyncStoreTask asyncStoreTask) {
      injectAsyncStoreTask(asyncStoreTask);
    }

    @Override
    public void inject(HALPostRequest hALPostRequest) {
      injectHALPostRequest(hALPostRequest);
    }

    @Override
    public void inject(AsyncKMLRequestTask asyncKMLRequestTask) {
      injectAsyncKMLRequestTask(asyncKMLRequestTask);
    }

    @Override
    public void inject(AsyncMobilityRequestTask asyncMobilityRequestTask) {
      injectAsyncMobilityRequestTask(asyncMobilityRequestTask);
    }

    @Override
    public void inject(AsyncPoiRequestTask asyncPoiRequestTask) {
      injectAsyncPoiRequestTask(asyncPoiRequestTask);
    }

    @Override
    public void inject(CityStore cityStore) {
      injectCityStore(cityStore);
    }

    @Override
    public void inject(DataProviderHolder dataProviderHolder) {
    }

    @Override
    public void inject(AccountManager accountManager) {
      injectAccountManager(accountManager);
    }

    @Override
    public void inject(LoginActivity loginActivity) {
      injectLoginActivity(loginActivity);
    }

    @Override
    public void inject(BookingDetailActivity bookingDetailActivity) {
      injectBookingDetailActivity(bookingDetailActivity);
    }

    @Override
    public void inject(BookingDetailPresenter bookingDetailPresenter) {
      injectBookingDetailPresenter(bookingDetailPresenter);
    }

    @Override
    public void inject(RedeemCouponDialogFragment redeemCouponDialogFragment) {
      injectRedeemCouponDialogFragment(redeemCouponDialogFragment);
    }

    @Override
    public void inject(ResetPasswordDialogFragment resetPasswordDialogFragment) {
      injectResetPasswordDialogFragment(resetPasswordDialogFragment);
    }

    @Override
    public void inject(CancelBookingDialogFragment cancelBookingDialogFragment) {
      injectCancelBookingDialogFragment(cancelBookingDialogFragment);
    }

    @Override
    public void inject(ChangeTimeDialogFragment changeTimeDialogFragment) {
      injectChangeTimeDialogFragment(changeTimeDialogFragment);
    }

    /**
     * Java picks the overload from the argument's declared type, so a CurrentBookingsFragment or
     * PastBookingsFragment passed here as an AbstractBookingsFragment gets only the account
     * manager and none of its own fields.
     */
    @Override
    public void inject(AbstractBookingsFragment abstractBookingsFragment) {
      injectAbstractBookingsFragment(abstractBookingsFragment);
    }

    /**
     * Chosen only when the argument's declared type is CurrentBookingsFragment; this path sets
     * both the inherited field and the fragment's own fields.
     */
    @Override
    public void inject(CurrentBookingsFragment currentBookingsFragment) {
      injectCurrentBookingsFragment(currentBookingsFragment);
    }

    @Override
    public void inject(PastBookingsFragment pastBookingsFragment) {
      injectPastBookingsFragment(pastBookingsFragment);
    }

    @Override
    public void inject(StationaryBookingViewBuilder stationaryBookingViewBuilder) {
      injectStationaryBookingViewBuilder(stationaryBookingViewBuilder);
    }

    @Override
    public void inject(BaseMainActivity baseMainActivity) {
      injectBaseMainActivity(baseMainActivity);
    }

    @Override
    public void inject(RentalObjectAdapter rentalObjectAdapter) {
      injectRentalObjectAdapter(rentalObjectAdapter);
    }

    @Override
    public void inject(DamagePresenter damagePresenter) {
      injectDamagePresenter(damagePresenter);
    }

    @Override
    public void inject(DamageCategoriesPresenter damageCategoriesPresenter) {
      injectDamageCategoriesPresenter(damageCategoriesPresenter);
    }

    @Override
    public void inject(DamageReportPresenter damageReportPresenter) {
      injectDamageReportPresenter(damageReportPresenter);
    }

    @Override
    public void inject(DamageReportPhonePresenter damageReportPhonePresenter) {
      injectDamageReportPhonePresenter(damageReportPhonePresenter);
    }

    /**
     * Fills the fields of whatever MapLayerManager is passed in; it does not touch or replace the
     * instance cached in mapLayerManagerProvider.
     */
    @Override
    public void inject(MapLayerManager mapLayerManager) {
      injectMapLayerManager(mapLayerManager);
    }

    @Override
    public void inject(FlinksterApingLayer flinksterApingLayer) {
      injectFlinksterApingLayer(flinksterApingLayer);
    }

    @Override
    public void inject(GAExceptionHandler gAExceptionHandler) {
      injectGAExceptionHandler(gAExceptionHandler);
    }

    @Override
    public void inject(GriffonDeepLinkActivity griffonDeepLinkActivity) {
    }

    @Override
    public void inject(AccountFragment accountFragment) {
      injectAccountFragment(accountFragment);
    }

    @Override
    public void inject(InvoiceListAdapter invoiceListAdapter) {
      injectInvoiceListAdapter(invoiceListAdapter);
    }

    @Override
    public void inject(SearchMapFragment searchMapFragment) {
      injectSearchMapFragment(searchMapFragment);
    }

    @Override
    public void inject(SearchPanelView searchPanelView) {
      injectSearchPanelView(searchPanelView);
    }

    @Override
    public void inject(StartupActivity startupActivity) {
      injectStartupActivity(startupActivity);
    }

    @Override
    public void inject(AvailabilityActivity availabilityActivity) {
      injectAvailabilityActivity(availabilityActivity);
    }

    @Override
    public void inject(ConfirmBookingActivity confirmBookingActivity) {
      injectConfirmBookingActivity(confirmBookingActivity);
    }

    @Override
    public void inject(SelectAccountActivity selectAccountActivity) {
      injectSelectAccountActivity(selectAccountActivity);
    }

    @Override
    public void inject(SettingsFragment settingsFragment) {
      injectSettingsFragment(settingsFragment);
    }

    @Override
    public void inject(InfoFragment infoFragment) {
      injectInfoFragment(infoFragment);
    }

    @Override
    public void inject(MyStationFragment myStationFragment) {
      injectMyStationFragment(myStationFragment);
    }

    @Override
    public void inject(FiltersActivity filtersActivity) {
      injectFiltersActivity(filtersActivity);
    }

    @Override
    public void inject(BookVehicleDeeplinkActivity bookVehicleDeeplinkActivity) {
      injectBookVehicleDeeplinkActivity(bookVehicleDeeplinkActivity);
    }

    @Override
    public void inject(MapDeeplinkActivity mapDeeplinkActivity) {
      injectMapDeeplinkActivity(mapDeeplinkActivity);
    }

    @Override
    public void inject(CarDeeplinkActivity carDeeplinkActivity) {
      injectCarDeeplinkActivity(carDeeplinkActivity);
    }

    @Override
    public void inject(RentalObjectPresenter rentalObjectPresenter) {
      injectRentalObjectPresenter(rentalObjectPresenter);
    }

    @Override
    public void inject(CarDataService carDataService) {
      injectCarDataService(carDataService);
    }

    @Override
    public void inject(ImagePagerAdapter imagePagerAdapter) {
      injectImagePagerAdapter(imagePagerAdapter);
    }

    @Override
    public void inject(LocationRouteListener locationRouteListener) {
      injectLocationRouteListener(locationRouteListener);
    }

    @Override
    public void inject(RentalObjectLayout rentalObjectLayout) {
      injectRentalObjectLayout(rentalObjectLayout);
    }

    @Override
    public void inject(PinUnlockActivity pinUnlockActivity) {
      injectPinUnlockActivity(pinUnlockActivity);
    }

    @Override
    public void inject(ActionDialogFragment actionDialogFragment) {
      injectActionDialogFragment(actionDialogFragment);
    }

    /**
     * Fills the fields of the AnalyticManager passed in, which is separate from the cached
     * provider that supplies AnalyticManager to every other injector.
     */
    @Override
    public void inject(AnalyticManager analyticManager) {
      injectAnalyticManager(analyticManager);
    }

    /**
     * Takes the nested ApingErrorInjection type, not the outer ApingErrorSubscriber, so only
     * instances of the nested type are filled here.
     */
    @Override
    public void inject(ApingErrorSubscriber.ApingErrorInjection apingErrorInjection) {
      injectApingErrorInjection(apingErrorInjection);
    }

    @Override
    public void inject(VerifySMSActivity verifySMSActivity) {
      injectVerifySMSActivity(verifySMSActivity);
    }

    @Override
    public void inject(DamageActivity damageActivity) {
      injectDamageActivity(damageActivity);
    }

    @Override
    public void inject(TermsViewerActivity termsViewerActivity) {
      injectTermsViewerActivity(termsViewerActivity);
    }

    @Override
    public void inject(WebActivity webActivity) {
      injectWebActivity(webActivity);
    }

    @Override
    public void inject(DamageCategoriesActivity damageCategoriesActivity) {
      injectDamageCategoriesActivity(damageCategoriesActivity);
    }

    @Override
    public void inject(DamageReportActivity damageReportActivity) {
      injectDamageReportActivity(damageReportActivity);
    }

    @Override
    public void inject(DamageReportPhoneActivity damageReportPhoneActivity) {
      injectDamageReportPhoneActivity(damageReportPhoneActivity);
    }

    @Override
    public void inject(PromotionFragment promotionFragment) {
      injectPromotionFragment(promotionFragment);
    }

    @Override
    public void inject(TutorialFragment tutorialFragment) {
      injectTutorialFragment(tutorialFragment);
    }

    @Override
    public void inject(DamageReportUnsafeActivity damageReportUnsafeActivity) {
      injectDamageReportUnsafeActivity(damageReportUnsafeActivity);
    }

    @Override
    public void inject(DamageReportUnsafePresenter damageReportUnsafePresenter) {
      injectDamageReportUnsafePresenter(damageReportUnsafePresenter);
    }

    /**
     * Sets the application's analytics manager; since the provider caches, this is the same
     * AnalyticManager later handed to activities and fragments built through this component.
     */
    private BaseApp injectBaseApp(BaseApp instance) {
      BaseApp_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Gives AppMode the cached Context; the instance is returned for chaining, though the public
     * inject overload ignores the return value.
     */
    private AppMode injectAppMode(AppMode instance) {
      AppMode_MembersInjector.injectContext(instance, contextProvider.get());
      return instance;
    }

    /**
     * Sets preferences first and app mode second; both come from caches, so a second DataManager
     * injected later gets exactly the same SharedPreferences and AppMode objects.
     */
    private DataManager injectDataManager(DataManager instance) {
      DataManager_MembersInjector.injectPreferences(instance, preferencesProvider.get());
      DataManager_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * Pulls four values in order, and the first get() of each may build that service; for example,
     * if HAL3Client is the first object injected, its TechnicalUser, DatabaseManager, Context and
     * AppMode are all created while this method runs.
     */
    private HAL3Client injectHAL3Client(HAL3Client instance) {
      HAL3Client_MembersInjector.injectTechnicalUser(instance, technicalUserProvider.get());
      HAL3Client_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
      HAL3Client_MembersInjector.injectContext(instance, contextProvider.get());
      HAL3Client_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * The only dependency is the cached DataManager, so every SearchSettings injected here shares
     * one DataManager object.
     */
    private SearchSettings injectSearchSettings(SearchSettings instance) {
      SearchSettings_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      return instance;
    }

    /**
     * Each GetImageRequest gets the one shared ImageStore rather than a store of its own, so all
     * requests see the same stored images.
     */
    private GetImageRequest injectGetImageRequest(GetImageRequest instance) {
      GetImageRequest_MembersInjector.injectImageStore(instance, imageStoreProvider.get());
      return instance;
    }

    /**
     * Receives the shared HTTP client plus the DataManager; the mobility and POI tasks take the
     * same pair, while the KML task takes only the client.
     */
    private AsyncRequestTask injectAsyncRequestTask(AsyncRequestTask instance) {
      AsyncRequestTask_MembersInjector.injectHttpClient(instance, httpClientProvider.get());
      AsyncRequestTask_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      return instance;
    }

    /**
     * Needs only the HAL3Client; the first store task injected will trigger creation of that
     * client and, through the client's own factory, whatever it depends on.
     */
    private AsyncStoreTask injectAsyncStoreTask(AsyncStoreTask instance) {
      AsyncStoreTask_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      return instance;
    }

    /**
     * The only consumer of BaseUrlService in this component; it also takes the AppMode shared with
     * the network client and account manager.
     */
    private HALPostRequest injectHALPostRequest(HALPostRequest instance) {
      HALPostRequest_MembersInjector.injectAppMode(instance, appModeProvider.get());
      HALPostRequest_MembersInjector.injectBaseUrlService(instance, baseUrlServiceProvider.get());
      return instance;
    }

    /**
     * Takes just the shared OkHttpClient; unlike the general, mobility and POI tasks it gets no
     * DataManager.
     */
    private AsyncKMLRequestTask injectAsyncKMLRequestTask(AsyncKMLRequestTask instance) {
      AsyncKMLRequestTask_MembersInjector.injectHttpClient(instance, httpClientProvider.get());
      return instance;
    }

    /**
     * Same two dependencies as the general request task, from the same caches, so both task types
     * reuse one client and one DataManager.
     */
    private AsyncMobilityRequestTask injectAsyncMobilityRequestTask(
        AsyncMobilityRequestTask instance) {
      AsyncMobilityRequestTask_MembersInjector.injectHttpClient(instance, httpClientProvider.get());
      AsyncMobilityRequestTask_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      return instance;
    }

    /**
     * Adds the application Context to the client and DataManager; it is the Context from
     * contextProvider, the same one given to AppMode, HAL3Client and CarDataService.
     */
    private AsyncPoiRequestTask injectAsyncPoiRequestTask(AsyncPoiRequestTask instance) {
      AsyncPoiRequestTask_MembersInjector.injectHttpClient(instance, httpClientProvider.get());
      AsyncPoiRequestTask_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      AsyncPoiRequestTask_MembersInjector.injectApplicationContext(instance, contextProvider.get());
      return instance;
    }

    /**
     * Needs only the HAL3Client, so every CityStore works through the client shared with the
     * account manager and the presenters.
     */
    private CityStore injectCityStore(CityStore instance) {
      CityStore_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      return instance;
    }

    /**
     * Sets five fields in order: preferences, database manager, HAL3 client, context and app mode;
     * none of these read AccountManager, so this method cannot recurse into itself.
     */
    private AccountManager injectAccountManager(AccountManager instance) {
      AccountManager_MembersInjector.injectPreferences(instance, preferencesProvider.get());
      AccountManager_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
      AccountManager_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      AccountManager_MembersInjector.injectContext(instance, contextProvider.get());
      AccountManager_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * Login screen receives analytics, the account manager and the app mode; logging in twice in
     * one process still works against the same cached AccountManager.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      LoginActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      LoginActivity_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * Booking detail screen needs only analytics and the account manager; its presenter is
     * injected separately with the car data service and DataManager.
     */
    private BookingDetailActivity injectBookingDetailActivity(BookingDetailActivity instance) {
      BookingDetailActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      BookingDetailActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * Supplies the presenter with the CarDataService and DataManager, both cached, so the
     * presenter and the detail activity share state through these single instances.
     */
    private BookingDetailPresenter injectBookingDetailPresenter(BookingDetailPresenter instance) {
      BookingDetailPresenter_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      BookingDetailPresenter_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      return instance;
    }

    /**
     * The coupon dialog receives both the account manager and the HAL3 client, in that order.
     */
    private RedeemCouponDialogFragment injectRedeemCouponDialogFragment(
        RedeemCouponDialogFragment instance) {
      RedeemCouponDialogFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      RedeemCouponDialogFragment_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      return instance;
    }

    /**
     * Password reset only needs the HAL3 client, so it can be injected before any AccountManager
     * has been created.
     */
    private ResetPasswordDialogFragment injectResetPasswordDialogFragment(
        ResetPasswordDialogFragment instance) {
      ResetPasswordDialogFragment_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      return instance;
    }

    /**
     * Cancel dialog depends only on the car data service; the first time it is injected it may
     * trigger creation of that service.
     */
    private CancelBookingDialogFragment injectCancelBookingDialogFragment(
        CancelBookingDialogFragment instance) {
      CancelBookingDialogFragment_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * Time change dialog takes analytics first and then the car data service, both shared with the
     * booking lists.
     */
    private ChangeTimeDialogFragment injectChangeTimeDialogFragment(
        ChangeTimeDialogFragment instance) {
      ChangeTimeDialogFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      ChangeTimeDialogFragment_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * Fills only the field declared on the abstract base, which both booking list fragments
     * inherit.
     */
    private AbstractBookingsFragment injectAbstractBookingsFragment(
        AbstractBookingsFragment instance) {
      AbstractBookingsFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * Calls the base class's injector first to set the inherited account manager, then sets its
     * own context, car data service and analytics, so the inherited field is filled the same way
     * as for a plain AbstractBookingsFragment.
     */
    private CurrentBookingsFragment injectCurrentBookingsFragment(
        CurrentBookingsFragment instance) {
      AbstractBookingsFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      CurrentBookingsFragment_MembersInjector.injectAppContext(instance, contextProvider.get());
      CurrentBookingsFragment_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      CurrentBookingsFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Also sets the inherited account manager through the base injector before its own fields; its
     * car data field is filled by a setter named injectDataService from the same CarDataService
     * cache used elsewhere.
     */
    private PastBookingsFragment injectPastBookingsFragment(PastBookingsFragment instance) {
      AbstractBookingsFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      PastBookingsFragment_MembersInjector.injectDataService(instance, carDataServiceProvider.get());
      PastBookingsFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The view builder receives the account manager and car data service, the same pair the rental
     * object adapter receives.
     */
    private StationaryBookingViewBuilder injectStationaryBookingViewBuilder(
        StationaryBookingViewBuilder instance) {
      StationaryBookingViewBuilder_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      StationaryBookingViewBuilder_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * The only consumer of SearchSettings; the first injection of the main activity therefore
     * creates the SearchSettings object, and later ones reuse it.
     */
    private BaseMainActivity injectBaseMainActivity(BaseMainActivity instance) {
      BaseMainActivity_MembersInjector.injectSearchSettings(instance, searchSettingsProvider.get());
      BaseMainActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      BaseMainActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Adapter gets the account manager and, through a setter named injectCarService, the cached
     * CarDataService.
     */
    private RentalObjectAdapter injectRentalObjectAdapter(RentalObjectAdapter instance) {
      RentalObjectAdapter_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      RentalObjectAdapter_MembersInjector.injectCarService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * Damage presenter receives the car data service and analytics; its data field is set by
     * injectDataService.
     */
    private DamagePresenter injectDamagePresenter(DamagePresenter instance) {
      DamagePresenter_MembersInjector.injectDataService(instance, carDataServiceProvider.get());
      DamagePresenter_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Gets the HAL3 client, account manager and analytics; the report presenter below receives the
     * same three in the same order.
     */
    private DamageCategoriesPresenter injectDamageCategoriesPresenter(
        DamageCategoriesPresenter instance) {
      DamageCategoriesPresenter_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      DamageCategoriesPresenter_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      DamageCategoriesPresenter_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Same three dependencies as the categories presenter, so both presenters share one client,
     * one account manager and one analytics manager.
     */
    private DamageReportPresenter injectDamageReportPresenter(DamageReportPresenter instance) {
      DamageReportPresenter_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      DamageReportPresenter_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      DamageReportPresenter_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The phone report presenter needs analytics only, unlike the app report presenter, which also
     * needs the client and account manager.
     */
    private DamageReportPhonePresenter injectDamageReportPhonePresenter(
        DamageReportPhonePresenter instance) {
      DamageReportPhonePresenter_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Sets preferences on the MapLayerManager passed in; it does not call mapLayerManagerProvider,
     * so it neither creates nor alters the cached MapLayerManager.
     */
    private MapLayerManager injectMapLayerManager(MapLayerManager instance) {
      MapLayerManager_MembersInjector.injectPreferences(instance, preferencesProvider.get());
      return instance;
    }

    /**
     * The map layer needs only the car data service, set through injectCarService.
     */
    private FlinksterApingLayer injectFlinksterApingLayer(FlinksterApingLayer instance) {
      FlinksterApingLayer_MembersInjector.injectCarService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * The exception handler needs only analytics; because the provider caches, reporting through
     * it reuses the AnalyticManager that already exists, once one has been created.
     */
    private GAExceptionHandler injectGAExceptionHandler(GAExceptionHandler instance) {
      GAExceptionHandler_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Account screen receives analytics, the HAL3 client, the formatting helper and the account
     * manager, in that order.
     */
    private AccountFragment injectAccountFragment(AccountFragment instance) {
      AccountFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      AccountFragment_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      AccountFragment_MembersInjector.injectFormattingHelper(instance, formattingUtilsProvider.get());
      AccountFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * Invoice adapter takes just the formatting helper, the same object the account screen uses,
     * so invoices and account figures are formatted by one instance.
     */
    private InvoiceListAdapter injectInvoiceListAdapter(InvoiceListAdapter instance) {
      InvoiceListAdapter_MembersInjector.injectFormattingHelper(instance, formattingUtilsProvider.get());
      return instance;
    }

    /**
     * Sets six fields, as many as ConfirmBookingActivity and SettingsFragment; the first get() on
     * mapLayerManagerProvider runs its factory, which was given contextProvider, so Context may be
     * created here too if nothing else has asked for it.
     */
    private SearchMapFragment injectSearchMapFragment(SearchMapFragment instance) {
      SearchMapFragment_MembersInjector.injectLayerManager(instance, mapLayerManagerProvider.get());
      SearchMapFragment_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      SearchMapFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      SearchMapFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      SearchMapFragment_MembersInjector.injectPreferences(instance, preferencesProvider.get());
      SearchMapFragment_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * The search panel receives analytics, the geocoder and the formatting helper; it and the
     * booking confirmation screen are the only users of the geocoder.
     */
    private SearchPanelView injectSearchPanelView(SearchPanelView instance) {
      SearchPanelView_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      SearchPanelView_MembersInjector.injectGeocoder(instance, geocoderProvider.get());
      SearchPanelView_MembersInjector.injectFormattingHelper(instance, formattingUtilsProvider.get());
      return instance;
    }

    /**
     * Startup screen gets the account manager, app mode, database manager and preferences; if it
     * is the first object injected, each of these is created now.
     */
    private StartupActivity injectStartupActivity(StartupActivity instance) {
      StartupActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      StartupActivity_MembersInjector.injectAppMode(instance, appModeProvider.get());
      StartupActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
      StartupActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
      return instance;
    }

    /**
     * Availability screen sets five fields; its analytics field is set through injectAnalytic and
     * its formatting helper through injectFormattingUtils, both from the usual caches.
     */
    private AvailabilityActivity injectAvailabilityActivity(AvailabilityActivity instance) {
      AvailabilityActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      AvailabilityActivity_MembersInjector.injectCarService(instance, carDataServiceProvider.get());
      AvailabilityActivity_MembersInjector.injectAnalytic(instance, provideAnalyticManagerProvider.get());
      AvailabilityActivity_MembersInjector.injectFormattingUtils(instance, formattingUtilsProvider.get());
      AvailabilityActivity_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      return instance;
    }

    /**
     * Sets six fields; for example, both this screen and SearchPanelView read geocoderProvider, so
     * whichever is injected first creates the GeocodingAPI and the other reuses it.
     */
    private ConfirmBookingActivity injectConfirmBookingActivity(ConfirmBookingActivity instance) {
      ConfirmBookingActivity_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      ConfirmBookingActivity_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      ConfirmBookingActivity_MembersInjector.injectFormattingHelper(instance, formattingUtilsProvider.get());
      ConfirmBookingActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      ConfirmBookingActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      ConfirmBookingActivity_MembersInjector.injectGeocoder(instance, geocoderProvider.get());
      return instance;
    }

    /**
     * Account selection screen needs the account manager and analytics only.
     */
    private SelectAccountActivity injectSelectAccountActivity(SelectAccountActivity instance) {
      SelectAccountActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      SelectAccountActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Sets six fields covering data, analytics, app mode, accounts, preferences and car data, so
     * settings changes made through these objects are seen by every other holder of them.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      SettingsFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      SettingsFragment_MembersInjector.injectAppMode(instance, appModeProvider.get());
      SettingsFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      SettingsFragment_MembersInjector.injectPreferences(instance, preferencesProvider.get());
      SettingsFragment_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * Info screen needs analytics only.
     */
    private InfoFragment injectInfoFragment(InfoFragment instance) {
      InfoFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Station screen receives analytics, the account manager and the DataManager.
     */
    private MyStationFragment injectMyStationFragment(MyStationFragment instance) {
      MyStationFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      MyStationFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      MyStationFragment_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      return instance;
    }

    /**
     * Filters screen receives the car data service, the map layer manager, the account manager and
     * analytics; its layer manager is the same cached one the search map fragment holds.
     */
    private FiltersActivity injectFiltersActivity(FiltersActivity instance) {
      FiltersActivity_MembersInjector.injectCarService(instance, carDataServiceProvider.get());
      FiltersActivity_MembersInjector.injectLayerManager(instance, mapLayerManagerProvider.get());
      FiltersActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      FiltersActivity_MembersInjector.injectAnalytics(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Deep link for booking a vehicle gets analytics and the car data service.
     */
    private BookVehicleDeeplinkActivity injectBookVehicleDeeplinkActivity(
        BookVehicleDeeplinkActivity instance) {
      BookVehicleDeeplinkActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      BookVehicleDeeplinkActivity_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * Map deep link needs only the account manager.
     */
    private MapDeeplinkActivity injectMapDeeplinkActivity(MapDeeplinkActivity instance) {
      MapDeeplinkActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * Car deep link takes the car data service first and then the account manager.
     */
    private CarDeeplinkActivity injectCarDeeplinkActivity(CarDeeplinkActivity instance) {
      CarDeeplinkActivity_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      CarDeeplinkActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * The bottom sheet presenter needs only the car data service.
     */
    private RentalObjectPresenter injectRentalObjectPresenter(RentalObjectPresenter instance) {
      RentalObjectPresenter_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      return instance;
    }

    /**
     * Fills a CarDataService passed in with context, account manager and app mode; it does not
     * read carDataServiceProvider, so the cached service is not touched here.
     */
    private CarDataService injectCarDataService(CarDataService instance) {
      CarDataService_MembersInjector.injectContext(instance, contextProvider.get());
      CarDataService_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      CarDataService_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * Image pager adapter needs analytics only.
     */
    private ImagePagerAdapter injectImagePagerAdapter(ImagePagerAdapter instance) {
      ImagePagerAdapter_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Route listener needs analytics only.
     */
    private LocationRouteListener injectLocationRouteListener(LocationRouteListener instance) {
      LocationRouteListener_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The rental object layout's client setter is named injectHaL3Client; it receives the same
     * cached HAL3Client as all other consumers, along with the account manager.
     */
    private RentalObjectLayout injectRentalObjectLayout(RentalObjectLayout instance) {
      RentalObjectLayout_MembersInjector.injectHaL3Client(instance, hal3ClientProvider.get());
      RentalObjectLayout_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * PIN unlock screen receives the car data service and analytics.
     */
    private PinUnlockActivity injectPinUnlockActivity(PinUnlockActivity instance) {
      PinUnlockActivity_MembersInjector.injectCarDataService(instance, carDataServiceProvider.get());
      PinUnlockActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Sets four fields: car data service, analytics, HAL3 client and account manager, all shared
     * with the screens that open this dialog.
     */
    private ActionDialogFragment injectActionDialogFragment(ActionDialogFragment instance) {
      ActionDialogFragment_MembersInjector.injectCarService(instance, carDataServiceProvider.get());
      ActionDialogFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      ActionDialogFragment_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      ActionDialogFragment_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * Fills an AnalyticManager passed in with the DataManager and AppMode; it does not read
     * provideAnalyticManagerProvider.
     */
    private AnalyticManager injectAnalyticManager(AnalyticManager instance) {
      AnalyticManager_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
      AnalyticManager_MembersInjector.injectAppMode(instance, appModeProvider.get());
      return instance;
    }

    /**
     * The nested injection holder receives analytics through injectAnalytics, from the same cache
     * as every other analytics consumer.
     */
    private ApingErrorSubscriber.ApingErrorInjection injectApingErrorInjection(
        ApingErrorSubscriber.ApingErrorInjection instance) {
      ApingErrorSubscriber_ApingErrorInjection_MembersInjector.injectAnalytics(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * SMS verification gets the HAL3 client and analytics.
     */
    private VerifySMSActivity injectVerifySMSActivity(VerifySMSActivity instance) {
      VerifySMSActivity_MembersInjector.injectHal3Client(instance, hal3ClientProvider.get());
      VerifySMSActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The damage screen takes analytics and the account manager; its presenter is injected
     * separately with car data and analytics.
     */
    private DamageActivity injectDamageActivity(DamageActivity instance) {
      DamageActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      DamageActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      return instance;
    }

    /**
     * Terms viewer needs analytics only.
     */
    private TermsViewerActivity injectTermsViewerActivity(TermsViewerActivity instance) {
      TermsViewerActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The web screen needs analytics only.
     */
    private WebActivity injectWebActivity(WebActivity instance) {
      WebActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Categories screen receives the account manager and analytics; its presenter additionally
     * gets the HAL3 client.
     */
    private DamageCategoriesActivity injectDamageCategoriesActivity(
        DamageCategoriesActivity instance) {
      DamageCategoriesActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      DamageCategoriesActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The app damage report screen gets the account manager and analytics, the same pair as the
     * phone and unsafe report screens.
     */
    private DamageReportActivity injectDamageReportActivity(DamageReportActivity instance) {
      DamageReportActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      DamageReportActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * The phone report screen gets the same two dependencies as the app report screen.
     */
    private DamageReportPhoneActivity injectDamageReportPhoneActivity(
        DamageReportPhoneActivity instance) {
      DamageReportPhoneActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      DamageReportPhoneActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Promotion fragment needs analytics only.
     */
    private PromotionFragment injectPromotionFragment(PromotionFragment instance) {
      PromotionFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Tutorial fragment needs analytics only.
     */
    private TutorialFragment injectTutorialFragment(TutorialFragment instance) {
      TutorialFragment_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Unsafe report screen receives the account manager and analytics, matching the other report
     * screens.
     */
    private DamageReportUnsafeActivity injectDamageReportUnsafeActivity(
        DamageReportUnsafeActivity instance) {
      DamageReportUnsafeActivity_MembersInjector.injectAccountManager(instance, provideAccountManagerProvider.get());
      DamageReportUnsafeActivity_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }

    /**
     * Unsafe report presenter needs analytics only, like the phone report presenter.
     */
    private DamageReportUnsafePresenter injectDamageReportUnsafePresenter(
        DamageReportUnsafePresenter instance) {
      DamageReportUnsafePresenter_MembersInjector.injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
      return instance;
    }
  }
}
