/*
 * Turns a non-empty string into RichText tagged with the Textile markup media type, then hands it
 * to a rich-text copy transformation that produces the result. The builder's createTransformation
 * pairs each new instance with its own copy delegate, built from the same markup provider and the
 * chosen configuration. The delegate is the only holder of that configuration, so copy reads it
 * back from the delegate to rebuild an equal transformation.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;

/**
 * A transformation between Formatter.TEXTILE formatted string and {@link RichText}.
 */
public class TextileStringToRichTextValueTransformation extends AbstractValueTransformation<String, RichText> {
	/**
	 * Shared by the builder and the constructor, so both report the same identity for this
	 * transformation.
	 */
	private static final String ID = "formatted-string-to-rich-text";
	private static final String LABEL = "Formatted String to Rich Text";

	private final MarkupLanguageProvider markupLanguageProvider;
	/**
	 * Does the actual conversion and carries the configuration that copy reapplies.
	 */
	private final RichTextToRichTextCopyValueTransformation transformationDelegate;

	public static ValueTransformationBuilder<RichTextTransformationConfiguration, String, RichText> builder(
			MarkupLanguageProvider markupLanguageProvider) {
		return new RichTextValueTransformationBuilder<String, RichText>(ID, LABEL, ValueType.create(String.class),
				ValueType.create(RichText.class), markupLanguageProvider) {
			@Override
			protected ValueTransformation<String, RichText> createTransformation(
					RichTextTransformationConfiguration configuration) {
				// A fresh copy delegate is created per configured transformation, so the
				// configuration is fixed for the life of the instance.
				return new TextileStringToRichTextValueTransformation(markupLanguageProvider,
						new RichTextToRichTextCopyValueTransformation(markupLanguageProvider, configuration));
			}

			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, String, RichText> newUnconfiguredBuilder() {
				// Keeps the same markup provider but drops any configuration, which configure can
				// then set again.
				return builder(markupLanguageProvider);
			}

		};
	}

	TextileStringToRichTextValueTransformation(MarkupLanguageProvider markupLanguageProvider,
			RichTextToRichTextCopyValueTransformation transformationDelegate) {
		super(ID, LABEL, ValueType.create(String.class), ValueType.create(RichText.class));
		this.markupLanguageProvider = Preconditions.checkNotNull(markupLanguageProvider);
		this.transformationDelegate = Preconditions.checkNotNull(transformationDelegate);
	}

	@Override
	public @Nullable RichText transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		// Null and empty input both yield null, so an empty string never becomes an empty
		// RichText.
		if (value == null || value.isEmpty()) {
			return null;
		}
		// The media type is derived from plain text plus the Textile language name, which marks
		// the raw string as Textile markup for the delegate.
		RichText sourceValue = RichText.create(
				value,
				MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, new TextileLanguage().getName()));
		return transformationDelegate.transform(context, sourceValue);
	}

	@Override
	public ValueTransformationBuilder<?, String, RichText> copy() {
		// Rebuilding through builder and configure keeps the copy on the same provider and
		// settings as this instance.
		return builder(markupLanguageProvider).configure(transformationDelegate.getConfiguration());
	}

}
