/*
 * Defines the typed property keys that HP NGA fields can carry, made up of two boolean flags and
 * three string options, each identified by a fixed string name.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class HpNgaFieldProperties {

	/**
	 * Set to true by HpNgaFieldBuilders and the legacy schemas on fields for workspace structure,
	 * identity, location and steps.
	 */
	public static final FieldPropertyKey<Boolean> PROP_IS_SYNTHETIC = FieldPropertyKey
			.booleanProperty("prop.synthetic-field");

	public static final FieldPropertyKey<String> PROP_OPTION_SEARCH_TYPES = FieldPropertyKey
			.stringProperty("prop.option.search-types");

	public static final FieldPropertyKey<String> PROP_OPTION_LIST_NODE = FieldPropertyKey
			.stringProperty("prop.option.list-node");

	public static final FieldPropertyKey<String> PROP_OPTION_ENTITY = FieldPropertyKey
			.stringProperty("prop.option.entity");

	@SuppressWarnings("squid:S1213")
	public static final FieldPropertyKey<Boolean> PROP_HAS_ONLY_ID_FIELD = FieldPropertyKey
			.booleanProperty("prop.has.only.id.field");
}
