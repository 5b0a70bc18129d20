/*
 * Holds one shared DefaultHttpClient, built lazily with double-checked locking on the volatile
 * instance field. The client pools connections, 20 per route and 200 in total, with 60-second
 * connect, read and pool-wait timeouts and an 8192-byte socket buffer. Setting isShutdown to true
 * makes the next getInstance call build a fresh client and clear the flag.
 */
package com.selrelix.library.model.web;

import correct.org.apache.http.client.params.HttpClientParams;
import correct.org.apache.http.impl.client.DefaultHttpClient;
import correct.org.apache.http.impl.conn.PoolingClientConnectionManager;
import correct.org.apache.http.params.BasicHttpParams;
import correct.org.apache.http.params.HttpConnectionParams;

public final class GlobalHttpClient {
	private static volatile DefaultHttpClient instance;

	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final int DEFAULT_MAX_PER_ROUTE = 20;
	private static final int DEFAULT_MAX_TOTAL = 200;
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;

	public static volatile boolean isShutdown = false;

	private GlobalHttpClient() {
	}

	public static DefaultHttpClient getInstance() {
		DefaultHttpClient result = instance;
		if (result == null || GlobalHttpClient.isShutdown) {
			synchronized (GlobalHttpClient.class) {
				// Rereading under the lock stops two threads that both saw null from each building
				// a client.
				result = instance;
				if (result == null || GlobalHttpClient.isShutdown) {
					GlobalHttpClient.isShutdown = false;
					BasicHttpParams params = new BasicHttpParams();
					// With stale checking off, pooled connections are reused without being tested
					// before each request.
					HttpConnectionParams.setStaleCheckingEnabled(params, false);
					HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
					HttpConnectionParams.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);
					HttpClientParams.setConnectionManagerTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
					PoolingClientConnectionManager mgr = new PoolingClientConnectionManager();
					mgr.setDefaultMaxPerRoute(DEFAULT_MAX_PER_ROUTE);
					mgr.setMaxTotal(DEFAULT_MAX_TOTAL);
					result = new DefaultHttpClient(mgr, params);
					instance = result;
				}
			}
		}
		return result;
	}
}
