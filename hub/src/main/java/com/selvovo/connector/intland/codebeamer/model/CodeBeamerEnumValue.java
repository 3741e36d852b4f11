package com.selvovo.connector.intland.codebeamer.model;

import java.util.LinkedHashMap;

/**
 * A choice value of an item (priority, status, severity, resolution) as the JSON object the server
 * sends, such as {"uri": "...", "name": "High"}; kept as a map so the reference map converters turn
 * it into an option.
 */
public class CodeBeamerEnumValue extends LinkedHashMap<String, Object> {

	/**
	 * Needed because LinkedHashMap is Serializable; this class adds no fields.
	 */
	private static final long serialVersionUID = 1L;
}
