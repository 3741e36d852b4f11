/*
 * Finds the mappings that touch one field on either side of a repository collection's model
 * mappings, and the model-schema and collection-schema fields those mappings connect. Both public
 * methods first resolve the collection's model schema, then fetch the collection's artifact schema
 * and collect matching mappings from the collection's to-model and from-model mapping id lists.
 * getMappedFields then resolves the mapped descriptors into fields of each schema. A model field
 * is matched against targets of to-model mappings and sources of from-model mappings, and a
 * repository field is matched the other way round.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultMappedFieldsFinder extends MappedFieldsFinder {

	private final ArtifactModelService modelService;

	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;

	private final ArtifactAndModelMappingService artifactAndModelMappingService;

	@Inject
	DefaultMappedFieldsFinder(ArtifactModelService modelService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			ArtifactAndModelMappingService artifactAndModelMappingService) {
		this.modelService = modelService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.artifactAndModelMappingService = artifactAndModelMappingService;

	}

	@Override
	public Optional<MappedFields> findMappedFieldsForModelField(FieldDescriptor<?> modelField,
			RepositoryCollection collection) {
		Preconditions.checkNotNull(modelField, "Must provide modelField");
		Preconditions.checkNotNull(collection, "Must provide collection");
		// The artifact schema lookup sits inside flatMap, so it only happens when the collection
		// has a model schema; otherwise the whole result is empty.
		return getModelSchemaFromCollection(collection).flatMap(modelSchema -> {
			Schema collectionArtifactSchema = getCollectionArtifactSchema(collection);
			// The result is present whenever a model schema exists, even if no mapping matches;
			// then both field sets and both mapping lists are empty.
			return Optional.of(mappedFieldsForModelField(modelField, collection, modelSchema, collectionArtifactSchema));
		});
	}

	@Override
	public Optional<MappedFields> findMappedFieldsForRepositoryField(FieldDescriptor<?> repositoryField,
			RepositoryCollection collection) {

		Preconditions.checkNotNull(repositoryField, "Must provide repositoryField");
		Preconditions.checkNotNull(collection, "Must provide collection");

		return getModelSchemaFromCollection(collection).flatMap(modelSchema -> {
			Schema collectionArtifactSchema = getCollectionArtifactSchema(collection);
			return Optional.of(
					mappedFieldsForRepositoryField(repositoryField, collection, modelSchema, collectionArtifactSchema));
		});
	}

	/**
	 * Optional.map turns a null at any step into empty, so a missing model id, or a null model,
	 * schema model or schema, all yield no result.
	 */
	private Optional<Schema> getModelSchemaFromCollection(RepositoryCollection collection) {
		return Optional.ofNullable(collection.getArtifactModelId())
				.map(modelService::retrieve)
				.map(ArtifactModel::getArtifactSchemaModel)
				.map(EntitySchemaModel::getSchema);
	}

	private Schema getCollectionArtifactSchema(RepositoryCollection collection) {
		return repositoryCollectionSchemaService.getArtifactSchema(collection);
	}

	/**
	 * Into the model, the model field is a target, so both field and constant mappings qualify;
	 * out of the model, it is a source, so only field mappings can match.
	 */
	private MappedFields mappedFieldsForModelField(FieldDescriptor<?> modelField,
			RepositoryCollection collection,
			Schema modelSchema,
			Schema collectionArtifactSchema) {
		List<Mapping> mappingsToModel = getMappingsWithTargetField(modelField, collection.getMappingToModelIds());
		List<Mapping> mappingsFromModel = getMappingsWithSourceField(modelField, collection.getMappingFromModelIds());

		return getMappedFields(mappingsToModel, mappingsFromModel, modelSchema, collectionArtifactSchema);
	}

	/**
	 * Mirror of mappedFieldsForModelField: the repository field is a source of to-model field
	 * mappings and a target of from-model field or constant mappings.
	 */
	private MappedFields mappedFieldsForRepositoryField(FieldDescriptor<?> repositoryField,
			RepositoryCollection collection,
			Schema modelSchema,
			Schema collectionArtifactSchema) {
		List<Mapping> mappingsToModel = getMappingsWithSourceField(repositoryField, collection.getMappingToModelIds());
		List<Mapping> mappingsFromModel = getMappingsWithTargetField(repositoryField,
				collection.getMappingFromModelIds());

		return getMappedFields(mappingsToModel, mappingsFromModel, modelSchema, collectionArtifactSchema);
	}

	/**
	 * Each mapping list feeds both schemas: its targets resolve in one schema and its sources in
	 * the other. Example: a to-model field mapping from repository fields A and B to model field X
	 * gives model fields {X} and collection fields {A, B}. Only FieldMapping instances contribute
	 * sources, so a constant mapping adds just its targets.
	 */
	private MappedFields getMappedFields(List<Mapping> mappingsToModel,
			List<Mapping> mappingsFromModel,
			Schema modelSchema,
			Schema collectionArtifactSchema) {
		Set<Field<?>> modelFields = getMappedTargetFields(modelSchema, mappingsToModel);
		Set<Field<?>> otherModelFields = getMappedSourceFields(modelSchema, mappingsFromModel);
		Set<Field<?>> collectionFields = getMappedTargetFields(collectionArtifactSchema, mappingsFromModel);
		Set<Field<?>> otherCollectionFields = getMappedSourceFields(collectionArtifactSchema, mappingsToModel);

		// Guava's Sets.union returns an unmodifiable view over both sets rather than a merged
		// copy.
		return new MappedFields(Sets.union(modelFields, otherModelFields),
				Sets.union(collectionFields, otherCollectionFields),
				mappingsToModel,
				mappingsFromModel);
	}

	/**
	 * Each id is retrieved on every call, and the result is a list, so an id listed twice adds its
	 * matching mappings twice. Constant mappings are never searched here because a source match
	 * needs field mappings.
	 */
	private List<Mapping> getMappingsWithSourceField(FieldDescriptor<?> field, List<String> mappingIds) {
		return mappingIds.stream()
				.map(artifactAndModelMappingService::retrieve)
				.map(ArtifactAndModelMapping::getArtifactMappings)
				.flatMap(mapping -> toFieldMappingsWithSource(field, mapping.getFieldMappings()))
				.collect(Collectors.toList());
	}

	private List<Mapping> getMappingsWithTargetField(FieldDescriptor<?> field, List<String> mappingIds) {
		return mappingIds.stream()
				.map(artifactAndModelMappingService::retrieve)
				.map(ArtifactAndModelMapping::getArtifactMappings)
				.flatMap(mapping -> toMappingsWithTarget(field,
						mapping.getFieldMappings(),
						mapping.getConstantMappings()))
				.collect(Collectors.toList());
	}

	private Stream<FieldMapping> toFieldMappingsWithSource(FieldDescriptor<?> source, List<FieldMapping> fieldMappings) {
		return fieldMappings.stream().filter(fieldMapping -> fieldMapping.getSources().contains(source));
	}

	@SafeVarargs
	private final Stream<Mapping> toMappingsWithTarget(FieldDescriptor<?> target,
			List<? extends Mapping>... mappingsWithField) {
		// The cast widens elements of each List<? extends Mapping> to Mapping, so field and
		// constant mappings share one stream and are filtered by the same target test.
		return Arrays.stream(mappingsWithField)
				.flatMap(Collection::stream)
				.map(Mapping.class::cast)
				.filter(mapping -> mapping.getTargets().contains(target));
	}

	/**
	 * Non-FieldMapping entries are skipped because only field mappings carry sources.
	 */
	private Set<Field<?>> getMappedSourceFields(Schema schema, List<Mapping> mappings) {
		List<FieldDescriptor<?>> descriptors = mappings.stream()
				.filter(FieldMapping.class::isInstance)
				.map(FieldMapping.class::cast)
				.map(FieldMapping::getSources)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());

		return asFields(descriptors, schema);
	}

	private Set<Field<?>> getMappedTargetFields(Schema schema, List<Mapping> mappings) {
		List<FieldDescriptor<?>> descriptors = mappings.stream()
				.map(Mapping::getTargets)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());

		return asFields(descriptors, schema);
	}

	/**
	 * Descriptors that do not resolve within the schema are dropped, and the set merges a field
	 * reached through several mappings into one entry.
	 */
	private Set<Field<?>> asFields(List<FieldDescriptor<?>> descriptors, Schema schema) {
		return descriptors.stream()
				.map(fieldDescriptor -> fieldDescriptor.resolveWithin(schema))
				.flatMap(Optional::stream)
				.collect(Collectors.toSet());
	}
}
