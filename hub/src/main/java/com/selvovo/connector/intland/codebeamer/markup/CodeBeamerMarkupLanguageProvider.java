/*
 * Supplies the WikiText language registry with the current and legacy codeBeamer languages,
 * building a new set on each call.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguageProvider;

public class CodeBeamerMarkupLanguageProvider extends MarkupLanguageProvider {

	@Override
	protected Set<MarkupLanguage> loadMarkupLanguages() {
		Set<MarkupLanguage> markupLanguages = new HashSet<>();
		markupLanguages.add(new CodeBeamerCurrentMarkupLanguage());
		markupLanguages.add(new CodeBeamerLegacyMarkupLanguage());
		// Callers cannot add languages to the returned set or remove them from it.
		return Collections.unmodifiableSet(markupLanguages);
	}

}
