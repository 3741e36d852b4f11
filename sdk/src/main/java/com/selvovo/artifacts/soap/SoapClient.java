package com.selvovo.artifacts.soap;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;

/**
 * Calls a SOAP service over HTTP: JAXB-bound bodies are sent in an envelope by POST to a path relative to the
 * repository location and base path; the answer's body is read as the expected type, faults become the response
 * processor's exception.
 * <p>
 * Clients derived with {@code with} share the HTTP connections and cookies.
 */
public class SoapClient {

	/**
	 * This client is already wrapped with the request processor and the envelope response
	 * processor. The with methods hand it on to the new client.
	 */
	private final RestClient restClient;
	private final SoapVersion version;
	private final SoapRequestProcessor requestProcessor;
	private final SoapResponseProcessor responseProcessor;

	public SoapClient(SoapClientConfiguration configuration) {
		this(new RestClient(configuration), configuration.getSoapVersion(), configuration.getSoapRequestProcessor(),
				configuration.getSoapResponseProcessor());
	}

	private SoapClient(RestClient restClient, SoapVersion version, SoapRequestProcessor requestProcessor,
			SoapResponseProcessor responseProcessor) {
		// The envelope processor turns every answer into either the expected type or a SoapFault.
		// execute relies on that.
		this.restClient = restClient.with(requestProcessor).with(new SoapEnvelopeResponseProcessor());
		this.version = version;
		this.requestProcessor = requestProcessor;
		this.responseProcessor = responseProcessor;
	}

	public SoapClient with(SoapVersion soapVersion) {
		return new SoapClient(restClient, soapVersion, requestProcessor, responseProcessor);
	}

	public SoapClient with(SoapRequestProcessor processor) {
		return new SoapClient(restClient, version, processor, responseProcessor);
	}

	public SoapClient with(SoapResponseProcessor processor) {
		return new SoapClient(restClient, version, requestProcessor, processor);
	}

	/**
	 * A call to the base path.
	 */
	public SoapRequest createCall() {
		// An empty path means the base path itself.
		return createCall("");
	}

	/**
	 * A call to the path (relative to the base path, or absolute).
	 */
	public SoapRequest createCall(String path) {
		return new SoapRequest(this, path);
	}

	public <T> T doCall(Class<T> responseType, Object body) {
		return createCall().execute(responseType, body).getBody();
	}

	public <T> T doCall(String path, Class<T> responseType, Object body) {
		return createCall(path).execute(responseType, body).getBody();
	}

	/**
	 * Calls the path page by page, handing each answer to the visitor, while the strategy finds more pages.
	 */
	public <S, T> void doPagedCall(String path, Class<T> responseType, S initialRequest,
			SoapPaginationStrategy<S, T> paginationStrategy, SoapPageVisitor<? super T> visitor) {
		// Each page gets its own SoapRequest. Action and headers therefore do not carry over from
		// the previous page.
		S request = initialRequest;
		while (true) {
			SoapRequest call = createCall(path);
			// The strategy's action and headers apply only to SoapBody requests. Other request
			// objects are sent without them.
			if (request instanceof SoapBody) {
				call.soapAction(paginationStrategy.soapAction((SoapBody) request));
				paginationStrategy.soapHeaders((SoapBody) request).forEach(call::soapHeader);
			}
			T page = call.execute(responseType, request).getBody();
			// The visitor sees each page before the check, so the last page is visited too. A
			// fault throws from execute and ends paging.
			visitor.acceptResponse(page);
			if (!paginationStrategy.hasMorePages(request, page)) {
				return;
			}
			request = paginationStrategy.getNextPageRequestPayload(request, page);
		}
	}

	<S> SoapResponse<S> execute(SoapRequest call, Class<S> responseType, Object body) {
		RestRequest request = restClient.createPost(call.getPath());
		String action = call.getSoapAction();
		// SOAP 1.1 requires a quoted SOAPAction HTTP header; with no action it is sent as two
		// quote marks. Under SOAP 1.2 the action travels only in the envelope.
		if (version == SoapVersion.VERSION_1_1) {
			request.httpHeader("SOAPAction", "\"" + (action == null ? "" : action) + "\"");
		}
		SoapEnvelope envelope = new SoapEnvelope(version, action, call.getSoapHeaders(), body);
		// the payload is the expected type, or a SoapFault
		Object responseBody = request.execute(responseType, envelope).getPayload();
		// The body is null when the SOAP Body is empty.
		SoapResponse<S> response = new SoapResponse<>(responseBody, responseType);
		// A null body counts as successful under the default response processor.
		if (!responseProcessor.isSuccessful(response)) {
			throw responseProcessor.createUnsuccessfulException(response);
		}
		return response;
	}
}
