/*
 * Logs in to Remedy's REST login endpoint and keeps the returned token for later requests.
 * authenticate posts the repository's username and password as a form and reads the reply as plain
 * text. It stores the reply, prefixed with "AR-JWT ", under AUTH_TOKEN, and
 * RemedyRestRequestProcessor sends that value as the Authorization header.
 */
package com.selvovo.connector.bmc.remedy.repository;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.FormEntitySerializer;
import com.selvovo.artifacts.rest.data.PlaintextDeserializer;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

import java.text.MessageFormat;
import java.util.Map;

import javax.inject.Inject;

public class RemedyAuthenticationOperation extends AuthenticationOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private RestClient restClient;

	public static final AuthenticationStateKey<String> AUTH_TOKEN = AuthenticationStateKey
			.createStringKey("AR-JWT");

	@Override
	protected void authenticate() throws AuthenticationFailedException {
		String token = restClient
				.with(new RequestProcessor(new FormEntitySerializer()))
				.with(new ResponseProcessor(new PlaintextDeserializer()))
				.withBasePath("") //$NON-NLS-1$
				.doPost("/jwt/login", String.class, createAuthPayload()); //$NON-NLS-1$
		addAuthenticationState(AUTH_TOKEN,
				MessageFormat.format("AR-JWT {0}", token));
	}

	private Map<String, Object> createAuthPayload() {
		// Guava's ImmutableMap.of throws NullPointerException if either attribute value is null.
		return ImmutableMap.of("username", repository.getAttributeChecked(RepositoryFields.USERNAME), "password", repository.getAttributeChecked(RepositoryFields.PASSWORD));
	}
}
