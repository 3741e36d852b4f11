/*
 * Holds the two string keys for the underlying tracker type and its id.
 */
package com.selvovo.connector.intland.codebeamer.schema;

public class CodeBeamerValueWithLabelProperties {
	public static final String UNDERLYING_TRACKER_TYPE_ID = "underlying-tracker-type-id";
	public static final String UNDERLYING_TRACKER_TYPE = "underlying-tracker-type";
}
