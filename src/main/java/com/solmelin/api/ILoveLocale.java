/*
 * Reads a language and country kept in the IloveGameSDK preferences and builds a Context whose
 * configuration uses that locale, so resources looked up through it resolve in that language. When
 * no language is stored, the device's default locale is used instead.
 */
package com.solmelin.api;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The SDK's stored language: contexts are wrapped with it so that resources resolve in it.
 */
public class ILoveLocale {

	private static final String STORE = "IloveGameSDK";
	private static final String KEY_LANGUAGE = "locale_language";
	private static final String KEY_COUNTRY = "locale_country";

	/** The stored locale, or defaultLocale when none is stored. */
	public static Locale getPersistedData(Context context, Locale defaultLocale) {
		String language = ILoveShared.getString(context, STORE, KEY_LANGUAGE);
		if (TextUtils.isEmpty(language)) {
			return defaultLocale;
		}
		// A missing country reads back as "", giving a language-only locale with no region.
		return new Locale(language, ILoveShared.getString(context, STORE, KEY_COUNTRY));
	}

	public static Context onAttach(Context context) {
		Locale locale = getPersistedData(context, Locale.getDefault());
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}
}
