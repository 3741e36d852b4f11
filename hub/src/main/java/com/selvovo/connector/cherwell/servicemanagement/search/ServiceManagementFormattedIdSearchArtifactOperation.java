/*
 * Finds items of one artifact type whose formatted ID equals a given value. It first resolves the
 * schema field that maps to the formatted ID and fails early if the type has none. It then sends a
 * paged POST filtered on that field's id, and pages go to the shared search visitor.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchFilter;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchRequestPaged;
import com.selvovo.connector.cherwell.servicemanagement.rest.ServiceManagementRestClient;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Responsible for executing simple queries to find artifacts by their ids.
 */
public class ServiceManagementFormattedIdSearchArtifactOperation extends ServiceManagementSearchOperation {

	@Inject
	private ServiceManagementRestClient serviceManagementRestClient;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		Field<String> formattedIdField = getFormattedIdField(searchDefinition);
		// A schema without a formatted-ID field cannot be filtered, so the search stops with a
		// ConnectorException that names the type's label.
		if (formattedIdField == null) {
			throw new ConnectorException(MessageFormat.format("Artifact type {0} does not have a formatted ID field.",
					searchDefinition.getAttributeChecked(ArtifactFields.TYPE).getLabel()));
		}

		// Same endpoint as the collection search; only the added filter narrows the results.
		serviceManagementRestClient.doPostPaged("getsearchresults",
				createSearchRequest(searchDefinition, formattedIdField.getIdentity()),
				createSearchVisitor(searchDefinition, visitor));
	}

	@Nullable
	private Field<String> getFormattedIdField(SearchDefinition searchDefinition) {
		return getArtifactSchema(searchDefinition).getField(ArtifactFields.FORMATTED_ID);
	}

	/**
	 * The filter uses the schema field's identity, not the artifact field name, because the server
	 * matches on its own field ids.
	 */
	private BusinessObjectSearchRequestPaged createSearchRequest(SearchDefinition searchDefinition,
			final String formattedFieldId) {
		return new BusinessObjectSearchRequestPaged(getType(searchDefinition),
				getFieldIdsToSelect(searchDefinition),
				getRevisionFieldId(searchDefinition),
				createSearchFilter(searchDefinition, formattedFieldId));
	}

	/**
	 * Builds one filter pairing that field id with the requested formatted ID, so only items with
	 * that exact value are wanted.
	 */
	private ImmutableList<BusinessObjectSearchFilter> createSearchFilter(SearchDefinition searchDefinition,
			final String formattedFieldId) {
		return ImmutableList.of(new BusinessObjectSearchFilter(formattedFieldId,
				searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID)));
	}

}
