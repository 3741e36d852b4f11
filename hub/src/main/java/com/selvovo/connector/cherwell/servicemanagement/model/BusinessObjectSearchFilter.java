package com.selvovo.connector.cherwell.servicemanagement.model;

/**
 * Represents a filter used in the search for business objects.
 * 
 * <pre>
 * "Filters": [
 * {
 * 	"FieldID": "9d9606d9208f423dsfb8fc0a2eb3b0b24feb3d7649",
 * 	"Value": "98745929"
 * },
 * </pre>
 */
public class BusinessObjectSearchFilter {
	/**
	 * Only written here; Gson sends these two fields as one entry of the "Filters" array.
	 */
	private final String fieldId;
	private final String value;

	public BusinessObjectSearchFilter(String fieldId, String value) {
		this.fieldId = fieldId;
		this.value = value;
	}
}
