/*
 * Gives the platform the connector's search types by returning the list built by
 * ProjectServerSearchTypes, with no request to the server.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class ProjectServerListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	@Blocking
	@Override
	protected List<SearchType> listSearchTypes() {
		return ProjectServerSearchTypes.all();
	}

}
