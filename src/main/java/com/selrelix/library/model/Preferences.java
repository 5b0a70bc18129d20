/*
 * Wraps one named, private SharedPreferences file, taken from Config.getContext(), and stores only
 * strings. Each write calls commit, so the change is on disk when the call returns. Subclasses
 * read and write the protected prefs directly, for example to register listeners.
 */
package com.selrelix.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import correct.org.apache.commons.lang3.ObjectUtils;
import correct.org.apache.commons.lang3.text.StrBuilder;

import java.util.Map;

public class Preferences {

	protected final SharedPreferences prefs;

	public Preferences(final String preferencesName) {
		prefs = Config.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	public String get(final String key) {
		// The "" default makes an absent key and a stored empty string look the same; use has to
		// tell them apart.
		return prefs.getString(key, "");
	}

	public boolean has(final String key) {
		return prefs.contains(key);
	}

	public void put(final String key, final String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void remove(final String key) {
		prefs.edit().remove(key).commit();
	}

	@Override
	public String toString() {
		return toString("\n");
	}

	/**
	 * appendSeparator adds the separator only between entries: keys a=1 and b=2 with "\n" give
	 * "a=1\nb=2". The order follows getAll's map and is not sorted.
	 */
	public String toString(final String seperator) {
		StrBuilder strBuilder = new StrBuilder();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			strBuilder.appendSeparator(seperator).append(entry.getKey()).append("=").append(ObjectUtils.toString(entry.getValue(), "null"));
		}
		return strBuilder.toString();
	}
}
