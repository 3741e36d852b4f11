/*
 * Wraps a user id string as a person handle. Null or empty text gives no handle.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts fields from {@link String} to {@link PersonHandle}.
 */
public class ServiceManagementPersonHandleValueConverter
		implements ToEntityValueConverter<String, PersonHandle> {

	@Inject
	private PersonHandleBuilder builder;

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}
		// The whole string becomes the handle's id. The injected builder is reused on every call.
		return builder.id(value).create();
	}
}
