package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Passes a Double entity value unchanged to the v3 field value factory, which builds the model
 * value for that field, with no rounding or unit change here.
 */
public class CodeBeamerV3DoubleValueConverter implements ToModelValueConverter<Double, CodeBeamerV3FieldValue> {

	@Override
	@Nullable
	public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<Double> field, Double value) {
		return CodeBeamerV3FieldValueFactory.getFieldValue(field, value);
	}

}
