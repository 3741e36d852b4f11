/*
 * Copies values from a Sentinel model object onto a framework entity, one schema field at a time,
 * using the framework's conversions for that entity. For each field, property keys on the field
 * definition choose what to read from the model: the whole model, a value under an alternate id,
 * or the value under the field's own identity. Only fields whose attribute is still empty are
 * filled, so values already on the entity are kept.
 */
package com.selvovo.connector.whitehat.sentinel.convert;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.whitehat.sentinel.model.SentinelConvertableModel;

import org.eclipse.jdt.annotation.Nullable;

public class SentinelToEntityValueConverter {
	/**
	 * When set on a field, names the model id to read in place of the field's own identity.
	 */
	public static final FieldPropertyKey<String> MODEL_VALUE_SOURCE = FieldPropertyKey
			.stringProperty("field-value-comes-from");

	/**
	 * When present on a field, the whole model object is passed to the conversion, for fields
	 * derived from several model values.
	 */
	public static final FieldPropertyKey<Boolean> COMPOSITE_CONVERSION = FieldPropertyKey
			.booleanProperty("composite-value-source");

	private final ToEntityValueConversion conversion;
	private final SentinelConvertableModel modelObject;

	/**
	 * Single entry point: builds a converter bound to this entity's conversion and fills the
	 * entity in place, returning the same instance.
	 */
	public static <T extends MutableEntity> T convert(Conversions conversions, SentinelConvertableModel model, T entity) {
		return new SentinelToEntityValueConverter(conversions.forEntity(entity), model).convertOntoEntity(entity);
	}

	private SentinelToEntityValueConverter(ToEntityValueConversion conversion, SentinelConvertableModel model) {
		this.conversion = conversion;
		this.modelObject = model;
	}

	private <T extends MutableEntity> T convertOntoEntity(T entity) {
		// Skipping non-empty attributes means converting twice onto the same entity does not
		// overwrite values set by the first pass or by the caller.
		entity.getSchema().getFields().stream().filter(entity::isAttributeEmpty).forEach(this::convertValue);
		return entity;
	}

	private void convertValue(Field<?> field) {
		Object modelValue = getSourceValue(field);
		conversion.convert(modelValue).applyTo(field);
	}

	@Nullable
	private Object getSourceValue(Field<?> field) {
		// COMPOSITE_CONVERSION is tested first, so a field carrying both properties gets the whole
		// model. For example, a field with identity "x" and neither property reads
		// modelObject.getValueById("x"); if it has MODEL_VALUE_SOURCE "y", it reads
		// getValueById("y") instead.
		if (field.hasProperty(COMPOSITE_CONVERSION)) {
			return modelObject;
		} else if (field.hasProperty(MODEL_VALUE_SOURCE)) {
			return modelObject.getValueById(field.getPropertyChecked(MODEL_VALUE_SOURCE));
		}
		return modelObject.getValueById(field.getIdentity());
	}
}
