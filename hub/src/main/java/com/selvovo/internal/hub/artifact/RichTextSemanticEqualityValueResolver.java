/*
 * Turns rich text into the plain string used for equality checks, converting it with
 * RichTextToPlainTextService and then stripping leftover markup when the media type calls for it.
 */
package com.selvovo.internal.hub.artifact;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextToPlainTextService;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RichTextSemanticEqualityValueResolver {

    private final RichTextToPlainTextService plainTextService;

    @Inject
    public RichTextSemanticEqualityValueResolver(RichTextToPlainTextService plainTextService) {
        this.plainTextService = plainTextService;
    }

    public String getComparisonValue(RichText value) {
        return removeRemainingMarkup(plainTextService.toString(value), value.getMediaType());
    }

    // strips "[~...]" markup left in the plain text of Confluence-based rich text
    private String removeRemainingMarkup(String plainText, MediaType mediaType) {
        List<String> baseMarkup = mediaType.getParameter("base-markup");
        // Stripping happens only when the base-markup parameter holds exactly the value
        // Confluence; any other value leaves the text unchanged.
        if (baseMarkup.contains("Confluence")) {
            // The reluctant match removes each token on its own, so "hi [~a] and [~b]" becomes "hi
            // and ".
            return plainText.replaceAll("\\[~.+?\\]", "");
        }
        return plainText;
    }

}
