/*
 * Looks up WikiText markup languages for the rich-text transformations. It finds them either by
 * name in the discovery service's list or by media type through the markup language service.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.hub.richtext.MarkupLanguageService;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.springframework.stereotype.Component;

/**
 * Supplies markup languages.
 */
@Component
public class MarkupLanguageProvider {

	private final MarkupLanguageDiscoveryService languageDiscoveryService;
	private final MarkupLanguageService languageService;

	@Inject
	public MarkupLanguageProvider(MarkupLanguageDiscoveryService languageDiscoveryService,
			MarkupLanguageService languageService) {
		this.languageDiscoveryService = languageDiscoveryService;
		this.languageService = languageService;
	}

	MarkupLanguage getMarkupLanguage(String markupLanguageName) {
		// Names are compared exactly and the first match in discovery order wins. An unknown name
		// raises IllegalStateException rather than returning null.
		return languageDiscoveryService.getMarkupLanguages().stream()
				.filter(markupLanguage -> markupLanguageName.equals(markupLanguage.getName())).findFirst()
				.orElseThrow(() -> new IllegalStateException(
						MessageFormat.format("Unsupported markup language: {0}", markupLanguageName)));
	}

	MarkupLanguage getMarkupLanguage(MediaType mediaType) {
		// Delegates wholly to the markup language service, which decides what happens for a media
		// type it does not know.
		return languageService.getMarkupLanguage(mediaType);
	}

}
