/*
 * Fills the still-empty attributes of a mutable entity from a Bugzilla model object. The static
 * convert builds a one-off converter bound to the conversion for that entity and runs it once.
 * Each schema field whose attribute is empty is looked up in the model, by the field identity or
 * by the id named in its MODEL_VALUE_SOURCE property. The conversion's result is then applied to
 * that field, and fields that already hold a value are left untouched.
 */
package com.selvovo.connector.mozilla.bugzilla.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaConvertableModel;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts from one set of objects to another
 */
public class BugzillaToEntityValueConverter {
	/**
	 * Optional field property that names the model id to read instead of the field identity; see
	 * getSourceValue.
	 */
	public static final FieldPropertyKey<String> MODEL_VALUE_SOURCE = FieldPropertyKey.stringProperty("field-value-comes-from");

	private final ToEntityValueConversion conversion;
	private final BugzillaConvertableModel modelObject;

	public static <T extends MutableEntity> T convert(final Conversions conversions, final BugzillaConvertableModel model, final T entity) {
		return new BugzillaToEntityValueConverter(conversions.forEntity(entity), model).convertOntoEntity(entity);
	}

	/**
	 * Initializes a converter for given Conversion and model
	 * 
	 * @param conversion
	 * @param model
	 *            whatever was returned from the back end
	 */
	private BugzillaToEntityValueConverter(final ToEntityValueConversion conversion, final BugzillaConvertableModel model) {
		this.conversion = conversion;
		modelObject = model;
	}

	private <T extends MutableEntity> T convertOntoEntity(final T entity) {
		// Only empty attributes are filled, so values set on the entity before conversion take
		// precedence over the model.
		entity.getSchema().getFields().stream().filter(((Entity) entity)::isAttributeEmpty).forEach(this::convertValue);
		return entity;
	}

	private void convertValue(final Field<?> field) {
		final Object modelValue = getSourceValue(field);
		conversion.convert(modelValue).applyTo(field);
	}

	@Nullable
	private Object getSourceValue(final Field<?> field) {
		// Example: a field with identity "x" and this property set to "y" reads model id "y";
		// without the property it reads "x".
		String modelValueSource = field.getIdentity();
		if (field.hasProperty(MODEL_VALUE_SOURCE)) {
			modelValueSource = field.getPropertyChecked(MODEL_VALUE_SOURCE);
		}
		return modelObject.getValueById(modelValueSource);
	}
}
