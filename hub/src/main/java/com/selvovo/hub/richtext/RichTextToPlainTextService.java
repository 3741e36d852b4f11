/*
 * Reduces a RichText to trimmed plain text. Empty input gives an empty string, and plain-text
 * input is only trimmed. Any other type is parsed with the markup language that the injected
 * service returns, into a PlainTextDocumentBuilder over a string buffer.
 */
package com.selvovo.hub.richtext;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

import java.io.StringWriter;

import javax.inject.Inject;

import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.springframework.stereotype.Component;

@Component
public class RichTextToPlainTextService {

    private final MarkupLanguageService languageService;

    @Inject
    public RichTextToPlainTextService(MarkupLanguageService languageService) {
        this.languageService = Preconditions.checkNotNull(languageService);
    }

    public String toString(RichText richText) {
        Preconditions.checkNotNull(richText, "Must provide richText");
        if (richText.isEmpty()) {
            return "";
        }
        if (MediaType.TEXT_PLAIN.equals(richText.getMediaType())) {
            return richText.getContent().trim();
        }

        StringWriter out = new StringWriter();
        DocumentBuilder targetBuilder = new PlainTextDocumentBuilder(out);

        MarkupLanguage markupLanguage = languageService.getMarkupLanguage(richText.getMediaType());
        MarkupParser markupParser = new MarkupParser(markupLanguage, targetBuilder);
        // Parsing as a full document is harmless here because the plain-text builder ignores
        // document begin and end events.
        markupParser.parse(richText.getContent(), true);
        // Trimming removes the newlines that the builder adds around blocks and headings at the
        // edges.
        return out.toString().trim();

    }

}
