/*
 * Declares the input fields of the project search as project and type; the searchType argument
 * does not change the list.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.util.List;

public class BlueprintDefineProjectSearchOperation extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return Lists.newArrayList(BlueprintFields.SEARCH_PROJECT, BlueprintFields.SEARCH_TYPE);
	}
}
