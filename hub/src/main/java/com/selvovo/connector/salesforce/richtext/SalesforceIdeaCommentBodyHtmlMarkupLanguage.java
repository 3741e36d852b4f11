/*
 * Sets up the HTML markup language for idea comment bodies. It allows paragraphs, divs,
 * preformatted blocks, bulleted and numbered lists, and bold, deleted, italic, link and underlined
 * spans, with images off. Deleted spans are written with the "strike" tag. Line breaks keep the
 * base class's supported handling.
 */
package com.selvovo.connector.salesforce.richtext;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;

public class SalesforceIdeaCommentBodyHtmlMarkupLanguage extends SalesforceHtmlMarkupLanguage {
	public static final MediaType MEDIA_TYPE_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Salesforce Idea Comment HTML");

	public SalesforceIdeaCommentBodyHtmlMarkupLanguage() {
		super(HtmlLanguage.builder().name(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE_HTML))
				.document("", "").add(BlockType.BULLETED_LIST).add(BlockType.DIV).add(BlockType.PARAGRAPH)
				.add(BlockType.LIST_ITEM).add(BlockType.NUMERIC_LIST).add(SpanType.BOLD).add(SpanType.DELETED)
				.addSubstitution(SpanType.DELETED, "strike").add(SpanType.ITALIC)

				.add(SpanType.LINK)

				.add(SpanType.UNDERLINED)

				.add(BlockType.PREFORMATTED).setSupportsImages(false).create());
	}
}
