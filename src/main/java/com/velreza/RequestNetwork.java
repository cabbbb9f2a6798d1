/*
 * Runs one HTTP request per call on a new background thread and hands the outcome back through a
 * listener on the activity's UI thread. The tag given comes back unchanged in either callback, so
 * one listener can tell requests apart. Apart from the activity used for posting back, no state is
 * kept between calls.
 */
package com.velreza;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestNetwork {
	
	/**
	 * Both callbacks run on the UI thread; the error message is the caught exception's toString.
	 */
	public interface RequestListener {
		void onResponse(String tag, String response);
		void onErrorResponse(String tag, String message);
	}
	
	private Activity activity;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	// Sends the request off the main thread and calls the listener back on the UI thread: onResponse
	// with the whole body, or onErrorResponse when there is no connection or the answer is an error
	// status (getInputStream throws for those).
	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// read returns -1 at end of stream, and only the n bytes filled in each round
					// are copied.
					for (int n; (n = in.read(buffer)) != -1; ) {
						body.write(buffer, 0, n);
					}
					in.close();
					// Decoded as UTF-8 whatever charset the server names.
					final String response = body.toString("UTF-8");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response);
						}
					});
				} catch (final Exception e) {
					// A malformed URL, an unknown method or a failed read also ends here.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onErrorResponse(tag, e.toString());
						}
					});
				}
			}
		}).start();
	}
}
