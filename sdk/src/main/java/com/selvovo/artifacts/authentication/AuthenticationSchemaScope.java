package com.selvovo.artifacts.authentication;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Schema;

/**
 * The values that select which authentication settings schema of an authenticator applies.
 */
public class AuthenticationSchemaScope extends MutableEntity {

	public AuthenticationSchemaScope(Schema schema) {
		super(schema);
	}
}
