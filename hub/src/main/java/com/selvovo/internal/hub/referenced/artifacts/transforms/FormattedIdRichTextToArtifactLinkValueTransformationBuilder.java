/*
 * Spring-managed builder for the rich-text-to-single-link transformation. On create it builds a
 * plain-text string-to-link transformation from a copy of the injected string builder, configured
 * with the same collection configuration. It then wraps that in the rich-text transformation
 * together with the text service. The builder passes itself in so that the transformation's copy()
 * can start from it. The key and label given to the superclass are shared with the transformation.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class FormattedIdRichTextToArtifactLinkValueTransformationBuilder
		extends ValueTransformationBuilder<ValueTransformationCollectionConfiguration, RichText, ArtifactLink> {
	/**
	 * Also passed to the superclass by the transformation, so builder and built transformation
	 * report the same key.
	 */
	static final String KEY = "formatted-id-rich-text-to-artifact-link";
	private final RichTextToPlainTextService plainTextService;
	private final FormattedIdStringToArtifactLinkValueTransformationBuilder plainTextTransformationBuilder;

	@Inject
	FormattedIdRichTextToArtifactLinkValueTransformationBuilder(
			RichTextToPlainTextService plainTextService,
			FormattedIdStringToArtifactLinkValueTransformationBuilder plainTextTransformationBuilder) {
		super(ValueTransformationCollectionConfiguration.class,
				KEY,
				FormattedIdRichTextToArtifactLinkValueTransformation.LABEL,
				ValueType.create(RichText.class),
				ValueType.create(ArtifactLink.class));
		this.plainTextService = checkNotNull(plainTextService);
		this.plainTextTransformationBuilder = checkNotNull(plainTextTransformationBuilder);
	}

	/**
	 * A null configuration is passed on as-is; the string builder decides how to handle it.
	 */
	@Override
	protected ValueTransformation<RichText, ArtifactLink> create(@Nullable ValueTransformationCollectionConfiguration configuration) {
		// Configures a copy, so the injected, shared string builder itself is never the one
		// configured.
		ValueTransformation<String, ArtifactLink> plainTextTransformation = plainTextTransformationBuilder.copy()
				.configure(configuration)
				.create();
		// Passing this lets the transformation's copy() go back through this builder.
		return new FormattedIdRichTextToArtifactLinkValueTransformation(plainTextService, plainTextTransformation,
				configuration, this);
	}

	/**
	 * Produces a builder with the same injected services and no configuration applied.
	 */
	protected ValueTransformationBuilder<ValueTransformationCollectionConfiguration, RichText, ArtifactLink> newUnconfiguredBuilder() {
		return new FormattedIdRichTextToArtifactLinkValueTransformationBuilder(plainTextService,
				plainTextTransformationBuilder);
	}

	/**
	 * Returns a fresh ValidationStatus without inspecting any configuration.
	 */
	public ValidationStatus validate() {
		return new ValidationStatus();
	}
}
