/*
 * Renders RichText as an HTML fragment by parsing its content with a WikiText markup language and
 * writing the parse events through an HTML document builder. The source language is the one named
 * in the configuration if present, otherwise the one registered for the value's media type.
 * Instances come from the builder, which holds the provider and passes the chosen configuration to
 * the constructor. copy rebuilds such a builder with the same configuration.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.io.StringWriter;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

public class RichTextToHtmlStringValueTransformation extends AbstractValueTransformation<RichText, String> {

	private final MarkupLanguageProvider markupLanguageProvider;
	private final RichTextTransformationConfiguration configuration;

	private static final String ID = "rich-text-to-html-string";
	private static final String LABEL = "Rich Text to HTML String";

	public static ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, String> builder(
			MarkupLanguageProvider markupLanguageProvider) {
		return new RichTextValueTransformationBuilder<RichText, String>(ID, LABEL, ValueType.create(RichText.class),
				ValueType.create(String.class), markupLanguageProvider) {
			@Override
			protected ValueTransformation<RichText, String> createTransformation(
					RichTextTransformationConfiguration configuration) {
				return new RichTextToHtmlStringValueTransformation(markupLanguageProvider, configuration);
			}

			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, String> newUnconfiguredBuilder() {
				return builder(markupLanguageProvider);
			}
		};
	}

	RichTextToHtmlStringValueTransformation(MarkupLanguageProvider languageService,
			RichTextTransformationConfiguration configuration) {
		super(ID, LABEL, ValueType.create(RichText.class), ValueType.create(String.class));
		this.markupLanguageProvider = Preconditions.checkNotNull(languageService);
		this.configuration = Preconditions.checkNotNull(configuration);
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {
		// special case: return null for null or empty RichText
		if (value == null || value.getContent().isEmpty()) {
			return null;
		}

		// A configured name takes precedence and is resolved through the discovery list, throwing
		// IllegalStateException if it is unknown. The value's media type is consulted only when no
		// name is set.
		MarkupLanguage sourceMarkupLanguage = configuration.getSourceMarkupLanguageName()
				.map(markupLanguageProvider::getMarkupLanguage)
				.orElseGet(() -> markupLanguageProvider.getMarkupLanguage(value.getMediaType()));

		return generateTargetValue(sourceMarkupLanguage, value);
	}

	private String generateTargetValue(MarkupLanguage sourceMarkupLanguage, RichText value) {
		StringWriter stringWriter = new StringWriter();

		HtmlDocumentBuilder targetBuilder = new HtmlDocumentBuilder(stringWriter);
		// Without this the builder writes a full document with html, head and body elements; with
		// it only the body content is written.
		targetBuilder.setEmitAsDocument(false);

		MarkupParser parser = new MarkupParser(sourceMarkupLanguage, targetBuilder);
		// The false argument asks the parser for body content only, matching the builder setting
		// above.
		parser.parse(value.getContent(), false);

		// Only whitespace at the two ends is trimmed; whitespace between blocks is kept.
		return stringWriter.toString().trim();
	}

	@Override
	public ValueTransformationBuilder<?, RichText, String> copy() {
		// The copy keeps this instance's provider and configuration.
		return builder(markupLanguageProvider).configure(configuration);
	}
}
