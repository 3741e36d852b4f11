/*
 * Binds field-option operations for every context the base class exposes, and the type field
 * always gets ProCloudServerListTypesOperation. For a full artifact, a search definition and a
 * query-language search definition, each ValueWithLabel field of the schema also gets the
 * server-backed ProCloudServerListFieldOptionsOperation. Schema scope, handles and partial
 * artifacts get only the type binding.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

public class ProCloudServerListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ProCloudServerListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		binder.bind(ProCloudServerListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(ProCloudServerListTypesOperation.class, ArtifactFields.TYPE);
		// Binding follows the artifact's own schema, so each of its label-valued fields is
		// covered.
		bindDynamicFieldOptions(artifact.getSchema(), binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(ProCloudServerListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ProCloudServerListTypesOperation.class, ArtifactFields.TYPE);
		bindDynamicFieldOptions(searchDefinition.getSchema(), binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ProCloudServerListTypesOperation.class, ArtifactFields.TYPE);
		bindDynamicFieldOptions(searchDefinition.getSchema(), binder);
	}

	private void bindDynamicFieldOptions(Schema schema, ListFieldOptionsOperationBinder binder) {
		for (Field<?> field : schema.getFields()) {
			// Only fields typed exactly ValueWithLabel qualify. For example, a schema with type,
			// parent and a custom label field binds the server operation to the custom field
			// alone, because type and parent already have their own operations.
			if (field.getType().equals(ValueWithLabel.class) && !isAlreadyBound(field)) {
				binder.bind(ProCloudServerListFieldOptionsOperation.class, field);
			}
		}
	}

	private boolean isAlreadyBound(Field<?> field) {
		// Excludes the templates bound elsewhere, TYPE in this class and PARENT by the container
		// binder, so neither is bound twice.
		return ProCloudServerFieldTemplates.PARENT.equals(field.getFieldTemplate())
				|| ArtifactFields.TYPE.equals(field.getFieldTemplate());
	}

}
