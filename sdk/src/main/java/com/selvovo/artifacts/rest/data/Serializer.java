package com.selvovo.artifacts.rest.data;

import org.apache.http.HttpEntity;

/**
 * Turns a request payload into the HTTP entity that is sent.
 */
public abstract class Serializer {

	public abstract HttpEntity serialize(Object data);
}
