/*
 * Package-private abstract base holding one mutable parameter label. Only classes in this package
 * can extend it.
 */
package com.selvovo.services.rest.model;

abstract class RestStateTransitionGraphEdgeParameter {

	private String parameterLabel;

	public String getParameterLabel() {
		return parameterLabel;
	}

	public void setParameterLabel(String parameterLabel) {
		this.parameterLabel = parameterLabel;
	}

}
