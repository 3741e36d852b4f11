/*
 * Parses and writes HTML for the connector's HTML media type by delegating to a restricted
 * HtmlLanguage. That language accepts only the listed block and span types plus font spans, and
 * wraps documents in html and body tags. Two adjustments sit on top of the delegate. Before
 * parsing, paragraphs or divs holding only &nbsp; become a single break. While building, each line
 * break is written straight to the output writer as "<br />" instead of going through the
 * delegate's builder.
 */
package com.selvovo.connector.hp.nga;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.MediaTypes;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

public class HpNgaHtmlMarkupLanguage extends MarkupLanguage {

    private static final String BR = "<br />";

    /**
     * Each instance builds its own delegate. Its name comes from the media type, and the
     * constructor copies that name onto this language.
     */
    private final MarkupLanguage delegate = HtmlLanguage.builder()
            .name(MediaTypes.markupLanguageOfMediaType(HpNgaConstants.MEDIA_TYPE_NGA_HTML)).document("<html><body>", "</body></html>")
            .add(DocumentBuilder.BlockType.BULLETED_LIST).add(DocumentBuilder.BlockType.PARAGRAPH).add(DocumentBuilder.BlockType.DIV).add(DocumentBuilder.BlockType.LIST_ITEM)
            .add(DocumentBuilder.BlockType.NUMERIC_LIST).add(DocumentBuilder.BlockType.TABLE).add(DocumentBuilder.BlockType.TABLE_CELL_HEADER)
            .add(DocumentBuilder.BlockType.TABLE_CELL_NORMAL).add(DocumentBuilder.BlockType.TABLE_ROW).add(DocumentBuilder.SpanType.LINK).add(DocumentBuilder.SpanType.SPAN)
            .add(DocumentBuilder.SpanType.SUBSCRIPT).add(DocumentBuilder.SpanType.SUPERSCRIPT).addSpanFont().create();

    public HpNgaHtmlMarkupLanguage() {
        setName(delegate.getName());
    }

    @Override
    public DocumentBuilder createDocumentBuilder(@Nullable final Writer out, boolean validate) {
        DocumentBuilder b = delegate.createDocumentBuilder(out, validate);
        // Every builder event except lineBreak is forwarded unchanged to the delegate's builder b.
        return new MultiplexingDocumentBuilder(b) {
            @Override
            public void lineBreak() {
                try {
                    // The break is appended straight to out, bypassing b. If the builder was
                    // created with a null writer, the first line break throws
                    // NullPointerException, and an IOException is rethrown as ConnectorException.
                    Preconditions.checkNotNull(out).append(BR);
                } catch (IOException e) {
                    throw new ConnectorException("Unable to write processed HTML", e);
                }
            }
        };
    }

    @Override
    public void processContent(@Nullable MarkupParser markupParser, @Nullable String markupContent, boolean asDocument) {
        // An empty paragraph or div holding only &nbsp; is turned into a single break before
        // parsing. For example, "<p>&nbsp;</p>" becomes "<br />". Null content is passed through
        // unchanged.
        markupContent = markupContent == null ? null : replaceLineBreaks(markupContent);
        delegate.processContent(markupParser, markupContent, asDocument);
    }

    private String replaceLineBreaks(String markupContent) {
        // replaceAll takes a regex, but these patterns hold no special characters, so only exact
        // text matches. "<p> &nbsp; </p>" or a paragraph with attributes is left as is.
        markupContent = markupContent.replaceAll("<p>&nbsp;</p>", BR);
        markupContent = markupContent.replaceAll("<div>&nbsp;</div>", BR);
        return markupContent;
    }

}
