/*
 * Lists inbox messages for the logged-in Concierge user and lets the user open, mark as seen and
 * swipe-delete them. Once the activity is created, the login is checked, and a successful login
 * triggers fetchInbox. That method clears the list, asks HAL2ServiceHelper for the inbox of the
 * user's concierge location, and registers a one-shot local receiver filtered on the returned
 * request id. The receiver loads the parsed Inbox into the array adapter, which a
 * ContextualUndoAdapter wraps to handle deletes. Opening a message reports it as seen both to the
 * service and to the hosting FlinksterCoreMain.
 */
package de.fenvonia.flinkster.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.inbox.Inbox;
import de.fenvonia.flinkster.lib.api.inbox.InboxMessage;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.ui.FlinksterCoreMain;
import de.fenvonia.flinkster.ui.MessageViewerActivity;
import de.fenvonia.flinkster.ui.list.ContextualUndoAdapter;
import de.calrilio.concierge.clientlib.ConciergeClient;
import de.calrilio.concierge.clientlib.User;

import java.util.ArrayList;

public class InboxFragment extends FlinksterBaseFragment {
	public final static int REQUEST_INBOX_LIST = 2;
	/**
	 * Action id passed to checkLoginState; runPostLoginAction ignores the id and fetches the inbox
	 * in every case.
	 */
	public final static int ACTION_LOGIN_CHECK = 3;

	private BroadcastReceiver inboxReceiver;
	private Inbox inbox;

	private ArrayAdapter<InboxMessage> listAdapter;
	private ListView listView;
	private TextView noDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TraceLog.Log("frag", "create view " + getClass().getSimpleName());
		View v = inflater.inflate(R.layout.fragment_inbox, container, false);

		setupViews(v, savedInstanceState);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// Makes sure the Concierge client exists before the login check and fetchInbox read its
		// current user.
		ConciergeClient.EnsureCurrent(getActivity());

		checkLoginState(ACTION_LOGIN_CHECK);
	}

	@Override
	protected void runPostLoginAction(int actionId) {
		fetchInbox();
	};

	@Override
	public void loginFailed() {
		TraceLog.Log("message list: login failed");
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Drops a pending inbox receiver so a late result cannot reach list views that are being
		// destroyed.
		if (inboxReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(inboxReceiver);
			inboxReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.findItem(R.id.menu_refresh).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(false);
		menu.findItem(R.id.menu_try).setVisible(false);

		// hide logout
		menu.findItem(R.id.menu_logout).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		boolean retValue = true;

		int itemId = item.getItemId();
		// Refresh reloads from the service; returning false for any other item leaves it to other
		// handlers.
		if (itemId == R.id.menu_refresh) {
			fetchInbox();
		} else {
			retValue = false;
		}

		return retValue;
	}

	private void openMessage(InboxMessage item) {
		Intent intent = new Intent(getActivity(), MessageViewerActivity.class);
		intent.putExtra("message", (InboxMessage) item);
		startActivity(intent);

		seenMessage((InboxMessage) item);
	}

	protected void userLoginFailed() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	private void fetchInbox() {
		showProgress();

		// The old messages are removed at once, so the list stays empty until a new result
		// arrives.
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();

		User user = ConciergeClient.Current().currentUser();
		// Without a user or a concierge location id, no request or receiver is set up, and the
		// views keep the progress state set above.
		if (user != null) {
			String conciergeId = user.getConciergeLocationId();
			if (conciergeId != null) {
				long request_id = HAL2ServiceHelper.EnsureCurrent(getActivity())
						.fetchInbox(conciergeId);
				// The service result is broadcast with the request id as its action string, which
				// createInboxReceiver uses as the filter.
				createInboxReceiver(request_id);
			}
		}
	}

	@Override
	protected void showProgress() {
		noDataView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		super.showProgress();
	}

	private void showList() {
		noDataView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		hideProgress();
	}

	private void showNoData() {
		noDataView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		hideProgress();
	}

	public void refreshList() {
		fetchInbox();
	}

	/**
	 * Reuses convertView when the list passes one. The date is filled only when a timestamp
	 * exists, and the indicator is visible only for unseen messages.
	 */
	public View createMessageView(View convertView, InboxMessage msg) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_item_message, null);
		}

		if (msg.timestamp != null) {
			String timeString = getFlinksterApplication().formattingUtils()
					.dateTimeString(msg.timestamp);
			TextView dateTextView = (TextView) v.findViewById(R.id.text_date);
			dateTextView.setText(timeString);
		}

		TextView abstractText = (TextView) v.findViewById(R.id.text_title);
		abstractText.setText(msg.abstractTitle);

		View indicator = v.findViewById(R.id.view_indicator);
		if (msg.seen) {
			indicator.setVisibility(View.INVISIBLE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}

		TextView messageText = (TextView) v.findViewById(R.id.text_message);
		messageText.setText(msg.text);

		return v;
	}

	private void setupViews(View rootView, Bundle savedInstance) {

		listView = (ListView) rootView.findViewById(R.id.list_messages);
		// The built-in row layout only satisfies the constructor; getView is overridden so every
		// row comes from createMessageView.
		listAdapter = new ArrayAdapter<InboxMessage>(getActivity(),
				android.R.layout.simple_list_item_1, new ArrayList<InboxMessage>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return createMessageView(convertView, listAdapter.getItem(position));
			}
		};

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				openMessage(listAdapter.getItem(position));
			}
		});

		// The undo adapter wraps listAdapter and replaces it on the ListView; swipe deletions come
		// back through MyDeleteItemCallback.
		ContextualUndoAdapter adapter = new ContextualUndoAdapter(listAdapter,
				R.layout.undo_row, R.id.undo_row_undobutton);
		adapter.setAbsListView(listView);
		listView.setAdapter(adapter);

		adapter.setDeleteItemCallback(new MyDeleteItemCallback());

		noDataView = (TextView) rootView.findViewById(R.id.nodata_view);
	}

	private void seenMessage(InboxMessage item) {
		HAL2ServiceHelper.EnsureCurrent(getActivity())
				.seenMessage(item.queryString);
		// Marked locally at once so the row's unread indicator disappears without waiting for the
		// service.
		item.seen = true;

		listAdapter.notifyDataSetChanged();

		((FlinksterCoreMain) getActivity()).seenMessage();
	}

	private void createInboxReceiver(long request_id) {
		// A newer fetch replaces any receiver still waiting, so the result of an older request is
		// no longer shown.
		if (inboxReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(inboxReceiver);
		}

		inboxReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// One-shot: the receiver unregisters itself on the first broadcast for its request
				// id.
				LocalBroadcastManager.getInstance(getActivity())
						.unregisterReceiver(inboxReceiver);
				inboxReceiver = null;

				// 0 means success; any other code, including -1 when the extra is missing, goes to
				// handleErrorCases.
				int resultCode = intent.getIntExtra("RESULT_CODE", -1);
				TraceLog.Log("inbox",
						"inbox result code "
								+ resultCode);

				switch (resultCode) {
				case 0: {
					TraceLog.Log("inbox", "got inbox");
					long requestId = intent.getLongExtra("REQUEST_ID", -1);
					inbox = (Inbox) HAL2ServiceHelper
							.EnsureCurrent(getActivity())
							.retrieveParsedResult(requestId);

					// The list is shown before it is filled; a null message list leaves it empty.
					showList();

					if (inbox.getMessages() != null)
					for (InboxMessage m : inbox.getMessages()) {
						listAdapter.add(m);
					}

					listAdapter.notifyDataSetChanged();
				}
					break;
				default:
					handleErrorCases(resultCode, intent, -1);
					break;
				}
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				inboxReceiver, new IntentFilter(String.valueOf(request_id)));
	}

	private class MyDeleteItemCallback implements ContextualUndoAdapter.DeleteItemCallback {

		@Override
		public void deleteItem(int position) {
			// The message's queryString identifies it to the service; the same object is then
			// removed from the local adapter.
			InboxMessage msg = listAdapter.getItem(position);

			HAL2ServiceHelper.EnsureCurrent(getActivity()).deleteMessage(msg.queryString);

			listAdapter.remove(msg);
			listAdapter.notifyDataSetChanged();
		}
	}
}
