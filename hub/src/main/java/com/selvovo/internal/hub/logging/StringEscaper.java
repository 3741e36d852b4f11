/*
 * Escapes a string as Gson writes it inside a JSON string literal, then strips the surrounding
 * quotes, e.g. the input a"b comes back as a\"b.
 */
package com.selvovo.internal.hub.logging;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;

public class StringEscaper {

	private final Gson gson = new Gson();

	public String escapeWithJsonEncoding(String string) {
		Preconditions.checkNotNull(string);
		String jsonValue = gson.toJson(string);
		return removeQuotes(jsonValue);
	}

	private String removeQuotes(String jsonValue) {
		return jsonValue.substring(1, jsonValue.length() - 1);
	}

}
