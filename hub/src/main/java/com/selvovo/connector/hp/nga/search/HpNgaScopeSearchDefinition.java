/*
 * Declares the inputs of a scope search as an immutable list of shared space, workspace and entity
 * type. These match the formatted-ID search without the formatted ID, and the search type argument
 * is ignored.
 */
package com.selvovo.connector.hp.nga.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class HpNgaScopeSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(final SearchType searchType) {
		return ImmutableList.<Field<?>> of(HpNgaSearchDefinitionFields.SHARED_SPACE,
				HpNgaSearchDefinitionFields.WORKSPACE, HpNgaSearchDefinitionFields.ENTITY);
	}

}
