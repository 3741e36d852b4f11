package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.Map;

/**
 * A custom field of an entity, known by its name. The other properties of the field (such as "Type" and "Value")
 * are kept as they come, so getValue().get("Value") gives the field's value.
 */
public class TargetprocessCustomField {
	@SerializedName("Name")
	private String name;

	/**
	 * The entry put by createField sits beside whatever other properties the field carries.
	 */
	@DynamicAttributes
	private Map<String, Object> value = new HashMap<>();

	/**
	 * A custom field to send, as a name/value pair.
	 */
	public static TargetprocessCustomField createField(String name, Object value) {
		TargetprocessCustomField field = new TargetprocessCustomField();
		field.name = name;
		// This uses the same "Value" key a field read from the server carries, so
		// getValue().get("Value") works for both.
		field.value.put("Value", value);
		return field;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getValue() {
		return value;
	}
}
