/*
 * Spring-managed builder for the rich-text-to-multi-link transformation. On create it copies the
 * injected string-to-multi-link builder and configures that copy with the same collection
 * configuration. It builds the string transformation from it and wraps the result together with
 * the text service. It passes itself into the transformation so that copy() there can rebuild from
 * it. Key and label match those the transformation reports.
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

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder
		extends ValueTransformationBuilder<ValueTransformationCollectionConfiguration, RichText, List<ArtifactLink>> {
	/**
	 * Also passed to the superclass by the transformation, so builder and built transformation
	 * report the same key.
	 */
	static final String KEY = "formatted-id-rich-text-to-multi-artifact-link";
	private final RichTextToPlainTextService plainTextService;
	private final FormattedIdStringToMultiArtifactLinkValueTransformationBuilder plainTextTransformationBuilder;

	@Inject
	FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder(
			RichTextToPlainTextService plainTextService,
			FormattedIdStringToMultiArtifactLinkValueTransformationBuilder plainTextTransformation) {
		super(ValueTransformationCollectionConfiguration.class,
				KEY,
				FormattedIdRichTextToMultiArtifactLinkValueTransformation.LABEL,
				ValueType.create(RichText.class),
				ValueType.createMultiValueType(ArtifactLink.class));
		this.plainTextService = checkNotNull(plainTextService);
		this.plainTextTransformationBuilder = checkNotNull(plainTextTransformation);
	}

	/**
	 * The configuration, possibly null, goes to both the string builder copy and the wrapping
	 * transformation.
	 */
	@Override
	protected ValueTransformation<RichText, List<ArtifactLink>> create(@Nullable ValueTransformationCollectionConfiguration configuration) {
		// Copying first keeps the injected, shared string builder unconfigured.
		ValueTransformation<String, List<ArtifactLink>> plainTextTransformation = plainTextTransformationBuilder.copy()
				.configure(configuration)
				.create();
		return new FormattedIdRichTextToMultiArtifactLinkValueTransformation(plainTextService, plainTextTransformation,
				configuration, this);
	}

	/**
	 * Returns a fresh ValidationStatus without checking the configuration.
	 */
	public ValidationStatus validate() {
		return new ValidationStatus();
	}

	/**
	 * Same injected services, no configuration applied.
	 */
	protected ValueTransformationBuilder<ValueTransformationCollectionConfiguration, RichText, List<ArtifactLink>> newUnconfiguredBuilder() {
		return new FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder(plainTextService,
				plainTextTransformationBuilder);
	}
}
