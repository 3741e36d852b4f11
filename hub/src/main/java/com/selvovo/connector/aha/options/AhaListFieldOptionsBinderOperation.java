/*
 * Chooses which option-listing operation serves each field for each scope: schema scope, artifact,
 * search definition and artifact handle. Every scope binds TYPE and PROJECT. Only the artifact
 * scope also binds release, categories, status, kind, progress source, tags and visibility, and
 * then walks the artifact's schema to bind the custom-field operation to each select custom field.
 */
package com.selvovo.connector.aha.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.schema.AhaFieldProperties;
import com.selvovo.connector.aha.schema.AhaFieldTemplates;

public class AhaListFieldOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {
	
	/**
	 * Schema scope binds only type and project.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope, ListFieldOptionsOperationBinder binder) {
		binder.bind(AhaListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(AhaListProductOptionsOperation.class, ArtifactFields.PROJECT);
	}
	
	/**
	 * Full binding set used when a concrete artifact and its schema are available.
	 */
	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(AhaListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(AhaListProductOptionsOperation.class, ArtifactFields.PROJECT);
		binder.bind(AhaListReleaseOptionsOperation.class, AhaFieldTemplates.RELEASE);
		binder.bind(AhaListCategoriesOptionsOperation.class, AhaFieldTemplates.CATEGORIES);
		binder.bind(AhaListStatusOptionsOperation.class, ArtifactFields.STATUS);
		binder.bind(AhaListKindOptionsOperation.class, AhaFieldTemplates.KIND);
		binder.bind(AhaListProgressSourceOptionsOperation.class, AhaFieldTemplates.PROGRESS_SOURCE);
		// Tags get the operation that returns an empty list.
		binder.bind(AhaListOptionsNotSupportedOperation.class, AhaFieldTemplates.TAGS);
		binder.bind(AhaListVisibilityOptionsOperation.class, AhaFieldTemplates.VISIBILITY);
		// Runs last, after the fixed bindings, and adds one binding per qualifying custom field.
		bindListCustomFieldOptions(artifact, binder);
	}
	
	/**
	 * A field is bound only if it is select-like and its IS_CUSTOM_FIELD property is true; either
	 * test alone is not enough. A schema with no such field adds nothing.
	 */
	private void bindListCustomFieldOptions(final Artifact artifact, final ListFieldOptionsOperationBinder binder) {
		artifact
		.getSchema()
		.getFields().stream()
		.filter(this::isSingleOrMultiSelectField)
		.filter(FieldPredicates.withPropertyValue(AhaFieldProperties.IS_CUSTOM_FIELD, true))
		.forEach(field -> binder.bind(AhaListCustomFieldOptions.class, field));
	}
	
	/**
	 * True when the field itself holds a ValueWithLabel (single select) or its component type is
	 * ValueWithLabel (multi-select collection).
	 */
	private boolean isSingleOrMultiSelectField(Field<?> field) {
		return ValueWithLabel.class.equals(field.getType()) || ValueWithLabel.class.equals(field.getComponentType());
	}
	
	/**
	 * A search definition binds only type and project.
	 */
	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
		binder.bind(AhaListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(AhaListProductOptionsOperation.class, ArtifactFields.PROJECT);
	}
	
	/**
	 * A handle carries no schema, so only type and project are bound.
	 */
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		binder.bind(AhaListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(AhaListProductOptionsOperation.class, ArtifactFields.PROJECT);
	};
}
