/*
 * Loads the vehicle proposals feed, caches it as mc.json in the app cache directory, and stores
 * the parsed proposals in a DataManager as both an RTree and a list. init must run first: it sets
 * the shared instance in current and reads the cache timestamp from SharedPreferences.
 * asyncLoadProposals runs loadProposals on a background thread. loadProposals reads the cached
 * file while the timestamp is within DataManager.MC_CACHE_EXPIRY_TIME and the file exists;
 * otherwise downloadCacheFile fetches a new copy. The timestamp is the feed's Last-Modified time,
 * not the download time.
 */
package de.fenvonia.flinkster.multicity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.RTree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MulticityProposalLoader {
	/**
	 * Set before a load thread starts and cleared only by that thread, so a second
	 * asyncLoadProposals call returns while one is running.
	 */
	private boolean loading;
	private static final String PREF_CACHE_TIMESTAMP = "mc cache timestamp";
	private long timestamp;
	private DataManager dataManager;
	private SharedPreferences preferences;
	private File cacheDir;
	public static MulticityProposalLoader current;

	public static void init(Context context) {
		current = new MulticityProposalLoader();
		current.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		current.cacheDir = context.getCacheDir();
		current.readTimestamp();
		current.dataManager = DataManager.EnsureCurrent(context);
	}

	private MulticityProposalLoader() {
	}


	private void readTimestamp() {
		// When nothing is stored, 0 makes the cache count as expired.
		timestamp = preferences.getLong(PREF_CACHE_TIMESTAMP, 0);
	}


	private void storeTimestamp() {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putLong(PREF_CACHE_TIMESTAMP, timestamp);
		ed.apply();
	}


	private String cacheDirPath() {
		return cacheDir.getPath();
	}


	private String cacheFilePath() {
		return cacheDirPath() + "/" + "mc.json";
	}


	private boolean cacheExpired() {
		boolean expired = false;

		// For example, a timestamp of 0 is always too old. Within the expiry time, the cache
		// counts as expired only if mc.json is missing.
		boolean tooOld = timestamp + DataManager.MC_CACHE_EXPIRY_TIME < Calendar.getInstance().getTimeInMillis();
		if (tooOld) {
			TraceLog.Log("mc", "cache expired");
			expired = true;
		} else {
			File file = new File(cacheFilePath());
			boolean exists = file.exists();
			TraceLog.Log("mc", "not expired, cache file " + (exists ? "exists" : "missing"));
			expired = !exists;
		}

		return expired;
	}


	/**
	 * The receiver always gets result code 0 once loadProposals returns, even when it returned
	 * early without storing anything.
	 */
	public void asyncLoadProposals(final ResultReceiver resultReceiver) {
		if (loading) {
			TraceLog.Log("loader", "already loading proposals");
			return;
		}

		TraceLog.Log("loader", "started loading proposals");

		loading = true;

		Runnable r = new Runnable() {
			@Override
			public void run() {
				TraceLog.Log("loader", "started loading registration stations");

				loadProposals();

				TraceLog.Log("loader", "done loading registration stations");

				Bundle resultBundle = new Bundle();
				resultReceiver.send(0, resultBundle);

				loading = false;
			}
		};

		(new Thread(r)).start();
	}


	public void loadProposals() {
		RTree stations = new RTree();
		ArrayList<MulticityProposal> proposals = new ArrayList<MulticityProposal>(500);

		String urlString = "https://vehicle-cache.example/vehicles";
		String json = null;
		URL url = null;
		FileInputStream fis = null;
		Reader in = null;

		// A download rewrites mc.json and the stored timestamp before parsing. A null result, from
		// a feed that is too old or an I/O failure, ends the load without touching the
		// DataManager.
		if (cacheExpired()) {
			try {
				TraceLog.Log("mc", "downloading cache file");
				url = new URL(urlString);
				json = downloadCacheFile(url);
				if (json == null)
					return;
				in = new StringReader(json);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

		} else {
			try {
				TraceLog.Log("mc", "reading from cache file");
				fis = new FileInputStream(cacheFilePath());
				in = new InputStreamReader(fis);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		if (in != null) {
			try {
				Calendar stopCalParse;
				Calendar startCalParse = Calendar.getInstance();
				long startTimeParse = startCalParse.getTimeInMillis();
				// parse catches its own I/O and JSON errors, so a broken feed still reaches
				// storeMulticityProposals with the proposals read before the error.
				parse(in, stations, proposals);
				stopCalParse = Calendar.getInstance();
				long stopTimeParse = stopCalParse.getTimeInMillis();
				TraceLog.Log("parse " + (stopTimeParse - startTimeParse));

				in.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (stations == null) {
			removeCacheFile();
			TraceLog.Log("mc", "proposals loading failed");
		} else {
			TraceLog.Log("mc", "proposals loaded");
			if (dataManager != null) {
				dataManager.storeMulticityProposals(stations, proposals);
			} 
		}
	}


	private void removeCacheFile() {
		File file = new File(cacheFilePath());
		file.delete();
	}

	/**
	 * The first nextToken consumes the top-level START_ARRAY, and MulticityProposal.parse then
	 * steps onto the first element's START_OBJECT. For later elements, this loop's nextToken lands
	 * on the START_OBJECT. Each proposal is added to the tree and the list in the same order.
	 */
	private void parse(Reader json, RTree rtree, ArrayList<MulticityProposal> list) {
		TraceLog.Log("mc", "parsing into tree");
		try {
			JsonFactory f = new JsonFactory();
			JsonParser parser = f.createParser(json);

			while (parser.nextToken() != JsonToken.END_ARRAY) {
				MulticityProposal proposal = new MulticityProposal();
				proposal.parse(parser);
				rtree.insert(proposal);
				list.add(proposal);
			}

			parser.close();
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		TraceLog.Log("mc", "tree parsing done");
	}


	/**
	 * Returns the current time when the header is absent or does not match the English HTTP date
	 * pattern. Only the first value is read, and the break makes the loop body run at most once.
	 */
	private Calendar lastModifiedDate(URLConnection connection) {
		Map<String, List<String>> map = connection.getHeaderFields();
		Calendar calendar = Calendar.getInstance();

		List<String> lastModifiedValues = map.get("Last-Modified");
		while (lastModifiedValues != null && lastModifiedValues.size() > 0) {
			String lastModified = lastModifiedValues.get(0);
			TraceLog.Log("last modified", lastModified);

			String pattern = "EEE, dd MMM yyyy HH:mm:ss zzz";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

			try {
				Date d = sdf.parse(lastModified);
				if (d != null)
					calendar.setTime(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			break;
		}

		return calendar;
	}


	/**
	 * Sets timestamp from Last-Modified before reading the body. A feed older than
	 * MC_CACHE_EXPIRY_TIME deletes mc.json and returns null, leaving that old timestamp in memory
	 * but not in preferences. On success the body is written to mc.json and the timestamp saved,
	 * so the next cacheExpired reads the file.
	 */
	private String downloadCacheFile(URL url) {
		String json = null;

		try {
			URLConnection connection = url.openConnection();
			connection.connect();

			InputStream in = connection.getInputStream();
			timestamp = lastModifiedDate(connection).getTimeInMillis();

			if (timestamp != 0) {
				long now = Calendar.getInstance().getTimeInMillis();
				long diff = now - timestamp;
				TraceLog.Log("mc", "last modified " + DateFormat.getDateTimeInstance().format(new Date(timestamp)));
				TraceLog.Log("mc", "now " + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
				// diff is in milliseconds; the logged excess is divided by 1000 to give seconds.
				if (diff > DataManager.MC_CACHE_EXPIRY_TIME) {
					TraceLog.Log("mc", "cache too old by " + (diff - DataManager.MC_CACHE_EXPIRY_TIME) / 1000);
					removeCacheFile();
					in.close();
					return null;
				}
			}

			File dir = new File(cacheDirPath());
			if (!dir.exists())
				dir.mkdir();

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n = -1;

			while ((n = in.read(buffer)) != -1) {
				bo.write(buffer, 0, n);
			}

			in.close();
			byte[] response = bo.toByteArray();
			json = new String(response);

			FileOutputStream cacheStream = new FileOutputStream(cacheFilePath());
			OutputStreamWriter cacheWriter = new OutputStreamWriter(cacheStream, "UTF-8");
			cacheWriter.append(json);
			cacheWriter.close();
			cacheStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Other I/O failures restore the stored timestamp, undoing the Last-Modified value set
			// above.
			readTimestamp();
			return null;
		}

		// store last modified date
		storeTimestamp();

		return json;
	}
}
