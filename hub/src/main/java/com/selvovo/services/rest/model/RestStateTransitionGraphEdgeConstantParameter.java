package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Edge parameter with a fixed value.
 */
public class RestStateTransitionGraphEdgeConstantParameter extends RestStateTransitionGraphEdgeParameter {

	/**
	 * The fixed value is held as text and may be null.
	 */
	private String value;

	@Nullable
	public String getValue() {
		return value;
	}

	public void setValue(@Nullable String value) {
		this.value = value;
	}

}
