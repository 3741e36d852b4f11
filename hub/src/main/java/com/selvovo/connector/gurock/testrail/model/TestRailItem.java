package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.Gson;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A TestRail item (case, section, suite, run, plan, test or result) as an open map of the JSON
 * properties the server returns, or of those to send.
 */
public class TestRailItem {

	/**
	 * Gson holds no per-call state, so one shared instance serves every item.
	 */
	private static final Gson GSON = new Gson();

	@DynamicAttributes
	private final Map<String, Object> attributes = new LinkedHashMap<>();

	public void setAttribute(String key, @Nullable Object value) {
		// A null value keeps the key present, but the getters treat it the same as an absent key.
		attributes.put(key, value);
	}

	/**
	 * Read-only view over the live map, in the order the properties were read.
	 */
	public Map<String, Object> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}

	/**
	 * The attribute as text: whole numbers without a fraction (ids read as 5, not 5.0), arrays
	 * and objects as JSON (an empty array as "[]"), or null when absent.
	 */
	@Nullable
	public String getAttribute(String key) {
		Object value = attributes.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof List || value instanceof Map) {
			// Nested values are written as JSON text, so an empty array gives "[]".
			return GSON.toJson(value);
		}
		return toText(value);
	}

	/**
	 * The attribute as a list: an empty list when absent, numbers and text as strings and objects
	 * as ordered maps.
	 */
	public List<?> getAttributeAsList(String key) {
		Object value = attributes.get(key);
		if (value == null) {
			return Collections.emptyList();
		}
		if (!(value instanceof List)) {
			// A single value becomes a one-element list.
			return Collections.singletonList(normalize(value));
		}
		List<Object> list = new ArrayList<>();
		for (Object element : (List<?>) value) {
			list.add(normalize(element));
		}
		return list;
	}

	@Nullable
	private static Object normalize(@Nullable Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Map) {
			LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys become strings and nested values are normalized recursively, so numbers
				// inside objects also lose their ".0".
				map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object element : (List<?>) value) {
				list.add(normalize(element));
			}
			return list;
		}
		return toText(value);
	}

	private static String toText(Object value) {
		if (value instanceof Double || value instanceof Float) {
			double number = ((Number) value).doubleValue();
			// Gson reads JSON numbers into Object maps as Double, so id 5 arrives as 5.0. Whole
			// values print as long: 5.0 gives "5", 2.5 stays "2.5". Infinity and NaN fall through
			// to String.valueOf.
			if (number == Math.rint(number) && !Double.isInfinite(number)) {
				return String.valueOf((long) number);
			}
		}
		return String.valueOf(value);
	}
}
