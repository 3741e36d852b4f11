package com.selvovo.artifacts.rest.data;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a map (or a list of name-value pairs) as an application/x-www-form-urlencoded body.
 */
public class FormEntitySerializer extends Serializer {

	@Override
	public HttpEntity serialize(Object data) {
		List<NameValuePair> pairs = new ArrayList<>();
		if (data instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
				// Entries with null values are left out rather than sent as the text "null". Pairs
				// follow the map's iteration order.
				if (entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
				}
			}
		} else if (data instanceof Iterable) {
			for (Object pair : (Iterable<?>) data) {
				// Each element must be a NameValuePair, otherwise this throws ClassCastException.
				pairs.add((NameValuePair) pair);
			}
		} else {
			throw new IllegalArgumentException("Form payload must be a Map or name-value pairs: " + data.getClass());
		}
		// Names and values are percent-encoded as UTF-8.
		return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
	}
}
