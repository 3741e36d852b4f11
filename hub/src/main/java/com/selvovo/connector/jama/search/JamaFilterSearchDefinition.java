/*
 * Defines the input fields for the filter search: a project field followed by a filter field.
 */
package com.selvovo.connector.jama.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JamaFilterSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// Each call returns a new mutable list, and the searchType argument is not consulted.
		return new ArrayList<Field<?>>(Arrays.asList(JamaFields.SEARCH_PROJECT, JamaFields.FILTER));
	}

}
