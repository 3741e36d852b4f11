package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Links media types with markup languages through the {@code markup} parameter: for example
 * Textile over plain text is {@code text/plain; markup=Textile}.
 */
public class MediaTypes {

	/**
	 * Package-private, so other classes go through the methods here.
	 */
	static final String MARKUP_PARAMETER = "markup";
	static final String BASE_MARKUP_PARAMETER = "base-markup";

	/** The given media type marked with the markup language of the given name. */
	public static MediaType mediaTypeForMarkupLanguage(MediaType mediaType, String markupLanguageName) {
		Preconditions.checkNotNull(markupLanguageName, "Must provide a markupLanguageName");
		// Replaces any markup value already present.
		return mediaType.withParameter(MARKUP_PARAMETER, markupLanguageName);
	}

	/**
	 * The given media type marked with a markup language that is a flavor of another one, named by
	 * the {@code base-markup} parameter.
	 */
	public static MediaType mediaTypeForMarkupLanguage(MediaType mediaType, String markupLanguageName,
			String baseMarkupLanguageName) {
		Preconditions.checkNotNull(baseMarkupLanguageName, "Must provide a baseMarkupLanguageName");
		// Markup is set first, then base-markup, each replacing earlier values: text/plain gives
		// text/plain; markup=A; base-markup=B.
		return mediaTypeForMarkupLanguage(mediaType, markupLanguageName).withParameter(BASE_MARKUP_PARAMETER,
				baseMarkupLanguageName);
	}

	/** The name of the markup language the media type is marked with, or null when it names none. */
	@Nullable
	public static String markupLanguageOfMediaType(MediaType mediaType) {
		List<String> names = mediaType.getParameter(MARKUP_PARAMETER);
		// With several markup values, only the first counts.
		return names.isEmpty() ? null : names.get(0);
	}

	private MediaTypes() {
	}
}
