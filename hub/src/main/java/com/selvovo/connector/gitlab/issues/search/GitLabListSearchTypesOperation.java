/*
 * Lists the connector's search types, project then formatted ID, as given by GitLabSearchTypes.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class GitLabListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	@Override
	protected List<SearchType> listSearchTypes() {
		return GitLabSearchTypes.all();
	}
}
