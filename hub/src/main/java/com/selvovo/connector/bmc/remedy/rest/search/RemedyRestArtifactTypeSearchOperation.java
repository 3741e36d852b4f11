/*
 * Searches for every record of the requested artifact type by filtering on that type's search ID
 * field not being null.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.search.RemedySearchFields;

import java.text.MessageFormat;

public class RemedyRestArtifactTypeSearchOperation extends AbstractRemedyRestSearchOperation {

	@Override
	protected String qualification(SearchDefinition searchDefinition) {
		ValueWithLabel type = searchDefinition.getAttributeChecked(RemedySearchFields.TYPE);
		String fieldName = RemedyTypeId.getSearchIdFieldNameForType(type);
		// MessageFormat turns two apostrophes into one literal quote, so a field name X yields 'X'
		// != $NULL$.
		return MessageFormat.format("''{0}'' != $NULL$", fieldName);
	}

}
