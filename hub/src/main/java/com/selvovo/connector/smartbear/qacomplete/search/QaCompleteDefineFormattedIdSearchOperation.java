/*
 * Defines the inputs for a formatted-ID search: the project, the artifact type and the formatted
 * ID, each built from the shared field builders.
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
 * Defines the formatted id based search.
 */
public class QaCompleteDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = QaCompleteFieldBuilders.project().create();
	public static final Field<ValueWithLabel> TYPE = QaCompleteFieldBuilders.type().create();
	public static final Field<String> FORMATTED_ID = QaCompleteFieldBuilders.formattedId().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The same three fields are returned whatever search type is passed in, and each call
		// returns a new mutable list.
		return Lists.newArrayList(PROJECT, TYPE, FORMATTED_ID);
	}
}
