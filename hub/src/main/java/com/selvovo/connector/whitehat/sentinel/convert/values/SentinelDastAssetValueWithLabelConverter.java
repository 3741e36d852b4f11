package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.model.SentinelDastAsset;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A site as a value: its id, labelled with its name.
 */
public class SentinelDastAssetValueWithLabelConverter implements ToEntityValueConverter<SentinelDastAsset, ValueWithLabel> {

	@Override
	public @Nullable ValueWithLabel toEntityValue(Entity from, Field<ValueWithLabel> to, SentinelDastAsset fromValue) {
		// String.valueOf turns a missing label into the text "null" rather than failing. The id is
		// converted the same way.
		return ValueWithLabel.create(String.valueOf(fromValue.getId()), String.valueOf(fromValue.getString("label")));
	}
}
