/*
 * Gives readable constant names to eleven string field identifiers. Each value is a string of
 * decimal digits, not an int.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

public class CodeBeamerV3FieldIdentities {

	public static final String UPSTREAM_REFERENCE = "17";
	public static final String ID = "0";
	public static final String FLAGS = "85";
	public static final String SPENT_PLAN = "12";
	public static final String CREATED_AT = "4";
	public static final String ASSIGNED_AT = "29";
	public static final String MODIFIED_AT = "74";
	public static final String CLOSED_AT = "81";
	public static final String SPENT_MILLIS = "11";
	public static final String CREATOR = "6";
	public static final String MODIFIER = "75";

}
