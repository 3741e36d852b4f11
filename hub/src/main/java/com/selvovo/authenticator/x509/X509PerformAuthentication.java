/*
 * Authentication step for X.509 whose body is empty, so it never throws
 * AuthenticationFailedException for any repository.
 */
package com.selvovo.authenticator.x509;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

public class X509PerformAuthentication extends PerformAuthentication {
	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		// no check here; the certificate is supplied through X509AuthenticationProvider
	}
}
