/*
 * Declares the two required, read-only transition fields, id and label, and hands them out
 * together as an immutable list.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

import java.util.List;

public class RemedyTransitionFields {

	private static final Field<String> TRANSITION_ID = Fields.newStringField()
			.mapsTo(TransitionFields.ID).label("Transition ID").required().readOnly()
			.create();
	
	private static final Field<String> TRANSITION_LABEL = Fields.newStringField()
			.mapsTo(TransitionFields.LABEL).required().readOnly()
			.create();

	/**
	 * Returns the same two field instances on every call, id first; callers cannot add to or
	 * change the list.
	 */
	public static List<Field<?>> getAll() {
		return ImmutableList.of(TRANSITION_ID, TRANSITION_LABEL);
	}
}
