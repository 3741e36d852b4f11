package com.selvovo.connector.bmc.remedy.convert;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Two-way value mapping for one artifact field type, where null in either direction means the
 * value is absent.
 */
public interface RemedyFieldValueConverter<T> {

	@Nullable
	public T toArtifactValue(@Nullable RemedyField remedyField);

	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable T value);

}
