/*
 * Entry activity for incoming intents. It shows the startup layout and forwards the intent's data
 * URI to the main activity; if there is no URI, it just closes.
 */
package de.fenvonia.flinkster.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;

public class RemoteControlActivity extends Activity {
	/**
	 * This activity is the entry point for intent filters. It checks 
	 * if there is an uri
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_screen);

        Uri uri = getIntent().getData();

        TraceLog.Log("uri", uri != null ? uri.getScheme() + "://" + uri.getHost() : "no uri");
        
        if (uri != null)  {
        	launchMain(uri);
        } else {
            finish();
        }

		
	}

	
	private void launchMain(Uri uri) {
		Intent intent;
		try {
			// The target class is looked up by name at run time. If it can't be found, nothing is
			// started and this activity stays open.
			intent = new Intent(this, Class.forName("de.fenvonia.flinkster.FlinksterActivity"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT 
				|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("uri", uri);
		startActivity(intent);
		finish();
	}

}
