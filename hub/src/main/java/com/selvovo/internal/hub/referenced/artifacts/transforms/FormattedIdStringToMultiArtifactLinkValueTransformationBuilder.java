/*
 * Builds the value transformation that turns a string of formatted IDs into a list of artifact
 * links. The framework calls create with an optional collection configuration, and create hands
 * that configuration and the injected finder provider to a new transformation instance. The
 * builder has no settings of its own, so validation reports nothing. Copies made by
 * newUnconfiguredBuilder share the same provider.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactFinder;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class FormattedIdStringToMultiArtifactLinkValueTransformationBuilder
		extends
		ValueTransformationBuilder<ValueTransformationCollectionConfiguration, String, List<ArtifactLink>> {
	/**
	 * This is the same text as the identifier passed to the superclass constructor and as
	 * FormattedIdTransformations.ID_FORMATTED_ID_STRING_TO_MULTI_ARTIFACT_LINK.
	 */
	static final String KEY = "formatted-id-string-to-multi-artifact-link";

	/**
	 * The provider itself, not a resolved finder, is handed on to every transformation and every
	 * unconfigured copy.
	 */
	private final Provider<ReferencedArtifactFinder> referencedArtifactFinder;

	@Inject
	FormattedIdStringToMultiArtifactLinkValueTransformationBuilder(
			Provider<ReferencedArtifactFinder> referencedArtifactFinder) {
		// The arguments are the configuration class, the identifier, the display label, the single
		// String input type and the multi-valued ArtifactLink output type.
		super(ValueTransformationCollectionConfiguration.class,
				"formatted-id-string-to-multi-artifact-link", "String to Relationships (by ID)",
				ValueType.create(String.class), ValueType.createMultiValueType(ArtifactLink.class));
		// A null provider fails here with NullPointerException instead of later, inside a
		// transformation.
		this.referencedArtifactFinder = Preconditions.checkNotNull(referencedArtifactFinder);
	}

	@Override
	protected ValueTransformation<String, List<ArtifactLink>> create(
			@Nullable ValueTransformationCollectionConfiguration configuration) {
		// A missing configuration is replaced by one built from null, so the transformation always
		// receives a non-null configuration.
		ValueTransformationCollectionConfiguration collectionConfig = Optional.ofNullable(configuration).orElse(
				new ValueTransformationCollectionConfiguration(null));
		return new FormattedIdStringToMultiArtifactLinkValueTransformation(collectionConfig,
				referencedArtifactFinder);
	}

	@Override
	public ValidationStatus validate() {
		// nothing to configure
		return new ValidationStatus();
	}

	/**
	 * The copy is built with the same provider, so it resolves the same finder.
	 */
	@Override
	protected ValueTransformationBuilder<ValueTransformationCollectionConfiguration, String, List<ArtifactLink>> newUnconfiguredBuilder() {
		return new FormattedIdStringToMultiArtifactLinkValueTransformationBuilder(referencedArtifactFinder);
	}

}
