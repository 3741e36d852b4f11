/*
 * Maps a plain string to every artifact link it references inside the configured collection. It
 * uses the referenced-artifact finder obtained from a provider on each call. It mirrors the
 * single-link string transformation, but returns a list: null input gives an empty immutable list,
 * and a string with no references gives whatever empty list the finder returns, mapped. The
 * collection ID is required only for non-null input and is missing-checked then. copy() recreates
 * the builder with the same provider and configuration.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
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
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

public class FormattedIdStringToMultiArtifactLinkValueTransformation
		extends ValueTransformation<String, List<ArtifactLink>> {

	static final String LABEL = "String to Relationships (by ID)";
	/**
	 * Non-null after construction; the collection ID inside it is optional until transform needs
	 * it.
	 */
	private final ValueTransformationCollectionConfiguration configuration;
	private final Provider<ReferencedArtifactFinder> referencedArtifactFinder;

	FormattedIdStringToMultiArtifactLinkValueTransformation(
			ValueTransformationCollectionConfiguration configuration,
			Provider<ReferencedArtifactFinder> referencedArtifactFinder) {
		super(FormattedIdStringToMultiArtifactLinkValueTransformationBuilder.KEY,
				LABEL,
				ValueType.create(String.class),
				ValueType.createMultiValueType(ArtifactLink.class));
		this.configuration = checkNotNull(configuration);
		this.referencedArtifactFinder = checkNotNull(referencedArtifactFinder);
	}

	@Override
	@Nullable
	public List<ArtifactLink> transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		// Null input short-circuits before the collection-ID check, returning an immutable empty
		// list.
		if (value == null) {
			return ImmutableList.of();
		}
		// Throws IllegalStateException naming the label when no collection ID is set.
		String collectionId = configuration.getCollectionId()
				.orElseThrow(() -> new IllegalStateException(
						MessageFormat.format("No collection ID configured for {0}", LABEL)));

		// The finder is fetched from the provider on each call and asked for every artifact the
		// string references.
		List<ArtifactHandle> artifactHandles = referencedArtifactFinder.get()
				.findAllReferencedArtifacts(collectionId, value);
		// Each handle becomes one link in the finder's order; for example, two handles yield a
		// two-element list, and zero handles yield an empty list.
		return artifactHandles.stream()
				.map(ArtifactLink::create)
				.collect(Collectors.toList());
	}

	public ValueTransformationCollectionConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * New builder over the same finder provider, configured with the stored configuration.
	 */
	public ValueTransformationBuilder<ValueTransformationCollectionConfiguration, String, List<ArtifactLink>> copy() {
		return new FormattedIdStringToMultiArtifactLinkValueTransformationBuilder(referencedArtifactFinder)
				.configure(configuration);
	}

}
