/*
 * Wrapper over the Apache HttpClient bundled with Android: the GET and POST methods only build the
 * request, and the shared retry loop sends the same request with a fresh client on each attempt.
 */
package com.zalrolio.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Asks the server: each method tries up to the given number of times and returns the UTF-8 body
 * of the first answer with status 200, or null when none came.
 */
public class HttpUtil {
	/**
	 * Milliseconds, used both for connecting and for each wait on data, per attempt.
	 */
	private static final int TIMEOUT = 15000;

	/** Characters beyond ASCII in the url (such as a city name) are sent UTF-8 encoded. */
	public static String queryStringForGet(String url, int tries) {
		// URI.create throws IllegalArgumentException for a url with spaces or other characters a
		// URI cannot hold.
		return query(new HttpGet(URI.create(url).toASCIIString()), tries);
	}

	/** Sends the pairs (none when null) form-encoded in UTF-8. */
	public static String queryStringForPost(String url, List<NameValuePair> params, int tries) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			try {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (IOException e) {
				// Java always supports UTF-8, so this branch is not expected to run.
				throw new IllegalArgumentException(e);
			}
		}
		return query(post, tries);
	}

	private static String query(HttpUriRequest request, int tries) {
		// With tries of 0 or less, no request is sent and null comes back.
		for (int i = 0; i < tries; i++) {
			// A new client for each try, shut down in finally, so no connection carries over from
			// a failed attempt.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
			try {
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				}
				// A non-200 body is read and dropped, then the loop tries again; a 404 is retried
				// just like a network error.
				EntityUtils.consume(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}
}
