package com.ixtato.paike.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The one HttpClient of HttpUtils and ApkUpdate; its pooled connections allow requests from
 * several threads at once.
 */
public class MyHttpClient {

	private static DefaultHttpClient client;

	public static synchronized DefaultHttpClient getInstance() {
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return client;
	}
}
