package com.selvovo.artifacts.soap;

/**
 * The answer to a SOAP call: the body, of the expected type or a {@link SoapFault}.
 */
public class SoapResponse<S> {

	private final Object body;
	private final Class<S> expectedPayloadType;

	SoapResponse(Object body, Class<S> expectedPayloadType) {
		this.body = body;
		this.expectedPayloadType = expectedPayloadType;
	}

	/**
	 * The body; a {@link SoapFault} when the server answered with a fault (only seen by response processors, calls
	 * throw instead).
	 */
	@SuppressWarnings("unchecked")
	public S getBody() {
		// This is an unchecked cast. A SoapFault read as another type fails with
		// ClassCastException where the caller assigns it.
		return (S) body;
	}

	public Class<S> getExpectedPayloadType() {
		return expectedPayloadType;
	}
}
