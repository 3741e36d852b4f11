/*
 * Converts a mapping between artifacts and a model in both directions: from the service object
 * into the REST model, and from the REST model back into a service builder. Both directions always
 * handle the artifact mappings, and handle the test step and worklog mappings only when the given
 * EntitySchemas report schemas for them. Each field mapping, constant mapping and person handle is
 * converted by its own injected converter, and every schema goes through SchemaModelConverter
 * without options. On the way back, each item that converts to a present Optional is fed into the
 * builder through a method reference, and empty results are dropped.
 */
package com.selvovo.internal.services.rest.converters;

import static com.selvovo.internal.services.rest.SchemaType.ARTIFACT;
import static com.selvovo.internal.services.rest.SchemaType.TEST_STEP;
import static com.selvovo.internal.services.rest.SchemaType.WORKLOG;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.internal.services.rest.EntitySchemas;
import com.selvovo.internal.services.rest.SchemaPair;
import com.selvovo.internal.services.rest.converters.InvertibleArtifactAndModelMappingConverter.ValidationMode;
import com.selvovo.services.rest.model.RestConstantValueMapping;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;
import com.selvovo.services.rest.model.RestInvertibleEntityMappings;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactAndModelMappingConverter {

	private final SchemaModelConverter schemaModelConverter;
	private final FieldMappingConverter fieldMappingConverter;
	private final ConstantValueMappingConverter constantValueMappingConverter;
	private final PersonHandleConverter personHandleConverter;

	@Inject
	ArtifactAndModelMappingConverter(SchemaModelConverter schemaModelConverter,
			FieldMappingConverter fieldMappingConverter, ConstantValueMappingConverter constantValueMappingConverter,
			PersonHandleConverter personHandleConverter) {
		this.schemaModelConverter = schemaModelConverter;
		this.fieldMappingConverter = fieldMappingConverter;
		this.constantValueMappingConverter = constantValueMappingConverter;
		this.personHandleConverter = personHandleConverter;
	}

	/**
	 * Fills the given REST model in place instead of returning a new one. Its artifact, test step
	 * and worklog mapping containers are fetched through getters and then mutated, so whichever of
	 * them is used must already exist. The default person handle comes in as its own nullable
	 * argument, not from the service mapping, and is forwarded to PersonHandleConverter.
	 */
	void convertToRest(RestInvertibleArtifactAndModelMapping restEntityMappingModel,
			ArtifactAndModelMapping serviceEntityMappingModel, @Nullable PersonHandle defaultPersonHandle,
			EntitySchemas entitySchemas) {
		// convert top level properties
		restEntityMappingModel.setArtifactModelId(serviceEntityMappingModel.getArtifactModelId());
		restEntityMappingModel.setPersonMappingScriptId(serviceEntityMappingModel.getPersonMappingScriptId());
		restEntityMappingModel.setDefaultPersonHandle(toRestDefaultPersonHandle(defaultPersonHandle));

		// set mappings
		convertEntityMappingToRest(restEntityMappingModel.getArtifactMappings(),
				serviceEntityMappingModel.getArtifactMappings(), entitySchemas.getSchemaPair(ARTIFACT));
		// Only the artifact mappings carry joint schemas. Each entry keeps its key, and its schema
		// is converted through toRestSchema.
		restEntityMappingModel.getArtifactMappings().setArtifactJointSchemas(getRestArtifactJointSchemas(entitySchemas));

		// Without test step schemas, the REST test step container is left exactly as it came in;
		// the worklog branch below follows the same rule.
		if (entitySchemas.hasTestStepSchemas()) {
			convertEntityMappingToRest(restEntityMappingModel.getTestStepMappings(),
					serviceEntityMappingModel.getTestStepMappings(), entitySchemas.getSchemaPair(TEST_STEP));
		}

		if (entitySchemas.hasWorklogSchemas()) {
			convertEntityMappingToRest(restEntityMappingModel.getWorklogMappings(),
					serviceEntityMappingModel.getWorklogMappings(), entitySchemas.getSchemaPair(WORKLOG));
		}
	}

	/**
	 * Writes the default source and target schemas and both kinds of mapping into one REST
	 * container. Field mappings get the whole schema pair, while constant mappings are converted
	 * against the default target schema alone.
	 */
	private void convertEntityMappingToRest(RestInvertibleEntityMappings restEntityMappings,
			EntityMappings serviceEntityMappings, SchemaPair schemas) {
		restEntityMappings.setSourceSchema(toRestSchema(schemas.getDefaultSourceSchema()));
		restEntityMappings.setTargetSchema(toRestSchema(schemas.getDefaultTargetSchema()));
		restEntityMappings.setFieldMappings(convertFieldMappings(serviceEntityMappings, schemas));
		restEntityMappings.setConstantMappings(convertConstantMappings(serviceEntityMappings,
				schemas.getDefaultTargetSchema()));
	}

	/**
	 * Keeps input order, and an empty input gives an empty list. Guava's ImmutableList builder
	 * rejects null elements, so a null from the field converter would throw here.
	 */
	List<RestFieldMapping> convertFieldMappings(EntityMappings mappings, SchemaPair schemas) {
		Builder<RestFieldMapping> fieldMappings = ImmutableList.builder();
		for (FieldMapping fieldMapping : mappings.getFieldMappings()) {
			fieldMappings.add(fieldMappingConverter.toRestFieldMapping(fieldMapping, schemas));
		}
		return fieldMappings.build();
	}

	/**
	 * Same pattern as convertFieldMappings, but here the target schema is passed to the converter
	 * before the mapping.
	 */
	List<RestConstantValueMapping> convertConstantMappings(EntityMappings mappings, Schema targetSchema) {
		Builder<RestConstantValueMapping> constantMappings = ImmutableList.builder();

		for (ConstantValueMapping constantMapping : mappings.getConstantMappings()) {
			constantMappings.add(constantValueMappingConverter
					.toRestConstantValueMappingModel(targetSchema, constantMapping));
		}
		return constantMappings.build();
	}

	@Nullable
	private RestEntity toRestDefaultPersonHandle(@Nullable PersonHandle personHandle) {
		return personHandleConverter.toRest(personHandle);
	}

	/**
	 * Returns the builder unbuilt, so the caller finishes it. The validation mode and repository
	 * handle are not used here; they are passed down to each item converter. The default person
	 * handle again comes from a separate argument rather than from the REST model.
	 */
	ArtifactAndModelMappingBuilder convertToService(RestInvertibleArtifactAndModelMapping restEntityMappingModel,
			EntitySchemas entitySchemas, ValidationMode validationMode, ArtifactRepositoryHandle repositoryHandle,
			@Nullable RestEntity restDefaultPersonHandle) {
		ArtifactAndModelMappingBuilder builder = ArtifactAndModelMapping.builder();

		String artifactModelId = restEntityMappingModel.getArtifactModelId();
		// A null model id is skipped, so the builder keeps whatever it holds by default. The
		// person mapping script id below is passed on even when null.
		if (artifactModelId != null) {
			builder.artifactModelId(artifactModelId);
		}

		builder.personMappingScriptId(restEntityMappingModel.getPersonMappingScriptId());
		builder.defaultPersonHandle(toPersonHandle(restDefaultPersonHandle, repositoryHandle));

		// Each call hands over the builder's adders for one entity type, so the shared populate
		// code writes into the right lists. The Origin.EntityType value tells the item converters
		// which entity the mappings belong to.
		populateMappings(restEntityMappingModel.getArtifactMappings(), entitySchemas.getSchemaPair(ARTIFACT),
				validationMode, repositoryHandle, builder::artifactFieldMapping, builder::artifactConstantMapping,
				Origin.EntityType.ARTIFACT);

		if (entitySchemas.hasTestStepSchemas()) {
			populateMappings(restEntityMappingModel.getTestStepMappings(), entitySchemas.getSchemaPair(TEST_STEP),
					validationMode, repositoryHandle, builder::testStepFieldMapping, builder::testStepConstantMapping,
					Origin.EntityType.TEST_STEP);
		}

		if (entitySchemas.hasWorklogSchemas()) {
			populateMappings(restEntityMappingModel.getWorklogMappings(), entitySchemas.getSchemaPair(WORKLOG),
					validationMode, repositoryHandle, builder::worklogFieldMapping, builder::worklogConstantMapping,
					Origin.EntityType.WORKLOG);
		}

		return builder;
	}

	@Nullable
	private PersonHandle toPersonHandle(@Nullable RestEntity restPersonHandle, ArtifactRepositoryHandle repositoryHandle) {
		return personHandleConverter.toService(restPersonHandle, repositoryHandle);
	}

	/**
	 * A REST request may omit either list: a null field or constant mapping list is skipped, and
	 * an empty one adds nothing. Field mappings are always added before constant mappings.
	 */
	private void populateMappings(RestInvertibleEntityMappings restEntityMappings, SchemaPair schemas,
			ValidationMode validationMode, ArtifactRepositoryHandle handle,
			Consumer<FieldMapping> fieldMappingConsumer, Consumer<ConstantValueMapping> constantValueMappingConsumer,
			Origin.EntityType entityType) {

		// populate field mappings
		List<RestFieldMapping> fieldMappings = restEntityMappings.getFieldMappings();
		if (fieldMappings != null) {
			populateFieldMappings(fieldMappings, validationMode, schemas, handle, fieldMappingConsumer, entityType);
		}

		// populate constant mappings
		List<RestConstantValueMapping> constantMappings = restEntityMappings.getConstantMappings();
		if (constantMappings != null) {
			populateConstantMappings(constantMappings, validationMode, schemas.getDefaultTargetSchema(), handle,
					constantValueMappingConsumer, entityType);
		}
	}

	/**
	 * Each REST mapping is converted on its own. An empty Optional from the converter is dropped
	 * without an error, and present results reach the consumer in input order.
	 */
	private void populateFieldMappings(List<RestFieldMapping> restFieldMappings, ValidationMode validationMode,
			SchemaPair schemas, ArtifactRepositoryHandle handle, Consumer<FieldMapping> fieldMappingConsumer,
			Origin.EntityType entityType) {
		for (RestFieldMapping restFieldMapping : restFieldMappings) {
			Optional<FieldMapping> fieldMapping = fieldMappingConverter.convertRestFieldMapping(restFieldMapping,
					validationMode, schemas, handle, entityType);
			fieldMapping.ifPresent(fieldMappingConsumer);
		}
	}

	private void populateConstantMappings(List<RestConstantValueMapping> constantMappings,
			ValidationMode validationMode, Schema targetSchema, ArtifactRepositoryHandle handle,
			Consumer<ConstantValueMapping> constantValueMappingConsumer, Origin.EntityType entityType) {

		for (RestConstantValueMapping constantMapping : constantMappings) {
			Optional<ConstantValueMapping> constantValue = constantValueMappingConverter
					.toConstantValueMappingModel(constantMapping, targetSchema, validationMode, handle, entityType);
			constantValue.ifPresent(constantValueMappingConsumer);
		}
	}

	/**
	 * The keys come from a Map, so Collectors.toMap never sees a duplicate key. A null converted
	 * schema, however, would make toMap throw a NullPointerException.
	 */
	private Map<String, RestSchema> getRestArtifactJointSchemas(EntitySchemas entitySchemas) {
		return entitySchemas.getArtifactJointSchemas().entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, e -> toRestSchema(e.getValue())));
	}

	/**
	 * Every schema is converted without options, and with Predicates.alwaysTrue() as the filter,
	 * so that filter excludes nothing.
	 */
	private RestSchema toRestSchema(Schema schema) {
		return schemaModelConverter.toRestSchema(schema, OptionsStrategy.withoutOptions(), Predicates.alwaysTrue());
	}

}
