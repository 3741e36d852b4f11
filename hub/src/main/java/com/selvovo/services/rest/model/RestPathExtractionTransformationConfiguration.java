/*
 * Immutable settings for the path extraction value transformation, registered with its parent
 * under the PATH_EXTRACTION type: a delimiter, an item offset, a direction flag and a default
 * value.
 */
package com.selvovo.services.rest.model;

public class RestPathExtractionTransformationConfiguration extends RestValueTransformationConfiguration {

	private final String delimiter;

	private final int itemOffset;

	private final boolean fromStart;

	private final String defaultValue;

	public RestPathExtractionTransformationConfiguration(String delimiter, int itemOffset, boolean fromStart,
			String defaultValue) {
		super(RestValueTransformationConfigurationType.PATH_EXTRACTION);
		// No field is validated, so a null delimiter or a negative offset is accepted as given.
		this.delimiter = delimiter;
		this.itemOffset = itemOffset;
		this.fromStart = fromStart;
		this.defaultValue = defaultValue;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public int getItemOffset() {
		return itemOffset;
	}

	public boolean isFromStart() {
		return fromStart;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

}
