/*
 * Resolves a media type to a markup language by mapping the type to a language name and matching
 * that name against a fixed set supplied at construction.
 */
package com.selvovo.internal.hub.richtext;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.hub.richtext.MarkupLanguageService;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;

public class DefaultMarkupLanguageService implements MarkupLanguageService {

    private final Set<MarkupLanguage> languages;

    public DefaultMarkupLanguageService(Set<MarkupLanguage> languages) {
        // The set is copied into an immutable set, so later changes to the caller's set are not
        // seen.
        this.languages = ImmutableSet.copyOf(Preconditions.checkNotNull(languages));
    }

    @Override
    public MarkupLanguage getMarkupLanguage(MediaType mediaType) {
        Preconditions.checkNotNull(mediaType, "Must provide a mediaType");
        String languageName = MediaTypes.markupLanguageOfMediaType(mediaType);
        for (MarkupLanguage markupLanguage : languages) {
            if (markupLanguage.getName().equals(languageName)) {
                // A clone is returned so that each caller gets its own instance, as the interface
                // promises, rather than the shared registered one.
                return markupLanguage.clone();
            }
        }
        // This check runs only after the set has been searched, so a registered language with a
        // matching name wins; otherwise plain text is handled as Textile.
        if (mediaType.equals(MediaType.TEXT_PLAIN)) {
            return new TextileLanguage();
        }

        // Any other unmatched type ends up here, including a type that maps to no language name.
        throw new IllegalArgumentException(MessageFormat.format(
                "Media type {0} does not correspond to a markup language", mediaType));
    }

}
