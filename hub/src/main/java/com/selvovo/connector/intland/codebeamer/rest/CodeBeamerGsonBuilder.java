package com.selvovo.connector.intland.codebeamer.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

/**
 * Shared Gson builders; V1 adds an adapter for references that v1 sends as either a URI string or
 * an object.
 */
public class CodeBeamerGsonBuilder {
	/**
	 * Nulls are written explicitly rather than omitted.
	 */
	public static final GsonBuilder V3 = new GsonBuilder().serializeNulls()
			// register our own type adapter to support arbitrary json objects
			.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());

	/**
	 * Same as V3, plus the reference adapter for CodeBeamerObject.
	 */
	public static final GsonBuilder V1 = new GsonBuilder().serializeNulls()
			// register our own type adapter to support arbitrary json objects
			.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())
			// register our custom adapter which reads references given as plain uri or as object
			.registerTypeAdapter(CodeBeamerObject.class, new CodeBeamerObjectTypeAdapter());
}
