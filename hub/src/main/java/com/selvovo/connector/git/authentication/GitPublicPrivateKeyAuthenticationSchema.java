/*
 * Declares the two settings the public/private key authenticator reads.
 * GitPublicPrivateKeySessionFactory loads the key file with getAttributeChecked and treats a
 * missing passphrase as empty.
 */
package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.FileFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

import java.io.File;

/**
 * Defines {@link Field}'s for configuration a repository that uses public/private key authentication
 */
public class GitPublicPrivateKeyAuthenticationSchema extends DefineAuthenticationSchema {
	/**
	 * The key file is required, so the session factory expects a value under "private-key-file".
	 */
	public static final Field<File> PRIVATE_KEY = Fields.newFileField().identity("private-key-file")
			.label("Private Key").description("The private key file created when generating the SSH key").required()
			.create();

	/**
	 * The passphrase is optional and marked secret; an unset value becomes an empty passphrase.
	 */
	public static final Field<String> PRIVATE_KEY_PASSPHRASE = Fields.newStringField()
			.identity("private-key-passphrase").label("Private Key Passphrase")
			.description("The passphrase if required to decrypt the SSH key").secret().create();

}
