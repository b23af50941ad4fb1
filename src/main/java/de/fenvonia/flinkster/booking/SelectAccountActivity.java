/*
 * Shows the user's accounts in a vertical list, marks the current one, and can report a tapped
 * account back to the caller. onCreate injects the account and analytics managers before
 * setupViews reads all accounts and the current account and hands them to a nested adapter. The
 * adapter labels each row with the customer number, or the card number when there is none, shows
 * the account name only if it is non-empty, and marks the row equal to the current account. A tap
 * sets a SUCCESS result carrying the account only when the row layout's second child is not
 * visible; every tap then calls goHome.
 */
package de.fenvonia.flinkster.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import java.util.List;

import javax.inject.Inject;

public class SelectAccountActivity extends BaseActivity {

	/**
	 * Both are set by the app component in onCreate, which must happen before setupViews reads
	 * accountManager.
	 */
	@Inject AccountManager accountManager;
	@Inject AnalyticManager analyticManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseApp.getAppComponent().inject(this);

		setContentView(R.layout.activity_select_booking_account);
		setupActionBar();
		setupViews();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.activity_select_booking_account_title);
	}

	private void setupViews() {
		List<Account> accounts = accountManager.getAllAccounts();
		// Vertical and not reversed, so rows appear in the order getAllAccounts returns them.
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		// Passed to the adapter, which marks the row whose account equals it by Account.equals.
		Account account = accountManager.getCurrent();
		SelectBookingAccountAdapter adapter = new SelectBookingAccountAdapter(accounts, this, account);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Static nested class, so it reaches the activity only through hostActivity, used to set the
	 * result and leave.
	 */
	private static class SelectBookingAccountAdapter extends RecyclerView.Adapter<SelectBookingAccountAdapter.ViewHolder> {
		private final List<Account> items;
		private final SelectAccountActivity hostActivity;
		private final Account current;

		public SelectBookingAccountAdapter(
				List<Account> items,
				SelectAccountActivity hostActivity,
				Account current) {
			this.items = items;
			this.hostActivity = hostActivity;
			this.current = current;
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout accountNumberLayout;
			public TextView accountNumberTextView;
			public TextView accountLabelTextView;
			public ImageView accountNumberSelectedView;

			public ViewHolder(View view) {
				super(view);
				accountNumberLayout = view.findViewById(R.id.account_number_layout);
				accountNumberTextView = view.findViewById(R.id.account_number);
				accountLabelTextView = view.findViewById(R.id.account_label);
				accountNumberSelectedView = view.findViewById(R.id.account_number_selected);
			}
		}

		@Override
		public SelectBookingAccountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_account_number, parent, false);
			return new SelectBookingAccountAdapter.ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			final Account item = items.get(position);

			Context context = holder.accountNumberTextView.getContext();

			// The customer number takes priority; only a null customer number makes the row show
			// the card number, each formatted into its own string resource.
			if (item.getCustomerNr() != null) {
				String format = context.getString(R.string.select_account_customer_number);
				holder.accountNumberTextView.setText(String.format(format, item.getCustomerNr()));
			} else {
				String format = context.getString(R.string.select_account_card_number);
				holder.accountNumberTextView.setText(String.format(format, item.getCardNr()));
			}

			String description = item.getAccountName();
			// The label is shown only for a non-empty name.
			if (!TextUtils.isEmpty(description)) {
				holder.accountLabelTextView.setVisibility(View.VISIBLE);
				holder.accountLabelTextView.setText(description);
			} else {
				holder.accountLabelTextView.setVisibility(View.GONE);
			}

			// Both branches set selection and visibility because a recycled holder would otherwise
			// keep the previous row's state.
			if (item.equals(current)) {
				holder.accountNumberLayout.setSelected(true);
				holder.accountNumberSelectedView.setVisibility(View.VISIBLE);
			} else {
				holder.accountNumberLayout.setSelected(false);
				// INVISIBLE rather than GONE keeps the marker's space, so unmarked rows keep the
				// same layout as the marked one.
				holder.accountNumberSelectedView.setVisibility(View.INVISIBLE);
			}

			holder.accountNumberLayout.setOnClickListener(new SynchronizedOnClickListener() {
				@Override
				public void click(@NonNull View view) {
					// Acts only when the row layout's second child is not visible; otherwise no
					// result is set and the screen just closes.
					if (((RelativeLayout)view).getChildAt(1).getVisibility() != View.VISIBLE) {
						holder.accountNumberSelectedView.setVisibility(View.GONE);
						view.setSelected(true);
						Intent output = new Intent();
						output.putExtra(IntentKeys.ACCOUNT.name(), item);
						// The result code is the ordinal of ResultCode.SUCCESS, so reordering that
						// enum changes the code the caller receives.
						hostActivity.setResult(ResultCode.SUCCESS.ordinal(), output);
					}
					// Runs on every tap, with or without a result set.
					hostActivity.goHome();
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	@Override
	protected AnalyticManager getAnalyticManager() {
		return analyticManager;
	}

}
