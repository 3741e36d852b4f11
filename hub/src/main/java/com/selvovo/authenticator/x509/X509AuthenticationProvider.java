/*
 * Supplies the X.509 client certificate and its password to the artifact layer, reading both from
 * the repository's current authentication settings on every call rather than caching them. No
 * authentication preferences are offered.
 */
package com.selvovo.authenticator.x509;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.rest.AuthenticationPreferencesProvider;
import com.selvovo.artifacts.rest.X509CertificateProvider;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class X509AuthenticationProvider implements X509CertificateProvider, AuthenticationPreferencesProvider {

	@Inject
	private ArtifactRepository repository;

	@Override
	public List<String> provideAuthenticationPreferences() {
		// An empty list adds no preferences of its own.
		return Collections.emptyList();
	}

	@Override
	public File provideCertificate() {
		AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		// The certificate field is required, so it is read with the checked accessor.
		return authenticationSettings.getAttributeChecked(X509AuthenticationSchema.CERTIFICATE);
	}

	@Override
	public String provideCertificatePassword() {
		AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		// The password field is optional, so an unset value becomes an empty string rather than
		// null.
		return MoreObjects.firstNonNull(
				authenticationSettings.getAttribute(X509AuthenticationSchema.CERTIFICATE_PASSWORD), "");

	}

}
