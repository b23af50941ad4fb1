/*
 * Shows one inbox message, passed as the serializable extra "message", with its title, text and a
 * link that opens its URL. After filling the views, onCreate sends a seen-ad tracking event to the
 * backend through HAL2ServiceHelper, carrying the message id and the current time.
 * extractParameters has to run before the views are filled, because every view reads from message.
 */
package de.fenvonia.flinkster.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.ILoginActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.inbox.InboxMessage;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.Calendar;

public class MessageViewerActivity extends FlinksterBaseActivity implements
		ILoginActivity {
	// members
	private InboxMessage message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_viewer);

		Bundle extras = getIntent().getExtras();
		// If the extras are missing or lack the "message" key, message stays unset.
		extractParameters(extras);

		// UI-Objekte
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(message.abstractTitle);

		TextView content = (TextView) findViewById(R.id.text_content);
		content.setText(message.text);

		TextView link = (TextView) findViewById(R.id.text_link);
		link.setText("Zur Webseite");
		// The URL is read when the link is clicked, and ACTION_VIEW lets the system choose an app
		// that can open it.
		link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(message.url));
				startActivity(intent);
			}
		});

		// Event to backend
		HAL2ServiceHelper.EnsureCurrent(MessageViewerActivity.this).sendEvent(
				getString(R.string.event_tracking_seen_ad), message.id, Calendar.getInstance());

	}

	protected void extractParameters(Bundle extras) {
		if (extras != null) {
			if (extras.containsKey("message")) {
				this.message = (InboxMessage) extras.getSerializable("message");
			}
		}
	}

	@Override
	protected void onPostSetupCreate(Bundle savedInstanceState) {
		super.onPostSetupCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The title is fixed rather than taken from the message.
		actionBar.setTitle("Nachricht");
	}

}
