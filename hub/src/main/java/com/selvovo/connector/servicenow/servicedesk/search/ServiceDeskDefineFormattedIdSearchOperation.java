/*
 * Defines the formatted-id search: for any SearchType, its definition is the shared search-type
 * field plus a field for the formatted id.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceDeskDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

	/**
	 * A string field marked required and mapped to ArtifactFields.FORMATTED_ID, built once and
	 * shared by every call.
	 */
	public static final Field<String> FORMATTED_ID = Fields.newStringField()
			.mapsTo(ArtifactFields.FORMATTED_ID).required().create();

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		return new ArrayList<>(Arrays.asList(ServiceDeskFields.SEARCH_TYPE, FORMATTED_ID));
	}

}
