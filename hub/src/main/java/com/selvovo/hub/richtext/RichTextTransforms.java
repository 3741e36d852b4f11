/*
 * Static helpers that turn Textile, or plain text mapped to no markup language, into an HTML
 * fragment. convertToHtml picks the input language through findMarkupLanguage, which throws for
 * any other type, and parses the content into an HtmlDocumentBuilder over a string buffer.
 */
package com.selvovo.hub.richtext;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;

import java.io.StringWriter;
import java.text.MessageFormat;

import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;

public class RichTextTransforms {

    public static RichText convertToHtml(RichText text) {
        Preconditions.checkNotNull(text, "Must provide text");
        StringWriter outputString = new StringWriter();

        HtmlDocumentBuilder builder = new HtmlDocumentBuilder(outputString);
        // Produces a fragment without the surrounding html and body elements.
        builder.setEmitAsDocument(false);

        MarkupLanguage inputLanguage = findMarkupLanguage(text);
        MarkupParser parser = new MarkupParser(inputLanguage, builder);
        parser.parse(text.getContent());

        return RichText.create(outputString.toString(), MediaType.TEXT_HTML);
    }

    // Only Textile and plain text without a markup language are supported
    private static MarkupLanguage findMarkupLanguage(RichText text) {
        String languageName = MediaTypes.markupLanguageOfMediaType(text.getMediaType());
        TextileLanguage textileLanguage = new TextileLanguage();
        // A Textile type passes by its language name. A text/plain type passes only when it maps
        // to no language name, and is then parsed as Textile. A type mapped to any other name
        // fails both tests and throws.
        if (!textileLanguage.getName().equals(languageName)
                && (!text.getMediaType().is(MediaType.TEXT_PLAIN) || languageName != null)) {

            throw new IllegalArgumentException(MessageFormat.format("Not supported: {0}", text.getMediaType()));
        }
        return textileLanguage;
    }

    private RichTextTransforms() {
    }
}
