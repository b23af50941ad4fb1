/*
 * Base for the booking list screens: it ties page-by-page loading to a vertical RecyclerView, a
 * swipe-to-refresh layout, a refresh menu item and account changes. initView must run before
 * updatePaging, resetPaging or loadNextPage, because it creates the scroll listener those methods
 * use. Scrolling, or a call to loadNextPage, asks the inner listener for the next page number, and
 * that number goes to the subclass's loadBookingsPage. The subclass reports each loaded Page back
 * through updatePaging. A refresh from the menu, a swipe or an account change goes to the
 * subclass's refreshBookings, for the current or the new account.
 */
package de.fenvonia.flinkster.bookinglist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.main.LoginRequiredFragment;
import de.melbevan.carsharing.R;

import galrofen.de.broker.model.base.Page;

public abstract class AbstractBookingsFragment extends LoginRequiredFragment implements AccountChangeListener {

  /**
   * Hands out page numbers 0, 1, 2 and so on in order, and stops asking for pages once the last
   * reported Page shows that no more exist.
   */
  private class PagingListener extends EndlessRecyclerViewScrollListener {
    /**
     * Last page reported by the subclass. It is null until the first page arrives, which lets the
     * first request through whatever its number.
     */
    private Page lastPage = null;

    /**
     * Next page number to request. It is read and incremented under the listener's own lock, so
     * two requests never get the same number.
     */
    private int pageCounter = 0;

    PagingListener(LinearLayoutManager layoutManager) {
      super(layoutManager);
    }

    private void updatePage(Page page) {
      // Clears the inherited loading flag so that further scrolling can trigger the next request.
      loading = false;
      this.lastPage = page;
    }

    public void resetState() {
      lastPage = null;
      synchronized (this) {
        pageCounter=0;
      }
      super.resetState();
    }

    @Override
    public void onLoadMore() {
      // Always requests for the account that is current when the scroll happens.
      loadNextPage(accountManager.getCurrent());
    }

    /**
     * The counter advances even when no request is made. Example: after a Page with 3 total pages,
     * counter value 3 gives target 3, which is not below 3, so the subclass gets
     * bookingLoadingPageFinished instead of a request. While lastPage is null, any number is
     * requested.
     */
    void loadNextPage(Account account) {
      int targetPage;
      synchronized (this){
        targetPage = pageCounter;
        pageCounter++;
      }
      if(lastPage==null ||targetPage < lastPage.getTotalPages()) {
        loadBookingsPage(account, targetPage);
      } else {
        bookingLoadingPageFinished();
      }
    }
  }

  @Override
  @StringRes
  public int getFragmentTitle() {
    return R.string.action_bookings;
  }

  @Inject
  AccountManager accountManager;

  private int accountChangeListenerId;

  protected MenuItem refreshOptionsItem;


  View noDataView;
  SwipeRefreshLayout swipeRefreshLayout;
  RecyclerView recyclerView;
  PagingListener scrollListener;
  View rootView;

  public AbstractBookingsFragment() {
    // Fills accountManager from the app component at construction, so it is set before any
    // lifecycle method uses it.
    BaseApp.getAppComponent().inject(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The returned id is kept so that onDetach removes exactly this registration.
    accountChangeListenerId = accountManager.addAccountChangeListener(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    accountManager.removeAccountChangeListener(accountChangeListenerId);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared first so this fragment's items replace whatever was there.
    menu.clear();
    inflater.inflate(R.menu.fragment_bookings, menu);
    refreshOptionsItem = menu.findItem(R.id.menu_refresh);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      // The refresh item stays disabled until setRefreshing(false) is called.
      setRefreshing(true);
      showProgress();
      refreshBookings();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAccountChange(Account newAccount) {
    refreshBookings(newAccount);
  }

  protected void refreshBookings() {
    refreshBookings(accountManager.getCurrent());
  }

  protected abstract void refreshBookings(Account account);

  /**
   * Disables the refresh menu item while b is true. Before the menu has been created there is no
   * item, so nothing happens.
   */
  protected void setRefreshing(boolean b) {
    if (refreshOptionsItem != null) {
      refreshOptionsItem.setEnabled(!b);
    }
  }

  protected void initView(View view) {
    rootView = view;
    noDataView = view.findViewById(R.id.nodata_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    recyclerView = view.findViewById(R.id.list_bookings);
    scrollListener = new PagingListener(layoutManager);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(scrollListener);

    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshBookings();
      }
    });
  }

  protected void updatePaging(Page page) {
    scrollListener.updatePage(page);
    // Page numbers start at 0. Example: a Page numbered 2 of 3 total gives 3 - 1 <= 2, so loading
    // is reported as finished.
    if (page.getTotalPages()-1 <= page.getNumber()) {
      bookingLoadingPageFinished();
    }
  }

  protected void resetPaging() {
    // The listener is detached while its state is reset and then attached again, so the next
    // scroll starts counting from page 0.
    recyclerView.removeOnScrollListener(scrollListener);
    scrollListener.resetState();
    recyclerView.addOnScrollListener(scrollListener);
  }

  /**
   * loads the next page if there are more pages to load
   */
  protected void loadNextPage() {
    scrollListener.onLoadMore();
  }

  protected void updateNoDataView() {
    // Relies on the subclass's getBookingCount; a count of zero shows the empty-state view.
    if (getBookingCount() == 0) {
      noDataView.setVisibility(View.VISIBLE);
    } else {
      noDataView.setVisibility(View.GONE);
    }
  }

  protected abstract void loadBookingsPage(Account account, int page);

  abstract int getBookingCount();

  protected abstract void bookingLoadingPageFinished();

  abstract void showProgress();
}
