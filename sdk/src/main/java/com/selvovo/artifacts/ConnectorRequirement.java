package com.selvovo.artifacts;

/**
 * Something a connector needs before it can be used, such as a library that must be provided; resolved through
 * {@link ArtifactConnector#resolveUnsatisfiedRequirement(ConnectorRequirement, Object)} with an input of the input
 * type.
 */
public abstract class ConnectorRequirement<T> {

	/**
	 * Kept at runtime because the generic type is erased, so callers can obtain an input of the
	 * right type before calling resolve.
	 */
	private final Class<T> inputType;

	private final String message;

	protected ConnectorRequirement(Class<T> inputType, String message) {
		this.inputType = inputType;
		this.message = message;
	}

	public Class<T> getInputType() {
		return inputType;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Resolves the requirement with the given input.
	 */
	public abstract void resolve(T input);
}
