/*
 * Builds Remedy field schemas from REST field metadata for one artifact type, in an artifact
 * variant and a query-language variant. Both variants fetch the type's fields and, for change and
 * task types, attach base-form database names by field id. They then convert every field that has
 * a converter into ManagedFields. Synthetic fields are added only to the artifact schema, and for
 * change and task types any predefined base-form fields whose identity is still absent are added
 * too. In the query-language variant, read-only follows the display-only flag, nothing is required
 * and added base-form fields are not made read-only.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldConstants;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyRestChangeBaseFormFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyRestTaskBaseFormFields;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySchemaFieldConverter;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Inputs are final and each build call fetches the fields again, so one instance can produce both
 * variants.
 */
public class RemedyRestArtifactSchemaBuilder {
	
	private final RestClient restClient;
	private final ValueWithLabel artifactType;
	private final RepositoryStateProvider stateProvider;

	public RemedyRestArtifactSchemaBuilder(RestClient restClient, ValueWithLabel artifactType, RepositoryStateProvider stateProvider) {
		this.restClient = restClient;
		this.artifactType = artifactType;
		this.stateProvider = stateProvider;
	}
	
	public List<Field<?>> buildArtifactSchema() {
		return getSchema(false);
	}
	
	public List<Field<?>> buildQueryLanguageSchema() {
		return getSchema(true);
	}

	private List<Field<?>> getSchema(boolean isQueryLanguage) {
		ManagedFields managedFields = ManagedFields.instance();
		retrieveRestFields().stream().filter(this::canConvert).forEach(
				restField -> convert(restField, isQueryLanguage, managedFields));
		// Converted fields come first, followed by synthetic fields and then missing base-form
		// fields.
		List<Field<?>> fields = managedFields.create();
			
		if (!isQueryLanguage) {
			fields.addAll(getSyntheticFields());
		}
		
		// This runs after synthetic fields are added, so a synthetic field with the same identity
		// as a base-form field keeps that base-form field out.
		fields.addAll(getMissingFields(fields, isQueryLanguage));
		
		return fields;
	}

	private List<RemedyRestField> retrieveRestFields() {
		RemedyRestFieldRetriever restFieldRetriever = RemedyRestFieldRetriever.newInstance(restClient, stateProvider);

		List<RemedyRestField> fields = restFieldRetriever.retrieveFields(artifactType);
		// Only change and task types have a base form, so the extra lookup is skipped for all
		// other types.
		if (needsBaseFormDatabaseNames()) {
			retrieveAndApplyBaseFormDatabaseNames(restFieldRetriever, fields);
		}

		return fields;
	}

	private boolean needsBaseFormDatabaseNames() {
		return RemedyArtifactType.isChange(artifactType) || RemedyArtifactType.isTask(artifactType);
	}

	private void retrieveAndApplyBaseFormDatabaseNames(RemedyRestFieldRetriever restFieldRetriever,
			List<RemedyRestField> fields) {
		/**
		 * TODO: Should we do this lazily?
		 */

		Map<String, String> baseFormNamesById = restFieldRetriever.retrieveBaseFormFieldDatabaseNamesById(artifactType);
		fields.forEach(field -> {
			// A field id absent from the map sets the base-form database name to null.
			field.setBaseFormDatabaseName(getBaseFormName(baseFormNamesById, field));
		});
	}

	private String getBaseFormName(Map<String, String> baseFormNamesById, RemedyRestField field) {
		return baseFormNamesById.get(field.getFieldId());
	}

	private boolean canConvert(RemedyRestField restField) {
		return RemedySchemaFieldConverter.hasConverter(restField, artifactType);
	}

	private void convert(RemedyRestField restField, boolean isQueryLanguage, ManagedFields managedFields) {
		RemedySchemaFieldConverter<?> converter = RemedySchemaFieldConverter.getConverter(restField);
		
		// The query-language schema uses only Remedy's display-only flag, while the artifact
		// schema applies the constants table and the Submitter rule.
		boolean readOnly =  isQueryLanguage ? restField.isDisplayOnly() : isReadOnly(restField);
		// Read-only fields are never required. For example, a Submitter field that Remedy marks
		// required is read-only in the artifact schema, so it is not required.
		boolean required = isQueryLanguage ? false :  !readOnly && isRequired(restField);

		converter.convertRestField(artifactType, restField, readOnly, required, 
				restField.getFieldDatabaseName(),managedFields);
	}

	private boolean isReadOnly(RemedyRestField restField) {
		return  RemedyRestFieldConstants.isReadOnly(artifactType, restField) || isImpersonationField(restField
				.getFieldDatabaseName());
	}

	private boolean isRequired(RemedyRestField restField) {
		return restField.isRequired() || RemedyRestFieldConstants.isRequired(artifactType, restField
				.getFieldDatabaseName());
	}

	private static boolean isImpersonationField(String databaseName) {
		// The field whose database name is exactly Submitter is forced read-only in the artifact
		// schema, and the comparison is case-sensitive.
		return "Submitter".equals(databaseName);
	}

	private List<Field<?>> getSyntheticFields() {
		List<Field<?>> fields = new ArrayList<Field<?>>();
		// Every artifact type gets SPECIAL_FIELDS. Work orders add CUSTOMER, and tasks add the
		// read-only task-parent field.
		fields.addAll(RemedyArtifactFields.SPECIAL_FIELDS);
		if (RemedyArtifactType.isWorkOrder(artifactType)) {
			fields.addAll(ImmutableList.of(RemedyArtifactFields.CUSTOMER));
		} else if (RemedyArtifactType.isTask(artifactType)) {
			fields.add(RemedyArtifactFields.TASK_PARENT_READONLY);
		}

		return fields;
	}
	
	private Collection<? extends Field<?>> getMissingFields(List<Field<?>> fields, boolean isQueryLanguageSchema) {	
		// Any type other than change or task gets no added fields.
		if (!isChange() && !isTask()) {
			return Collections.emptyList();
		}
		
		// Keeps each predefined base-form builder whose identity is not yet in the list, applies
		// the variant's properties, and creates the field.
		return retrieveBaseFormFieldBuildersForType().stream()
				.filter(builder -> !containsBaseFormField(builder, fields))
				.map(builder -> setProperties(builder, isQueryLanguageSchema))
				.map(builder -> builder.create())
				.collect(Collectors.toList());
	}

	private List<FieldBuilder<?, ?>> retrieveBaseFormFieldBuildersForType() {
		if (isChange()) {
			return RemedyRestChangeBaseFormFields.retrieveChangeBaseFormFields();
		} else if (isTask()) {
			return RemedyRestTaskBaseFormFields.retrieveTaskBaseFormFields();
		}
		return Collections.emptyList();
	}
	
	private boolean isChange() {
		return RemedyArtifactType.isChange(artifactType);
	}

	private boolean isTask() {
		return RemedyArtifactType.isTask(artifactType);
	}

	private boolean containsBaseFormField(FieldBuilder<?,?> builder, List<Field<?>> fields) {
		// Presence is decided by identity equality alone, so a field with the same identity but a
		// different type still counts as present.
		return fields.stream().anyMatch(field -> field.getIdentity().equals(builder.getIdentity()));
	}
	
	private FieldBuilder<?,?> setProperties(FieldBuilder<?,?> builder, boolean isQueryLanguageSchema) {
		// In the artifact schema, added base-form fields are read-only. In the query-language
		// schema, they are left as the builder defines them.
		return isQueryLanguageSchema ? builder : builder.readOnly();
	}
}
