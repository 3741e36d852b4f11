/*
 * Chooses which options operation serves each list field, for four scopes: schema scope, artifact,
 * artifact handle and search definition. Every scope gets a project binding, chosen by whether the
 * project field depends on the type field, plus HpPpmTypeOptionsOperation on the type field, or on
 * the search type field for searches. For a concrete artifact it also walks the schema's validated
 * single-value fields, routing the request type field, SQL-based single selects and all others to
 * three different operations. Task-type artifacts also get fixed status options.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.HpPpmConstants;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

public class HpPpmListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindCommonOptions(binder, artifactSchemaScope);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindCommonOptions(binder, artifact);
		bindValidationOptionsFields(artifact, binder);
		// Status options are bound only when the artifact's type equals the task type constant;
		// other artifacts get no status binding here.
		if (HpPpmTypeOptionsOperation.TASK_TYPE.equals(artifact.getAttributeChecked(ArtifactFields.TYPE))) {
			binder.bind(HpPpmListStatusOptionsOperation.class, ArtifactFields.STATUS);
		}
	}

	private void bindValidationOptionsFields(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// Only fields typed ValueWithLabel that carry a validation id property are bound; the
		// request type identity is checked first, so it wins even if the field is also flagged as
		// an SQL-based single select.
		for (Field<?> field : artifact.getSchema().getFields()) {
			if (field.getType() == ValueWithLabel.class
					&& field.hasProperty(HpPpmConstants.FIELD_PROPERTY_VALIDATION_ID)) {
				if (field.getIdentity().equals("REQ.REQUEST_TYPE_NAME")) {
					binder.bind(HpPpmRequestTypeOptionsOperation.class, field);
				} else if (isSqlBasedSingleSelect(field)) {
					bindSqlBasedFieldOptions(binder, field);
				} else {
					binder.bind(HpPpmListFieldOptionsOperation.class, field);
				}
			}
		}
	}

	@VisibleForTesting
	void bindSqlBasedFieldOptions(ListFieldOptionsOperationBinder binder, Field<?> field) {
		binder.bind(HpPpmListSqlFieldOptionsOperation.class, field);
	}

	private boolean isSqlBasedSingleSelect(Field<?> field) {
		// hasProperty is checked first, so getPropertyChecked runs only when the property exists;
		// a field without it counts as not SQL-based.
		return field.hasProperty(HpPpmConstants.FIELD_PROPERTY_IS_SQL_BASED_SINGLE_SELECT)
				&& field.getPropertyChecked(HpPpmConstants.FIELD_PROPERTY_IS_SQL_BASED_SINGLE_SELECT);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		bindProjectOptions(handle, binder);
		binder.bind(HpPpmTypeOptionsOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindProjectOptions(searchDefinition, binder);
		// Search definitions bind type options to the search-specific type field, not
		// ArtifactFields.TYPE.
		binder.bind(HpPpmTypeOptionsOperation.class, HpPpmFields.SEARCH_TYPE);
	}

	private void bindCommonOptions(ListFieldOptionsOperationBinder binder, Entity entity) {
		bindProjectOptions(entity, binder);
		binder.bind(HpPpmTypeOptionsOperation.class, ArtifactFields.TYPE);
	}

	/**
	 * Binds the HpPpmProjectOptionsOperation for the PROJECT options when the project field depends on the type
	 * field, otherwise the HpPpmLegacyProjectOptionsOperation.
	 */
	private void bindProjectOptions(Entity entity, ListFieldOptionsOperationBinder binder) {
		Field<?> project = entity.getSchema().getFieldChecked(ArtifactFields.PROJECT);
		// HpPpmFields.TYPE is the receiver of equals, so a null dependsOn selects the legacy
		// operation.
		if (HpPpmFields.TYPE.equals(project.dependsOn())) {
			binder.bind(HpPpmProjectOptionsOperation.class, ArtifactFields.PROJECT);
		} else {
			binder.bind(HpPpmLegacyProjectOptionsOperation.class, ArtifactFields.PROJECT);
		}
	}
}
