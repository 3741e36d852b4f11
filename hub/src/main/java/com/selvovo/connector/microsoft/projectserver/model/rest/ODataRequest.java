/*
 * Wraps request parameters under a JSON "parameters" key; subclasses fill them through
 * setParameters in their constructors.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

class ODataRequest<T> {

	@SerializedName("parameters")
	private T parameters;

	T getParameters() {
		return parameters;
	}

	public void setParameters(T parameters) {
		this.parameters = parameters;
	}

}
