/*
 * Runs a SAML sign-in for cloud repositories, then fetches a request digest through the same REST
 * client and stores it under the X-RequestDigest state key.
 */
package com.selvovo.connector.microsoft.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.internal.connector.microsoft.authentication.SharePointDigestTokenRetriever;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.inject.Inject;

/**
 * Authenticates against SharePoint, using SAML for online deployments, and
 * stores the request digest token as authentication state.
 */
public class SharePointAuthenticationOperation extends AuthenticationOperation {
	@Inject
	private RestClient restClient;
	@Inject
	private SoapClient soapClient;
	@Inject
	private ArtifactRepository repository;

	@Override
	protected void authenticate() throws AuthenticationFailedException, ValidationException {
		// The cloud test lets an explicit deployment type override the host-name check.
		boolean projectOnline = SharePointApplicationVersion.isOnDemand(repository.getNormalizedLocation(), repository);
		if (projectOnline) {
			// Runs before the digest fetch; on-premise repositories go straight to the digest
			// request.
			new SharePointOnlineSamlAuthenticator(restClient, soapClient).authenticate(repository);
		}
		final String authDigest = new SharePointDigestTokenRetriever(restClient).getAuthenticationDigest();
		addAuthenticationState(SharePointAuthenticationStateKeys.DIGEST_TOKEN_STATE_KEY, authDigest);
	}
}
