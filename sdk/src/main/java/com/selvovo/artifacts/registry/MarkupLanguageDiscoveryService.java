package com.selvovo.artifacts.registry;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactConnector;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.util.ServiceLocator;

/**
 * Finds the wiki markup languages available to the hub: those registered (as languages or language providers) on the
 * class path and on the class paths of the connectors, which may bring the language of their repository.
 */
public class MarkupLanguageDiscoveryService {

	private final Set<MarkupLanguage> markupLanguages;

	private MarkupLanguageDiscoveryService(Set<MarkupLanguage> markupLanguages) {
		this.markupLanguages = markupLanguages;
	}

	public static MarkupLanguageDiscoveryService create(ConnectorRegistry registry) {
		Map<String, MarkupLanguage> byName = new LinkedHashMap<>();
		// The hub's own languages are added first, so they win over a connector's language of the
		// same name. Connectors follow in registry order.
		addLanguages(byName, MarkupLanguageDiscoveryService.class.getClassLoader());
		for (ArtifactConnector connector : registry.getConnectors()) {
			addLanguages(byName, connector.getClass().getClassLoader());
		}
		return new MarkupLanguageDiscoveryService(ImmutableSet.copyOf(byName.values()));
	}

	private static void addLanguages(Map<String, MarkupLanguage> byName, ClassLoader classLoader) {
		for (MarkupLanguage language : ServiceLocator.getInstance(classLoader).getAllMarkupLanguages()) {
			// The first language found for a name is kept, and later ones with that name are
			// dropped.
			byName.putIfAbsent(language.getName(), language);
		}
	}

	/**
	 * The languages, one for each name.
	 */
	public Set<MarkupLanguage> getMarkupLanguages() {
		return markupLanguages;
	}
}
