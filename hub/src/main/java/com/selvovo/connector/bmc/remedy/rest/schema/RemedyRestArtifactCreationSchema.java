/*
 * Builds the field schema used when creating a Remedy artifact through the REST API. It reads the
 * artifact type from the scope and fetches two field lists for it: the full list from
 * retrieveFields, called the modification list here, and a filtered creation list derived from it.
 * Each creation field that has a converter is merged with the modification field of the same id
 * and converted into ManagedFields, and fixed synthetic fields are appended afterwards. The merge
 * changes the field's name, required flag and schema database name, while the creation form's own
 * database name is kept as a separate property.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldConstants;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySchemaFieldConverter;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

/**
 * Registered through ConditionalOperation with RemedyUseRestApi as its condition.
 */
@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The artifact type decides both which fields are fetched and which synthetic fields are
		// added.
		return getSchema(scope.getAttributeChecked(ArtifactFields.TYPE));
	}

	private List<Field<?>> getSchema(ValueWithLabel artifactType) {
		List<Field<?>> fields = retrieveAndConvertFields(artifactType);
		// Synthetic fields are appended after the converted REST fields, so they always come last
		// in the returned list.
		fields.addAll(getSyntheticFields(artifactType));

		return fields;
	}

	private List<Field<?>> retrieveAndConvertFields(ValueWithLabel artifactType) {
		// A new retriever is built on every schema request, so no field metadata is cached in this
		// class.
		RemedyRestFieldRetriever restFieldRetriever = RemedyRestFieldRetriever.newInstance(restClient, stateProvider);

		// The full list is kept so that each creation field can borrow properties from its
		// modification counterpart.
		List<RemedyRestField> restFieldsForModification = restFieldRetriever.retrieveFields(artifactType);

		ManagedFields managedFields = ManagedFields.instance();
		// Only fields from the filtered creation list are converted, and fields with no converter
		// for this type are dropped without notice.
		restFieldRetriever.retrieveFieldsForArtifactCreationFiltered(artifactType, restFieldsForModification).stream()
				.filter(restField -> canConvert(restField, artifactType))
				.forEach(restField -> convert(restField, restFieldsForModification, artifactType, managedFields));

		return managedFields.create();
	}

	private boolean canConvert(RemedyRestField restField, ValueWithLabel artifactType) {
		return RemedySchemaFieldConverter.hasConverter(restField, artifactType);
	}

	private void convert(RemedyRestField restField, List<RemedyRestField> restFieldsForModification,
			ValueWithLabel artifactType, ManagedFields managedFields) {
		RemedySchemaFieldConverter<?> converter = RemedySchemaFieldConverter.getConverter(restField);

		// Captured before the merge so that it always holds the creation form's database name.
		String creationFormDatabaseName = restField.getFieldDatabaseName();

		RemedyRestField resolvedRestField = applyPropertiesFromModificationField(restField, restFieldsForModification);
		String resolvedDatabaseName = getFieldDatabaseName(restField, restFieldsForModification);

		// Creation fields are never read-only here. If creation field id X has database name A and
		// the modification field with id X has B, the schema field uses B and
		// REMEDY_FIELD_NAME_CREATE is set to A.
		converter.convertRestField(
				artifactType, resolvedRestField, false, isRequired(artifactType, resolvedRestField), 
						resolvedDatabaseName, managedFields).property(
				RemedyFieldProperties.REMEDY_FIELD_NAME_CREATE, creationFormDatabaseName);
		
	}

	private RemedyRestField applyPropertiesFromModificationField(RemedyRestField restFieldForCreation,
			List<RemedyRestField> restFieldsForModification) {
		Optional<RemedyRestField> matchingFieldOpt = findMatchingRestFieldInModificationList(restFieldForCreation, restFieldsForModification);
		// Without a match the creation field is returned unchanged.
		if(matchingFieldOpt.isPresent()) {
			applyPropertiesFromModificationSchema(restFieldForCreation, matchingFieldOpt.get());
		}
		
		return restFieldForCreation;		
	}

	private void applyPropertiesFromModificationSchema(
			RemedyRestField restFieldForCreation, RemedyRestField restFieldForModification) {
		// The creation field object is changed in place: its name becomes the modification field's
		// display name.
		restFieldForCreation.setFieldName(restFieldForModification.getFieldDisplayName());
		// The required flag is overwritten in either direction, so a creation field marked
		// required becomes optional when its modification field is not.
		restFieldForCreation.setIsRequired(restFieldForModification.isRequired());				
	}

	private String getFieldDatabaseName(RemedyRestField restFieldForCreation,
			List<RemedyRestField> restFieldsForModification) {
		Optional<RemedyRestField> matchingFieldOpt = findMatchingRestFieldInModificationList(restFieldForCreation, restFieldsForModification);
		if(matchingFieldOpt.isPresent()) {
			return matchingFieldOpt.get().getFieldDatabaseName();
		}
		// Falls back to the creation form's database name when no field with the same id is in the
		// modification list.
		return restFieldForCreation.getFieldDatabaseName();
	}

	private boolean isRequired(ValueWithLabel artifactType, RemedyRestField restField) {
		// A field counts as required if Remedy flags it or if the constants table lists its
		// database name as required for this artifact type.
		return restField.isRequired() || RemedyRestFieldConstants.isRequired(artifactType,
				restField.getFieldDatabaseName());
	}
	
	private Optional <RemedyRestField> findMatchingRestFieldInModificationList(
			RemedyRestField restField,
			List<RemedyRestField> restFieldsForModification) {
		// Fields are matched by field id only, and the first match wins.
		return restFieldsForModification.stream()
		.filter(field -> field.getFieldId().equals(restField.getFieldId()))
		.findFirst();
	}

	private List<Field<?>> getSyntheticFields(ValueWithLabel artifactType) {
		List<Field<?>> fields = new ArrayList<>();
		// TYPE is always added. Work orders also get CUSTOMER and tasks get TASK_PARENT, while any
		// other type gets only TYPE.
		fields.add(RemedyArtifactFields.TYPE);

		if (RemedyArtifactType.isWorkOrder(artifactType)) {
			fields.add(RemedyArtifactFields.CUSTOMER);
		} else if (RemedyArtifactType.isTask(artifactType)) {
			fields.add(RemedyArtifactFields.TASK_PARENT);
		}

		return fields;
	}
}
