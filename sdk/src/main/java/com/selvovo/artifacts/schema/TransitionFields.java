package com.selvovo.artifacts.schema;

import com.selvovo.artifacts.types.RichText;

/**
 * The field templates of state transitions.
 */
public final class TransitionFields {

	/**
	 * Unlike ID and LABEL, this template has no standard field, so it cannot be found through one.
	 */
	public static final FieldTemplate<RichText> COMMENT = FieldTemplate
			.newFieldTemplate("transitionComment", "Comment");

	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(StandardFields.TRANSITION_ID, "transitionId", "ID");

	public static final FieldTemplate<String> LABEL = FieldTemplate
			.newFieldTemplate(StandardFields.TRANSITION_LABEL, "transitionLabel", "Label");

	private TransitionFields() {
	}
}
