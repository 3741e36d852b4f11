/*
 * Declares the two settings fields for X.509 authentication: a required certificate file in
 * PKCS#12 format and an optional, secret password, each with the identity key used to read it
 * back.
 */
package com.selvovo.authenticator.x509;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

import java.io.File;

public class X509AuthenticationSchema extends DefineAuthenticationSchema {

	public static final Field<File> CERTIFICATE = Fields.newFileField().identity("x509.certificate")
			.label("Certificate (.p12)").endsWith("p12").description("X.509 certificate in the pkcs12 format.")
			.required().create();

	/**
	 * Not marked required, so the provider falls back to an empty string.
	 */
	public static final Field<String> CERTIFICATE_PASSWORD = Fields.newStringField()
			.identity("x509.certificate.password").label("Password").description("Password for the certificate.")
			.secret().create();
}
