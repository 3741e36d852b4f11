/*
 * Swaps a value transformation for a registered replacement when a field involved in a migration
 * is a container link. At construction it builds an immutable table whose key is the old
 * transformation id plus the source and target value types of the replacement, with those types
 * read from the replacement's builder in the registry. Each findReplacement call builds the same
 * kind of key from the current transformation and the fields or value types and looks it up. On a
 * hit it gets the replacement builder, carries over the old configuration where the configuration
 * types allow, and builds the new transformation; an option mapping that cannot be carried over is
 * reported as an application error against the collection under migration.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ContainerLinkValueTransformationReplacementService {

	private final ValueTransformationRegistry valueTransformationRegistry;
	/**
	 * Built once in the constructor and never changed afterwards. It maps an old transformation
	 * id, together with the replacement's source and target value types, to the replacement's id.
	 */
	private final Map<SourceTransformKey, String> transformationReplacements;
	private final ApplicationErrorService errorService;
	private final HubContextService contextService;

	/**
	 * Lookup key for the replacement table. Because equals and hashCode cover all three fields,
	 * one old id can map to several replacements as long as their type pairs differ:
	 * "copy-artifactlink" has one entry for the types of "artifact-link-to-container-link" and
	 * another for those of "container-link-to-artifact-link".
	 */
	static class SourceTransformKey {
		private final String transformId;
		private final ValueType<?> sourceType;
		private final ValueType<?> targetType;

		SourceTransformKey(String sourceTransform, ValueType<?> sourceType, ValueType<?> targetType) {
			this.transformId = sourceTransform;
			this.sourceType = sourceType;
			this.targetType = targetType;
		}

		String getTransformId() {
			return transformId;
		}

		@Override
		public int hashCode() {
			return Objects.hash(sourceType, targetType, transformId);
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SourceTransformKey other = (SourceTransformKey) obj;
			return Objects.equals(sourceType, other.sourceType) && Objects.equals(targetType, other.targetType)
					&& Objects.equals(transformId, other.transformId);
		}
	}

	/**
	 * The registry must be assigned before createTransformationMap runs, because building the
	 * table calls getTransformationBuilderById for every replacement id.
	 */
	@Inject
	ContainerLinkValueTransformationReplacementService(ValueTransformationRegistry valueTransformationRegistry,
			ApplicationErrorService errorService, HubContextService contextService) {
		this.valueTransformationRegistry = valueTransformationRegistry;
		this.errorService = errorService;
		this.transformationReplacements = createTransformationMap();
		this.contextService = contextService;
	}

	/**
	 * Field-based variant. At least one of the two fields must be a container link. A replacement
	 * is returned only when the current transformation is no longer applicable to the fields and
	 * the table has an entry for its id with the fields' value types.
	 */
	Optional<ValueTransformation<?, ?>> findReplacement(ValueTransformation<?, ?> currentTransformation,
			Field<?> sourceField, Field<?> targetField, RepositoryCollection collectionUnderMigration) {
		// Fails with IllegalArgumentException when neither field is of type ContainerLink.
		Preconditions.checkArgument(isValidForMigration(sourceField, targetField),
				"Source or target field must be a container link");

		if (requiresAndHasReplacement(currentTransformation, sourceField, targetField)) {
			return Optional.of(getReplacementTransformation(currentTransformation, createValueType(sourceField),
					createValueType(targetField), collectionUnderMigration));
		}
		return Optional.empty();
	}

	/**
	 * Value-type variant, for a source that is given only as a value type. Only the target field
	 * is required to be a container link. Unlike the field variant, it does not check
	 * isApplicable, so any table hit produces a replacement.
	 */
	Optional<ValueTransformation<?, ?>> findReplacement(ValueTransformation<?, ?> currentTransformation,
			ValueType<?> sourceValueType, Field<?> targetField, RepositoryCollection collectionUnderMigration) {
		Preconditions.checkArgument(hasContainerLinkField(targetField), "Target field must be a container link");
		// The key pairs the current id with the given source type and the target field's type. It
		// matches only if some replacement registered under this id has exactly that source and
		// target type.
		if (transformationReplacements.containsKey(createSourceTransformKey(currentTransformation, sourceValueType,
				createValueType(targetField)))) {
			return Optional.of(getReplacementTransformation(currentTransformation, sourceValueType,
					createValueType(targetField), collectionUnderMigration));
		}
		return Optional.empty();
	}

	/**
	 * Returns the table built in the constructor; it is an ImmutableMap, so callers cannot modify
	 * it.
	 */
	Map<SourceTransformKey, String> getTransformationReplacements() {
		return transformationReplacements;
	}

	private boolean isValidForMigration(Field<?> sourceField, Field<?> targetField) {
		// The checkArgument message states the rule directly: the migration is accepted when the
		// source or target field, either one, is a container link.
		return hasContainerLinkField(sourceField, targetField);
	}

	/**
	 * True as soon as any given field is of type ContainerLink; with no arguments it returns
	 * false.
	 */
	private boolean hasContainerLinkField(Field<?>... fields) {
		return (Arrays.stream(fields).anyMatch(FieldPredicates.ofType(ContainerLink.class)));
	}

	/**
	 * Callers check the table before calling this, so getReplacementId finds an entry here. The
	 * new builder is configured from the old transformation before create is called.
	 */
	private ValueTransformation<?, ?> getReplacementTransformation(ValueTransformation<?, ?> oldTransformation,
			ValueType<?> sourceValueType, ValueType<?> targetValueType, RepositoryCollection collectionUnderMigration) {
		ValueTransformationBuilder<?, ?, ?> builder = valueTransformationRegistry.getTransformationBuilderById(
				getReplacementId(oldTransformation, sourceValueType, targetValueType));
		copyConfiguration(oldTransformation, builder, collectionUnderMigration);
		return builder.create();
	}

	/**
	 * The type parameter C lets configure accept the value cast to the new builder's own
	 * configuration class.
	 */
	private <C> void copyConfiguration(ValueTransformation<?, ?> oldTransformation,
			ValueTransformationBuilder<C, ?, ?> newTransformationBuilder,
			RepositoryCollection collectionUnderMigration) {

		// Gets a builder from the old transformation so that its configuration type and
		// configuration value can be read.
		ValueTransformationBuilder<?, ?, ?> oldTransformationBuilder = oldTransformation.copy();

		// Three cases. If the old configuration type is Void, nothing is copied. If both builders
		// use the identical configuration class, the old value is cast and applied. If the new
		// builder expects one of the two artifact-handle mapping configurations, no configuration
		// is applied and an OPTION_MAPPING_REMOVED error with impact BLOCKS_SERVICES is recorded
		// for the collection. Any other mismatch leaves the new builder unconfigured and reports
		// nothing.
		if (Void.class.equals(oldTransformationBuilder.getConfigurationType())
				|| Void.class.equals(oldTransformationBuilder.getConfigurationType())) {
			// Don't need any configuration
			return;
		} else if (oldTransformationBuilder.getConfigurationType() == newTransformationBuilder.getConfigurationType()) {
			// Same configuration type, just copy it
			newTransformationBuilder.configure(
					newTransformationBuilder.getConfigurationType().cast(oldTransformationBuilder.getConfiguration()));
		} else if (newTransformationBuilder
				.getConfigurationType() == ValueToArtifactHandleMappingConfiguration.class ||
				newTransformationBuilder
						.getConfigurationType() == ArtifactHandleToValueMappingConfiguration.class) {
			// The existing option mapping can't be carried over; report it as removed
			errorService
					.createApplicationError(ApplicationError.builder(ApplicationErrorType.OPTION_MAPPING_REMOVED)
							.participantContext(contextService.create(collectionUnderMigration))
							.impact(ErrorImpact.BLOCKS_SERVICES).create());
		}
	}

	private String getReplacementId(ValueTransformation<?, ?> currentTransformation, ValueType<?> sourceValueType,
			ValueType<?> targetValueType) {
		// Returns null when there is no entry. Both callers test for the key first.
		return transformationReplacements
				.get(createSourceTransformKey(currentTransformation, sourceValueType, targetValueType));
	}

	/**
	 * Both conditions must hold. A transformation that still applies to the fields is kept even
	 * when the table lists a replacement for it.
	 */
	private boolean requiresAndHasReplacement(ValueTransformation<?, ?> currentTransformation, Field<?> sourceField,
			Field<?> targetField) {

		boolean hasReplacement = transformationReplacements
				.containsKey(createSourceTransformKey(currentTransformation, sourceField, targetField));
		// The fields are wrapped as single-element lists, which is the form isApplicable takes.
		boolean requiresReplacement = !currentTransformation.isApplicable(ImmutableList.of(sourceField),
				ImmutableList.of(targetField));
		return hasReplacement && requiresReplacement;
	}

	/**
	 * ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys. So every old
	 * id must appear at most once with any given pair of replacement source and target types,
	 * otherwise the constructor fails.
	 */
	private Map<SourceTransformKey, String> createTransformationMap() {
		ImmutableMap.Builder<SourceTransformKey, String> replacements = ImmutableMap.builder();
		addArtifactLinkToHandleBasedContainerReplacements(replacements);
		addValueWithLabelToHandleBasedContainerReplacements(replacements);

		// Added after both helper groups. It has its own id, so its key cannot collide with the
		// keys from those helpers.
		addTransformationReplacement(replacements, "container-link-to-value-with-label",
				"artifact-link-backed-container-link-to-value-with-label");

		return replacements.build();
	}

	/**
	 * These entries mostly map transformations on value-with-label fields to container-link
	 * transformations.
	 */
	private void addValueWithLabelToHandleBasedContainerReplacements(
			ImmutableMap.Builder<SourceTransformKey, String> replacements) {
		// "artifact-link-to-value-with-label" is also registered in the artifact-link helper with
		// a different replacement. The two entries can only coexist because the replacements'
		// source and target types differ.
		addTransformationReplacement(replacements, "artifact-link-to-value-with-label",
				"artifact-link-to-container-link");
		addTransformationReplacement(replacements, "multi-artifact-link-to-value-with-label",
				"multi-artifact-link-to-container-link");

		addTransformationReplacement(replacements, "string-to-multi-value-with-label-by-label",
				"label-string-to-multi-container-link");

		addTransformationReplacement(replacements, "artifact-link-to-multi-value-with-label",
				"artifact-link-to-multi-container-link");
		addTransformationReplacement(replacements, "multi-artifact-link-to-multi-value-with-label",
				"multi-artifact-link-to-multi-container-link");
		addTransformationReplacement(replacements, "value-with-label-to-string-by-id",
				"container-link-to-id-string");

		addTransformationReplacement(replacements, "value-with-label-to-artifact-link",
				"container-link-to-artifact-link");
		addTransformationReplacement(replacements, "value-with-label-to-multi-artifact-link",
				"container-link-to-multi-artifact-link");
		addTransformationReplacement(replacements, "multi-value-with-label-to-artifact-link",
				"multi-container-link-to-artifact-link");
		addTransformationReplacement(replacements, "multi-value-with-label-to-multi-artifact-link",
				"multi-container-link-to-multi-artifact-link");

		// This is one of several old ids added twice here. Each pair can coexist only because its
		// two replacements have different source and target types.
		addTransformationReplacement(replacements, "copy-value-with-label",
				"value-with-label-to-artifact-link-backed-container-link");
		addTransformationReplacement(replacements, "copy-value-with-label",
				"artifact-link-backed-container-link-to-value-with-label");

		addTransformationReplacement(replacements, "multi-value-with-label-to-value-with-label",
				"multi-value-with-label-to-artifact-link-backed-container-link");
		addTransformationReplacement(replacements, "multi-value-with-label-to-value-with-label",
				"multi-handle-based-container-link-to-value-with-label");
		addTransformationReplacement(replacements, "value-with-label-to-multi-value-with-label",
				"artifact-link-backed-container-link-to-multi-value-with-label");
		addTransformationReplacement(replacements, "copy-multi-value-with-label",
				"multi-value-with-label-to-multi-handle-based-container-link");
		addTransformationReplacement(replacements, "value-with-label-to-multi-value-with-label",
				"value-with-label-to-multi-handle-based-container-link");

		addTransformationReplacement(replacements, "copy-multi-value-with-label",
				"multi-handle-based-container-link-to-multi-value-with-label");

		addTransformationReplacement(replacements, "append-value-with-label-to-multi-value-with-label",
				"append-value-with-label-to-multi-handle-based-container-link");

		addTransformationReplacement(replacements, "append-multi-value-with-label",
				"append-multi-value-with-label-to-multi-handle-based-container-link");
		addTransformationReplacement(replacements, "append-multi-value-with-label",
				"append-multi-handle-based-container-link-to-multi-value-with-label");

		addTransformationReplacement(replacements, "append-value-with-label-to-multi-value-with-label",
				"append-handle-backed-container-link-to-multi-value-with-label");
	}

	/**
	 * These entries mostly map artifact-link transformations to handle-based or container-link
	 * transformations. This helper runs first in createTransformationMap.
	 */
	private void addArtifactLinkToHandleBasedContainerReplacements(
			ImmutableMap.Builder<SourceTransformKey, String> replacements) {
		addTransformationReplacement(replacements, "artifact-link-to-value-with-label",
				"artifact-link-backed-container-link-to-value-with-label");
		addTransformationReplacement(replacements, "artifact-link-to-multi-value-with-label",
				"artifact-link-backed-container-link-to-multi-value-with-label");

		addTransformationReplacement(replacements, "value-with-label-to-artifact-link",
				"value-with-label-to-artifact-link-backed-container-link");

		// Plain and filtered copies of an artifact link share the same pair of replacements. The
		// value types of the fields decide which direction is chosen.
		addTransformationReplacement(replacements, "copy-artifactlink", "artifact-link-to-container-link");
		addTransformationReplacement(replacements, "copy-artifactlink", "container-link-to-artifact-link");
		addTransformationReplacement(replacements, "filtered-copy-artifactlink", "artifact-link-to-container-link");
		addTransformationReplacement(replacements, "filtered-copy-artifactlink", "container-link-to-artifact-link");

		addTransformationReplacement(replacements, "artifact-link-to-formatted-id-string",
				"container-link-to-id-string");

		addTransformationReplacement(replacements, "artifact-link-to-formatted-id-rich-text",
				"container-link-to-id-rich-text");

		addTransformationReplacement(replacements, "artifact-link-to-url", "handle-based-container-link-to-url");
		addTransformationReplacement(replacements, "artifact-link-to-url-and-uri-to-string",
				"handle-based-container-link-to-url-string");
		addTransformationReplacement(replacements, "artifact-links-to-url-string",
				"multi-handle-based-container-link-to-uri-string");

		addTransformationReplacement(replacements, "multi-artifact-link-to-multi-web-link",
				"multi-handle-based-container-link-to-multi-web-link");
		addTransformationReplacement(replacements, "artifact-link-to-multi-web-link",
				"handle-based-container-link-to-multi-web-link");

		addTransformationReplacement(replacements, "copy-multi-artifactlink",
				"multi-container-link-to-multi-artifact-link");
		addTransformationReplacement(replacements, "copy-multi-artifactlink",
				"multi-artifact-link-to-multi-container-link");
		// "filtered-copy-multi-artifactlink" and "filtered-copy-multi-containerlink" resolve to
		// the same two replacements. Their keys stay distinct because the old ids differ.
		addTransformationReplacement(replacements, "filtered-copy-multi-artifactlink",
				"filtered-multi-container-link-to-multi-artifact-link");
		addTransformationReplacement(replacements, "filtered-copy-multi-artifactlink",
				"filtered-multi-artifact-link-to-multi-container-link");
		addTransformationReplacement(replacements, "filtered-copy-multi-containerlink",
				"filtered-multi-container-link-to-multi-artifact-link");
		addTransformationReplacement(replacements, "filtered-copy-multi-containerlink",
				"filtered-multi-artifact-link-to-multi-container-link");

		addTransformationReplacement(replacements, "string-to-value-with-label-by-label",
				"label-string-to-container-link");
		addTransformationReplacement(replacements, "value-with-label-to-string-by-label",
				"container-link-to-label-string");
		addTransformationReplacement(replacements, "multi-value-with-label-to-string-by-label",
				"multi-container-link-to-label-string");

		addTransformationReplacement(replacements, "copy-artifactlink-to-multi-artifactlink",
				"artifact-link-to-multi-container-link");
	}

	/**
	 * The key uses the types of the replacement, not those of the old transformation. A later
	 * lookup therefore succeeds only when the migrated fields' value types equal the replacement's
	 * source and target types.
	 */
	private void addTransformationReplacement(ImmutableMap.Builder<SourceTransformKey, String> replacements,
			String transformationId, String replacementId) {
		ValueTransformationBuilder<?, ?, ?> replacement = valueTransformationRegistry
				.getTransformationBuilderById(replacementId);
		replacements.put(createSourceTransformKey(transformationId, replacement.getSourceType(),
				replacement.getTargetType()), replacementId);
	}

	/**
	 * Converts both fields to value types, so that keys built from fields compare equal to keys
	 * built in addTransformationReplacement.
	 */
	private SourceTransformKey createSourceTransformKey(ValueTransformation<?, ?> transformation, Field<?> sourceField,
			Field<?> targetField) {
		return createSourceTransformKey(transformation.getId(), createValueType(sourceField),
				createValueType(targetField));
	}

	private SourceTransformKey createSourceTransformKey(ValueTransformation<?, ?> transformation,
			ValueType<?> sourceValueType, ValueType<?> targetValueType) {
		return createSourceTransformKey(transformation.getId(), sourceValueType, targetValueType);
	}

	private SourceTransformKey createSourceTransformKey(String transformId, ValueType<?> sourceValueType,
			ValueType<?> targetValueType) {
		return new SourceTransformKey(transformId, sourceValueType, targetValueType);
	}

	/**
	 * ValueType.create is used both for source and for target fields, even though the parameter is
	 * named targetField.
	 */
	private ValueType<?> createValueType(Field<?> targetField) {
		return ValueType.create(targetField);
	}

}
