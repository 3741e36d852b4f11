package com.selvovo.connector.jama.richtext;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;

/**
 * HTML as Jama stores it in rich text fields; output is written as a fragment through
 * {@link JamaHtmlDocumentBuilder}, so tables get Jama's default alignment and borders.
 */
public class JamaHtmlLanguage extends HtmlLanguage {

	/**
	 * This media type is built from text/html plus the markup-language name "Jama HTML". It tells
	 * Jama's rich text apart from plain HTML.
	 */
	public static final MediaType MEDIA_TYPE_JAMA_HTML = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML,
			"Jama HTML");

	public JamaHtmlLanguage() {
		// The language name is derived from the media type, so the name and the type cannot drift
		// apart.
		setName(MediaTypes.markupLanguageOfMediaType(MEDIA_TYPE_JAMA_HTML));
	}

	@Override
	public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
		// Each call gets its own builder, since a builder holds the state of the document it
		// writes.
		JamaHtmlDocumentBuilder builder = new JamaHtmlDocumentBuilder(out, formatting);
		// A fragment has no html or body wrapper, which is the form the rich-text field holds.
		builder.setEmitAsDocument(false);
		return builder;
	}
}
