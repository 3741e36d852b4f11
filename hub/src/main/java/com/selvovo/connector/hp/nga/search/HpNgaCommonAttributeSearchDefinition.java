/*
 * Defines the input fields of the common-attribute search: shared space, workspace, entity,
 * release, sprint, owner, phase and last-modified. The same immutable list is returned whatever
 * search type is passed in.
 */
package com.selvovo.connector.hp.nga.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class HpNgaCommonAttributeSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// Order follows the list as written; ImmutableList stops callers from adding fields.
		return ImmutableList.of(HpNgaSearchDefinitionFields.SHARED_SPACE, HpNgaSearchDefinitionFields.WORKSPACE,
				HpNgaSearchDefinitionFields.ENTITY, HpNgaSearchDefinitionFields.RELEASE,
				HpNgaSearchDefinitionFields.SPRINT, HpNgaSearchDefinitionFields.OWNER,
				HpNgaSearchDefinitionFields.PHASE, HpNgaSearchDefinitionFields.LAST_MODIFIED);
	}

}
