/*
 * Declares that the artifact-type search takes one input, the required Remedy artifact type field.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class RemedyArtifactTypeSearchDefinition extends DefineSearchDefinitionOperation {

	@Blocking
	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The list is immutable, and the type is the only field users fill in for this search.
		return ImmutableList.<Field<?>> of(RemedySearchFields.TYPE);
	}

}
