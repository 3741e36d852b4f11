/*
 * Supplies the fields of a project search definition: a project field that must be filled in and a
 * type field, held as shared static constants and returned for every search type.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;

import java.util.List;

public class IntegrityDefineProjectSearchOperation extends DefineSearchDefinitionOperation {

	/**
	 * The project is required for this search; the type is optional.
	 */
	public static final Field<ValueWithLabel> SEARCH_PROJECT = IntegrityFieldBuilders
			.project().required().create();

	public static final Field<ValueWithLabel> SEARCH_TYPE = IntegrityFieldBuilders.type().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// Each call builds a fresh list with project before type, and the searchType argument does
		// not change which fields are returned.
		return Lists.newArrayList(SEARCH_PROJECT, SEARCH_TYPE);
	}
}
