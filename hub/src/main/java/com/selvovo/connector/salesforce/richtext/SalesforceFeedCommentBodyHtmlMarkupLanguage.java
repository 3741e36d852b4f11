/*
 * Sets up an HTML markup language for feed comment bodies. It allows paragraphs, bulleted and
 * numbered lists, and bold, deleted, italic and underlined spans. Deleted spans are written with
 * the "s" tag, and images are turned off.
 */
package com.selvovo.connector.salesforce.richtext;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;

public class SalesforceFeedCommentBodyHtmlMarkupLanguage extends SalesforceHtmlMarkupLanguage {
	public static final MediaType MEDIA_TYPE_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Salesforce Feed Comment HTML");

	public SalesforceFeedCommentBodyHtmlMarkupLanguage() {
		super(HtmlLanguage.builder().name(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE_HTML))
				.document("", "").add(BlockType.BULLETED_LIST).add(BlockType.PARAGRAPH).add(BlockType.LIST_ITEM)
				.add(BlockType.NUMERIC_LIST)

				.add(SpanType.BOLD).add(SpanType.DELETED).addSubstitution(SpanType.DELETED, "s").add(SpanType.ITALIC)
				.add(SpanType.UNDERLINED)

				.setSupportsImages(false).create());
	}

	/**
	 * Returning false makes SalesforceMultiplexingDocumentBuilder write each line break as
	 * paragraph end and begin tags.
	 */
	@Override
	boolean supportsLineBreak() {
		return false;
	}
}
