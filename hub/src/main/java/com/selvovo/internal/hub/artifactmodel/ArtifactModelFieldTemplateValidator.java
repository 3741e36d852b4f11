/*
 * Checks that every field with a field template in an artifact model's schemas uses one of the
 * SmartFields templates, and records failures on the supplied ValidationStatus.
 * validateFieldTemplatesUsedInModel always checks the artifact schema, and checks the test step
 * and worklog schemas only when they are present. Each schema's offending fields are collected by
 * log identity and reported as a single error, so one call adds at most three errors. Fields
 * without a template are skipped.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.artifactmodel.SmartFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ArtifactModelFieldTemplateValidator {

	/**
	 * Each message takes the SmartFields class name as {0} and the list of offending field
	 * identities as {1}.
	 */
	private static final String ARTIFACT_SCHEMA_ERROR_MESSAGE =
			"All model artifact fields must use {0} to create model fields. Found the following model fields with incorrect field templates used: {1}.";
	private static final String TEST_STEP_SCHEMA_ERROR_MESSAGE =
			"All test step model fields must use {0} to create model fields. Found the following test step model fields with incorrect field templates used: {1}.";
	private static final String WORKLOG_SCHEMA_ERROR_MESSAGE =
			"All worklog model fields must use {0} to create model fields. Found the following worklog model fields with incorrect field templates used: {1}.";
	private final ValidationStatus status;
	private final Schema artifactSchema;
	private final Optional<EntitySchemaModel> testStepSchema;
	private final Optional<EntitySchemaModel> worklogSchema;

	public ArtifactModelFieldTemplateValidator(ValidationStatus status, Schema artifactSchema,
			Optional<EntitySchemaModel> testStepSchema, Optional<EntitySchemaModel> worklogSchema) {
		this.status = status;
		this.artifactSchema = artifactSchema;
		this.testStepSchema = testStepSchema;
		this.worklogSchema = worklogSchema;
	}

	public void validateFieldTemplatesUsedInModel() {
		validateFieldTemplatesInSchema(artifactSchema, ARTIFACT_SCHEMA_ERROR_MESSAGE);
		if (testStepSchema.isPresent()) {
			validateFieldTemplatesInSchema(testStepSchema.get().getSchema(), TEST_STEP_SCHEMA_ERROR_MESSAGE);
		}
		if (worklogSchema.isPresent()) {
			validateFieldTemplatesInSchema(worklogSchema.get().getSchema(), WORKLOG_SCHEMA_ERROR_MESSAGE);
		}
	}

	private void validateFieldTemplatesInSchema(Schema schema, String errorMessage) {
		List<String> modelFieldsWithIncorrectFieldTemplates = getLogIdentitiesOfFieldsWithIncorrectTemplateType(schema);
		if (!modelFieldsWithIncorrectFieldTemplates.isEmpty()) {
			// MessageFormat renders the list with its toString, so two bad fields appear as "[a,
			// b]" inside the message.
			status.addError(MessageFormat.format(errorMessage, SmartFields.class.getSimpleName(),
					modelFieldsWithIncorrectFieldTemplates));
		}
	}

	private List<String> getLogIdentitiesOfFieldsWithIncorrectTemplateType(Schema schemaModel) {
		// The null check runs first, so fields without a template are never tested against
		// ALL_TEMPLATES.
		return schemaModel.getFields().stream().filter(
				field -> field.getFieldTemplate() != null).filter(
						this::fieldTemplateIsIncorrectForModelField).map(Field::logIdentity).collect(
								Collectors.toList());
	}

	private boolean fieldTemplateIsIncorrectForModelField(Field<?> field) {
		return !SmartFields.ALL_TEMPLATES.contains(field.getFieldTemplate());
	}
}
