/*
 * Declares the input fields of the formatted-ID search as project, ID and type, in that order; the
 * same three are returned for any searchType.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.util.List;

public class BlueprintDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return Lists.newArrayList(BlueprintFields.SEARCH_PROJECT, BlueprintFields.SEARCH_ID, BlueprintFields.SEARCH_TYPE);
	}
}
