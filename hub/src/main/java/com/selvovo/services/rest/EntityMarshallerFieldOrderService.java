/*
 * Orders a schema's fields so that AuthenticationSettings fields come after all others, and
 * EntityMarshaller writes inbound attributes in this order. Stream.sorted is stable on an ordered
 * stream, so the other fields keep their relative order.
 */
package com.selvovo.services.rest;

import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Provides a means of determining the processing order for the fields of a
 * schema
 */
@Component
public class EntityMarshallerFieldOrderService {

	/**
	 * The result is 1 whenever the first field is an AuthenticationSettings field, whatever the
	 * second is.
	 */
	private static final Comparator<Field<?>> FIELD_PRIORITY_COMPARATOR = (first, second) -> {
		// Authentication settings fields are processed last
		if (isAuthenticationSettingsField(first)) {
			return 1;
		} else if (isAuthenticationSettingsField(second)) {
			return -1;
		} else {
			return 0;
		}
	};

	List<Field<?>> getSortedFields(Schema schema) {
		var fields = schema.getFields();
		return fields.stream() //
				.sorted(FIELD_PRIORITY_COMPARATOR) //
				.collect(Collectors.toList());
	}

	private static boolean isAuthenticationSettingsField(Field<?> field) {
		return FieldPredicates.ofType(AuthenticationSettings.class).test(field);
	}
}
