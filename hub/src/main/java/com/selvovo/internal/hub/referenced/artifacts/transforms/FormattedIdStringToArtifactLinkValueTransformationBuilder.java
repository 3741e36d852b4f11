/*
 * Spring-managed builder that creates string-to-single-link transformations around an injected
 * finder provider. create() substitutes a default configuration when none is given, because the
 * transformation requires a non-null one. newUnconfiguredBuilder() and the transformation's copy()
 * both construct fresh builders from the same provider.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactFinder;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class FormattedIdStringToArtifactLinkValueTransformationBuilder
		extends ValueTransformationBuilder<ValueTransformationCollectionConfiguration, String, ArtifactLink> {
	/**
	 * Also passed to the superclass by the transformation, so both report the same key.
	 */
	static final String KEY = "formatted-id-string-to-artifact-link";
	private final Provider<ReferencedArtifactFinder> referencedArtifactFinder;

	@Inject
	FormattedIdStringToArtifactLinkValueTransformationBuilder(
			Provider<ReferencedArtifactFinder> referencedArtifactFinder) {
		super(ValueTransformationCollectionConfiguration.class,
				KEY,
				FormattedIdStringToArtifactLinkValueTransformation.LABEL,
				ValueType.create(String.class),
				ValueType.create(ArtifactLink.class));
		this.referencedArtifactFinder = checkNotNull(referencedArtifactFinder);
	}

	/**
	 * Null configuration becomes a new ValueTransformationCollectionConfiguration(null). This
	 * satisfies the transformation's non-null check, and any lack of a collection ID surfaces only
	 * when transform reads it.
	 */
	@Override
	protected FormattedIdStringToArtifactLinkValueTransformation create(
			@Nullable ValueTransformationCollectionConfiguration configuration) {
		ValueTransformationCollectionConfiguration collectionConfig = Optional.ofNullable(configuration)
				.orElse(new ValueTransformationCollectionConfiguration(null));
		return new FormattedIdStringToArtifactLinkValueTransformation(collectionConfig,
				this.referencedArtifactFinder);
	}

	/**
	 * Returns a fresh ValidationStatus without checking configuration.
	 */
	public ValidationStatus validate() {
		return new ValidationStatus();
	}

	/**
	 * Fresh builder sharing the finder provider, with no configuration applied.
	 */
	protected ValueTransformationBuilder<ValueTransformationCollectionConfiguration, String, ArtifactLink> newUnconfiguredBuilder() {
		return new FormattedIdStringToArtifactLinkValueTransformationBuilder(referencedArtifactFinder);
	}
}
