/*
 * Turns a rich-text value into a list of artifact links by flattening it to plain text and
 * delegating to a wrapped string-to-multi-link transformation. It mirrors the single-link
 * rich-text transformation, but its output type is a multi-value ArtifactLink type. Null input
 * yields an empty list instead of null. The wrapped transformation, the originating builder and
 * the configuration are all supplied by the companion builder. The builder and configuration are
 * kept only so copy() can recreate an equivalently configured builder.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class FormattedIdRichTextToMultiArtifactLinkValueTransformation
		extends ValueTransformation<RichText, List<ArtifactLink>> {

	static final String LABEL = "Rich Text to Relationships (by ID)";
	private final RichTextToPlainTextService plainTextService;
	private final ValueTransformation<String, List<ArtifactLink>> plainTextTransformation;
	private final FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder builder;
	/**
	 * Nullable because the builder forwards the configuration it was given without substituting a
	 * default.
	 */
	@Nullable
	private final ValueTransformationCollectionConfiguration configuration;

	FormattedIdRichTextToMultiArtifactLinkValueTransformation(
			RichTextToPlainTextService plainTextService,
			ValueTransformation<String, List<ArtifactLink>> plainTextTransformation,
			@Nullable ValueTransformationCollectionConfiguration configuration,
			FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder builder) {
		super(FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder.KEY,
				LABEL,
				ValueType.create(RichText.class),
				ValueType.createMultiValueType(ArtifactLink.class));
		this.plainTextService = checkNotNull(plainTextService);
		this.plainTextTransformation = checkNotNull(plainTextTransformation);
		this.builder = checkNotNull(builder);
		this.configuration = configuration;
	}

	@Override
	@Nullable
	public List<ArtifactLink> transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {
		// Null input maps to an immutable empty list, so callers of this multi-link variant get a
		// list back for null input, never null.
		if (value == null) {
			return ImmutableList.of();
		}
		// The delegate searches the flattened text for every referenced ID; its list is returned
		// unchanged.
		return plainTextTransformation.transform(context, plainTextService.toString(value));
	}

	/**
	 * Recreates a builder from a copy of the originating one and applies the same configuration.
	 */
	public ValueTransformationBuilder<?, RichText, List<ArtifactLink>> copy() {
		return builder.copy()
				.configure(configuration);
	}

}
