/*
 * Declares the input fields of the recently-modified search as project, type and a required
 * "modified since" choice.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.util.List;

public class BlueprintDefineRecentlyModifiedSearchOperation extends DefineSearchDefinitionOperation {

	/**
	 * BlueprintRecentlyModifiedSearchOperation reads this value and passes it to
	 * getQueryDateVariable, which accepts only the three options listed in
	 * BlueprintListSearchSinceOptionsOperation.
	 */
	public static final Field<ValueWithLabel> SINCE = Fields.newValueWithLabelField()
			.identity("$since").label("Modified since").required().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return Lists.newArrayList(BlueprintFields.SEARCH_PROJECT, BlueprintFields.SEARCH_TYPE, SINCE);
	}
}
