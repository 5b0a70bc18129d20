package web;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import correct.org.apache.http.Consts;
import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.HttpStatus;
import correct.org.apache.http.client.entity.UrlEncodedFormEntity;
import correct.org.apache.http.client.methods.HttpPost;
import correct.org.apache.http.client.methods.HttpRequestBase;
import correct.org.apache.http.entity.ContentType;
import correct.org.apache.http.entity.mime.MultipartEntityBuilder;
import correct.org.apache.http.message.BasicNameValuePair;
import correct.org.apache.http.util.EntityUtils;

/**
 * A call to the game server: POSTs the common fields (the signed-in user's accessToken, language and
 * operating system) and the call's own fields to server_url + endpoint. The fields go as a form, or
 * as multipart when one of them is a File (sent only if it exists). The endpoint is the class name
 * with a lower-case first letter unless the subclass names another. HTTP 401 marks a dead session.
 */
public abstract class BaseRequest<T> extends SuperRequest<T> {

	protected String endpoint = Character.toLowerCase(getClass().getSimpleName().charAt(0)) + getClass().getSimpleName().substring(1);
	protected final Map<String, Object> params = new LinkedHashMap<String, Object>();
	protected boolean unauthorized;

	/** fields: name, value, name, value, ... */
	protected BaseRequest(Object... fields) {
		params.put("accessToken", App.sharedPreferences.getString(App.accessToken, ""));
		params.put("lang_id", App.getLang_id());
		params.put("operatingSystem", App.operatingSystem);
		params.put("operatingSystemType", App.operatingSystemType);
		for (int i = 0; i < fields.length; i += 2) params.put((String) fields[i], fields[i + 1]);
	}

	@Override
	protected HttpRequestBase getRequest() throws Exception {
		requestStr = Config.getContext().getString(R.string.server_url) + endpoint;
		ArrayList<BasicNameValuePair> lp = new ArrayList<BasicNameValuePair>();
		MultipartEntityBuilder multipart = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
		boolean hasFile = false;
		for (Map.Entry<String, Object> field : params.entrySet()) {
			if (field.getValue() instanceof File) {
				hasFile = true;
				if (((File) field.getValue()).exists()) multipart.addBinaryBody(field.getKey(), (File) field.getValue());
			} else {
				lp.add(new BasicNameValuePair(field.getKey(), Objects.toString(field.getValue(), "")));
				multipart.addTextBody(field.getKey(), Objects.toString(field.getValue(), ""), ContentType.create("text/plain", Consts.UTF_8));
			}
		}
		HttpPost httppost = new HttpPost(requestStr);
		httppost.setEntity(hasFile ? multipart.build() : new UrlEncodedFormEntity(lp, Consts.UTF_8));
		return httppost;
	}

	@Override
	protected T processResult(HttpResponse response) throws Exception {
		unauthorized = response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED;
		resultStr = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
		return result(resultStr);
	}

	/** Turns the answer body into what the callers get. */
	protected abstract T result(String body) throws Exception;

	/** A call answered with plain text, handed on as it is. */
	public abstract static class Text extends BaseRequest<String> {
		protected Text(Object... fields) {
			super(fields);
		}

		@Override
		protected String result(String body) throws Exception {
			return body;
		}
	}

	/** A call answered with "true" or "false". */
	public abstract static class Bool extends BaseRequest<Boolean> {
		protected Bool(Object... fields) {
			super(fields);
		}

		@Override
		protected Boolean result(String body) throws Exception {
			return Boolean.valueOf(body.trim());
		}
	}

	/**
	 * Sign-in, sign-up and Facebook sign-in: sends the push token too; the answer is
	 * {"Result": ..., "accessToken": ..., "IDUser": ...}, the session is stored when it comes, and
	 * the callers get Result.
	 */
	public abstract static class Login extends Text {
		protected Login(Object... fields) {
			super(fields);
			params.put("deviceToken", Config.getPreferences().getGCMDeviceToken());
		}

		@Override
		protected String result(String body) throws Exception {
			JSONObject answer = new JSONObject(body);
			if (answer.has(App.accessToken)) {
				App.sharedPreferences.edit().putString(App.accessToken, answer.getString(App.accessToken))
						.putString("IDUser", answer.getString("IDUser")).commit();
			}
			return answer.getString("Result");
		}
	}
}
