/*
 * Converts a rich-text value from its markup language into the markup language of the target
 * field, using a WikiText MarkupParser that drives a target DocumentBuilder. transform reads the
 * target media type from the target field's MEDIA_TYPE_RANGE constraint. Configured source and
 * target markup language names override the media types on both sides. When the source already
 * fits the effective target, it is returned without parsing. Otherwise the content is parsed
 * through a chain of wrapping builders into a string, and a StackOverflowError during this work is
 * rethrown with a message that names the value.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

public class RichTextToRichTextCopyValueTransformation extends ValueTransformation<RichText, RichText> {
	private final MarkupLanguageProvider markupLanguageProvider;
	/**
	 * Optional source and target markup language names; when present, they take precedence over
	 * the media types.
	 */
	private final RichTextTransformationConfiguration configuration;

	private static final String ID = "copy-rich-text";
	private static final String LABEL = "Copy";

	@Inject
	RichTextToRichTextCopyValueTransformation(MarkupLanguageProvider markupLanguageProvider) {
		// Injected instances carry the default configuration.
		this(markupLanguageProvider, RichTextTransformationConfiguration.defaultConfiguration());
	}

	RichTextToRichTextCopyValueTransformation(MarkupLanguageProvider markupLanguageProvider,
			RichTextTransformationConfiguration configuration) {
		super(ID, LABEL, ValueType.create(RichText.class), ValueType.create(RichText.class));

		this.configuration = configuration;
		this.markupLanguageProvider = markupLanguageProvider;
	}
	
	public static ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, RichText> builder(MarkupLanguageProvider markupLanguageProvier) {
		
		return new RichTextValueTransformationBuilder<RichText, RichText>(ID, LABEL, ValueType.create(RichText.class), ValueType.create(RichText.class),
								markupLanguageProvier) {
			@Override
			protected ValueTransformation<RichText, RichText> createTransformation(RichTextTransformationConfiguration configuration) {
				// Configurations from the builder are null-checked here; the two-argument
				// constructor itself does not check.
				return new RichTextToRichTextCopyValueTransformation(markupLanguageProvier,
						Preconditions.checkNotNull(configuration));
			}

			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, RichText> newUnconfiguredBuilder() {
				return RichTextToRichTextCopyValueTransformation.builder(markupLanguageProvier);
			}
		};
	}

	@Override
	@Nullable
	public RichText transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {
		// Null passes straight through, before any target field is looked up.
		if (value == null) {
			return null;
		}

		try {
			// Relabels the content with the configured source language's media type; the content
			// itself is untouched.
			RichText sourceValue = updateSourceMediaType(value);

			MediaType targetMediaType = getTargetMediaType(context);
			MediaType effectiveTargetMediaType = computeEffectiveTargetMediaType(targetMediaType);

			// Compares against the effective target, so a configured target language can cause or
			// skip the shortcut.
			if (doesNotRequireTransformation(sourceValue, effectiveTargetMediaType)) {
				return sourceValue;
			}
			// The original media type is passed here instead of sourceValue's, but when a
			// configured name exists it wins, so both resolve to the same language.
			MarkupLanguage sourceMarkupLanguage = getMarkupLanguage(configuration.getSourceMarkupLanguageName(),
					value.getMediaType());
			MarkupLanguage targetMarkupLanguage = getMarkupLanguage(configuration.getTargetMarkupLanguageName(),
					targetMediaType);

			// The result is labelled with the field's media type, even when a configured target
			// language drove the conversion.
			return generateTargetValue(sourceMarkupLanguage, targetMarkupLanguage, targetMediaType, sourceValue);

		} catch (StackOverflowError e) {
			// StackOverflowError has no constructor that takes a cause, so initCause attaches the
			// original error.
			throw initCause(new StackOverflowError(tranformationFailedMessage(value)), e);
		}
	}

	private RichText updateSourceMediaType(RichText value) {
		if (configuration.getSourceMarkupLanguageName().isPresent()) {
			MediaType mediaType = createMediaType(configuration.getSourceMarkupLanguageName().get());
			return RichText.create(value.getContent(), mediaType);
		}
		return value;
	}

	private MediaType computeEffectiveTargetMediaType(MediaType fieldMediaType) {
		if (configuration.getTargetMarkupLanguageName().isPresent()) {
			return createMediaType(configuration.getTargetMarkupLanguageName().get());
		}
		return fieldMediaType;
	}

	/**
	 * Passes MediaType.TEXT_PLAIN together with the name to MediaTypes; each configured language
	 * name is turned into a media type this way.
	 */
	private MediaType createMediaType(String markupLanguageName) {
		return MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, markupLanguageName);
	}

	/**
	 * A configured name is looked up directly; otherwise the language is resolved from the given
	 * media type.
	 */
	private MarkupLanguage getMarkupLanguage(Optional<String> markupLanguage, MediaType fieldMediaType) {
		return markupLanguage.map(markupLanguageProvider::getMarkupLanguage)
				.orElseGet(() -> markupLanguageProvider.getMarkupLanguage(fieldMediaType));
	}

	/**
	 * Skips conversion in two cases: the target is a wildcard the source matches, or both sides
	 * are plain text.
	 */
	private boolean doesNotRequireTransformation(RichText value, MediaType targetMediaType) {
		return targetIsCompatibleWildcardType(value.getMediaType(), targetMediaType)
				|| isPlainTextTransformation(value.getMediaType(), targetMediaType);
	}

	private boolean isPlainTextTransformation(MediaType sourceMediaType, MediaType targetMediaType) {
		return MediaType.TEXT_PLAIN.equals(sourceMediaType) && MediaType.TEXT_PLAIN.equals(targetMediaType);

	}

	private boolean targetIsCompatibleWildcardType(MediaType sourceMediaType, MediaType targetMediaType) {
		// The wildcard case relies on MediaType.is to check that the source matches the target's
		// range.
		return targetMediaType.hasWildcard() && sourceMediaType.is(targetMediaType);
	}

	private MediaType getTargetMediaType(ValueTransformationContext context) {
		// This requires a target with a field; Optional.get throws NoSuchElementException when
		// either is missing.
		FieldConstraints fieldConstraints = context.getTarget().flatMap(EntityContext::getField)
				.map(Field::getConstraints).get();
		// A field without a MEDIA_TYPE_RANGE constraint fails with IllegalStateException.
		Preconditions.checkState(fieldConstraints.hasConstraint(RichTextFieldConstraints.MEDIA_TYPE_RANGE),
				"Expected target field to have richTextMediaTypeRange");
		return fieldConstraints.getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE)
				.getType();
	}

	RichText generateTargetValue(MarkupLanguage sourceMarkupLanguage, MarkupLanguage targetMarkupLanguage, MediaType targetMediaType, RichText value) {
		StringWriter stringWriter = new StringWriter();
		DocumentBuilder targetBuilder = buildTargetBuilder(targetMarkupLanguage, stringWriter);
		// The parser is called with its document flag set. Everything emitted goes through the
		// builder chain into stringWriter.
		new MarkupParser(sourceMarkupLanguage, targetBuilder).parse(value.getContent(), true);
		String content = stringWriter.toString();
		// Only plain-text targets are trimmed of surrounding whitespace.
		if (targetMediaType.is(MediaType.TEXT_PLAIN)) {
			content = content.trim();
		}
		return RichText.create(content, targetMediaType);
	}

	/**
	 * Lets the append transformation recover this configuration in its own copy().
	 */
	RichTextTransformationConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Wraps the builders from inside out: HTML output is kept as a fragment rather than a full
	 * document, markup-language builders are wrapped by SpanStyleCleaningDocumentBuilder, and
	 * ImageAltTextDocumentBuilder is always the outermost wrapper.
	 */
	private DocumentBuilder buildTargetBuilder(MarkupLanguage targetMarkupLanguage, StringWriter stringWriter) {
		DocumentBuilder targetBuilder = targetMarkupLanguage.createDocumentBuilder(stringWriter);
		if (targetBuilder instanceof HtmlDocumentBuilder) {
			((HtmlDocumentBuilder) targetBuilder).setEmitAsDocument(false);
		}
		if (targetBuilder instanceof AbstractMarkupDocumentBuilder) {
			targetBuilder = new SpanStyleCleaningDocumentBuilder(targetBuilder);
		}
		targetBuilder = new ImageAltTextDocumentBuilder(targetBuilder);
		return targetBuilder;
	}

	private String tranformationFailedMessage(RichText value) {
		return MessageFormat.format("{0} failed to transform value {1}", getClass().getSimpleName(), value);
	}
	
	/**
	 * Returns the same error with its type kept, so the caller can throw it in one expression.
	 */
	private <T extends Throwable> T initCause(T error, Throwable cause) {
		error.initCause(cause);
		return error;
	}

	@Override
	public ValueTransformationBuilder<?, RichText, RichText> copy() {
		return builder(markupLanguageProvider).configure(configuration);
	}
}
