/*
 * Turns a rich-text value into a single artifact link by flattening it to plain text and handing
 * that string to a wrapped string-to-link transformation. The wrapped transformation is built by
 * the companion builder from the same configuration kept here. The builder and configuration are
 * also kept so that copy() can rebuild an equivalent builder. Null input short-circuits to a null
 * link before any text conversion.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class FormattedIdRichTextToArtifactLinkValueTransformation
		extends ValueTransformation<RichText, ArtifactLink> {

	static final String LABEL = "Rich Text to Relationship (by ID)";
	private final RichTextToPlainTextService plainTextService;
	private final ValueTransformation<String, ArtifactLink> plainTextTransformation;
	/**
	 * May be null; the builder passes whatever configuration it received, and copy() forwards it
	 * unchanged.
	 */
	@Nullable
	private final ValueTransformationCollectionConfiguration configuration;
	private final FormattedIdRichTextToArtifactLinkValueTransformationBuilder builder;

	FormattedIdRichTextToArtifactLinkValueTransformation(
			RichTextToPlainTextService plainTextService,
			ValueTransformation<String, ArtifactLink> plainTextTransformation,
			@Nullable ValueTransformationCollectionConfiguration configuration,
			FormattedIdRichTextToArtifactLinkValueTransformationBuilder builder) {
		super(FormattedIdRichTextToArtifactLinkValueTransformationBuilder.KEY,
				LABEL,
				ValueType.create(RichText.class),
				ValueType.create(ArtifactLink.class));
		// Configuration is deliberately not null-checked, unlike the other three dependencies,
		// because a null configuration is allowed.
		this.configuration = configuration;
		this.builder = checkNotNull(builder);
		this.plainTextService = checkNotNull(plainTextService);
		this.plainTextTransformation = checkNotNull(plainTextTransformation);
	}

	@Override
	@Nullable
	public ArtifactLink transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {
		// Null rich text yields a null link rather than an empty-string lookup.
		if (value == null) {
			return null;
		}
		// The whole rich text is flattened first, so any formatting is gone before the ID lookup
		// sees the string.
		return plainTextTransformation.transform(context, plainTextService.toString(value));
	}

	/**
	 * Rebuilds from a copy of the originating builder and reapplies the stored configuration, so
	 * the result describes the same setup without reusing the original builder.
	 */
	public ValueTransformationBuilder<?, RichText, ArtifactLink> copy() {
		return builder.copy()
				.configure(configuration);
	}
}
