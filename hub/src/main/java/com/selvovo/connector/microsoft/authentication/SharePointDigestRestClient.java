/*
 * Sends SharePoint writes as POSTs that carry the real verb in the X-HTTP-Method header, each with
 * a request digest. MERGE and DELETE take the digest from the DigestToken through
 * authorizeRequest, while POSTs fetch a fresh one from the retriever on every call. Each write
 * then passes its response to updateDigestToken. GETs go straight to the underlying client with no
 * digest.
 */
package com.selvovo.connector.microsoft.authentication;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.internal.connector.microsoft.authentication.DigestToken;
import com.selvovo.internal.connector.microsoft.authentication.SharePointDigestTokenRetriever;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointDigestRestClient {
	private static final String X_HTTP_METHOD = "X-HTTP-Method";
	private final RestClient restClient;
	private final DigestToken digestToken;
	private final SharePointDigestTokenRetriever retriever;

	/**
	 * Builds the token holder and the retriever from the same REST client and state provider.
	 */
	public SharePointDigestRestClient(RestClient restClient, AuthenticationStateProvider authStateProvider) {
		this(restClient, new DigestToken(authStateProvider), new SharePointDigestTokenRetriever(restClient));
	}

	@VisibleForTesting
	SharePointDigestRestClient(RestClient restClient, DigestToken digestToken,
			SharePointDigestTokenRetriever retriever) {
		this.restClient = restClient;
		this.digestToken = digestToken;
		this.retriever = retriever;
	}

	public <T> @Nullable T doMerge(String path, Object payload, Class<T> responsePayloadType,
			@Nullable String matchRevision, Object... values) {
		// A null matchRevision sends "If-Match: *", so the merge is not tied to a revision.
		RestRequest request = restClient.createPost(path, values).httpHeader(X_HTTP_METHOD, "MERGE")
				.httpHeader("If-Match", matchRevision == null ? "*" : matchRevision);
		digestToken.authorizeRequest(request);
		RestResponse<T> response = request.execute(responsePayloadType, payload);
		digestToken.updateDigestToken(response);
		return getPayload(responsePayloadType, response);
	}

	public <T> @Nullable T doPostNoPayload(String path, Class<T> responsePayloadType, Object... pathValues) {
		RestResponse<T> response = createPost(path, pathValues).execute(responsePayloadType);
		digestToken.updateDigestToken(response);
		return getPayload(responsePayloadType, response);
	}

	public <T> @Nullable T doPost(String path, Object payload, Class<T> responsePayloadType, Object... pathValues) {
		RestResponse<T> response = createPost(path, pathValues).execute(responsePayloadType, payload);
		digestToken.updateDigestToken(response);
		return getPayload(responsePayloadType, response);
	}

	/**
	 * Every plain POST makes an extra digest request first, rather than using the stored token.
	 */
	private RestRequest createPost(String path, Object... values) {
		RestRequest request = restClient.createPost(path, values).httpHeader(X_HTTP_METHOD, "POST");
		String newDigestTokenForPost = requestDigestToken();
		request.httpHeader("X-RequestDigest", newDigestTokenForPost);
		return request;
	}

	public RestResponse<Void> doDelete(String path, Object... values) {
		RestRequest request = restClient.createPost(path, values).httpHeader(X_HTTP_METHOD, "DELETE")
				.httpHeader("If-Match", "*");
		digestToken.authorizeRequest(request);
		RestResponse<Void> response = request.execute(Void.class);
		digestToken.updateDigestToken(response);
		return response;
	}

	/**
	 * Read requests skip both the digest header and the token update.
	 */
	public <T> T doGet(String path, Class<T> payloadType) {
		return restClient.doGet(path, payloadType);
	}

	@VisibleForTesting
	String requestDigestToken() { // Package private for use in Unit Test
		return retriever.getAuthenticationDigest();
	}

	/**
	 * For Void responses no payload is read, so callers get null.
	 */
	private <T> @Nullable T getPayload(Class<T> responsePayloadType, RestResponse<T> response) {
		return Void.class.equals(responsePayloadType) ? null : response.getPayload();
	}
}
