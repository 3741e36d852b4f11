package com.selvovo.connector.uipath.model;

import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Item whose fields all go into a single map, so any key can be read.
 */
public class UiPathItem {

	@DynamicAttributes
	private final Map<String, Object> attributes = new HashMap<>();

	@Nullable
	public String getAttribute(String key) {
		Object value = attributes.get(key);
		// Non-string values such as numbers are returned as their string form; JSON numbers are read as Double, so a
		// whole number such as 3 is written "3", not "3.0".
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return value == null ? null : String.valueOf(value);
	}

	public String getId() {
		return getAttribute("id");
	}

	public String getFormattedId() {
		// objKey is preferred even if its value is null, because only the presence of the key is
		// checked.
		if (attributes.containsKey("objKey")) {
			return getAttribute("objKey");
		}
		return getId();
	}

	public String getName() {
		return getAttribute("name");
	}

}
