/*
 * Builds the qualification for the artifact-type search, matching every record whose ID field for
 * the chosen type is set.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;

import java.text.MessageFormat;

public class RemedyArtifactTypeSearchOperation extends AbstractRemedySearchOperation {

	@Override
	protected String qualification(SearchDefinition searchDefinition) {
		ValueWithLabel type = searchDefinition.getAttributeChecked(RemedySearchFields.TYPE);
		String fieldName = RemedyTypeId.getIdFieldNameForType(type);
		// MessageFormat turns the doubled quotes into single quotes, so a field name F yields 'F'
		// != $NULL$.
		return MessageFormat.format("''{0}'' != $NULL$", fieldName);

	}

}
