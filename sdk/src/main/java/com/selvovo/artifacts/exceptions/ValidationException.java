package com.selvovo.artifacts.exceptions;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;

/**
 * Thrown for an erroneous {@link ValidationStatus}. The message is the current message of the
 * status, so messages added to the status later show too; the cause is the exception the status
 * had when this was created, if any.
 */
public class ValidationException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	private final transient ValidationStatus validationStatus;

	public ValidationException(ValidationStatus validationStatus) {
		// checkNotNull runs inside the super call, so a null status fails before anything is
		// stored. The message is passed as null because getMessage reads it from the status.
		super(null, Preconditions.checkNotNull(validationStatus, "Must provide a validationStatus").getException());
		this.validationStatus = validationStatus;
	}

	public ValidationStatus getValidationStatus() {
		return validationStatus;
	}

	/**
	 * Read from the status on each call rather than stored, so messages added to the status later
	 * also show.
	 */
	@Override
	public String getMessage() {
		return validationStatus.getMessage();
	}
}
