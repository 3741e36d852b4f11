package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Field schema properties that are specific to the Aha! connector.
 */
public final class AhaFieldProperties {

	/**
	 * Whether the field holds a value the connector makes itself rather than an attribute of the
	 * item, such as the type, the revision or the record links.
	 */
	public static final FieldPropertyKey<Boolean> IS_SYNTHETIC = FieldPropertyKey.booleanProperty("is-synthetic");

	/**
	 * Whether the field is a custom field, whose value is kept in the item's custom_fields.
	 */
	public static final FieldPropertyKey<Boolean> IS_CUSTOM_FIELD = FieldPropertyKey.booleanProperty("is-custom-field");

	/**
	 * The product-unique id of a custom field definition, which addresses its options.
	 */
	public static final FieldPropertyKey<String> CUSTOM_FIELD_PRODUCT_UNIQUE_ID = FieldPropertyKey
			.stringProperty("custom-field-product-unique-id");

	/**
	 * The API id of the record link type of a record link field, see AhaLinkTypes.
	 */
	public static final FieldPropertyKey<String> LINK_TYPE_ID = FieldPropertyKey.stringProperty("link-type-id");

	/**
	 * Which end of the record link the linked artifact is, the name of an AhaLinkDirections value.
	 */
	public static final FieldPropertyKey<String> LINK_DIRECTION = FieldPropertyKey.stringProperty("link-direction");

	/**
	 * Never instantiated; use the constants. Each property name, such as "link-type-id", is
	 * distinct, so setting one property on a field never overwrites another.
	 */
	private AhaFieldProperties() {
		// Constant class
	}
}
