/*
 * Builds the REST client configuration for the token request from the repository's normalized
 * location, with the client certificate taken from the authentication settings and the
 * repository's insecure-connection allowance copied over.
 */
package com.selvovo.connector.openid.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;

public class OpenIdTwoWaySslRestClientConfiguration extends RestClientConfiguration {

    public OpenIdTwoWaySslRestClientConfiguration(ArtifactRepository repository) {
        super(repository.getNormalizedLocation());
        setX509CertificateProvider(new OpenIdCustomAuthenticationChainX509CertificateProvider(repository));
        setAllowInsecureConnections(repository.isInsecureConnectionAllowed());
    }
}
