/*
 * Sets up the HTML markup language for rich text fields. It allows paragraphs, divs, bulleted and
 * numbered lists, and bold, deleted, italic, link and underlined spans, with images off. It keeps
 * the base class's line-break support, so breaks are not turned into paragraph tags.
 */
package com.selvovo.connector.salesforce.richtext;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;

public class SalesforceRichTextFieldHtmlMarkupLanguage extends SalesforceHtmlMarkupLanguage {
	public static final MediaType MEDIA_TYPE_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Salesforce HTML");

	public SalesforceRichTextFieldHtmlMarkupLanguage() {
		super(HtmlLanguage.builder().name(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE_HTML))
				.document("", "").add(BlockType.BULLETED_LIST).add(BlockType.DIV).add(BlockType.PARAGRAPH)
				.add(BlockType.LIST_ITEM).add(BlockType.NUMERIC_LIST)

				.add(SpanType.BOLD)

				.add(SpanType.DELETED)

				// Deleted spans are written with the "strike" tag.
				.addSubstitution(SpanType.DELETED, "strike")

				.add(SpanType.ITALIC).add(SpanType.LINK)

				.add(SpanType.UNDERLINED)

				.setSupportsImages(false).create());
	}

}
