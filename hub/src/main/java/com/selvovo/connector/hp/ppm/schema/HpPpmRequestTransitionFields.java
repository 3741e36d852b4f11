/*
 * Declares two required, read-only string fields for request transitions: the action name supplies
 * the transition label and the result value supplies the transition identifier.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;

public class HpPpmRequestTransitionFields {

	public static final Field<String> ACTION_NAME = Fields.newStringField().label("Action Name").identity("actionName")
			.mapsTo(TransitionFields.LABEL).required().readOnly().create();
	
	public static final Field<String> RESULT_VALUE = Fields.newStringField().label("Result Value").identity("result_value")
			.mapsTo(TransitionFields.ID).required().readOnly().create();
}
