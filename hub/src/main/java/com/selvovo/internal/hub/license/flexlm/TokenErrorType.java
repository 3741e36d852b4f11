/*
 * Defines the two error types reported for token server failures and publishes them to the hub's
 * error framework. Each constant builds one ErrorType delegate in its constructor, always with
 * ERROR severity, and every accessor forwards to that delegate. The nested provider bean supplies
 * the full set of constants as an ErrorTypeProvider, and each constant is paired with the
 * exception class that signals its failure.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;
import com.selvovo.hub.error.ErrorTypes;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Error types related to FlexLM Token failures.
 */
public enum TokenErrorType implements ErrorType {

	TOKEN_SERVER_ERROR(68001, ErrorImpact.BLOCKS_SERVICES, "Error connecting to token server.",
			TokenServerConnectionException.class),

	TOKENS_NOT_AVAILABLE(68002, ErrorImpact.BLOCKS_SERVICES, "Unable to acquire tokens from token server.",
			TokenServerLicenseException.class);

	/**
	 * Returns an immutable copy of values(), so a constant added to the enum is included without
	 * changing this method.
	 */
	@Component 
	static class TokenErrorTypeProvider implements ErrorTypeProvider {

		@Override
		public Set<ErrorType> getErrorTypes() {
			return ImmutableSet.<ErrorType> copyOf(TokenErrorType.values());
		}

	}

	private final ErrorType delegate;

	TokenErrorType(long code, ErrorImpact impact, String message, @Nullable final Class<? extends Throwable> exceptionType) {
		// Passes this constant itself along with the exception class, which the annotation allows
		// to be null.
		delegate = ErrorTypes.createErrorType(Status.Severity.ERROR, code, impact, message, this, exceptionType);
	}

	@Override
	public String getCode() {
		return delegate.getCode();
	}

	@Override
	public String getMessage() {
		return delegate.getMessage();
	}

	@Override
	public Status.Severity getSeverity() {
		return delegate.getSeverity();
	}

	@Override
	public ErrorImpact getImpact() {
		return delegate.getImpact();
	}

	@Override
	public RichText getDetailedMessage() {
		return delegate.getDetailedMessage();
	}

	@Override
	@Nullable
	public Class<? extends Throwable> getExceptionType() {
		return delegate.getExceptionType();
	}

}
