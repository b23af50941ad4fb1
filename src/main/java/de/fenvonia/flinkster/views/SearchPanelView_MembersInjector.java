/*
 * Sets the three injected fields of a SearchPanelView from the providers it is built with. Each
 * injectMembers call fetches one instance from every provider, so whether instances are shared
 * depends on those providers. The static inject methods write the package-private fields directly,
 * which is why this class must stay in the same package.
 */
package de.fenvonia.flinkster.views;

import com.seltetec.core.geocoder.GeocodingAPI;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.utils.FormattingHelper;

import javax.inject.Provider;

public final class SearchPanelView_MembersInjector implements MembersInjector<SearchPanelView> {
  private final Provider<AnalyticManager> analyticManagerProvider;
  private final Provider<GeocodingAPI> geocoderProvider;
  private final Provider<FormattingHelper> formattingHelperProvider;

  public SearchPanelView_MembersInjector(Provider<AnalyticManager> analyticManagerProvider,
      Provider<GeocodingAPI> geocoderProvider, Provider<FormattingHelper> formattingHelperProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
    this.geocoderProvider = geocoderProvider;
    this.formattingHelperProvider = formattingHelperProvider;
  }

  public static MembersInjector<SearchPanelView> create(Provider<AnalyticManager> analyticManagerProvider,
      Provider<GeocodingAPI> geocoderProvider, Provider<FormattingHelper> formattingHelperProvider) {
    return new SearchPanelView_MembersInjector(analyticManagerProvider, geocoderProvider, formattingHelperProvider);
  }

  /**
   * Called from the SearchPanelView constructor through the app component; only outside edit mode.
   */
  @Override
  public void injectMembers(SearchPanelView instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectGeocoder(instance, geocoderProvider.get());
    injectFormattingHelper(instance, formattingHelperProvider.get());
  }

  public static void injectAnalyticManager(SearchPanelView instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectGeocoder(SearchPanelView instance, GeocodingAPI geocoder) {
    instance.geocoder = geocoder;
  }

  public static void injectFormattingHelper(SearchPanelView instance, FormattingHelper formattingHelper) {
    instance.formattingHelper = formattingHelper;
  }
}
