/*
 * Runs the settings screen: two check rows and a duration spinner are bound to values stored on
 * the application object, and a third row shows and changes the push opt-out state for the current
 * user's location. The opt-out state is asked of a service helper whose reply arrives later as a
 * local broadcast. onActivityCreated sets up the duration spinner, then loads stored values and
 * starts the opt-out query, then wires the click listeners. At most one pending reply receiver is
 * held in optOutReceiver; each new request replaces it, it removes itself on its first reply, and
 * destroying the view removes it too.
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
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import android.widget.AdapterView;
import android.widget.Spinner;
import android.view.Menu;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.calrilio.concierge.clientlib.ConciergeClient;
import de.calrilio.concierge.clientlib.User;

public class SettingsFragment extends FlinksterBaseFragment
{
	CheckedTextView hitsOnlyCheck;
	CheckedTextView notificationCheck;
	CheckedTextView optInCheck;
	BroadcastReceiver optOutReceiver;
	/**
	 * Values that line up by position with the spinner's label array; onItemSelected indexes this
	 * by the spinner position, so it needs at least as many entries as there are labels.
	 */
	private int[] durationValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		hitsOnlyCheck = (CheckedTextView) rootView.findViewById(R.id.check_hits_only);
		notificationCheck = (CheckedTextView) rootView.findViewById(R.id.check_notifications);
		optInCheck = (CheckedTextView) rootView.findViewById(R.id.check_push);
		if (optInCheck != null)
		{
            // Stays disabled until a successful opt-out reply sets its real state and enables it.
            optInCheck.setEnabled(false);
        }

        TextView version = (TextView) rootView.findViewById(R.id.text_version);
        version.setText(getFlinksterApplication().versionInfoString());
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

        // Must run before setupFromPrefs, which reads ConciergeClient.Current().
        ConciergeClient.EnsureCurrent(getActivity());

        // setupDuration and updateVisibility look views up through getActivity(), so they run
        // here, once the fragment's view is part of the activity, rather than in onCreateView.
        setupDuration();
		setupFromPrefs();
		setupCallbacks();
	}

	@Override
	public void onPostSetupCreate(Bundle savedInstanceState)
	{
		super.onPostSetupCreate(savedInstanceState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// findItem returns null for an id the menu lacks, so the menu built by the base class must
		// define all four of these ids.
		menu.findItem(R.id.menu_search).setVisible(false);
		menu.findItem(R.id.menu_refresh).setVisible(false);
		menu.findItem(R.id.menu_try).setVisible(false);
		menu.findItem(R.id.menu_logout).setVisible(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// A new request is made when the view is created again.
		if (optOutReceiver != null)
		{
			// A reply arriving after this would otherwise still be delivered and touch optInCheck.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(optOutReceiver);
			optOutReceiver = null;
		}
		super.onDestroyView();
	}

	public void setupFromPrefs()
	{
		if (hitsOnlyCheck != null)
		{
            hitsOnlyCheck.setChecked(getFlinksterApplication().hitsOnly());
        }
        if (notificationCheck != null)
        {
            notificationCheck.setChecked(getFlinksterApplication().notifications());
		}
		// Runs after the notification row has its stored state, because that state decides whether
		// the opt-in row is shown.
		updateVisibility();

        User currentUser = ConciergeClient.Current().currentUser();
        // Without a user or a location id no query is sent, and the opt-in row stays disabled.
        if (currentUser != null)
        {
            String conciergeLocationId = currentUser.getConciergeLocationId();
            if (conciergeLocationId != null)
            {
				long broadcastId = HAL2ServiceHelper.EnsureCurrent(getActivity()).optedOut(conciergeLocationId);
                createOptOutReceiver(broadcastId);
			}
        }
    }

	protected void setupCallbacks()
	{
		if (hitsOnlyCheck != null)
		{
            hitsOnlyCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click alone does not change a CheckedTextView's checked state, so each
                    // listener toggles first and then reads isChecked.
                    hitsOnlyCheck.toggle();

                    getFlinksterApplication().hitsOnly(hitsOnlyCheck.isChecked());
                }
            });
        }
        if (notificationCheck != null)
        {
            notificationCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    notificationCheck.toggle();

					boolean notifications = notificationCheck.isChecked();
                    getFlinksterApplication().notifications(notifications);

					// Turning notifications off also unchecks opt-in and sends an opt-out request.
					// Turning them back on does not opt in again.
					if (notifications == false && optInCheck != null)
					{
                        optInCheck.setChecked(false);
                        optOut(true);
                    }
                    updateVisibility();
                }
            });
        }
		if (optInCheck != null)
		{
            optInCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    optInCheck.toggle();
                    // A checked row means opted in, so the negated state is passed as the opt-out
                    // flag.
                    optOut(!optInCheck.isChecked());
                }
            });
        }
    }

	private void optOut(boolean optIt)
	{
        User currentUser = ConciergeClient.Current().currentUser();
        if (currentUser != null)
        {
            String conciergeLocationId = currentUser.getConciergeLocationId();
            if (conciergeLocationId != null)
            {
				// The reply goes through the same receiver as the initial query, so on success the
				// check shows the state the service reports, not only the local toggle.
				long broadcastId = HAL2ServiceHelper.EnsureCurrent(getActivity()).optOut(conciergeLocationId, optIt);
                createOptOutReceiver(broadcastId);
			}
        }
    }

	private void updateVisibility()
	{
		if (notificationCheck == null || optInCheck == null)
		{
            return;
        }
		// These two views have no null check, so the layout must contain both whenever the two
		// check rows exist.
		TextView subText = (TextView) getActivity().findViewById(R.id.check_push_sub);
		View bevel = getActivity().findViewById(R.id.check_push_line);
		if (notificationCheck.isChecked())
		{
			optInCheck.setVisibility(View.VISIBLE);
			subText.setVisibility(View.VISIBLE);
			bevel.setVisibility(View.VISIBLE);
		}
		else
		{
			optInCheck.setVisibility(View.GONE);
			subText.setVisibility(View.GONE);
			bevel.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search that returns the first matching index, or -1. For example, 60 in {30, 60, 120}
	 * returns 1.
	 */
	public int getIndexOf(int value, int[] values)
	{
		int i = 0;
		for (i = 0; i < values.length; i++)
		{
			if (values[i] == value)
			{
                return i;
            }
		}
		return -1;
	}

	private void setupDuration()
	{
		durationValues = getResources().getIntArray(R.array.default_duration_ints);

		Spinner spin = (Spinner) getActivity().findViewById(R.id.spinner_duration);
		ArrayAdapter<CharSequence> adapter =
				ArrayAdapter.createFromResource(getActivity(), R.array.default_duration_labels,
						android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(R.layout.list_item_check_spinner);
		spin.setAdapter(adapter);

		int def = getFlinksterApplication().defaultDuration();
		int index = getIndexOf(def, durationValues);
		// If the stored default is not in the list, the spinner keeps its initial selection.
		if (index != -1)
		{
            spin.setSelection(index);
        }

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
			{
				getFlinksterApplication().setDefaultDuration(durationValues[pos]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
	}

	private void createOptOutReceiver(long broadcastId)
	{
        // Dropping the old receiver means only the reply to the latest request is acted on.
        if (optOutReceiver != null)
        {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(optOutReceiver);
			optOutReceiver = null;
        }

        optOutReceiver = new BroadcastReceiver()
        {
            @Override
			public void onReceive(Context context, Intent intent)
			{
                // One-shot: the receiver removes itself on its first reply, whatever the result.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(optOutReceiver);
				optOutReceiver = null;

                // A missing extra gives -1, which goes to the error branch.
                int resultCode = intent.getIntExtra("RESULT_CODE", -1);
                TraceLog.Log("inbox", "inbox result code " + resultCode);
                switch (resultCode)
                {
					case 0:
                    {
                        TraceLog.Log("inbox", "got inbox");
                        Bundle b = intent.getBundleExtra(HAL2ServiceHelper.RESULT);
						// RESULT_OPT_OUT true leaves the row unchecked.
						optInCheck.setChecked(!b.getBoolean("RESULT_OPT_OUT"));
						optInCheck.setEnabled(true);
                        break;
                    }
					default:
						// On any non-zero code the row keeps its enabled state. After an initial
						// query failure it therefore stays disabled.
						handleErrorCases(resultCode, intent, -1);
						break;

                }
            }
        };

		// The filter's action is the request id as text, for example id 42 listens for action
		// "42", so each receiver matches only its own request.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(optOutReceiver, new IntentFilter(String.valueOf(broadcastId)));
	}
}
