/*
 * Maps a plain string to at most one artifact link by asking the referenced-artifact finder for
 * the first artifact the string refers to inside the configured collection. The collection ID
 * comes from the configuration, which must be non-null, but it is read only when a non-null value
 * is transformed. A missing collection ID fails at that point with an IllegalStateException. No
 * match, like null input, yields a null link. copy() rebuilds a builder with the same finder
 * provider and configuration.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactFinder;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

public class FormattedIdStringToArtifactLinkValueTransformation
		extends ValueTransformation<String, ArtifactLink> {

	static final String LABEL = "String to Relationship (by ID)";
	/**
	 * Never null (checked in the constructor), but its collection ID is optional and only checked
	 * during transform.
	 */
	private final ValueTransformationCollectionConfiguration configuration;
	/**
	 * A Provider, so a finder instance is obtained on each transform call rather than at
	 * construction.
	 */
	private final Provider<ReferencedArtifactFinder> referencedArtifactFinder;

	FormattedIdStringToArtifactLinkValueTransformation(
			ValueTransformationCollectionConfiguration configuration,
			Provider<ReferencedArtifactFinder> referencedArtifactFinder) {
		super(FormattedIdStringToArtifactLinkValueTransformationBuilder.KEY,
				LABEL,
				ValueType.create(String.class),
				ValueType.create(ArtifactLink.class));
		this.configuration = checkNotNull(configuration);
		this.referencedArtifactFinder = checkNotNull(referencedArtifactFinder);
	}

	@Override
	@Nullable
	public ArtifactLink transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		// Returns early, so a missing collection ID is not detected for null input.
		if (value == null) {
			return null;
		}
		// An unset collection ID throws, with a message naming this transformation's label.
		String collectionId = configuration.getCollectionId()
				.orElseThrow(() -> new IllegalStateException(
						MessageFormat.format("No collection ID configured for {0}", LABEL)));

		// Only the first referenced artifact is used; if the string references none, the Optional
		// is empty and the result is null.
		Optional<ArtifactHandle> artifactHandle = referencedArtifactFinder.get()
				.findFirstReferencedArtifact(collectionId, value);
		return artifactHandle.map(ArtifactLink::create)
				.orElse(null);
	}

	/**
	 * Builds a new builder around the same finder provider and applies the stored configuration to
	 * it.
	 */
	public ValueTransformationBuilder<ValueTransformationCollectionConfiguration, String, ArtifactLink> copy() {
		return new FormattedIdStringToArtifactLinkValueTransformationBuilder(referencedArtifactFinder)
				.configure(configuration);
	}

	public ValueTransformationCollectionConfiguration getConfiguration() {
		return configuration;
	}

}
