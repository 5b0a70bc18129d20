/*
 * Builds an X509TrustManager from the platform's default TrustManagerFactory, initialised with the
 * given KeyStore, and forwards the client check, the server check and the accepted-issuers query
 * to it unchanged. The decisions are therefore the factory's own for that store.
 */
package com.selrelix.library.model.web;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts exactly the certificates of the given KeyStore (WebExecutor puts the CA from
 * R.raw.mykeystore in it).
 */
public final class CustomTrustManager implements X509TrustManager {

	private final X509TrustManager trustManager;

	public CustomTrustManager(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		// If the factory returns several X509TrustManagers, the loop keeps the last one it sees.
		X509TrustManager found = null;
		for (final TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) found = (X509TrustManager) tm;
		}
		// Failing here, in the constructor, means no instance can exist with a null delegate.
		if (found == null) throw new KeyStoreException("no X509TrustManager");
		trustManager = found;
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
