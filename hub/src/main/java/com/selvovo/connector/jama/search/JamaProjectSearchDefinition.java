/*
 * Defines the input for the project-specific search as two fields: JamaFields.SEARCH_PROJECT, then
 * JamaFields.SEARCH_TYPE.
 */
package com.selvovo.connector.jama.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JamaProjectSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// Every call returns a new mutable list, whatever searchType is passed.
		return new ArrayList<Field<?>>(Arrays.asList(JamaFields.SEARCH_PROJECT, JamaFields.SEARCH_TYPE));
	}

}
