/*
 * Defines the formatted-id search, whose criteria are project, type and formatted id, in that
 * order.
 */
package com.selvovo.connector.hp.ppm.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HpPpmFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(final SearchType searchType) {

		// Copied into a new ArrayList so the result is not the fixed-size view returned by
		// Arrays.asList.
		return new ArrayList<>(Arrays.asList(HpPpmFields.SEARCH_PROJECT, HpPpmFields.SEARCH_TYPE,
				HpPpmFields.SEARCH_FORMATTED_ID));
	}

}
