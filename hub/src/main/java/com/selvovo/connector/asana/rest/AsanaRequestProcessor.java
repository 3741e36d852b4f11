/*
 * Serializes request bodies with Gson set to serialize nulls, so null fields are sent as explicit
 * JSON nulls.
 */
package com.selvovo.connector.asana.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.json.GsonSerializer;

public class AsanaRequestProcessor extends RequestProcessor {

	public AsanaRequestProcessor() {
		super(new GsonSerializer(new GsonBuilder().serializeNulls()));
	}

}
