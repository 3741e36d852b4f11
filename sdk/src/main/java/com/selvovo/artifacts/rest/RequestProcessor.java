package com.selvovo.artifacts.rest;

import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.rest.data.StreamingPayload;

import org.apache.http.HttpEntity;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Prepares each request of a client: subclasses add headers, and the payload becomes the request body through the
 * serializer (streaming payloads and ready entities are sent as they are).
 */
public class RequestProcessor {

	private final Serializer serializer;

	public RequestProcessor(Serializer serializer) {
		this.serializer = serializer;
	}

	/**
	 * A null payload leaves the request without an entity.
	 */
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		if (requestPayload != null) {
			restRequest.setEntity(toEntity(requestPayload));
		}
	}

	/**
	 * Ready entities and streaming payloads are sent as they are, and only other objects go
	 * through the serializer. Subclasses may override this choice.
	 */
	protected HttpEntity toEntity(Object requestPayload) {
		if (requestPayload instanceof HttpEntity) {
			return (HttpEntity) requestPayload;
		} else if (requestPayload instanceof StreamingPayload) {
			return ((StreamingPayload) requestPayload).toHttpEntity();
		} else if (requestPayload instanceof StreamingMultipartPayload) {
			return ((StreamingMultipartPayload) requestPayload).toHttpEntity();
		}
		return serializer.serialize(requestPayload);
	}
}
