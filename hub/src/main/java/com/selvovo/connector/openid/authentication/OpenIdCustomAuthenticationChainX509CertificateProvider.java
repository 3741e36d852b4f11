/*
 * Supplies the client certificate for two-way SSL by reading the PKCS12 file and its password from
 * the repository's authentication settings on each call, so a change to the settings is seen the
 * next time either method runs.
 */
package com.selvovo.connector.openid.authentication;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.rest.X509CertificateProvider;

import java.io.File;

/**
 * provides the certificate from the authentication settings.
 * 
 */
public class OpenIdCustomAuthenticationChainX509CertificateProvider implements
        X509CertificateProvider {

    private final ArtifactRepository repository;

    public OpenIdCustomAuthenticationChainX509CertificateProvider(ArtifactRepository repository) {
        this.repository = repository;
    }

    @Override
    public File provideCertificate() {
        AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
        return authenticationSettings.getAttributeChecked(OpenIdCustomAuthenticationSchema.OPENID_CERTIFICATE);
    }

    @Override
    public String provideCertificatePassword() {
        AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
        // A missing password comes back as an empty string instead of null, because the password
        // field is optional in the schema while callers get a non-null value.
        return MoreObjects.firstNonNull(
                authenticationSettings.getAttribute(OpenIdCustomAuthenticationSchema.OPENID_CERTIFICATE_PASSWORD), "");
    }

}
