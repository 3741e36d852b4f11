/*
 * Appends an incoming rich-text value to the original rich-text value of the target field. Both
 * values first go through one shared copy transformation, which converts each into the target's
 * markup. If either result is null or has empty content, the other is returned unchanged;
 * otherwise the joiner splits both into segments and joins them under the converted target's media
 * type. The configuration lives only inside that copy transformation, so copy() reads it back from
 * there before rebuilding through builder().
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextJoiner;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RichTextToRichTextAppendTransformation extends AbstractValueTransformation<RichText, RichText> {

	private static final String ID = "rich-text-to-rich-text-append";

	private static final String LABEL = "Append (Rich Text)";

	/**
	 * Holds the configuration for this transformation and converts both the target's original
	 * value and the appended value.
	 */
	private final RichTextToRichTextCopyValueTransformation richTextTransformation;
	private final RichTextJoiner richTextJoiner;
	private final MarkupLanguageProvider markupLanguageProvider;
	
	/**
	 * createTransformation wraps a fresh copy transformation bound to the chosen configuration.
	 * newUnconfiguredBuilder starts over from the same provider and the captured joiner.
	 */
	public static ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, RichText> builder(
			MarkupLanguageProvider markupLanguageProvider, RichTextJoiner richTextJoiner) {
		
		return new RichTextValueTransformationBuilder<RichText, RichText>(
								ID, LABEL, ValueType.create(RichText.class), ValueType.create(RichText.class), markupLanguageProvider) {
			
			@Override
			protected ValueTransformation<RichText, RichText> createTransformation(RichTextTransformationConfiguration configuration) {
				return new RichTextToRichTextAppendTransformation(richTextJoiner, markupLanguageProvider, new RichTextToRichTextCopyValueTransformation(markupLanguageProvider, configuration));
			}
			
			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, RichText> newUnconfiguredBuilder() {
				return RichTextToRichTextAppendTransformation.builder(this.markupLanguageProvider, richTextJoiner);
			}
		};
	}

	@Inject
	RichTextToRichTextAppendTransformation(RichTextJoiner richTextJoiner, MarkupLanguageProvider markpLanguageProvider) {
		// The injected path uses a copy transformation with the default configuration.
		this(richTextJoiner, markpLanguageProvider,
				new RichTextToRichTextCopyValueTransformation(markpLanguageProvider));
	}

	RichTextToRichTextAppendTransformation(RichTextJoiner richTextJoiner, MarkupLanguageProvider markupLanguageProvider,
			RichTextToRichTextCopyValueTransformation richTextTransformation) {
		super(ID, LABEL, ValueType.create(RichText.class), ValueType.create(RichText.class));
		// Each dependency is null-checked here, so a missing one fails at construction rather than
		// during transform.
		this.richTextJoiner = Preconditions.checkNotNull(richTextJoiner);
		this.markupLanguageProvider = Preconditions.checkNotNull(markupLanguageProvider);
		this.richTextTransformation = Preconditions.checkNotNull(richTextTransformation);
	}

	@Override
	@Nullable
	public RichText transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {

		// With no target, orElse(null) passes null in and the copy transformation returns null.
		// The cast assumes the original value is RichText.
		RichText transformedTargetRichText = richTextTransformation.transform(context,
				(RichText) context.getTarget().map(EntityContext::getOriginalValue).orElse(null));
		RichText richTextToAppend = richTextTransformation.transform(context, value);

		// An empty append leaves the converted target as is, even when that is null. So target "a"
		// with value "" returns "a", and target "" with value "b" returns "b".
		if (richTextToAppend == null || Strings.isNullOrEmpty(richTextToAppend.getContent())) {
			return transformedTargetRichText;
		} else if (transformedTargetRichText == null || Strings.isNullOrEmpty(transformedTargetRichText.getContent())) {
			return richTextToAppend;
		} else {
			RichTextJoiner.TextSegment sourceSegment = richTextJoiner.segmentOf(transformedTargetRichText);
			RichTextJoiner.TextSegment valueSegment = richTextJoiner.segmentOf(richTextToAppend);
			// The joined result takes the media type of the converted target, not that of the
			// appended value.
			return richTextJoiner.join(transformedTargetRichText.getMediaType(), sourceSegment, valueSegment);
		}
	}

	@Override
	public ValueTransformationBuilder<?, RichText, RichText> copy() {
		// Rebuilding with the copy transformation's configuration keeps the same source and target
		// markup settings in the copy.
		return builder(this.markupLanguageProvider, richTextJoiner).configure(richTextTransformation.getConfiguration());
	}

}
