/*
 * Performs one blocking HTTP GET and returns the response body as a string, or null when the
 * request throws or the status is anything other than 200. Each call builds its own client with
 * its own timeouts and shuts it down, so no connection state is shared between calls.
 */
package com.talmedex;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
	static String httpGet(String address, String uri) {
			String body = "";
			HttpGet httpRequest = null;
			HttpClient httpclient = null;
			try {
				// Only spaces are percent-encoded, e.g. "/a b" becomes "/a%20b"; every other
				// character passes through unchanged.
				String url = (address + uri).replaceAll(" ", "%20");
				httpRequest = new HttpGet(url);
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Connecting may take up to 15 s and each read up to 30 s; a timeout throws and so
				// yields null.
				int connectionTimeoutMillis = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						connectionTimeoutMillis);
				int socketTimeoutMillis = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						socketTimeoutMillis);
				httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpclient.execute(httpRequest);
				body = EntityUtils.toString(response.getEntity());
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					body = null;
				}
			} catch (Exception e) {
				body = null;
			} finally {
				// Each call has its own client, so its connections are released here.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
			return body;
		}
}
