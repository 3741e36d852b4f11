package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Field schema properties that are specific to the Trello connector.
 * 
 */
public final class TrelloFieldProperties {

	/**
	 * Boolean property that specifies whether the field holds a synthetic value, i.e., one that is created by the
	 * connector.
	 */
	public static final FieldPropertyKey<Boolean> IS_SYNTHETIC = FieldPropertyKey.booleanProperty("is-synthetic");

	/**
	 * The source of the model property for the field.
	 */
	public static final FieldPropertyKey<String> MODEL_VALUE_SOURCE = FieldPropertyKey
			.stringProperty("convertable-model-attribute");

	/**
	 * Tests only whether the property is present, not its value, so a field with IS_SYNTHETIC set
	 * to false still counts as synthetic.
	 */
	public static boolean fieldIsNotSynthetic(Field<?> field) {
		return !field.hasProperty(IS_SYNTHETIC);
	}

}
