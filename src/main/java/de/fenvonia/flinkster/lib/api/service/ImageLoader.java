/*
 * Loads an image given a URL without its scheme. The app's cache directory, with the image id as
 * file name, serves as a disk cache. On a miss the image is downloaded over HTTPS, its bytes are
 * written to that file, and it is decoded. On success the Bitmap goes to DataManager.cacheImage
 * and the receiver gets REQUEST_SUCCEEDED with an empty Bundle; every failure is only logged, and
 * the receiver hears nothing.
 */
package de.fenvonia.flinkster.lib.api.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.data.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader {
	
	// utility class, private constructor
	private ImageLoader() {}
	
	/**
	 * Canonical paths resolve ".." and links, and the trailing separator stops sibling matches: a
	 * file in a cacheX directory next to cache starts with ".../cache" but not ".../cache/". An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	static void loadImage(Context context, long id, String imageURL,
			final String imageId, ResultReceiver receiver) {

		URL url;
		Bitmap image;
		
		// The caller passes the URL without a scheme, so HTTPS is always used; a malformed result
		// ends the load silently.
		imageURL = "https://"+imageURL;
		try
		{
			url = new URL(imageURL);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		TraceLog.Log("data", "try loading image "+imageId);
		
		// try loading the image from cache
		File imageFile = new File (context.getCacheDir(), imageId);
		// An id such as "../x" resolves outside the cache directory, so it is rejected before any
		// file is read or written.
		if (!isInsideDir(context.getCacheDir(), imageFile)) {
			TraceLog.Log("hal", "image id not usable as cache file: "+imageId);
			return;
		}
		// decodeFile yields null both when the file is missing and when it cannot be decoded;
		// either case triggers a download.
		image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		
		if (image == null) {
			TraceLog.Log("data", "not cached, download "+imageId);
			
			URLConnection con;
			ByteArrayOutputStream bos;
			byte[] img = null;
			
			try {
				con = url.openConnection();
				InputStream responseStream = con.getInputStream();
			
				bos = new ByteArrayOutputStream();
			
				byte[] read = new byte[4096];
				int read_count = 0;
				
				// reading the stream in steps of 4096 bytes
				// so the memory stays low
				while ((read_count = responseStream.read(read)) != -1) {
					bos.write(read, 0, read_count);
				}
	
				responseStream.close();
			
				// The raw bytes are written to the cache file before decoding, so undecodable
				// downloads are stored too.
				FileOutputStream ofs = new FileOutputStream(imageFile);
				img = bos.toByteArray();
				ofs.write(img);
				ofs.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				TraceLog.Log("hal", "error downloading");
				return;
			}
			
			// create bitmap from the downloaded byte array
			image = BitmapFactory.decodeByteArray(img,0, img.length);
		} 
		
		// Null here means the downloaded bytes could not be decoded.
		if (image == null) {
			TraceLog.Log("hal", "image loading failed");
		} else {
			// success, add image to cache
			DataManager.EnsureCurrent(context).cacheImage(imageId, image);
	
			// Success, tell calling instance
			Bundle iconData = new Bundle();
			
			receiver.send(HAL2Service.REQUEST_SUCCEEDED, iconData);
		}
	}
}
