/*
 * Extends the inherited repository schema with one string field for the v1 REST API endpoint. Per
 * its description, an empty value means "/rest" is appended to the location URL.
 */
package com.selvovo.connector.intland.codebeamerstarc;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositorySchema;

public class CodeBeamerStarcRepositorySchema extends CodeBeamerRepositorySchema {

	public static final Field<String> REST_API_ENDPOINT = Fields.newStringField().identity("rest-api-endpoint")
			.label("REST API Endpoint")
			.description(
					"The endpoint to the v1 REST API. If this field is left empty, \"/rest\" will be appended to the location URL. If the REST API is at the location URL, a \"/\" can be entered to reach the endpoint.")
			.create();

}
