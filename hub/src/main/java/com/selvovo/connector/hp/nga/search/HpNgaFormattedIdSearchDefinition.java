/*
 * Declares the inputs of a formatted-ID search: shared space, workspace, entity type and the
 * required formatted ID. They are returned in that order as an immutable list, whatever search
 * type is passed in.
 */
package com.selvovo.connector.hp.nga.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class HpNgaFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return ImmutableList.<Field<?>> of(HpNgaSearchDefinitionFields.SHARED_SPACE,
				HpNgaSearchDefinitionFields.WORKSPACE, HpNgaSearchDefinitionFields.ENTITY,
				HpNgaSearchDefinitionFields.FORMATTED_ID);
	}

}
