/*
 * Supplies a single markup language, the GitLab Markdown language, registered under MARKUP_NAME so
 * it can be looked up by that name.
 */
package com.selvovo.connector.gitlab.issues.markdown;

import java.util.Collections;
import java.util.Set;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguageProvider;

/**
 * A provider of the GitLab-flavored Markdown Markup Language, which natively supports tables.
 */
public class GitLabMarkupLanguageProvider extends MarkupLanguageProvider {

    public static final String MARKUP_NAME = "GitLab Flavored Markdown";

    public static final String BASE_MARKUP_NAME = "Markdown";

    @Override
    protected Set<MarkupLanguage> loadMarkupLanguages() {
        MarkupLanguage language = new GitLabMarkdownLanguage();
        // Without this name the language would carry whatever name the Markdown base class gives
        // it.
        language.setName(MARKUP_NAME);
        return Collections.singleton(language);
    }

}
