/*
 * Defines the project search, whose criteria are the project and the type, in that order, returned
 * as a new mutable list.
 */
package com.selvovo.connector.hp.ppm.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.List;

public class HpPpmProjectTypeSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(final SearchType searchType) {
		return Lists.<Field<?>> newArrayList(HpPpmFields.SEARCH_PROJECT, HpPpmFields.SEARCH_TYPE);
	}
}
