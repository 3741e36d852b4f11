/*
 * Supplies the WikiText markup languages for Targetprocess HTML in rich text fields and in
 * comments. Four media types are defined, a current and a legacy name for each of the two
 * variants. loadMarkupLanguages builds one HtmlLanguage per media type, so the old and the new
 * names both resolve to a language. All four share one set of span and block tags, and only the
 * rich text variant adds headings.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.html.HtmlLanguageBuilder;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguageProvider;

/**
 * Targetprocess supports its variant of HTML. This is used when converting to/from HTML in comments and Rich Text
 * fields.
 * 
 */
public class TargetprocessMarkupLanguageProvider extends MarkupLanguageProvider {
	/**
	 * The legacy media types stay registered next to the current ones, each under its own language
	 * name.
	 */
	public static final MediaType LEGACY_TARGETPROCESS_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Targetprocess HTML");
	public static final MediaType LEGACY_TARGETPROCESS_COMMENT_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Targetprocess Comment HTML");
	
	public static final MediaType TARGETPROCESS_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Apptio TargetProcess HTML");
	public static final MediaType TARGETPROCESS_COMMENT_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Apptio TargetProcess Comment HTML");

	@Override
	protected Set<MarkupLanguage> loadMarkupLanguages() {
		// Each language takes its name from its media type through markupLanguageOfMediaType, so
		// every media type maps to exactly one HtmlLanguage in the set.
		return ImmutableSet.of(getCommentHtmlLanguage(TARGETPROCESS_COMMENT_HTML), getHtmlLanguage(TARGETPROCESS_HTML),
				getCommentHtmlLanguage(LEGACY_TARGETPROCESS_COMMENT_HTML), getHtmlLanguage(LEGACY_TARGETPROCESS_HTML));
	}

	private static HtmlLanguage getHtmlLanguage(MediaType mediaType) {

		// Rich text adds heading levels 1, 2 and 3 to the common tags; deeper headings are not
		// part of this language.
		return languageBuilderWithCommonTags(MediaTypes.markupLanguageOfMediaType(mediaType))
				.addHeadings(1).addHeadings(2).addHeadings(3)
				.create();
	}

	private static HtmlLanguage getCommentHtmlLanguage(MediaType mediaType) {
		// Comment HTML gets only the common tags, so headings fall outside the comment languages.
		return languageBuilderWithCommonTags(MediaTypes.markupLanguageOfMediaType(mediaType))
				.create();
	}

	/**
	 * Builds the shared tag set: ten span types, including links, and five block types (numeric
	 * and bulleted lists, div, paragraph and table). The name parameter is nullable so it accepts
	 * the result of markupLanguageOfMediaType directly.
	 */
	private static HtmlLanguageBuilder languageBuilderWithCommonTags(@Nullable String name) {
		return HtmlLanguage.builder().name(name).
				document("", "")
				.add(DocumentBuilder.SpanType.BOLD)
				.add(DocumentBuilder.SpanType.ITALIC)
				.add(DocumentBuilder.SpanType.UNDERLINED)
				.add(DocumentBuilder.SpanType.SUBSCRIPT)
				.add(DocumentBuilder.SpanType.SUPERSCRIPT)
				.add(DocumentBuilder.SpanType.EMPHASIS)
				.add(DocumentBuilder.SpanType.STRONG)
				.add(DocumentBuilder.SpanType.SPAN)
				.add(DocumentBuilder.SpanType.DELETED)
				.add(DocumentBuilder.SpanType.LINK)
				.add(DocumentBuilder.BlockType.NUMERIC_LIST)
				.add(DocumentBuilder.BlockType.BULLETED_LIST)
				.add(DocumentBuilder.BlockType.DIV)
				.add(DocumentBuilder.BlockType.PARAGRAPH)
				.add(DocumentBuilder.BlockType.TABLE);
	}
}
