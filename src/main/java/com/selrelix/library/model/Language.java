package com.selrelix.library.model;

import java.util.Locale;

/**
 * The languages the app knows. Stored by name (toString), looked up by ISO code or name; an
 * unknown code falls back to ENGLISH and an unknown name to the device language.
 */
public enum Language {
	ENGLISH("en"), HEBREW("iw");

	private final String code;

	Language(final String code) {
		this.code = code;
	}

	public static Language fromCode(final String isoLanguage) {
		// Java reports Hebrew as "iw", newer sources as "he".
		if ("he".equalsIgnoreCase(isoLanguage)) return HEBREW;
		for (final Language l : values()) {
			if (l.code.equalsIgnoreCase(isoLanguage)) return l;
		}
		return ENGLISH;
	}

	public static Language fromName(final String name) {
		for (final Language l : values()) {
			if (l.name().equalsIgnoreCase(name)) return l;
		}
		return Config.getDefaultLocale();
	}

	public Locale getLocale() {
		return new Locale(code);
	}
}
