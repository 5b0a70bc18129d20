package web;

import android.content.SharedPreferences;

import com.selrelix.nanasapp.App;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Loads the user's profile and counters into App.sharedPreferences: each key of the answer as a
 * String, the catchers also under numCatchers, and DiffFromServer (putLong) = server time (UTC
 * ServerTime) minus device time. A dead session clears accessToken and gives false.
 */
public class GetUserDetails extends BaseRequest<Boolean> {

	@Override
	protected Boolean result(String body) throws Exception {
		if (unauthorized) {
			App.sharedPreferences.edit().putString(App.accessToken, "").commit();
			return false;
		}
		JSONObject user = new JSONObject(body);
		SharedPreferences.Editor editor = App.sharedPreferences.edit();
		for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
			String key = keys.next();
			editor.putString(key, user.getString(key));
		}
		editor.putString(App.ElectricalCatcher, user.getString("ElectricalCatcher"));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		editor.putLong(App.DiffFromServer, utc.parse(user.getString("ServerTime")).getTime() - System.currentTimeMillis());
		return editor.commit();
	}
}
