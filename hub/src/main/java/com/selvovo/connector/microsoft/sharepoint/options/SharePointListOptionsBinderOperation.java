/*
 * Decides which options source serves each field. In every context, the project field gets the
 * site's lists and the type field gets the chosen list's content types. Only when a concrete
 * artifact is given are its remaining fields with options bound to the per-field choice lookup.
 */
package com.selvovo.connector.microsoft.sharepoint.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;

public class SharePointListOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
		// Custom dropdown fields are bound from the artifact's schema only here; the scope, search
		// and handle variants bind just the two common fields.
		bindCustomDropDownFields(artifact, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
	}

	/**
	 * The project and type bindings are shared by all four contexts, so a change here affects
	 * every one of them.
	 */
	protected void bindCommonFields(ListFieldOptionsOperationBinder binder) {
		binder.bind(SharePointListListFieldOptionsOperation.class, ArtifactFields.PROJECT);
		binder.bind(SharePointListTypeFieldOptionsOperation.class, ArtifactFields.TYPE);
	}

	private void bindCustomDropDownFields(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// Project and type fields are skipped even when they have options, so they stay bound to
		// the list and content-type sources rather than the per-field choice lookup.
		artifact.getSchema().getFields().stream().filter(field -> field.hasOptions() && isNotBound(field))
				.forEach(fieldWithOptions -> binder.bind(SharePointListFieldOptionsOperation.class, fieldWithOptions));
	}

	/**
	 * True when the field's template is neither the project template nor the type template.
	 */
	private boolean isNotBound(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		return !ArtifactFields.PROJECT.equals(fieldTemplate) && !ArtifactFields.TYPE.equals(field.getFieldTemplate());
	}

}
