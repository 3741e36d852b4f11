/*
 * Fetches the business-object schema for the current artifact type in one GET and turns it into
 * artifact fields, either the full set or only the fields a user may set on create. Both public
 * methods convert the field definitions through a fresh field conversion into a ManagedFields
 * collector. They then add the type field and a combined task-type field, and call create on the
 * collector to get the result. The full set also converts relationship definitions and adds
 * revision and URI fields. Every call fetches the schema again; nothing is cached between calls.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.cherwell.servicemanagement.convert.fields.ServiceManagementFieldConversion;
import com.selvovo.connector.cherwell.servicemanagement.convert.fields.ServiceManagementFieldProperties;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectRelationshipDefinition;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSchema;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Responsible for retrieving the schema of fields available within Service Management
 */
public class ServiceManagementSchemaRetriever {

	private final RestClient client;
	private final RepositoryStateProvider repositoryStateProvider;
	private final ArtifactService artifactService;

	public ServiceManagementSchemaRetriever(RestClient client, RepositoryStateProvider repositoryStateProvider,
			ArtifactService artifactService) {
		this.client = client;
		this.repositoryStateProvider = repositoryStateProvider;
		this.artifactService = artifactService;
	}

	/**
	 * Builds the full field list: converted fields and relationships, type, task type (read-only
	 * here), revision, and a read-only URI mapped to the artifact location.
	 */
	public List<Field<?>> getFields() {
		BusinessObjectSchema busObjSchema = retrieveBusinessObjectSchema();
		ManagedFields managedFields = convertFields(busObjSchema.getFieldDefinitions(),
				busObjSchema.getRelationshipDefinitions());

		// Add in artifact related fields that cannot be determined by the fields
		createTypeField(managedFields);
		createTaskTypeField(managedFields, busObjSchema.getFieldDefinitions(), false);

		managedFields.newRevisionField().create();

		managedFields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly().create();

		return managedFields.create();
	}

	/**
	 * Keeps only definitions that pass isCreateWritable and skips relationships. The task-type
	 * field is built from the unfiltered definitions, so it can still be found if its source
	 * fields were filtered out.
	 */
	public List<Field<?>> getFieldsForCreation() {
		BusinessObjectSchema busObjSchema = retrieveBusinessObjectSchema();
		List<BusinessObjectFieldDefinition> creationFields = busObjSchema.getFieldDefinitions().stream()
				.filter(this::isCreateWritable).collect(Collectors.toList());

		ManagedFields managedFields = convertFieldsForCreation(creationFields);
		createTypeField(managedFields);
		createTaskTypeField(managedFields, busObjSchema.getFieldDefinitions(), true);

		return managedFields.create();
	}

	/**
	 * Relationship definitions are always requested, although only getFields converts them.
	 */
	private BusinessObjectSchema retrieveBusinessObjectSchema() {
		return client.doGet("/getbusinessobjectschema/busobid/{#type}?includerelationships=true",
				BusinessObjectSchema.class);
	}

	/**
	 * A field is writable on create only if it is not auto-filled-and-optional, not read-only, not
	 * calculated and not named in the conversion's read-only list.
	 */
	private boolean isCreateWritable(BusinessObjectFieldDefinition definition) {
		return !isAutoFilledOnCreate(definition) && !definition.isReadOnly() && !definition.isCalculated()
				&& !(ServiceManagementFieldConversion.READ_ONLY_FIELDS.contains(definition.getName()));
	}

	/**
	 * An auto-filled field that is also required stays eligible for creation; only optional
	 * auto-filled fields are dropped.
	 */
	private boolean isAutoFilledOnCreate(BusinessObjectFieldDefinition definition) {
		return definition.isAutoFilled() && !definition.isRequired();
	}

	private ManagedFields convertFieldsForCreation(List<BusinessObjectFieldDefinition> definitions) {
		return convertFields(definitions, ImmutableList.of());
	}

	/**
	 * Every conversion gets its own ServiceManagementFieldConversion, built from the injected
	 * repository state and artifact service.
	 */
	private ManagedFields convertFields(List<BusinessObjectFieldDefinition> definitions,
			List<BusinessObjectRelationshipDefinition> relationships) {
		ManagedFields managedFields = ManagedFields.instance();
		ServiceManagementFieldConversion conversion = new ServiceManagementFieldConversion(repositoryStateProvider,
				artifactService);
		convertFieldDefinitions(conversion, managedFields, definitions);
		convertRelationshipDefinitions(conversion, managedFields, relationships);
		return managedFields;
	}

	private void convertFieldDefinitions(ServiceManagementFieldConversion conversion, ManagedFields managedFields,
			List<BusinessObjectFieldDefinition> definitions) {
		// Definitions with no matching converter are skipped without error.
		definitions.stream().filter(conversion::hasConverter)
				.forEach(definition -> conversion.convert(managedFields, definition));
	}

	private void convertRelationshipDefinitions(ServiceManagementFieldConversion conversion,
			ManagedFields managedFields, List<BusinessObjectRelationshipDefinition> relationships) {
		relationships.stream().filter(conversion::hasConverter)
				.forEach(relationship -> conversion.convert(managedFields, relationship));
	}

	private void createTypeField(ManagedFields managedFields) {
		// Type is marked required and read-only, so it cannot be set through this field on create
		// or edit.
		managedFields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required().readOnly();
	}

	private void createTaskTypeField(ManagedFields managedFields,
			List<BusinessObjectFieldDefinition> fieldDefinitions, boolean isCreation) {
		// To build the task type-related fields as one field, we need to find the TaskTypeName
		// field to be able to retrieve the label for a value
		Optional<BusinessObjectFieldDefinition> taskTypeNameOptional = getField(fieldDefinitions, "TaskTypeName");
		Optional<BusinessObjectFieldDefinition> taskTypeIdOptional = getField(fieldDefinitions, "TaskTypeID");
		// The combined field is added only when both the ID and the Name definitions exist. If
		// either is missing, no task-type field or dependency is added.
		if (taskTypeIdOptional.isPresent() && taskTypeNameOptional.isPresent()) {
			ValueWithLabelFieldBuilder builder = buildTaskTypeField(managedFields, isCreation, taskTypeIdOptional.get(),
					taskTypeNameOptional.get().getFieldId());

			// add dependency on Type so that if Type changes, then we know to update this field
			managedFields.addDependency(builder, ArtifactFields.TYPE);
		}
	}

	private Optional<BusinessObjectFieldDefinition> getField(List<BusinessObjectFieldDefinition> fieldDefinitions, String fieldName) {
		// Matches names case-insensitively and takes the first hit, so "tasktypeid" also matches
		// "TaskTypeID".
		return fieldDefinitions.stream().filter(f -> fieldName.equalsIgnoreCase(f.getName())).findFirst();
	}

	private ValueWithLabelFieldBuilder buildTaskTypeField(ManagedFields managedFields, boolean isCreation,
			BusinessObjectFieldDefinition taskTypeIdDefinition, String taskTypeNameFieldId) {
		ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();
		// The field's identity is the ID definition's field id. The Name definition's field id
		// rides along as a property, so labels can be resolved for a value.
		builder.identity(taskTypeIdDefinition.getFieldId());
		builder.mapsTo(ServiceManagementFieldTemplates.TASK_TYPE);
		builder.property(ServiceManagementFieldProperties.TASK_TYPE_NAME_FIELD_ID, taskTypeNameFieldId);
		builder.required();

		// Task type is editable only in the creation schema and read-only otherwise.
		if (!isCreation) {
			builder.readOnly();
		}
		// The builder is returned after create so the caller can register its dependency on Type.
		builder.create();
		return builder;
	}
}
