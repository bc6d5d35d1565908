package de.dortevik.truthforfriends.utils;

import java.util.Locale;

/**
 * Provides the language used by several components of the application.
 * 
 */
public class Language {

	/**
	 * The code of the default locale's language.
	 * 
	 * @return the language code, or "en" if the locale has none
	 */
	public static String getDefaultLanguage() {
		// An empty language code falls back to "en", so callers always get a non-empty code.
		String language = Locale.getDefault().getLanguage();
		if ("".equals(language))
			language = "en";
		return language;
	}
}
