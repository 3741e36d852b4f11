/*
 * Supplies the HTML markup language used for Windchill rich text. It subclasses HtmlLanguage to
 * carry the language's identity, but all parsing goes to a delegate built with a fixed set of
 * headings, block types and span types. processContent first rewrites empty-break forms into a
 * line break, then passes the text to the delegate with the caller's parser and document flag
 * unchanged.
 */
package com.selvovo.connector.ptc.windchill;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

public class WindchillHtmlMarkupLanguageProvider extends HtmlLanguage {
	/**
	 * Configured HtmlLanguage that does the actual parsing; this subclass only pre-processes the
	 * input.
	 */
	private final MarkupLanguage delegate;
	private static final String LINEBREAK = "<br/>";

	/**
	 * Media type for a markup language named "Windchill HTML" on top of text/html; the constructor
	 * reads the language name back from it.
	 */
	public static final MediaType WINDCHILL_HTML_TYPE = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Windchill HTML");

	public WindchillHtmlMarkupLanguageProvider() {
		// The delegate supports headings h1 to h6 plus only the block and span types listed in
		// this chain.
		this.delegate = HtmlLanguage.builder().document("", "")
				.name(MediaTypes.markupLanguageOfMediaType(WINDCHILL_HTML_TYPE)).addHeadings(1).addHeadings(2).addHeadings(3).addHeadings(4)
				.addHeadings(5).addHeadings(6).add(DocumentBuilder.BlockType.LIST_ITEM).add(DocumentBuilder.BlockType.BULLETED_LIST)
				.add(DocumentBuilder.BlockType.NUMERIC_LIST).add(DocumentBuilder.BlockType.PARAGRAPH).add(DocumentBuilder.BlockType.TABLE).add(DocumentBuilder.BlockType.DIV)
				.add(DocumentBuilder.SpanType.LINK).add(DocumentBuilder.SpanType.UNDERLINED).add(DocumentBuilder.SpanType.SUPERSCRIPT).add(DocumentBuilder.SpanType.SUBSCRIPT)
				.add(DocumentBuilder.SpanType.SPAN).add(DocumentBuilder.SpanType.DELETED).add(DocumentBuilder.SpanType.EMPHASIS).add(DocumentBuilder.SpanType.STRONG).create();
		// Copying the delegate's name makes this provider report the same language name that
		// WINDCHILL_HTML_TYPE carries.
		setName(this.delegate.getName());
	}

	@Override
	public void processContent(@Nullable MarkupParser parser, @Nullable String markupContent, boolean asDocument) {

		// Although the parameter is annotated nullable, null content fails here with a
		// NullPointerException from checkNotNull.
		String htmlContent = Preconditions.checkNotNull(markupContent);
		// Empty-break forms are normalised before parsing: "<br></br>", "<p>&nbsp;</p>" and
		// "<div>&nbsp;</div>" each become one "<br/>", so blank paragraphs stay as single line
		// breaks.
		String results = htmlContent //
				.replaceAll("<br></br>", LINEBREAK) //
				.replaceAll("<p>&nbsp;</p>", LINEBREAK) //
				.replaceAll("<div>&nbsp;</div>", LINEBREAK); //

		// Only the content is rewritten; the parser and the asDocument flag pass through as given.
		delegate.processContent(parser, results, asDocument);
	}

}
