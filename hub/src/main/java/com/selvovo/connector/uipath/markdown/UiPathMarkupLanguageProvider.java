/*
 * Supplies the markup language registry with one UiPath Markdown language instance.
 */
package com.selvovo.connector.uipath.markdown;

import java.util.Collections;
import java.util.Set;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguageProvider;

public class UiPathMarkupLanguageProvider extends MarkupLanguageProvider {

    public static final String MARKUP_NAME = "UiPath Markdown";
    public static final String BASE_MARKUP_NAME = "Markdown";

    @Override
    protected Set<MarkupLanguage> loadMarkupLanguages() {
        MarkupLanguage language = new UiPathMarkdownLanguage();
        // Names the language with MARKUP_NAME in place of its inherited name.
        language.setName(MARKUP_NAME);
        return Collections.singleton(language);
    }
}
