/*
 * Renders rich text as a trimmed Textile string. The content is parsed with the source markup
 * language, taken from the configured name or else from the value's media type, and emitted
 * through a TextileLanguage document builder. The configured target name plays no part in this
 * direction. It matters only in the reverse transformation, whose copy step uses a configuration
 * with source and target names swapped, so it converts back toward the original source language.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;

import java.io.StringWriter;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;

public class RichTextToTextileStringValueTransformation extends AbstractValueTransformation<RichText, String> {
	private final MarkupLanguageProvider markupLanguageProvider;
	/**
	 * The source name chooses the parser language; both names are swapped for the reverse
	 * direction.
	 */
	private final RichTextTransformationConfiguration configuration;
	private static final String ID = "rich-text-to-formatted-string";

	private static final String LABEL = "Rich Text to Formatted String";
	
	RichTextToTextileStringValueTransformation(MarkupLanguageProvider languageService, RichTextTransformationConfiguration configuration) {
		super(ID, LABEL, ValueType.create(RichText.class), ValueType.create(String.class));
		
		this.markupLanguageProvider = languageService;
		this.configuration = configuration;
	}
	
	public static ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, String> builder(MarkupLanguageProvider languageService) {
		
		return new RichTextValueTransformationBuilder<RichText, String>(
												ID, LABEL, ValueType.create(RichText.class),
												ValueType.create(String.class), languageService) {
			@Override
			protected ValueTransformation<RichText, String> createTransformation(RichTextTransformationConfiguration configuration) {
				return new RichTextToTextileStringValueTransformation(
						this.markupLanguageProvider, configuration);
			}
			
			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, String> newUnconfiguredBuilder() {
				return RichTextToTextileStringValueTransformation.builder(this.markupLanguageProvider);
			}
		};
		
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {
		// Null is returned before any markup language is resolved.
		if (value == null) {
			return null;
		}

		// A configured source name takes priority; otherwise the language follows the value's own
		// media type.
		MarkupLanguage sourceMarkupLanguage = configuration.getSourceMarkupLanguageName()
                .map(markupLanguageProvider::getMarkupLanguage)
                .orElseGet(() -> markupLanguageProvider.getMarkupLanguage(value.getMediaType()));

		return generateTargetValue(sourceMarkupLanguage, value);
	}

	@Override
	public Optional<ValueTransformation<String, List<RichText>>> getReverseTransformation() {
		// Pairs this transformation with a Textile-string-to-rich-text transformation. That
		// transformation's copy step uses the swapped configuration, and ReverseTransformations
		// turns the pair into a transformation from a string to a list of rich text.
		return ReverseTransformations.createReverseSingleToMultiTransformation(this,
				new TextileStringToRichTextValueTransformation(markupLanguageProvider,
						new RichTextToRichTextCopyValueTransformation(markupLanguageProvider, createReversedConfiguration())));
	}

	private RichTextTransformationConfiguration createReversedConfiguration() {
		// Swaps the two names. For example, a configured source name "markdown" with no target
		// name becomes a target name "markdown" with no source name, so the reverse copy converts
		// into that language.
		return new RichTextTransformationConfiguration(configuration.getTargetMarkupLanguageName(),
				configuration.getSourceMarkupLanguageName());
	}
	
	String generateTargetValue(MarkupLanguage sourceMarkupLanguage, RichText value) {

		StringWriter stringWriter = new StringWriter();
		// The output language is always Textile here, whatever the configuration names as target.
		DocumentBuilder targetBuilder =new TextileLanguage().createDocumentBuilder(stringWriter);
		new MarkupParser(sourceMarkupLanguage, targetBuilder).parse(value.getContent(), true);
		// Surrounding whitespace from the builder is trimmed, so an empty or blank parse yields
		// "".
		return stringWriter.toString().trim();
		
	}

	@Override
	public ValueTransformationBuilder<?, RichText, String> copy() {
		// Builds a fresh builder from the same provider and applies this configuration to it.
		return builder(this.markupLanguageProvider).configure(configuration);
	}
}
