/*
 * Defines a legacy search by project and type, where the project is required and the type
 * optional. defineSearchDefinition ignores the search type and returns a new mutable list holding
 * both fields on each call.
 */
package com.selvovo.connector.ptc.integrity.migration;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class IntegrityLegacyProjectSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> SEARCH_PROJECT = IntegrityLegacyFields.project().required().create();
	public static final Field<ValueWithLabel> SEARCH_TYPE = IntegrityLegacyFields.type().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return Lists.newArrayList(SEARCH_PROJECT, SEARCH_TYPE);
	}
}
