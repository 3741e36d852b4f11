/*
 * Copies the attributes of an InnovatorItem into the fields of a working-copy Entity. Only schema
 * fields with a FIELD_NAME property are filled, each from the item attribute named by that
 * property, through the given ToEntityValueConversion. The same entity that was passed in is
 * returned after all its fields are applied.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorToEntityConverter {

	private final ToEntityValueConversion conversion;
	private final InnovatorItem item;
	private final Entity entity;

	public InnovatorToEntityConverter(ToEntityValueConversion conversion, InnovatorItem item, Entity workingCopy) {
		this.conversion = conversion;
		this.item = item;
		this.entity = workingCopy;
	}

	public Entity convert() {
		entity.getSchema().getFields().stream()
				.filter(this::shouldConvert)
				.forEach(this::convertField);
		return entity;
	}

	private Boolean shouldConvert(Field<?> field) {
		return field.hasProperty(InnovatorFieldProperties.FIELD_NAME);
	}

	private void convertField(Field<?> field) {
		// Lists are converted as lists of String-to-Object maps and maps as String-to-String maps,
		// so converters expecting those shapes get typed values; other values pass through as they
		// are.
		ToEntityValue toEntityValue = conversion.convert(getValue(field));
		if (getValue(field) instanceof List) {
			toEntityValue = toEntityValue.asListOfMap(String.class, Object.class);
		}
		if (getValue(field) instanceof Map) {
			toEntityValue = toEntityValue.asMapOf(String.class, String.class);
		}
		toEntityValue.applyTo(field);
	}

	private @Nullable Object getValue(Field<?> field) {
		return item.getAttributes().get(field.getPropertyChecked(InnovatorFieldProperties.FIELD_NAME));
	}
}
