/*
 * Builds a crash report from a Throwable together with app, device, memory, locale, location and
 * preference details, and posts it as a form to a fixed debug endpoint. setUncaughtException
 * installs a process-wide handler that creates one report for each uncaught exception, hands it to
 * a WebExecutor and then passes the exception on to the handler that was installed before. The
 * constructor gathers all data eagerly, so the report reflects the moment of the crash. getRequest
 * only packages the three stored strings, and processResult turns the server reply into a Boolean.
 */
package com.selrelix.library.model.web.selrelix;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;

import correct.org.apache.commons.lang3.exception.ExceptionUtils;
import correct.org.apache.commons.lang3.text.StrBuilder;
import correct.org.apache.http.Consts;
import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.client.entity.UrlEncodedFormEntity;
import correct.org.apache.http.client.methods.HttpPost;
import correct.org.apache.http.client.methods.HttpRequestBase;
import correct.org.apache.http.message.BasicNameValuePair;
import correct.org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SendDebugError extends SuperRequest<Boolean> {

	/**
	 * Static, so the timestamp query is computed once when the class is initialised, and every
	 * report sent from this process shares that URL.
	 */
	private static final String url = "https://dev.debugserver.example/Debugger/?" + Utils.getURLTimestamp();
	private final String subject;
	/**
	 * Field initialisers run before the constructor body, so Config must already hold a context
	 * when any instance is created; this package name becomes the Name form field.
	 */
	private final String name = Config.getContext().getPackageName();
	private final String text;

	public static void setUncaughtException() {

		// The current default handler is captured before it is replaced, so the chain is kept.
		// Calling this twice makes the first reporter the previous handler, so each crash would
		// then be reported twice.
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {

				// The report is handed off before the previous handler runs.
				new WebExecutor(null, new SendDebugError(ex), null).execute();

				if (defaultUncaughtExceptionHandler != null) { // hand the exception on to the previously installed handler
					defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
				}

			}
		});

	}

	@SuppressWarnings("deprecation")
	public SendDebugError(Throwable e) {
		super();
		ArrayList<String> subjects = new ArrayList<String>();
		subjects.add(AndroidUtils.getAppName());
		subjects.add(AndroidUtils.getAppVersionName());
		subjects.add(ExceptionUtils.getRootCauseMessage(e));
		// appendWithSeparators puts the separator only between elements, giving for example "MyApp
		// - 1.2 - NullPointerException: boom" from name, version and root-cause message.
		subject = (new StrBuilder()).appendWithSeparators(subjects, " - ").toString();

		// Entries alternate label then value and are joined with <br/> at the end, so each label
		// and each value sits on its own line of an HTML-style body.
		ArrayList<String> texts = new ArrayList<String>();

		texts.add(Utils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss"));
		
		texts.add("VersionCode:");
		texts.add(Integer.toString((AndroidUtils.getAppVersionCode())));
		
		texts.add("VersionName:");
		texts.add(AndroidUtils.getAppVersionName());
		
		texts.add("DeviceName:");
		texts.add(AndroidUtils.getDeviceTypeName());
		
		texts.add("OperatingSystem:");
		texts.add(AndroidUtils.getOperatingSystem());
		
		texts.add("Dimentions:");
		texts.add(Config.getScreenDimens().toStr());
		
		texts.add("Configuration:");
		texts.add(Config.getContext().getResources().getConfiguration().toString());
		
		texts.add("Metrics:");
		texts.add(Config.getContext().getResources().getDisplayMetrics().toString());
		
		texts.add("Density:");
		texts.add(Config.getDensity().toString());
		
		texts.add("NetworkConnected:");
		texts.add("" + AndroidUtils.isNetworkOnline());
		
		texts.add("GPSEnabled:");
		texts.add("" + AndroidUtils.isGPSEnabled());
		
		texts.add("SDCardReady:");
		texts.add("" + StorageUtils.hasExternalStoragePermission());
		
		texts.add("MemoryClass:");
		texts.add(AndroidUtils.getDeviceMemoryClass() + "MB");
		
		texts.add("MaxHeap:");
		texts.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryMaxHeap()));

		texts.add("CurrentTotalHeap:");
		texts.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryCurrentTotalHeap()));
		
		texts.add("DeviceMemoryCurrentFreeInHeap:");
		texts.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryCurrentFreeInHeap()));

		texts.add("Free memory:");
		texts.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryFree()));
		

		texts.add("CurrentLocale:");
		texts.add(Locale.getDefault().toString());
		
		texts.add("OnMainThread:");
		texts.add(Boolean.toString(AndroidUtils.isMainThread()));
		
		texts.add("MostRecentLocation");
		texts.add(Config.getLocation().toString());
		
		texts.add("UserDetails:");
		texts.add(Config.getPreferences().toString("<br/>"));
		
		// This entry carries its own <br/> tags, which together with the join separators leave
		// blank lines before the exception section.
		texts.add("<br/><br/><br/>Exception:<br/>");
		texts.add(ExceptionUtils.getRootCauseMessage(e));
		
		texts.add(ExceptionUtils.getMessage(e));
		// Each Throwable in the cause chain, outermost first, then the printed trace split into
		// lines, then the trace again with the root cause first.
		texts.add((new StrBuilder()).appendWithSeparators(ExceptionUtils.getThrowableList(e), "<br/>").toString());
		texts.add((new StrBuilder()).appendWithSeparators(ExceptionUtils.getStackFrames(e), "<br/>").toString());
		texts.add((new StrBuilder()).appendWithSeparators(ExceptionUtils.getRootCauseStackTrace(e), "<br/>").toString());
		
		text = (new StrBuilder()).appendWithSeparators(texts, "<br/>").toString();

	}

	@Override
	protected HttpRequestBase getRequest() throws Exception {
		ArrayList<BasicNameValuePair> lp = new ArrayList<BasicNameValuePair>();
		lp.add(new BasicNameValuePair("Name", name));
		lp.add(new BasicNameValuePair("Subject", subject));
		lp.add(new BasicNameValuePair("Text", text));
		// The URL is recorded in the inherited requestStr before the request is built.
		requestStr = url;

		HttpPost httppost = new HttpPost(requestStr);
		// Form encoding with UTF-8 percent-encodes each field, including the HTML body and any
		// non-ASCII text.
		httppost.setEntity(new UrlEncodedFormEntity(lp, Consts.UTF_8));

		return httppost;
	}

	@Override
	protected Boolean processResult(HttpResponse response) throws Exception {
		resultStr = EntityUtils.toString(response.getEntity());
		// Success means the whole body equals OK ignoring case: "ok" gives true, while OK followed
		// by a newline gives false.
		return resultStr.equalsIgnoreCase("OK");
	}

}
