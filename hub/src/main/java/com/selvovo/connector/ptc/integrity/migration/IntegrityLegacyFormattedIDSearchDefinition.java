/*
 * Defines a legacy search made of a formatted ID and an optional Type. The ID field is copied from
 * the current Integrity field set and made writable, so it can be entered as search input.
 */
package com.selvovo.connector.ptc.integrity.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.List;

public class IntegrityLegacyFormattedIDSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> SEARCH_TYPE = IntegrityLegacyFields.type().create();
	private static final Field<String> FORMATTED_ID = Fields.copyOf(IntegrityFields.FORMATTED_ID).writable().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The same immutable pair is returned whatever search type is passed in.
		return ImmutableList.<Field<?>> of(FORMATTED_ID, SEARCH_TYPE);
	}
}
