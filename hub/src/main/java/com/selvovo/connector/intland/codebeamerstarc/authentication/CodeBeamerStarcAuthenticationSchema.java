/*
 * Declares the two settings a user must enter for this authentication: a client ID and a client
 * secret, the latter flagged as secret. Both are read back when the login payload is built.
 */
package com.selvovo.connector.intland.codebeamerstarc.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Defines the settings required for CodeBeamer STARC authentication.
 * 
 */
public class CodeBeamerStarcAuthenticationSchema extends DefineAuthenticationSchema {

	public static final Field<String> CLIENT_ID = Fields.newStringField().label("Client ID").identity("client_id").description("The client ID of the application").required().create();
	public static final Field<String> CLIENT_SECRET = Fields.newStringField().label("Client Secret").identity("client_secret").description("The client secret of the application").required().secret().create();
}
