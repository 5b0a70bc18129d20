/*
 * Runs a SuperRequest on a thread pool and routes the outcome: the result goes to OnComplete, and
 * a failure goes to OnError or else to a NoInternetActivity screen. Callers construct an executor,
 * chain the optional setters, then call execute. The worker runs the request on a newly built
 * client and posts back on the activity's UI thread when an activity is set. executeSync instead
 * runs a request on the calling thread and throws on failure.
 */
package com.selrelix.library.model.web;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.NoInternetActivity;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;

import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.HttpVersion;
import correct.org.apache.http.client.HttpClient;
import correct.org.apache.http.client.methods.HttpRequestBase;
import correct.org.apache.http.conn.ClientConnectionManager;
import correct.org.apache.http.conn.params.ConnPerRouteBean;
import correct.org.apache.http.conn.scheme.PlainSocketFactory;
import correct.org.apache.http.conn.scheme.Scheme;
import correct.org.apache.http.conn.scheme.SchemeRegistry;
import correct.org.apache.http.conn.ssl.SSLSocketFactory;
import correct.org.apache.http.impl.client.DefaultHttpClient;
import correct.org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import correct.org.apache.http.params.HttpParams;
import correct.org.apache.http.params.HttpProtocolParams;
import correct.org.apache.http.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class WebExecutor{
	/**
	 * The activity of this executor's request, cleared by its cleanup.
	 */
	private volatile SuperActivity context = null;
	
	/**
	 * The worker only tests this for null; when it is set, its connection manager is shut down and
	 * the field is cleared after the run.
	 */
	private DefaultHttpClient client;
	private OnComplete onComplete = null;
	private ExecutorService threadPool;
	/**
	 * cleanUI nulls this, so an executor serves one run; a later run fails at getRequest and takes
	 * the error path.
	 */
	private SuperRequest request = null;
	private Object result = null;
	private OnError onError = null;
	private boolean showProgress = true;
	private boolean showError = true;
	private String error = "";
	static HttpClient httpClient1 = new DefaultHttpClient();
	
	/**
	 * Runs the request on the caller's thread with a new client from getThreadSafeClient and
	 * returns the result cast to K. A null response or result, an interruption or any failure is
	 * printed and rethrown wrapped in a new Exception.
	 */
	@SuppressWarnings("unchecked")
	public static <K> Object executeSync(SuperRequest request) throws Exception{
		HttpRequestBase httpReq = null;
		HttpResponse response = null;
		K result = null;
		
		try{
			// Interrupt checks between stages let a cancelled caller stop before the network call
			// and before and after processing.
			if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
			
			httpReq = request.getRequest();
			
				response = getThreadSafeClient().execute(httpReq);
            
			if(response == null) throw new Exception("null response");
			if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
			
			result = (K)request.processResult(response);
			if(result == null) throw new Exception("null result");
			if(Thread.currentThread().isInterrupted()) throw new InterruptedException();
		} catch (Exception e) {
			e.printStackTrace();
			 throw new Exception(e);
		} finally{
			// Runs on success and failure: aborting releases the connection and consuming the
			// entity drains any unread body.
			if(httpReq != null) httpReq.abort();
			if(response != null) EntityUtils.consumeQuietly(response.getEntity());
		}
		
		return result;
	}
	
	/**
	 * The constructing thread's StrictMode policy is set to permit everything, so network or disk
	 * work later done on that thread is not flagged.
	 */
	public WebExecutor(SuperActivity context, SuperRequest request, OnComplete onComplete){
		this.context = context;
		this.request = request;
		this.onComplete = onComplete;
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	/**
	 * Returns the pool's Future, or null when the activity is finishing or changing configuration,
	 * in which case only cleanUI runs. The pool is the one from setThreadPool, else
	 * Config.getThreadPool(). Exceptions here are dropped and yield null.
	 */
	public Future<?> execute(){
		Future<?> f = null;
		
		try{
			if(context != null && (context.isChangingConfigurationsCompat() || context.isFinishing())){
				cleanUI.run();
			} else{
				if(context != null && showProgress){
					context.setProgress(true);
				}
				
				if(threadPool == null) f = Config.getThreadPool().submit(doWebRequest);
				else f = threadPool.submit(doWebRequest);
			}
		} catch(Exception e){}
		
		return f;
	}
	
	/**
	 * Any Throwable, including an interrupt turned into InterruptedException, is stored in error
	 * and runs networkError; success runs postResult. Both go through the activity's UI thread
	 * when an activity is set, else they run on the worker.
	 */
	private final Runnable doWebRequest = new Runnable() {
		public void run() {
			HttpRequestBase httpReq = null;
			HttpResponse response = null;
			try{
				if(Thread.currentThread().isInterrupted()) 
					throw new InterruptedException();
				
				httpReq = request.getRequest();
				
				// A client from setHttpClient only selects getThreadSafeClient with the
				// R.raw.mykeystore certificate; without one, getThreadSafeClientWithotSSL is used.
				// Either way a new client is built.
				if(client != null) {
					response = getThreadSafeClient().execute(httpReq);
				} else {
					
					response = getThreadSafeClientWithotSSL().execute(httpReq);

				}
				
				if(response == null) 
					throw new Exception("null response");
				
				if(Thread.currentThread().isInterrupted()) 
					throw new InterruptedException();
				
				result = request.processResult(response);
				if(Thread.currentThread().isInterrupted()) 
					throw new InterruptedException();
				
				if(result == null) 
					throw new Exception("null result");
				
				if(context != null) {
					context.runOnUiThread(postResult);
				} else {
					postResult.run();
				}
			}catch(Throwable e){
				error = e.toString();
				e.printStackTrace();
				if(context != null) {					
					// Report the failure on the UI thread
					context.runOnUiThread(networkError);
				} else {
					networkError.run();
				}
			}finally{
				// After success or failure the request is aborted, the body drained, the set
				// client shut down and dropped, and cleanUI run on this worker thread.
				if(httpReq != null) httpReq.abort();
				if(response != null) EntityUtils.consumeQuietly(response.getEntity());
				if(client != null && client.getConnectionManager() != null) 
					client.getConnectionManager().shutdown();
				client = null;
				
				cleanUI.run();
			}
		}
	};
	
	/**
	 * Delivers only when both a callback and a result exist.
	 */
	private final Runnable postResult = new Runnable() {
		public void run() {
			if(onComplete != null && result != null) 
				onComplete.complete(result);
		}
	};
	
	/**
	 * OnError takes precedence when set. Otherwise NoInternetActivity opens only if showError
	 * holds and Config.isErrorOpen is false, and a failure to start it is printed and dropped.
	 */
	private final Runnable networkError = new Runnable() {
		public void run() {
			if(onError != null){
				onError.error(error);
			} else if(showError && !Config.isErrorOpen){
				
				try {
					Config.getContext().startActivity(
							new Intent(Config.getContext(),
									NoInternetActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_NO_ANIMATION));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Progress is switched off only if it was shown; clearing context and request drops the
	 * references to the activity once the run is over.
	 */
	private final Runnable cleanUI = new Runnable() {
		public void run() {
			if(context != null && showProgress){
				context.setProgress(false);
			}
			context = null;
			request = null;
		}
	};

	/**
	 * Setting a handler also turns showError back on, though the handler alone then receives
	 * errors.
	 */
	public WebExecutor onError(OnError onError){
		this.onError = onError;
		this.showError = true;
		return this;
	}
	
	public WebExecutor setHttpClient(DefaultHttpClient client){
		this.client = client;
		return this;
	}
	
	public WebExecutor setThreadPool(ExecutorService threadPool){
		this.threadPool = threadPool;
		return this;
	}
	
	public WebExecutor showError(boolean showError){
		this.showError = showError;
		return this;
	}
	
	public WebExecutor showProgress(boolean showProgress){
		this.showProgress = showProgress;
		return this;
	}
	/**
	 * Builds a new thread-safe client on each call: a throwaway default client supplies the scheme
	 * registry and params that are wrapped in a ThreadSafeClientConnManager.
	 */
	public static DefaultHttpClient getThreadSafeClientWithotSSL() {
		DefaultHttpClient client = new DefaultHttpClient();
		
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		DefaultHttpClient client1 = 
		new DefaultHttpClient(new ThreadSafeClientConnManager(
		mgr.getSchemeRegistry()), params);
		
		return client1;
	}
	
	/**
	 * Builds a new client on each call whose https scheme uses the certificate from
	 * R.raw.mykeystore. The pool allows 30 connections in total and 30 per route, and
	 * expect-continue is off.
	 */
	public static DefaultHttpClient getThreadSafeClient() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException, UnrecoverableKeyException {
		
		// This default client only supplies params; they are changed below and shared with the
		// returned client.
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		
		
		SSLSocketFactory sslSocketFactory = new SSLSocketFactory(buildSslSocketFactory(Config.getContext()));
		
		schemeRegistry.register(new Scheme("https", 443, sslSocketFactory));
		params.setParameter("http.conn-manager.max-total", Integer.valueOf(30));
    	params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		
		DefaultHttpClient client1 = 
		new DefaultHttpClient(new ThreadSafeClientConnManager(schemeRegistry), params);

		return client1;
	}


	/**
	 * Reads one X.509 certificate from R.raw.mykeystore into an empty keystore under the alias ca.
	 * It returns a TLS context trusting through a CustomTrustManager over that keystore, or null
	 * after printing any listed failure.
	 */
	private static SSLContext buildSslSocketFactory(Context context) {
	    // Load CAs from an InputStream
	    CertificateFactory cf;

	    try {
	        cf = CertificateFactory.getInstance("X.509");
	        InputStream is =context.getResources().openRawResource(R.raw.mykeystore);
	        InputStream caInput = new BufferedInputStream(is);
	        Certificate ca;
	        try {
	            ca = cf.generateCertificate(caInput);
	        } finally {
	            // Closing the buffered stream also closes the resource stream beneath it.
	            caInput.close();
	        }

	        // Create a KeyStore containing our trusted CAs
	        String keyStoreType = KeyStore.getDefaultType();
	        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	        // Loading with null creates an empty keystore; entries can't be set before a load.
	        keyStore.load(null, null);
	        keyStore.setCertificateEntry("ca", ca);

	        // Create a TrustManager that trusts the CAs in our KeyStore
	        final TrustManager[] trustManagers = new TrustManager[]{new CustomTrustManager(keyStore)};

	        // Create an SSLContext that uses our TrustManager
	        SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, trustManagers, null);
	        
	        return sslContext;
	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	        
	    } catch (KeyStoreException e) {
	    	e.printStackTrace();
	    }
	    catch (KeyManagementException e) {
	    	e.printStackTrace();
	        
	    }
	    catch (CertificateException e) {
	    	e.printStackTrace();
	    } 
	    catch (IOException e) {
	    	e.printStackTrace();
	    }
		return null;
	}
}
