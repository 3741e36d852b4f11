/*
 * Defines the inputs for a project-specific search as just the project and the artifact type,
 * built from the shared field builders.
 */
package com.selvovo.connector.smartbear.qacomplete.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders;

import java.util.List;

/**
 * Defines the project-specific search by project and type.
 */
public class QaCompleteDefineProjectSearchOperation extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = QaCompleteFieldBuilders.project().create();
	public static final Field<ValueWithLabel> TYPE = QaCompleteFieldBuilders.type().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// searchType is ignored; both fields come back in a new list on each call.
		return Lists.newArrayList(PROJECT, TYPE);
	}
}
