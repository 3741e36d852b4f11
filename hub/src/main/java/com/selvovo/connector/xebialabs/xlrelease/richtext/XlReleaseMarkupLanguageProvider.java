/*
 * Provides exactly one markup language: the XL Release Markdown variant, renamed to MARKUP_NAME so
 * that it can be looked up under that name.
 */
package com.selvovo.connector.xebialabs.xlrelease.richtext;

import java.util.Collections;
import java.util.Set;

import org.eclipse.mylyn.wikitext.markdown.MarkdownLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguageProvider;

public class XlReleaseMarkupLanguageProvider extends MarkupLanguageProvider {
    public static final String MARKUP_NAME = "Digital.ai Release Markdown";
    public static final String BASE_MARKUP_NAME = "Markdown";

    @Override
    protected Set<MarkupLanguage> loadMarkupLanguages() {
        MarkdownLanguage markdown = new XlReleaseMarkdownLanguage();
        // The name is set so that the language is listed under MARKUP_NAME.
        markdown.setName(MARKUP_NAME);
        return Collections.singleton((MarkupLanguage) markdown);
    }
}
