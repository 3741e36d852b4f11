package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ReferenceFieldDescriptor;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskListChoiceFieldOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskListReferenceFieldOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskListStageOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskListSystemClassOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskReferenceFieldLabelCache;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskTypeOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.search.ServiceDeskListFiltersOperation;

import java.util.List;

/**
 * An operation that adheres to the Tasktop SPI
 */
public class ServiceDeskListFieldOptionsOperationBinderOperation
		extends ListArtifactFieldOptionsOperationBinderOperation {

	/**
	 * @param artifactSchemaScope
	 *            a scope indicating the context to create a template. Use this object to get information about what
	 *            other IDs are filled. For example, the artifact identity might already be set.
	 * @param binder
	 *            the binder to bind template templates to IDs
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ServiceDeskTypeOptionsOperation.class, ArtifactFields.TYPE);
		// Without an artifact there are no fields to bind, so only TYPE is bound, plus a cache
		// invalidator for reference labels.
		ServiceDeskReferenceFieldLabelCache.bindCacheInvalidator(binder);
	}

	/**
	 * @param artifact
	 *            an existing artifact on which the schema will operate.
	 * @param binder
	 *            the binder to bind template templates to IDs
	 */
	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(ServiceDeskTypeOptionsOperation.class, ArtifactFields.TYPE);
		// An existing artifact has a schema, so every field that has options gets an operation
		// after TYPE.
		bindAllFieldsOptions(binder, artifact.getSchema().getFields());
	}

	/**
	 * @param artifactHandle
	 *            the handle for an existing artifact.
	 * @param binder
	 *            the binder to bind template templates to IDs
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {
		binder.bind(ServiceDeskTypeOptionsOperation.class, ArtifactFields.TYPE);
	}

	/**
	 * @param partialArtifact
	 *            a partially implemented Artifact for which the operation should operate.
	 * @param binder
	 *            the binder to bind template templates to IDs
	 */
	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact partialArtifact,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ServiceDeskTypeOptionsOperation.class, ArtifactFields.TYPE);
	}

	/**
	 * @param searchDefinition
	 *            a definition of the search for which the schema will produce a template.
	 * @param binder
	 *            the binder to bind template templates to IDs
	 */
	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		// Searches bind FILTER and use SEARCH_TYPE instead of TYPE; they are bound before the
		// field loop so that the loop skips them.
		binder.bind(ServiceDeskListFiltersOperation.class, ServiceDeskFields.FILTER);
		binder.bind(ServiceDeskTypeOptionsOperation.class, ServiceDeskFields.SEARCH_TYPE);
		bindAllFieldsOptions(binder, searchDefinition.getSchema().getFields());
	}

	/**
	 * @param searchDefinition
	 *            a definition of the search for which the schema will produce a template.
	 * @param binder
	 *            the binder to bind template templates to IDs
	 */
	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ServiceDeskListFiltersOperation.class, ServiceDeskFields.FILTER);
		binder.bind(ServiceDeskTypeOptionsOperation.class, ServiceDeskFields.SEARCH_TYPE);
		bindAllFieldsOptions(binder, searchDefinition.getSchema().getFields());
	}

	/**
	 * Binds the system class options first, then gives each field with options exactly one
	 * operation: reference fields take precedence, then workflow fields, and all other fields fall
	 * back to choice lists.
	 */
	private void bindAllFieldsOptions(ListFieldOptionsOperationBinder binder, List<Field<?>> fields) {
		binder.bind(ServiceDeskListSystemClassOptionsOperation.class, ServiceDeskFieldTemplates.SYS_CLASS_NAME);
		for (Field<?> field : fields) {
			if (field.hasOptions()) {
				// Skips fields that already have a binding, so a binding made earlier (for example
				// TYPE or SEARCH_TYPE) is never replaced here.
				if (binder.hasOperationBinding(field)) {
					continue;
				}
				if (new ReferenceFieldDescriptor(field).isReferenceField()) {
					binder.bind(ServiceDeskListReferenceFieldOptionsOperation.class, field);
				} else if (field.hasProperty(ServiceDeskConstants.FIELD_PROPERTY_WORKFLOW)) {
					binder.bind(ServiceDeskListStageOptionsOperation.class, field);
				} else {
					binder.bind(ServiceDeskListChoiceFieldOptionsOperation.class, field);
				}
			}
		}
	}

}
