package com.selvovo.connector.mozilla.bugzilla.repository.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

/**
 * Define the steps required to perform authentication of a specific user with Bugzilla.
 * 
 */
public class BugzillaAuthentication extends PerformAuthentication {
	/**
	 * The state key shares the schema field's identity, so the stored value and the configured
	 * field have the same name.
	 */
	static final AuthenticationStateKey<String> API_KEY = AuthenticationStateKey
			.createStringKey(BugzillaAuthenticationSchema.API_KEY.getIdentity());

	@Override
	protected void authenticate(final ArtifactRepository repository) throws AuthenticationFailedException {
		// Save off the API Key so that it can be used to authenticate all REST requests.
		addAuthenticationState(API_KEY, apiKey(repository));
	}

	/**
	 * getAttributeChecked is used because the schema marks the field as required.
	 */
	protected String apiKey(ArtifactRepository repository) {
		return repository.getAuthenticationSettings().getAttributeChecked(BugzillaAuthenticationSchema.API_KEY);
	}
}
