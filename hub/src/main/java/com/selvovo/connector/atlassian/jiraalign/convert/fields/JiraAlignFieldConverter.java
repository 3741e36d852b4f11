package com.selvovo.connector.atlassian.jiraalign.convert.fields;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts an entity field to its value in the JiraAlign model. All values are converted to {@link String}s, so a
 * single converter is used instead of one per type.
 */
public class JiraAlignFieldConverter {

	private final ToModelValueConversion conversion;

	public JiraAlignFieldConverter(ToModelValueConversion conversion) {
		this.conversion = conversion;
	}

	/**
	 * @param field field to get the entity value from
	 * @return the String value of the field, or a list of Strings for multi-value fields; may be null
	 */
	@Nullable
	public Object convertFieldValue(Field<?> field) {
		// The conversion runs first so single and multi-value fields share the same registered
		// converters.
		ToModelValue fieldValue = conversion.convertValueOf(field);
		// Multi-value fields must come back as a list, never a single joined String.
		if (field.isMultiValue()) {
			// Multi-values are converted to lists of Strings
			return fieldValue.toListOf(String.class);
		} else {
			return fieldValue.to(String.class);
		}
	}
}
