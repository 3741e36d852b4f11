package com.selvovo.hub.mapping.statetransition;

import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base for edge parameters; the label is what duplicate checks on an edge compare.
 */
public abstract class StateTransitionGraphEdgeParameter {
	@Nullable
	private final String parameterLabel;

	StateTransitionGraphEdgeParameter(@Nullable String parameterLabel) {
		this.parameterLabel = parameterLabel;
	}

	/**
	 * The label of this parameter. May be null.
	 */
	@Nullable
	public String getParameterLabel() {
		return parameterLabel;
	}

	/**
	 * Validate this parameter, as defined by the concrete implementing class.
	 * @return a new, detached {@link ValidationStatus} with any warnings or errors for this parameter only.
	 */
	public abstract ValidationStatus validate();
}
