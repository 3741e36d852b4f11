package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A transition from a source state to a target state, with the parameters passed to it.
 */
public class RestStateTransitionGraphEdge {

	/**
	 * Source and target are kept as given; nothing here checks that they differ or that they name
	 * known states.
	 */
	private String source;
	private String target;

	/**
	 * The label of the transition.
	 */
	private String transition;

	/**
	 * Field parameters and fixed-value parameters are held in separate lists, and either list may
	 * be null independently of the other.
	 */
	private List<RestStateTransitionGraphEdgeFieldParameter> fieldParameters;
	private List<RestStateTransitionGraphEdgeConstantParameter> constantParameters;

	@Nullable
	public String getSource() {
		return source;
	}

	public void setSource(@Nullable String source) {
		this.source = source;
	}

	@Nullable
	public String getTarget() {
		return target;
	}

	public void setTarget(@Nullable String target) {
		this.target = target;
	}

	@Nullable
	public String getTransition() {
		return transition;
	}

	public void setTransition(@Nullable String transition) {
		this.transition = transition;
	}

	@Nullable
	public List<RestStateTransitionGraphEdgeFieldParameter> getFieldParameters() {
		return fieldParameters;
	}

	public void setFieldParameters(@Nullable List<RestStateTransitionGraphEdgeFieldParameter> fieldParameters) {
		this.fieldParameters = fieldParameters;
	}

	@Nullable
	public List<RestStateTransitionGraphEdgeConstantParameter> getConstantParameters() {
		return constantParameters;
	}

	public void setConstantParameters(
			@Nullable List<RestStateTransitionGraphEdgeConstantParameter> constantParameters) {
		this.constantParameters = constantParameters;
	}

}
