/*
 * Builds, for an association pair, the list of field pairings between its two artifacts, each with
 * the current formatted values on both sides and a direction. Both stored artifacts and the left
 * collection's model schema are loaded. Then, for every model field, each left field that maps
 * into it is paired with each right field it maps out to, and the same is done from right to left.
 * The two directional lists are merged so that a pairing found both ways over the same two fields
 * becomes one bidirectional entry. Mappings that touch comments, attachments, worklogs or test
 * steps on the model side are dropped before matching. A missing collection, integration or stored
 * artifact gives an empty list.
 */
package com.selvovo.services.association;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.association.ArtifactAssociationPairFieldMappingDetails;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A service that obtains the artifact fields of two linked artifacts.
 */
@Component
public class ArtifactAssociationArtifactFieldsService {

	private final ArtifactAndModelMappingService artifactAndModelMappingService;
	private final ArtifactModelService artifactModelService;
	private final ArtifactStorageService artifactStorageService;
	private final ArtifactAssociationArtifactFieldsFormattingService formattingService;

	/**
	 * One directed field pairing: source lies in the entity whose to-model mappings were used,
	 * target in the other entity. A value is empty when the attribute is null; otherwise it holds
	 * the formatted display form.
	 */
	private static class MappingsAndValues {
		private final Field<?> source;

		private final Optional<?> sourceValue;

		private final Field<?> target;

		private final Optional<?> targetValue;

		public Field<?> getSource() {
			return source;
		}

		public Optional<?> getSourceValue() {
			return sourceValue;
		}

		public Field<?> getTarget() {
			return target;
		}

		public Optional<?> getTargetValue() {
			return targetValue;
		}

		public MappingsAndValues(Field<?> source, Optional<?> sourceValue, Field<?> target, Optional<?> targetValue) {
			this.source = source;
			this.sourceValue = sourceValue;
			this.target = target;
			this.targetValue = targetValue;
		}
	}

	@Inject
	ArtifactAssociationArtifactFieldsService(ArtifactAndModelMappingService artifactAndModelMappingService,
			ArtifactModelService artifactModelService, ArtifactStorageService artifactStorageService,
			ArtifactAssociationArtifactFieldsFormattingService formattingService) {
		this.artifactAndModelMappingService = artifactAndModelMappingService;
		this.artifactModelService = artifactModelService;
		this.artifactStorageService = artifactStorageService;
		this.formattingService = formattingService;
	}

	/*
	 * Obtains all mappings both TO and FROM the model between an associated
	 * pair and retrieves the relevant field data for those mappings.
	 */
	public List<ArtifactAssociationPairFieldMappingDetails> getArtifactAssociationPairMappingsAndValues(
			ArtifactAssociationPair pair) {
		// The artifact side is treated as "left" and the associated side as "right" throughout.
		Optional<RepositoryCollection> artifactCollection = pair.getArtifactRepositoryCollection();
		Optional<RepositoryCollection> assocArtifactCollection = pair.getAssociatedArtifactRepositoryCollection();

		// cannot retrieve the field mappings if either of the two repository
		// collections or the integration are missing.
		if (!artifactCollection.isPresent() || !assocArtifactCollection.isPresent()
				|| !pair.getIntegration().isPresent()) {
			return ImmutableList.of();
		}

		// Both artifacts are read through the pair's single integration.
		Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(pair.getIntegration()
				.get(), pair.getArtifactHandle().getArtifactHandle());
		Optional<StoredArtifact> storedAssocArtifact = artifactStorageService.retrieveArtifact(pair.getIntegration()
				.get(), pair.getAssociatedArtifactHandle().getArtifactHandle());

		if (!storedArtifact.isPresent() || !storedAssocArtifact.isPresent()) {
			return ImmutableList.of();
		}

		// Only the left collection's model is loaded, and its schema resolves mappings for both
		// sides. checkNotNull throws NullPointerException if that collection has no model id.
		ArtifactModel model = artifactModelService.retrieve(Preconditions.checkNotNull(artifactCollection.get()
				.getArtifactModelId()));
		Schema modelSchema = model.getArtifactSchemaModel().getSchema();

		// A side's to-model mappings give its outgoing fields and its from-model mappings its
		// incoming fields. Each direction therefore joins one side's to-model list with the other
		// side's from-model list.
		List<FieldMapping> artifactFieldMappingsToModel = getFieldMappingsToModel(artifactCollection.get());
		List<FieldMapping> artifactFieldMappingsFromModel = getFieldMappingsFromModel(artifactCollection.get());
		List<FieldMapping> assocArtifactFieldMappingsToModel = getFieldMappingsToModel(assocArtifactCollection.get());
		List<FieldMapping> assocArtifactFieldMappingsFromModel = getFieldMappingsFromModel(assocArtifactCollection
				.get());

		Entity artifact = storedArtifact.get().getEntity();
		Entity assocArtifact = storedAssocArtifact.get().getEntity();

		// Both lists grow per model field. They stay separate until computeMappingDetails merges
		// them.
		List<MappingsAndValues> mappingsAndValuesFromLeftToRight = new ArrayList<>();
		List<MappingsAndValues> mappingsAndValuesFromRightToLeft = new ArrayList<>();

		// iterate over all the model fields, forming the mappings between the two artifacts in both directions using
		// the model field as an intermediary.
		modelSchema.getFields().forEach((modelField) -> {
			mappingsAndValuesFromLeftToRight.addAll(getMappingsAndValues(modelSchema, artifactFieldMappingsToModel,
					assocArtifactFieldMappingsFromModel, artifact, assocArtifact, modelField));

			mappingsAndValuesFromRightToLeft.addAll(getMappingsAndValues(modelSchema, assocArtifactFieldMappingsToModel,
					artifactFieldMappingsFromModel, assocArtifact, artifact, modelField));
		});

		return computeMappingDetails(mappingsAndValuesFromLeftToRight, mappingsAndValuesFromRightToLeft);
	}

	private List<MappingsAndValues> getMappingsAndValues(Schema modelSchema,
			List<FieldMapping> artifactFieldMappingsToModel, List<FieldMapping> assocArtifactFieldMappingsFromModel,
			Entity artifact, Entity assocArtifact, Field<?> modelField) {
		// Forms the cross product of sources feeding modelField and targets fed from it. For
		// example, if left fields A and B map into model field M and M maps out to right field X,
		// the result is A→X and B→X. Pairings whose fields do not resolve in their entity are left
		// out.
		return artifactFieldMappingsToModel
				.stream()
				.filter((mapping) -> mapping.getTargetsIn(modelSchema).contains(modelField))
				.flatMap((mapping) -> mapping.getSources().stream())
				.flatMap(
						(source) -> assocArtifactFieldMappingsFromModel
								.stream()
								.filter((mapping) -> mapping.getSourcesIn(modelSchema).contains(modelField))
								.flatMap((mapping) -> mapping.getTargets().stream())
								.map((target) -> createMappingsAndValues(artifact, assocArtifact, source, target))
								.flatMap(Optional::stream)).collect(Collectors.toList());
	}

	private <S, T> Optional<MappingsAndValues> createMappingsAndValues(Entity artifact, Entity assocArtifact,
			FieldDescriptor<S> source, FieldDescriptor<T> target) {
		// Descriptors are resolved against the concrete entities. If either side does not resolve,
		// the pairing is dropped rather than reported with a blank field.
		Optional<Field<S>> resolvedSourceField = source.resolveWithin(artifact);
		Optional<Field<T>> resolvedTargetField = target.resolveWithin(assocArtifact);

		if (resolvedSourceField.isPresent() && resolvedTargetField.isPresent()) {
			Field<?> sourceField = resolvedSourceField.get();
			Field<?> targetField = resolvedTargetField.get();

			// A null attribute becomes an empty Optional. A list value is formatted element by
			// element by the formatting service.
			Optional<?> sourceValue = Optional.ofNullable(artifact.getAttribute(sourceField)).map(
					(value) -> formattingService.formatDisplayString(value));
			Optional<?> targetValue = Optional.ofNullable(assocArtifact.getAttribute(targetField)).map(
					(value) -> formattingService.formatDisplayString(value));

			return Optional.of(new MappingsAndValues(sourceField, sourceValue, targetField, targetValue));
		} else {
			return Optional.empty();
		}
	}

	private List<ArtifactAssociationPairFieldMappingDetails> computeMappingDetails(
			List<MappingsAndValues> mappingsAndValuesFromLeftToRight,
			List<MappingsAndValues> mappingsAndValuesFromRightToLeft) {
		List<ArtifactAssociationPairFieldMappingDetails> mappingDetails = new ArrayList<>();

		// an entry from one collection to the other is created. we iterate over the mapping in the other direction to
		// determine if this mapping was bidirectional or not
		mappingsAndValuesFromLeftToRight.forEach((mappingFromLeftToRight) -> {
			mappingDetails.add(createDetails(mappingFromLeftToRight,
					ArtifactAssociationPairFieldMappingDetails.PairFieldMappingDirection.LEFT_TO_RIGHT));
		});

		// attempt to find the mapping entry that is in the reverse order, signifying it is bidirectional in nature
		mappingsAndValuesFromRightToLeft.forEach((mappingFromRightToLeft) -> {
			// Matching compares fields only. For example, an entry with left A and right X matches
			// a right-to-left pairing with source X and target A; it is removed and replaced by
			// one BIDIRECTIONAL entry with left A and right X. removeIf deletes every match, so
			// duplicate entries over the same fields collapse into one.
			if (mappingDetails.removeIf((m) -> areEquivalentInOppositeDirections(m, mappingFromRightToLeft))) {
				mappingDetails.add(createDetails(mappingFromRightToLeft,
						ArtifactAssociationPairFieldMappingDetails.PairFieldMappingDirection.BIDIRECTIONAL));
			} else {
				mappingDetails.add(createDetails(mappingFromRightToLeft,
						ArtifactAssociationPairFieldMappingDetails.PairFieldMappingDirection.RIGHT_TO_LEFT));
			}
		});

		// The result is an immutable copy, so callers cannot change the list.
		return ImmutableList.copyOf(mappingDetails);
	}

	private boolean areEquivalentInOppositeDirections(ArtifactAssociationPairFieldMappingDetails first,
			MappingsAndValues second) {
		return first.getLeftField().equals(second.getTarget()) && first.getRightField().equals(second.getSource());
	}

	private ArtifactAssociationPairFieldMappingDetails createDetails(MappingsAndValues mapping,
			ArtifactAssociationPairFieldMappingDetails.PairFieldMappingDirection direction) {

		// Entries with any direction other than left-to-right are built from right-to-left
		// pairings, whose source is the associated artifact's field. Swapping the fields keeps
		// every entry's left field on the artifact side and its right field on the associated
		// side.
		if (!ArtifactAssociationPairFieldMappingDetails.PairFieldMappingDirection.LEFT_TO_RIGHT.equals(direction)) {
			return new ArtifactAssociationPairFieldMappingDetails(mapping.getTarget(), mapping.getTargetValue(),
					mapping.getSource(), mapping.getSourceValue(), direction);
		} else {
			return new ArtifactAssociationPairFieldMappingDetails(mapping.getSource(), mapping.getSourceValue(),
					mapping.getTarget(), mapping.getTargetValue(), direction);
		}
	}

	private List<FieldMapping> getFieldMappingsToModel(RepositoryCollection collection) {
		// For to-model mappings the targets are model fields, so the sub-entity filter is applied
		// to the model side.
		return getFieldMappings(collection.getMappingToModelIds(), Mapping::getTargets);
	}

	private List<FieldMapping> getFieldMappingsFromModel(RepositoryCollection collection) {
		// For from-model mappings the sources are model fields, so again the model side is what is
		// filtered.
		return getFieldMappings(collection.getMappingFromModelIds(), FieldMapping::getSources);
	}

	/**
	 * Each mapping id is retrieved and its field mappings are flattened into one list. A field
	 * mapping is kept only if none of the chosen fields is a sub-entity field. An empty id list
	 * gives an empty result.
	 */
	private List<FieldMapping> getFieldMappings(List<String> mappingIds,
			Function<FieldMapping, List<FieldDescriptor<?>>> getFieldsToFilter) {
		// obtain all of the mappings identified for a particular artifact's mapping direction
		return mappingIds
				.stream()
				.map(artifactAndModelMappingService::retrieve)
				.flatMap((mapping) -> mapping.getArtifactMappings().getFieldMappings().stream())
				// drop field mappings that involve sub-entity fields
				.filter(
						(mapping) -> getFieldsToFilter.apply(mapping).stream()
								.noneMatch((field) -> isSubEntityField(field))).collect(Collectors.toList());
	}

	private boolean isSubEntityField(FieldDescriptor<?> field) {
		// Sub-entity fields here are exactly the comments, attachments, worklogs and test-steps
		// standard fields.
		return FieldDescriptorPredicates.standardField(StandardFields.COMMENTS).test(field)
				|| FieldDescriptorPredicates.standardField(StandardFields.ATTACHMENTS).test(field)
				|| FieldDescriptorPredicates.standardField(StandardFields.WORKLOGS).test(field)
				|| FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS).test(field);
	}
}
