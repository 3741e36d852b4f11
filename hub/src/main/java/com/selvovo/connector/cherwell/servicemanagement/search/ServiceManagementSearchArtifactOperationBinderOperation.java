/*
 * Links each search type to the class holding its input attributes and the class that runs it, one
 * pair per search type.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

/**
 * Responsible for binding the searchable options available to Service Management and their implementing classes.
 */
public class ServiceManagementSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Artifact-type searches take their inputs from the collection definition and run in the
		// collection operation.
		binder.bindSearchDefinition(ServiceManagementCollectionSearchDefinition.class,
				ServiceManagementListSearchTypesOperation.ARTIFACT_TYPE);
		binder.bindSearch(ServiceManagementCollectionSearchOperation.class,
				ServiceManagementListSearchTypesOperation.ARTIFACT_TYPE);

		// Formatted-ID searches pair the formatted-ID definition with the formatted-ID operation.
		binder.bindSearchDefinition(ServiceManagementFormattedIdSearchDefinition.class,
				ServiceManagementListSearchTypesOperation.FORMATTED_ID);
		binder.bindSearch(ServiceManagementFormattedIdSearchArtifactOperation.class,
				ServiceManagementListSearchTypesOperation.FORMATTED_ID);
	}
}
