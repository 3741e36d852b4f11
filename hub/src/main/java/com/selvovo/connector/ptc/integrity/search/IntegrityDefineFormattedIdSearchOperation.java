/*
 * Declares the input fields of a formatted-ID search: a writable formatted ID field and the type
 * field. The list is the same for every search type.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.List;

public class IntegrityDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

	private static final Field<ValueWithLabel> SEARCH_TYPE = IntegrityFieldBuilders.type().create();
	/**
	 * Made writable so that the formatted ID can be entered as search input.
	 */
	private static final Field<String> FORMATTED_ID = Fields.copyOf(IntegrityFields.FORMATTED_ID).writable().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The searchType argument does not affect the result. Formatted ID comes first, then type.
		return ImmutableList.of(FORMATTED_ID, SEARCH_TYPE);
	}
}
