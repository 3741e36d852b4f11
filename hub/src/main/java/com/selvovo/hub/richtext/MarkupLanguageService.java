package com.selvovo.hub.richtext;

import com.selvovo.artifacts.types.MediaType;

import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

/**
 * Finds a markup language.
 *
 */
public interface MarkupLanguageService {

    /**
     * Get a MarkupLanguage of the given type, returning a new instance each time.
     * 
     * @param mediaType
     *            type of language
     * @return new instance of a MarkupLanguage. Will never return null.
     * @throws IllegalArgumentException
     *             when requested type is not supported.
     */
    MarkupLanguage getMarkupLanguage(MediaType mediaType);

}
