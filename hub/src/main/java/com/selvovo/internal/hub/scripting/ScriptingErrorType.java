/*
 * Declares the Scripting plugin's error types, here only SCRIPT_NOT_LICENSED with code 65001. Each
 * constant builds an ErrorType through ErrorTypes.createErrorType with ERROR severity and itself
 * as owner, and every interface method forwards to that delegate.
 */
package com.selvovo.internal.hub.scripting;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The error types for the Scripting plugin.
 */
public enum ScriptingErrorType implements ErrorType {
	//
	// Standard Messages
	//

	// @formatter:off
	SCRIPT_NOT_LICENSED(65001, ErrorImpact.UNKNOWN,
			"Extension cannot be used because of a restriction in the license.", null)
	;
	// @formatter:on

	private ErrorType delegate;

	ScriptingErrorType(long code, ErrorImpact impact, String message,
			@Nullable Class<? extends Throwable> exceptionType) {
		// Passing this lets the delegate refer back to the enum constant, and the severity is
		// fixed at ERROR for every constant.
		this.delegate = ErrorTypes.createErrorType(Status.Severity.ERROR, code, impact, message, this, exceptionType);
	}

	@Override
	public String getCode() {
		return this.delegate.getCode();
	}

	@Override
	public String getMessage() {
		return this.delegate.getMessage();
	}

	@Override
	public Status.Severity getSeverity() {
		return this.delegate.getSeverity();
	}

	@Override
	public ErrorImpact getImpact() {
		return this.delegate.getImpact();
	}

	@Override
	public RichText getDetailedMessage() {
		return this.delegate.getDetailedMessage();
	}

	@Override
	@Nullable
	public Class<? extends Throwable> getExceptionType() {
		return this.delegate.getExceptionType();
	}
}
