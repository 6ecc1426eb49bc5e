/*
 * Base of the screens' network tasks. doInBackground joins the params rows into a UTF-8 form body,
 * posts it with fixed timeouts and returns the whole reply as text. Any failure is logged and
 * becomes null, which each subclass's onPostExecute must handle.
 */
package com.veltelio.android.subscription.ui.activity;

import android.os.AsyncTask;

import com.veltelio.android.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts name/value rows as a form to a mobile.do address off the UI thread; onPostExecute gets
 * the reply's body, or null when the request failed. The plug-in's tasks extend it.
 */
abstract class PostTask extends AsyncTask<String, Void, String> {
	final String url;
	final String[][] params;

	PostTask(String url, String[][] params) {
		this.url = url;
		this.params = params;
	}

	protected String doInBackground(String... unused) {
		try {
			StringBuilder form = new StringBuilder();
			for (String[] param : params) {
				// Rows with a null name are dropped and a null value becomes empty, so
				// {{"a","1"},{null,"x"},{"b",null}} gives a=1&b=.
				if (param[0] == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			AppLog.log(url + ": " + e);
			return null;
		}
	}
}
