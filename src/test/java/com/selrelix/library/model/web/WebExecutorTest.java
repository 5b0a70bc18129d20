package com.selrelix.library.model.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selrelix.library.controller.activity.NoInternetActivity;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.client.methods.HttpGet;
import correct.org.apache.http.client.methods.HttpRequestBase;
import correct.org.apache.http.util.EntityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
// The library's own tests: the plain Application, whatever the manifest names.
@org.robolectric.annotation.Config(application = Application.class)
public class WebExecutorTest {

	public static class TestActivity extends SuperActivity {
	}

	/** GET of the given path; the body is the result, any status but 200 fails. */
	static class TextRequest extends SuperRequest<String> {
		private final String url;

		TextRequest(final String url) {
			this.url = url;
		}

		@Override
		protected HttpRequestBase getRequest() {
			return new HttpGet(url);
		}

		@Override
		protected String processResult(final HttpResponse response) throws Exception {
			final int status = response.getStatusLine().getStatusCode();
			if (status != 200) throw new IOException("HTTP " + status);
			return EntityUtils.toString(response.getEntity());
		}
	}

	private HttpServer server;
	private String base;
	private Application application;
	private SuperActivity activity;

	@Before
	public void setUp() throws Exception {
		application = RuntimeEnvironment.getApplication();
		Config.THIS.init(application);
		Config.isErrorOpen = false;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final boolean ok = exchange.getRequestURI().getPath().equals("/hello");
				final byte[] body = (ok ? "hello " + exchange.getRequestURI().getQuery() : "no").getBytes("UTF-8");
				exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
				final OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the main looper until value is set (the request runs on Config's pool). */
	private static void waitFor(final AtomicReference<?> value) throws InterruptedException {
		for (int i = 0; i < 500 && value.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void resultGoesToOnCompleteOnMainThread() throws Exception {
		final AtomicReference<String> result = new AtomicReference<String>();
		final AtomicReference<Boolean> onMain = new AtomicReference<Boolean>();
		new WebExecutor(activity, new TextRequest(base + "/hello?name=nana"), new OnComplete<String>() {
			@Override
			public void complete(final String r) {
				onMain.set(Looper.myLooper() == Looper.getMainLooper());
				result.set(r);
			}
		}).onError(new OnError() {
			@Override
			public void error(final String error) {
				result.set("error: " + error);
			}
		}).execute();
		waitFor(result);
		assertEquals("hello name=nana", result.get());
		assertTrue(onMain.get());
	}

	@Test
	public void failureTextGoesToOnError() throws Exception {
		final AtomicReference<String> error = new AtomicReference<String>();
		new WebExecutor(activity, new TextRequest(base + "/missing"), new OnComplete<String>() {
			@Override
			public void complete(final String r) {
				error.set("complete: " + r);
			}
		}).onError(new OnError() {
			@Override
			public void error(final String e) {
				error.set(e);
			}
		}).execute();
		waitFor(error);
		assertEquals("java.io.IOException: HTTP 500", error.get());
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void failureWithoutOnErrorOpensNoInternet() throws Exception {
		final AtomicReference<Intent> started = new AtomicReference<Intent>();
		final AtomicReference<String> completed = new AtomicReference<String>();
		new WebExecutor(activity, new TextRequest(base + "/missing"), new OnComplete<String>() {
			@Override
			public void complete(final String r) {
				completed.set(r);
			}
		}).execute();
		for (int i = 0; i < 500 && started.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started.set(shadowOf(application).getNextStartedActivity());
			Thread.sleep(10);
		}
		assertNotNull(started.get());
		assertEquals(new ComponentName(application, NoInternetActivity.class), started.get().getComponent());
		assertTrue((started.get().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(completed.get());
	}
}
