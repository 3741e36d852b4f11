/*
 * Adjusts each outgoing Pro Cloud Server REST request before it is sent. GET and DELETE requests
 * get the user identifier GUID added as a query parameter when the model has security enabled, or
 * when the server version in the repository state requires the token. Every request also gets an
 * EAO-Access-Code header when the repository has an OSLC access code. process runs the GUID step
 * first and the header step second. The authentication state is wrapped once in the constructor
 * and shared by all requests.
 */
package com.selvovo.connector.sparxsystems.procloudserver.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.sparxsystems.procloudserver.ProCloudServerRepositorySchema;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerAuthenticationState;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerRetrieveRepositoryStateOperation;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerRequestProcessor extends RequestProcessor {

	/**
	 * When null, only the security-enabled flag decides whether the GUID is added, and the server
	 * version is never checked.
	 */
	@Nullable
	private final RepositoryStateProvider repositoryStateProvider;
	private final ProCloudServerAuthenticationState authenticationState;
	private final ArtifactRepository repository;

	public static final String USER_IDENTIFIER_GUID = "useridentifier";
	public static final String SECURITY_ENABLED_MODEL = "securityenabledmodel";

	/**
	 * Builds a processor with no repository state, so the GUID decision rests only on the
	 * security-enabled flag.
	 */
	public ProCloudServerRequestProcessor(Serializer serializer, AuthenticationStateProvider authProvider,
			ArtifactRepository repository) {
		this(serializer, authProvider, repository, null);
	}

	public ProCloudServerRequestProcessor(Serializer serializer, AuthenticationStateProvider authProvider,
			ArtifactRepository repository, @Nullable RepositoryStateProvider repositoryStateProvider) {
		super(serializer);

		authenticationState = new ProCloudServerAuthenticationState(authProvider);
		this.repository = repository;
		this.repositoryStateProvider = repositoryStateProvider;
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		if (isGuidTokenRequired(restRequest)) {
			addUserIdentifierToRequestUri(restRequest);
		}
		addOslcAccessCodeIfPresent(restRequest);
	}

	/**
	 * Both conditions must hold, so a POST never gets the GUID, even on a security-enabled model.
	 * Because || short-circuits, the server version is looked up only when the model is not
	 * security-enabled.
	 */
	private boolean isGuidTokenRequired(RestRequest restRequest) {
		boolean requiredRequestType = restRequest.getMethod().equals(HttpMethod.GET)
				|| restRequest.getMethod().equals(HttpMethod.DELETE);
		boolean requiredByServer = authenticationState.isSecurityEnabledModel()
				|| (repositoryStateProvider != null && repositoryStateProvider.get()
						.get(ProCloudServerRetrieveRepositoryStateOperation.PRO_CLOUD_VERSION).requiresGuidToken());
		return requiredRequestType && requiredByServer;
	}

	/*
	 * Appends the user identifier GUID to the request URI as a query parameter.
	 */
	private void addUserIdentifierToRequestUri(RestRequest restRequest) {
		try {
			String uriString = restRequest.getURI().toASCIIString();
			uriString = (uriString.contains("?")) ? uriString + "&" : uriString + "?";
			// The GUID is URL-encoded as UTF-8 so that reserved characters in it cannot break the
			// query string.
			uriString += USER_IDENTIFIER_GUID + "=" + URLEncoder.encode(authenticationState.getUserIdentifierGuid(),
					StandardCharsets.UTF_8.name());
			restRequest.setURI(URI.create(uriString));
		} catch (UnsupportedEncodingException e) {
			throw new ConnectorException("Unsupported encoding", e);
		}
	}

	private void addOslcAccessCodeIfPresent(RestRequest restRequest) {
		String oslcAccessCode = repository.getAttribute(ProCloudServerRepositorySchema.OSLC_ACCESS_CODE);
		// A null or empty attribute adds no header.
		if (!Strings.isNullOrEmpty(oslcAccessCode)) {
			restRequest.httpHeader("EAO-Access-Code",
					Preconditions.checkNotNull(oslcAccessCode));
		}
	}

}
