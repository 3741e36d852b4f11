/*
 * Defines the unique-id search field, which maps onto the formatted id.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class ToscaSearchByFormattedIdDefinition extends ToscaAbstractSearchDefinition {

	/**
	 * Required string that rejects '.' and '/' characters.
	 */
	public static final Field<String> UNIQUE_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.illegalCharacters("./").identity("UniqueId").label("Unique Id").required().create();

}
