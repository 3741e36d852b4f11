/*
 * Decides which options operation serves each list field, depending on what the options are
 * requested for. A schema scope and an artifact handle get only the generic type list. An artifact
 * gets one operation per field, chosen by field template. A search definition is checked for the
 * view search type, which swaps in the view list and a ticket-only type list.
 */
package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;
import com.selvovo.connector.zendesk.search.ZendeskDefineViewSearchDefinitionOperation;
import com.selvovo.connector.zendesk.search.ZendeskListArtifactSearchTypesOperation;

public class ZendeskListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {

		binder.bind(ZendeskListTypesOperation.class, ArtifactFields.TYPE);

	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {

		// Each field whose type can hold a ValueWithLabel gets exactly one binding from the chain
		// below, and the first matching case wins, so status is checked before the generic
		// fallback. The tag check is separate, so a tags field of that type gets both bindings.
		for (Field<?> field : artifact.getSchema().getFields()) {
			if (field.getType().isAssignableFrom(ValueWithLabel.class)) {
				if (ArtifactFields.STATUS.equals(field.getFieldTemplate())) {
					binder.bind(ZendeskListTicketStatusesOperation.class, field);
				} else if (ZendeskFieldTemplates.TICKET_TYPE.equals(field.getFieldTemplate())) {
					binder.bind(ZendeskListTicketTypesOperation.class, field);
				} else if (ArtifactFields.TYPE.equals(field.getFieldTemplate())) {
					binder.bind(ZendeskListTypesOperation.class, field);
				} else if (ZendeskUserFields.ROLE.equals(field)) {
					binder.bind(ZendeskListUserRolesOperation.class, field);
				} else {
					// Any other option field falls back to fetching its options from the
					// ticket-field endpoint, which needs its PROPERTY_ID.
					binder.bind(ZendeskListTicketFieldOptionsOperation.class, field);
				}
			}

			if (ZendeskFields.TAGS.getIdentity().equals(field.getIdentity())) {
				binder.bind(ZendeskListTagOptionsOperation.class, field);
			}
		}
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		binder.bind(ZendeskListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		// Search types are compared by id, so an equal id selects the view branch even for a
		// different instance.
		if (ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_VIEW.getId().equals(
				searchDefinition.getSearchType().getId())) {
			// A view search offers the available views for its VIEW field and limits the type
			// field to tickets.
			binder.bind(ZendeskListViewsOperation.class, ZendeskDefineViewSearchDefinitionOperation.VIEW);
			binder.bind(ZendeskListViewTypesOperation.class, ArtifactFields.TYPE);
		} else {
			binder.bind(ZendeskListTypesOperation.class, ArtifactFields.TYPE);
		}
	}
}
