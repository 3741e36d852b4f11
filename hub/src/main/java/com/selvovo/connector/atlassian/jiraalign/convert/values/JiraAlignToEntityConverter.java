package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;

import java.util.Comparator;

public class JiraAlignToEntityConverter {

	private final ToEntityValueConversion conversion;
	private final JiraAlignItem item;
	private final MutableEntity entity;

	public JiraAlignToEntityConverter(ToEntityValueConversion conversion, JiraAlignItem item, MutableEntity entity) {
		this.conversion = conversion;
		this.item = item;
		this.entity = entity;
	}

	/**
	 * Converts the item's attributes onto the fields of the entity's schema. Fields that already have a value in the
	 * {@link MutableEntity} are left unchanged.
	 */
	public MutableEntity convert() {
		// Only empty fields are filled, so values already set before this call win over the item. A field's
		// dependencies come first, as its options (release, team) need the value they depend on (program).
		entity.getSchema().getFields().stream()
				.sorted(Comparator.comparingInt((Field<?> field) -> field.dependencies().size()))
				.filter(this::shouldConvert)
				.forEach(this::convertField);
		return entity;
	}

	private boolean shouldConvert(Field<?> field) {
		return entity.isAttributeEmpty(field);
	}

	private void convertField(Field<?> field) {
		// Each field is read from the item by the field itself and written through the conversion.
		conversion.convert(item.getAttribute(field)).applyTo(field);
	}
}
