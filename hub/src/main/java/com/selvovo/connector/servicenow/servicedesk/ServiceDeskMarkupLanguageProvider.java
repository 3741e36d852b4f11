/*
 * Supplies one HTML markup language, named ServiceDesk HTML, to the wikitext markup framework,
 * together with a media type built from text/html and that name. Only the heading, block and span
 * types listed in the builder are registered for the language.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import java.util.Set;

import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguageProvider;

public class ServiceDeskMarkupLanguageProvider extends MarkupLanguageProvider {

	public static final String HTML_MARKUP_NAME = "ServiceDesk HTML";
	/**
	 * Built from HTML_MARKUP_NAME, so the media type and the language always carry the same name.
	 */
	public static final MediaType MEDIA_TYPE_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			HTML_MARKUP_NAME);

	@Override
	protected Set<MarkupLanguage> loadMarkupLanguages() {
		// Headings one to six are added one level at a time, then block types, then span types;
		// anything not in this list is not registered with the builder.
		MarkupLanguage htmlLanguage = HtmlLanguage.builder()
				.name(HTML_MARKUP_NAME)
				.document("", "")
				.addHeadings(1)
				.addHeadings(2)
				.addHeadings(3)
				.addHeadings(4)
				.addHeadings(5)
				.addHeadings(6)
				.add(BlockType.DIV)
				.add(BlockType.PARAGRAPH)
				.add(BlockType.NUMERIC_LIST)
				.add(BlockType.BULLETED_LIST)
				.add(BlockType.TABLE)
				.add(BlockType.TABLE_ROW)
				.add(BlockType.TABLE_CELL_HEADER)
				.add(BlockType.TABLE_CELL_NORMAL)
				.add(BlockType.PREFORMATTED)
				.add(BlockType.FOOTNOTE)
				.add(BlockType.DEFINITION_LIST)
				.add(BlockType.DEFINITION_TERM)
				.add(BlockType.DEFINITION_ITEM)
				.add(SpanType.STRONG)
				.add(SpanType.EMPHASIS)
				.add(SpanType.BOLD)
				.add(SpanType.ITALIC)
				.add(SpanType.SPAN)
				.add(SpanType.CODE)
				.add(SpanType.QUOTE)
				.add(SpanType.LINK)
				.add(SpanType.CITATION)
				.add(SpanType.DELETED)
				.add(SpanType.INSERTED)
				.add(SpanType.UNDERLINED)
				.add(SpanType.SUPERSCRIPT)
				.add(SpanType.SUBSCRIPT)
				.add(SpanType.MONOSPACE)
				.create();
		// Returned as an immutable one-element set, so this provider offers exactly one language.
		return ImmutableSet.<MarkupLanguage> of(htmlLanguage);
	}
}
