/*
 * Registers which options operation serves each list field, for each context the framework asks
 * about. Schema scopes get project, type and child item type choices. Artifacts get the same
 * three, plus one operation for each qualifying value-with-label field in their schema. Person
 * searches get only the project list. Search definitions get project, type and filter lists. Each
 * artifact field goes to a tag, release or generic picklist operation, chosen by its template and
 * its lookup type id.
 */
package com.selvovo.connector.jama.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.options.rest.JamaListReleaseOptionsOperation;
import com.selvovo.connector.jama.options.rest.JamaRestListFieldOptionsOperation;
import com.selvovo.connector.jama.options.rest.JamaRestListTagOptionsOperation;
import com.selvovo.connector.jama.options.rest.JamaRestProjectOptionsOperation;
import com.selvovo.connector.jama.options.rest.JamaRestTypeOptionsOperation;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.search.rest.JamaRestListFiltersOperation;

public class JamaListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindSchemaScopeOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindSchemaScopeOptions(binder);
		bindObjectTypeFields(artifact, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(JamaRestProjectOptionsOperation.class, JamaFields.SEARCH_PROJECT);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(JamaRestProjectOptionsOperation.class, JamaFields.SEARCH_PROJECT);
		binder.bind(JamaRestTypeOptionsOperation.class, JamaFields.SEARCH_TYPE);
		binder.bind(JamaRestListFiltersOperation.class, JamaFields.FILTER);
	}

	/**
	 * Shared by schema scope binding and artifact binding; the type field and the child item type
	 * field both draw their choices from the same type operation.
	 */
	private void bindSchemaScopeOptions(ListFieldOptionsOperationBinder binder) {
		binder.bind(JamaRestProjectOptionsOperation.class, ArtifactFields.PROJECT);
		binder.bind(JamaRestTypeOptionsOperation.class, ArtifactFields.TYPE);
		binder.bind(JamaRestTypeOptionsOperation.class, JamaFieldTemplates.CHILD_ITEM_TYPE);
	}

	/**
	 * A single-valued value-with-label field qualifies only if it has a lookup type id. A field
	 * whose component type is value-with-label qualifies regardless, so a collection field with no
	 * lookup id still gets bound. Fields that qualify neither way get no options operation.
	 */
	private void bindObjectTypeFields(Entity entity, ListFieldOptionsOperationBinder binder) {
		for (Field<?> field : entity.getSchema().getFields()) {
			if (field.getType() == ValueWithLabel.class
					&& field.hasProperty(JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID)) {
				bindValueWithLabelFields(binder, field);
			} else if (field.getComponentType() == ValueWithLabel.class) {
				bindValueWithLabelFields(binder, field);
			}
		}
	}

	/**
	 * The tag template check runs first, so a tags field gets the tag operation even if its lookup
	 * id is Release. Any other field falls back to the generic picklist operation, which needs a
	 * lookup id.
	 */
	private void bindValueWithLabelFields(ListFieldOptionsOperationBinder binder, Field<?> field) {
		if (isTagsField(field)) {
			binder.bind(JamaRestListTagOptionsOperation.class, field);
		} else if (isRestReleaseField(field)) {
			binder.bind(JamaListReleaseOptionsOperation.class, field);
		} else {
			binder.bind(JamaRestListFieldOptionsOperation.class, field);
		}
	}

	private boolean isRestReleaseField(Field<?> field) {
		// Uses the plain getProperty because component-typed fields reach this check without a
		// guaranteed lookup id; a missing id compares unequal.
		return "Release".equals(field.getProperty(JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID));
	}

	private boolean isTagsField(Field<?> field) {
		return JamaFieldTemplates.TAGS.equals(field.getFieldTemplate());
	}

}
