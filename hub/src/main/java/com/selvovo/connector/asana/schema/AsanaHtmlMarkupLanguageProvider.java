/*
 * Extends HtmlLanguage but hands parsing and builder creation to a delegate HTML language, built
 * in the constructor, that knows only a small set of spans and lists inside a body element.
 * Parsing turns each newline into a <br/> before delegating. Output turns each line-break event
 * back into a plain newline on the writer, so the two directions mirror each other.
 */
package com.selvovo.connector.asana.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

public class AsanaHtmlMarkupLanguageProvider extends HtmlLanguage {

	/**
	 * Media type for HTML with Asana-flavored features.
	 */
	public static final MediaType MEDIA_TYPE_ASANA_HTML = MediaTypes.mediaTypeForMarkupLanguage(
			MediaType.TEXT_HTML, "Asana HTML");
	
	/**
	 * Restricted HTML language that does the real parsing and building; this class only adjusts
	 * newline handling around it.
	 */
	private final MarkupLanguage delegate;

	public AsanaHtmlMarkupLanguageProvider() {
		// Allows bold, italic, underline, strike-through (also tied to the s element by a
		// substitution), bulleted and numbered lists, and links.
		delegate = HtmlLanguage.builder()
				.name(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE_ASANA_HTML))
				.document("<body>", "</body>")
				.add(SpanType.STRONG)
				.add(SpanType.EMPHASIS)
				.add(SpanType.UNDERLINED)
				.add(SpanType.DELETED)
				.addSubstitution(SpanType.DELETED, "s")
				.add(BlockType.BULLETED_LIST)
				.add(BlockType.NUMERIC_LIST)
				.add(SpanType.LINK)
				.create();
		// Gives this language the delegate's name, which comes from the Asana HTML media type.
		setName(delegate.getName());
	}

	/**
	 * Null content throws NullPointerException. Only "\n" is replaced, so "a\r\nb" becomes
	 * "a\r<br/>b".
	 */
	@Override
	public void processContent(@Nullable MarkupParser parser, @Nullable String markupContent, boolean asDocument) {
		// Translate newlines into HTML line breaks
		String htmlContent = Preconditions.checkNotNull(markupContent).replaceAll("\n", "<br/>");
		delegate.processContent(parser, htmlContent, asDocument);
	}

	@Override
	public DocumentBuilder createDocumentBuilder(@Nullable final Writer out, final boolean formatting) {
		final DocumentBuilder documentBuilder = delegate.createDocumentBuilder(out, formatting);
		// Every event except lineBreak goes to the delegate's builder. lineBreak writes "\n"
		// straight to out, and a null out fails only when a break occurs.
		DocumentBuilder proxyBuilder = new MultiplexingDocumentBuilder(documentBuilder) {
			@Override
			public void lineBreak() {
				try {
					Preconditions.checkNotNull(out).append("\n");
				} catch (IOException e) {
					// Rethrows as the connector's unchecked exception because lineBreak cannot
					// throw IOException.
					throw new ConnectorException("Unable to write processed HTML", e);
				}
			}
		};
		return proxyBuilder;
	}

}
