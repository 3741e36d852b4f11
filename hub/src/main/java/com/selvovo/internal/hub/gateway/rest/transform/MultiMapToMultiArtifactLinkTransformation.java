/*
 * Turns a list of maps into a list of ArtifactLinks by running the single-map relationship
 * transformation on each map in order. The Builder keeps an injected single-map Builder. Its
 * create configures a copy of that builder with the same ModelFieldRepository and wraps it. copy
 * rebuilds an outer Builder around a fresh copy of the inner builder, carrying over its
 * configuration.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

class MultiMapToMultiArtifactLinkTransformation extends ValueTransformation<List<Map>, List<ArtifactLink>> {

	/**
	 * Configured single-map Builder; its configuration also stands in as this transformation's
	 * configuration when copy builds a new Builder.
	 */
	private final MapToArtifactLinkValueTransformation.Builder mapToArtifactLinkValueTransformationBuilder;

	@Component
	static class Builder extends ValueTransformationBuilder<ModelFieldRepository, List<Map>, List<ArtifactLink>> {
		private final MapToArtifactLinkValueTransformation.Builder mapToArtifactLinkValueTransformationBuilder;

		@Inject
		Builder(MapToArtifactLinkValueTransformation.Builder mapToArifactLinkValueTransformationBuilder) {
			super(ModelFieldRepository.class, "multi-map-to-multi-artifact-link", "Maps To Relationships",
					ValueType.createMultiValueType(Map.class), ValueType.createMultiValueType(ArtifactLink.class));
			this.mapToArtifactLinkValueTransformationBuilder = Preconditions
					.checkNotNull(mapToArifactLinkValueTransformationBuilder);

		}

		/**
		 * Configures a copy of the injected single-map Builder with this builder's repository and
		 * wraps it in a new list transformation.
		 */
		@Override
		protected ValueTransformation<List<Map>, List<ArtifactLink>> create(@Nullable ModelFieldRepository configuration) {
			return new MultiMapToMultiArtifactLinkTransformation((MapToArtifactLinkValueTransformation.Builder) mapToArtifactLinkValueTransformationBuilder.copy()
					.configure(configuration));
		}

		@Override
		protected ValueTransformationBuilder<ModelFieldRepository, List<Map>, List<ArtifactLink>> newUnconfiguredBuilder() {
			return new Builder(mapToArtifactLinkValueTransformationBuilder);
		}

		@Override
		public ValidationStatus validate() {
			ValidationStatus validationStatus = new ValidationStatus();
			if (getConfiguration() == null) {
				validationStatus.addError("Must provide a configuration");
			}
			return validationStatus;
		}
	}

	MultiMapToMultiArtifactLinkTransformation(MapToArtifactLinkValueTransformation.Builder mapToArtifactLinkValueTransformation) {
		super("multi-map-to-multi-artifact-link", "Maps To Relationships", ValueType.createMultiValueType(Map.class),
				ValueType.createMultiValueType(ArtifactLink.class));
		this.mapToArtifactLinkValueTransformationBuilder = Preconditions
				.checkNotNull(mapToArtifactLinkValueTransformation);
	}

	@Override
	@Nullable
	public List<ArtifactLink> transform(ValueTransformationContext context, @Nullable List<Map> value)
			throws ValidationException {
		// Null and empty input both give an empty list, never null, unlike the web-link list
		// transformation, which returns null for null.
		if (value == null || value.isEmpty()) {
			return Collections.emptyList();
		}

		List<ArtifactLink> artifactLinks = new ArrayList<ArtifactLink>();
		for (Map entry : value) {
			// A null element is rejected before any lookup; a lookup failure on any element ends
			// the whole list with that exception.
			WebServicePreconditions.validateNotNull(entry, "Artifact Link must not be null.");
			// create is called for every element, so each map gets a new transformation built from
			// the configured builder.
			artifactLinks.add(mapToArtifactLinkValueTransformationBuilder.create().transform(context, entry));
		}
		return artifactLinks;
	}

	@Override
	public ValueTransformationBuilder<?, List<Map>, List<ArtifactLink>> copy() {
		// Carries the inner builder's repository over to the new outer builder, so the result is
		// configured like this transformation.
		return new Builder((MapToArtifactLinkValueTransformation.Builder) mapToArtifactLinkValueTransformationBuilder.copy())
					.configure(mapToArtifactLinkValueTransformationBuilder.getConfiguration());
	}

}
