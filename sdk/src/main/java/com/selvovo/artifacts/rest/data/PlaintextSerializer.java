package com.selvovo.artifacts.rest.data;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends the payload's text ({@code toString()}) as text/plain in UTF-8.
 */
public class PlaintextSerializer extends Serializer {

	@Override
	public HttpEntity serialize(Object data) {
		// Any payload type is accepted; the Content-Type declares charset UTF-8.
		return new StringEntity(data.toString(), ContentType.create("text/plain", "UTF-8"));
	}
}
