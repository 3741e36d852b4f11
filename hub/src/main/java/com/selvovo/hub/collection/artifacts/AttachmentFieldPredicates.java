/*
 * Holds a shared predicate that selects attachment fields usable for emitting, and cannot be
 * instantiated.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.Volatility;

import java.util.function.Predicate;

public class AttachmentFieldPredicates {

	/**
	 * Predicate chaining evaluates left to right as ((id or filename) or size) and stable, so the
	 * stable-volatility requirement applies to all three standard fields.
	 */
	public static final Predicate<Field<?>> VALID_FOR_EMITTING = FieldPredicates
			.standardField(StandardFields.ATTACHMENT_ID).or(FieldPredicates.standardField(StandardFields.ATTACHMENT_FILENAME))
			.or(FieldPredicates.standardField(StandardFields.ATTACHMENT_SIZE))
			.and(FieldPredicates.volatility(Volatility.STABLE));

	private AttachmentFieldPredicates() {
	}
}
