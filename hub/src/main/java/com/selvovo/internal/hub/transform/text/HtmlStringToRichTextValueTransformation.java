/*
 * Turns an HTML string into RichText by tagging it with the HTML media type and handing it to a
 * configured rich-text copy transformation. Instances are made through the builder, whose
 * configuration becomes the delegate's configuration. copy rebuilds an equivalent builder from
 * that same configuration. Null and empty strings yield null without reaching the delegate.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class HtmlStringToRichTextValueTransformation extends AbstractValueTransformation<String, RichText> {

	private static final String LABEL = "HTML String to Rich Text";
	private static final String ID = "html-string-to-rich-text";

	/**
	 * The anonymous builder keeps the provider so that both configured instances and fresh
	 * unconfigured builders can be created from it.
	 */
	public static ValueTransformationBuilder<RichTextTransformationConfiguration, String, RichText> builder(
			MarkupLanguageProvider markupLanguageProvider) {
		return new RichTextValueTransformationBuilder<String, RichText>(ID, LABEL, ValueType.create(String.class),
				ValueType.create(RichText.class), markupLanguageProvider) {
			@Override
			protected ValueTransformation<String, RichText> createTransformation(
					RichTextTransformationConfiguration configuration) {
				// Each configured instance gets its own delegate carrying the configuration, and
				// the same provider is passed to both.
				return new HtmlStringToRichTextValueTransformation(markupLanguageProvider,
						new RichTextToRichTextCopyValueTransformation(markupLanguageProvider, configuration));
			}

			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, String, RichText> newUnconfiguredBuilder() {
				// Returns a fresh builder with no configuration applied that shares the same
				// provider.
				return builder(markupLanguageProvider);
			}
		};
	}

	private final MarkupLanguageProvider markupLanguageProvider;
	private final RichTextToRichTextCopyValueTransformation richTextValueTransformation;

	HtmlStringToRichTextValueTransformation(MarkupLanguageProvider markupLanguageProvider,
			RichTextToRichTextCopyValueTransformation delegate) {
		super(ID, LABEL, ValueType.create(String.class), ValueType.create(RichText.class));
		this.markupLanguageProvider = Preconditions.checkNotNull(markupLanguageProvider);
		this.richTextValueTransformation = Preconditions.checkNotNull(delegate);
	}

	@Override
	@Nullable
	public RichText transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		// special case: return null for null or empty string
		if (value == null || value.isEmpty()) {
			return null;
		}
		// The value is only labelled as HTML here; any parsing or conversion is left to the
		// delegate and its configuration.
		RichText sourceValue = RichText.create(value, MediaType.TEXT_HTML);
		return richTextValueTransformation.transform(context, sourceValue);
	}

	@Override
	public ValueTransformationBuilder<?, String, RichText> copy() {
		// Reads the configuration back from the delegate, so the copy ends up configured exactly
		// like this instance.
		return builder(markupLanguageProvider).configure(richTextValueTransformation.getConfiguration());
	}
}
