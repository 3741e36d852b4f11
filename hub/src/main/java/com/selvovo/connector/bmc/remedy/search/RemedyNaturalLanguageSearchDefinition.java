/*
 * Declares the inputs for the server-query-language search: the artifact type and a required raw
 * query string.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class RemedyNaturalLanguageSearchDefinition extends DefineSearchDefinitionOperation {

	@Blocking
	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return ImmutableList.<Field<?>> of(RemedySearchFields.TYPE, RemedySearchFields.QUERY_STRING);
	}

}
