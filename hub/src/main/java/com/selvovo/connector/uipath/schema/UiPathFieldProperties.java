package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Places to put custom properties (aka, extra-standard field properties) for UiPath fields.
 */
public class UiPathFieldProperties {

	private UiPathFieldProperties() {
	}

	/**
	 * Boolean flag marking fields that are converted individually. Many link, project, type and
	 * collection builders set it to true.
	 */
	public static final FieldPropertyKey<Boolean> CONVERT_SEPARATELY = FieldPropertyKey
			.booleanProperty("convert.separately");

	/**
	 * Boolean flag for custom fields, keyed "custom.field".
	 */
	public static final FieldPropertyKey<Boolean> CUSTOM_FIELD = FieldPropertyKey.booleanProperty("custom.field");
}
