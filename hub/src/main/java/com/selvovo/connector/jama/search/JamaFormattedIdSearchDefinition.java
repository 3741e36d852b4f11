/*
 * Defines the input for the formatted ID search as a single field holding the formatted ID.
 */
package com.selvovo.connector.jama.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JamaFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The searchType argument is not consulted; each call builds a new mutable one-element
		// list.
		return new ArrayList<Field<?>>(Arrays.asList(JamaFields.SEARCH_FORMATTED_ID));
	}

}
