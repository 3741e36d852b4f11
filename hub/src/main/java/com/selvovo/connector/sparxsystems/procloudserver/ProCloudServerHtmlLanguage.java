/*
 * Adapts the Mylyn WikiText HTML language to the HTML dialect used by Pro Cloud Server. A private
 * delegate, built with HtmlLanguage.builder, does the actual parsing and document building. This
 * class takes the delegate's name and wraps both directions around it. When parsing, content is
 * rewritten before it reaches the delegate. When writing, the delegate's builder is wrapped so
 * that line breaks go straight to the output writer. The public media type identifies content in
 * this dialect.
 */
package com.selvovo.connector.sparxsystems.procloudserver;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

/**
 * HTML markup language for Pro Cloud Server content, limited to a subset of block and span types.
 * <p>
 * Newlines in the content are treated as line breaks when parsing, and line breaks are written back as newlines.
 */
public class ProCloudServerHtmlLanguage extends HtmlLanguage {

    /**
     * Used both for the delegate's name and for the media type, so the two stay aligned.
     */
    private static final String PRO_CLOUD_SERVER_HTML = "Pro Cloud Server HTML";

    public static final MediaType PRO_CLOUD_SERVER_HTML_TYPE = MediaTypes
        .mediaTypeForMarkupLanguage(MediaType.TEXT_HTML, PRO_CLOUD_SERVER_HTML);

    /**
     * Empty strings are given as the document prefix and suffix. Only the listed block and span
     * types, plus font spans from addSpanFont, are configured for the delegate.
     */
    private final MarkupLanguage delegate = HtmlLanguage.builder().name(PRO_CLOUD_SERVER_HTML).document("", "")
        .add(DocumentBuilder.BlockType.LIST_ITEM).add(DocumentBuilder.BlockType.BULLETED_LIST)
        .add(DocumentBuilder.BlockType.NUMERIC_LIST).add(DocumentBuilder.BlockType.PARAGRAPH)
        .add(DocumentBuilder.SpanType.LINK).add(DocumentBuilder.SpanType.BOLD).add(DocumentBuilder.SpanType.ITALIC)
        .add(DocumentBuilder.SpanType.UNDERLINED).add(DocumentBuilder.SpanType.SUPERSCRIPT)
        .add(DocumentBuilder.SpanType.SUBSCRIPT).add(DocumentBuilder.SpanType.SPAN).addSpanFont().create();

    public ProCloudServerHtmlLanguage() {
        super();
        // Takes the delegate's name so that this language and its delegate report the same name.
        setName(delegate.getName());
    }

    @Override
    public void processContent(@Nullable MarkupParser parser, @Nullable String markupContent, boolean asDocument) {
        String htmlContent = markupContent;
        // Null content is passed on unchanged. For example, "a\nb" reaches the delegate as
        // "a<br/>b", and "\r\n" becomes "\r<br/>".
        if (markupContent != null) {
            htmlContent = markupContent.replace("\n", "<br/>");
        }
        delegate.processContent(parser, htmlContent, asDocument);
    }

    @Override
    public DocumentBuilder createDocumentBuilder(@Nullable final Writer out, boolean formatting) {
        // Fails fast despite the @Nullable parameter, because the lineBreak override below writes
        // to this same writer.
        Preconditions.checkNotNull(out, "The supplied writer should be non-null.");

        DocumentBuilder documentBuilder = delegate.createDocumentBuilder(out, formatting);

        // MultiplexingDocumentBuilder forwards each builder event to the delegate's builder,
        // except lineBreak, which is overridden here.
        return new MultiplexingDocumentBuilder(documentBuilder) {
            @Override
            public void lineBreak() {
                try {
                    // Writes to the writer directly, bypassing the delegate's builder. The checked
                    // IOException is wrapped in ConnectorException because lineBreak cannot
                    // declare it.
                    Preconditions.checkNotNull(out).append("\n");
                } catch (IOException e) {
                    throw new ConnectorException("Unable to write processed HTML", e);
                }
            }
        };
    }

}
