/*
 * Declares the app-wide Dagger component built from AppModule. Every method takes an object that
 * already exists and fills its @Inject fields; none of them create anything. Objects pull their
 * dependencies by calling inject on the component, as DamageReportUnsafePresenter does in its
 * constructor, so the component must exist before such objects are built. Bindings marked
 * @Singleton in AppModule are created once per component and then shared by every object injected
 * through it.
 */
package de.fenvonia.flinkster.di;

import dagger.Component;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.StartupActivity;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.analytics.GriffonDeepLinkActivity;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.ImageStore;
import de.fenvonia.flinkster.api.hal3.AsyncRequestTask;
import de.fenvonia.flinkster.api.hal3.AsyncStoreTask;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.HALPostRequest;
import de.fenvonia.flinkster.api.hal3.kml.AsyncKMLRequestTask;
import de.fenvonia.flinkster.api.hal3.mobility.AsyncMobilityRequestTask;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.api.hal3.poi.AsyncPoiRequestTask;
import de.fenvonia.flinkster.api.hal3.requests.GetImageRequest;
import de.fenvonia.flinkster.api.hal3.storage.CityStore;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.aping.DataProviderHolder;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.auth.VerifySMSActivity;
import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.booking.BookingDetailActivity;
import de.fenvonia.flinkster.booking.BookingDetailPresenter;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.booking.SelectAccountActivity;
import de.fenvonia.flinkster.booking.TermsViewerActivity;
import de.fenvonia.flinkster.bookinglist.AbstractBookingsFragment;
import de.fenvonia.flinkster.bookinglist.CancelBookingDialogFragment;
import de.fenvonia.flinkster.bookinglist.ChangeTimeDialogFragment;
import de.fenvonia.flinkster.bookinglist.CurrentBookingsFragment;
import de.fenvonia.flinkster.bookinglist.PastBookingsFragment;
import de.fenvonia.flinkster.bookinglist.StationaryBookingViewBuilder;
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener;
import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter;
import de.fenvonia.flinkster.car.PinUnlockActivity;
import de.fenvonia.flinkster.damage.DamageActivity;
import de.fenvonia.flinkster.damage.DamagePresenter;
import de.fenvonia.flinkster.damage.ImagePagerAdapter;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesActivity;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesPresenter;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportActivity;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportPresenter;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhoneActivity;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhonePresenter;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafeActivity;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafePresenter;
import de.fenvonia.flinkster.deeplink.BookVehicleDeeplinkActivity;
import de.fenvonia.flinkster.deeplink.CarDeeplinkActivity;
import de.fenvonia.flinkster.deeplink.MapDeeplinkActivity;
import de.fenvonia.flinkster.dialog.ActionDialogFragment;
import de.fenvonia.flinkster.dialog.RedeemCouponDialogFragment;
import de.fenvonia.flinkster.dialog.ResetPasswordDialogFragment;
import de.fenvonia.flinkster.error.GAExceptionHandler;
import de.fenvonia.flinkster.fragments.PromotionFragment;
import de.fenvonia.flinkster.main.AccountFragment;
import de.fenvonia.flinkster.main.BaseMainActivity;
import de.fenvonia.flinkster.main.InfoFragment;
import de.fenvonia.flinkster.main.InvoiceListAdapter;
import de.fenvonia.flinkster.main.MyStationFragment;
import de.fenvonia.flinkster.main.SearchMapFragment;
import de.fenvonia.flinkster.main.SettingsFragment;
import de.fenvonia.flinkster.main.TutorialFragment;
import de.fenvonia.flinkster.main.WebActivity;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterApingLayer;
import de.fenvonia.flinkster.search.FiltersActivity;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.views.SearchPanelView;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class })
public interface AppComponent {

  // This call only fills BaseApp's own fields. BaseApp.getAppComponent, which other objects call,
  // has to return this component before they run.
  void inject(final BaseApp baseApp);

  void inject(StartupActivity startupActivity);

  // ANALYTICS
  void inject(AnalyticManager analyticManager);
  void inject(GriffonDeepLinkActivity deepLinkActivity);

  // API
  void inject(AppMode appMode);
  // AppMode, DataManager, DatabaseManager and ImageStore are built with new inside AppModule, and
  // Dagger does not member-inject objects returned by @Provides methods. Their @Inject fields
  // therefore get values only when these methods are called on them.
  void inject(DataManager dataManager);
  void inject(DatabaseManager databaseManager);
  void inject(ImageStore imageStore);

    // HAL3
  void inject(AsyncRequestTask asyncRequestTask);
  // AppModule has no @Provides method for these Async*Task types, so they are created elsewhere
  // and receive their fields only through these overloads.
  void inject(AsyncStoreTask asyncStoreTask);
  // The same holds for HAL3Client, which AppModule creates with new HAL3Client(); its injected
  // fields depend on this method being called on it.
  void inject(HAL3Client hal3Client);
  void inject(HALPostRequest halPostRequest);

    // HAL3 KML
  void inject(AsyncKMLRequestTask asyncKMLRequestTask);

    // HAL3 Mobility, Model, POI
  void inject(AsyncMobilityRequestTask asyncMobilityRequestTask);
  // SearchSettings comes from SearchSettings.getInstance(), so this call fills the fields of that
  // shared instance rather than of one made by Dagger.
  void inject(SearchSettings searchSettings);
  void inject(AsyncPoiRequestTask asyncPoiRequestTask);

    // HAL3 Requests
  void inject(GetImageRequest getImageRequest);

    // HAL3 Storage
  void inject(CityStore cityStore);

  // APING
  void inject(CarDataService carDataService);

  void inject(DataProviderHolder dataProviderHolder);

  // AUTH
  void inject(AccountManager accountManager);

  // AUTH Login screen
  void inject(LoginActivity loginActivity);
  void inject(VerifySMSActivity verifySMSActivity);

  // AVAILABILITY
  void inject(AvailabilityActivity availabilityActivity);

  // BOOKING
  void inject(BookingDetailActivity bookingDetailActivity);
  // Presenters get the same treatment as DamageReportUnsafePresenter: the call happens after
  // construction starts, so their fields are still null in any code that runs before it.
  void inject(BookingDetailPresenter bookingDetailPresenter);
  void inject(ConfirmBookingActivity confirmBookingActivity);
  void inject(SelectAccountActivity selectAccountActivity);
  void inject(TermsViewerActivity termsViewerActivity);

    // BOOKINGLIST
  void inject(AbstractBookingsFragment abstractBookingsFragment);
  void inject(CancelBookingDialogFragment cancelBookingDialogFragment);
  void inject(ChangeTimeDialogFragment changeTimeDialogFragment);
  // When several overloads apply, Java picks the one for the most specific static type of the
  // argument. Dagger injects only the members visible from that declared type, so a subclass needs
  // an overload of its own to get the @Inject fields it declares itself.
  void inject(CurrentBookingsFragment currentBookingsFragment);
  void inject(PastBookingsFragment pastBookingsFragment);
  void inject(StationaryBookingViewBuilder stationaryBookingViewBuilder);

  // BOTTOMSHEET
  void inject(LocationRouteListener locationRouteListener);
  void inject(RentalObjectAdapter rentalObjectAdapter);
  void inject(RentalObjectLayout rentalObjectLayout);
  void inject(RentalObjectPresenter rentalObjectPresenter);

  // CAR
  void inject(PinUnlockActivity pinUnlockActivity);

  // DAMAGE
  void inject(DamageActivity damageActivity);
  void inject(DamagePresenter damagePresenter);
  void inject(ImagePagerAdapter imagePagerAdapter);

    // DAMAGE CATEGORIES
  void inject(DamageCategoriesActivity damageCategoriesActivity);
  void inject(DamageCategoriesPresenter damageCategoriesPresenter);

  // DAMAGE DAMAGEREPORT
  void inject(DamageReportActivity damageReportActivity);
  void inject(DamageReportPresenter damageReportPresenter);

    // DAMAGE DAMAGEREPORT PHONE
  void inject(DamageReportPhoneActivity damageReportPhoneActivity);
  void inject(DamageReportPhonePresenter damageReportPhonePresenter);

    // DAMAGE DAMAGEREPORT UNSAFE
  void inject(DamageReportUnsafeActivity damageReportUnsafeActivity);
  // DamageReportUnsafePresenter calls this from its constructor to receive analyticManager, which
  // trackScreen then uses.
  void inject(DamageReportUnsafePresenter damageReportUnsafePresenter);

  // DEEPLINK
  void inject(BookVehicleDeeplinkActivity bookVehicleDeeplinkActivity);
  // The component fulfils the deeplink activity methods through their MembersInjector classes. For
  // this one it writes carDataService and then accountManager; MapDeeplinkActivity below receives
  // only accountManager.
  void inject(CarDeeplinkActivity carDeeplinkActivity);
  void inject(MapDeeplinkActivity mapDeeplinkActivity);

  // DIALOG
  void inject(ActionDialogFragment actionDialogFragment);
  void inject(RedeemCouponDialogFragment redeemCouponDialogFragment);
  void inject(ResetPasswordDialogFragment resetPasswordDialogFragment);

  // ERROR
  void inject(GAExceptionHandler gaExceptionHandler);

  // FRAGMENTS
  void inject(PromotionFragment promotionFragment);

  // MAIN
  void inject(AccountFragment accountFragment);
  // A type that extends BaseMainActivity and has no overload of its own would bind here, and would
  // get only the fields declared in BaseMainActivity and its supertypes.
  void inject(BaseMainActivity baseMainActivity);
  void inject(InfoFragment infoFragment);
  void inject(InvoiceListAdapter invoiceListAdapter);
  void inject(MyStationFragment myStationFragment);
  void inject(SearchMapFragment searchMapFragment);
  void inject(SettingsFragment settingsFragment);
  void inject(TutorialFragment tutorialFragment);
  void inject(WebActivity webActivity);

  // MAP
  void inject(MapLayerManager mapLayerManager);
  // MapLayerManager, listed just above, is itself provided by AppModule from the application
  // Context. Calling inject on that shared instance fills any @Inject fields it declares.
  void inject(FlinksterApingLayer flinksterApingLayer);

  //SEARCH
  void inject(FiltersActivity filtersActivity);

  // UTILS
  void inject(ApingErrorSubscriber.ApingErrorInjection apingErrorInjection);

  // VIEWS
  void inject(SearchPanelView searchPanelView);
}
