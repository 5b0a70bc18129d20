/*
 * Builds an HttpClient whose https scheme uses this SSLSocketFactory subclass, which only passes
 * its trust store to the parent. getNewHttpClient registers plain http on port 80 and https on 443
 * and puts a ThreadSafeClientConnManager over that registry. It sets HTTP/1.1, a UTF-8 content
 * charset, and 30-second connect and read timeouts. Any exception while building falls back to a
 * DefaultHttpClient with library defaults, so callers get a client either way.
 */
package com.selrelix.library.model.web;

import correct.org.apache.http.HttpVersion;
import correct.org.apache.http.client.HttpClient;
import correct.org.apache.http.conn.ClientConnectionManager;
import correct.org.apache.http.conn.scheme.PlainSocketFactory;
import correct.org.apache.http.conn.scheme.Scheme;
import correct.org.apache.http.conn.scheme.SchemeRegistry;
import correct.org.apache.http.conn.ssl.SSLSocketFactory;
import correct.org.apache.http.impl.client.DefaultHttpClient;
import correct.org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import correct.org.apache.http.params.BasicHttpParams;
import correct.org.apache.http.params.HttpConnectionParams;
import correct.org.apache.http.params.HttpProtocolParams;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

public class MySSLSocketFactory extends SSLSocketFactory{

	public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
	
	public static HttpClient getNewHttpClient() {
		DefaultHttpClient ret;
	    try {
	        // A null trust store makes the factory use the platform's default trusted
	        // certificates.
	        KeyStore trustStore = null;

	        MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);

	        BasicHttpParams params = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(params, 30000);
	        HttpConnectionParams.setSoTimeout(params, 30000);
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // The thread-safe manager lets the returned client serve requests from several threads
	        // at once.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        ret = new DefaultHttpClient(ccm, params);
	    } catch(Exception e) {
	    	// The fallback has none of the settings above: no custom scheme registry, no timeouts
	    	// and no charset.
	    	ret = new DefaultHttpClient();
	    } 
	    return ret;
	}
}
