package com.selvovo.connector.whitehat.sentinel.model;

import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.Map;

/**
 * A Sentinel object whose JSON properties are read by name, so that schema fields can take their values by identity.
 * Properties without a declared field are kept as they come; whole numbers, which JSON reading gives as doubles,
 * are handed out as longs.
 */
public abstract class SentinelConvertableModel {

	@DynamicAttributes
	private Map<String, Object> attributes = new HashMap<>();

	/**
	 * The value of the JSON property with this name, or null when there is none.
	 */
	public Object getValueById(String id) {
		Object value = attributes.get(id);
		// Only whole doubles become longs: 12.0 gives 12 and 12.5 stays a double. Values beyond
		// the long range are capped at the long limits.
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
			return ((Double) value).longValue();
		}
		return value;
	}

	public Long getId() {
		Object id = getValueById("id");
		// An id that is not a number throws ClassCastException.
		return id == null ? null : ((Number) id).longValue();
	}

	/**
	 * The value of a property as text, or null when there is none.
	 */
	public String getString(String id) {
		Object value = getValueById(id);
		return value == null ? null : value.toString();
	}
}
