/*
 * Sorts request failures into numbered REST error types, each pairing a severity, a code, a
 * message template and the exception class that selects it. Each constant forwards its ErrorType
 * methods to a delegate built by ErrorTypes. It reports a null exception type and exposes the real
 * one through getRequestExceptionType. errorTypeOf unwraps the cause and picks the most specific
 * constant whose class matches, falling back to a MIME parsing error found anywhere in the cause
 * chain. formatMessage then fills in the repository label and an optional detail for the response
 * text.
 */
package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonSyntaxException;
import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.exceptions.InsecureRepositoryConnectionException;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaTableUnavailableException;
import com.selvovo.hub.configuration.exceptions.ConnectionValidationException;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;
import com.selvovo.hub.storage.exceptions.DatabaseInUseException;
import com.selvovo.hub.storage.exceptions.DatabaseLockedException;
import com.selvovo.hub.storage.exceptions.DatabaseNotAvailableException;
import com.selvovo.hub.storage.exceptions.InaccessibleDatabaseConnectionSettingsException;
import com.selvovo.services.exceptions.HubInitializationInProgressException;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.jvnet.mimepull.MIMEParsingException;

public enum RestApiErrorType implements ErrorType {
	/**
	 * Its class matches every Throwable, so errorTypeOf always has at least one candidate and
	 * returns this only when nothing more specific fits.
	 */
	UNEXPECTED_EXCEPTION(Severity.ERROR, 30000L, "An unexpected error occurred.", Throwable.class),
	NOT_FOUND_EXCEPTION(Severity.ERROR, 30001L, "Not found.", NotFoundException.class),
	VALIDATION_EXCEPTION(Severity.ERROR, 30002L, "The data provided was not valid.", ValidationException.class),
	UNRECOGNIZED_CONNECTOR_KIND_EXCEPTION(Severity.ERROR, 30003L, "The connector kind was not found.",
			UnrecognizedConnectorKindException.class),
	MALFORMED_JSON_PAYLOAD(Severity.ERROR, 30004L, "The request entity was not valid JSON.", JsonSyntaxException.class),
	CONFIGURATION_SECURITY_NOT_INITIALIZED(Severity.ERROR, 30005L,
			"Secure password storage must be initialized.",
			SecurityNotInitializedException.class),
	/**
	 * formatMessage replaces {0} with the repository label; constants without a placeholder ignore
	 * the label.
	 */
	CONNECTOR_EXCEPTION(Severity.ERROR, 30006L, "Error communicating with {0} repository.", ConnectorException.class),
	MULTIPART_MIME_EXCEPTION(Severity.ERROR, 30007L, "Error processing request MIME attachment.",
			MIMEParsingException.class),
	PLATFORM_STOPPED_EXCEPTION(Severity.ERROR,
			30008L,
			"Acme Platform is stopped, see the Activity View and error log for more details.",
			HubStoppedException.class),
	DATABASE_NOT_AVAILABLE_EXCEPTION(Severity.ERROR, 30009L,
			"The database is not available.",
			DatabaseNotAvailableException.class),
	CONNECTION_VALIDATION_EXCEPTION(Severity.ERROR, 30010L,
			"Connection settings are not valid.",
			ConnectionValidationException.class),
	DATABASE_LOCKED_EXCEPTION(Severity.ERROR, 30011L,
			"The database is locked for maintenance and cannot currently be used.",
			DatabaseLockedException.class),
	DATABASE_IN_USE_EXCEPTION(Severity.ERROR, 30012L,
			"The database is in use by another instance of the application.",
			DatabaseInUseException.class),
	TEMPORARY_CONNECTOR_EXCEPTION(Severity.ERROR, 30013L, "Temporary error communicating with {0} repository.",
			AuthenticationStateExpiredException.class),
	INSECURE_REPOSITORY_CONNECTION(Severity.ERROR,
			30014L,
			"Error communicating with repository. Insecure connections are not allowed.",
			InsecureRepositoryConnectionException.class),
	DEPLOYMENT_CONFIGURATION_EXCEPTION(Severity.ERROR,
			30015L,
			"Deployment configuration error.",
			DeploymentConfigurationException.class),
	UNAUTHORIZED_USER_EXCEPTION(Severity.ERROR,
			30016L,
			"Unauthorized user error.",
			UnauthorizedUserException.class),
	LICENSE_EXPIRED(Severity.ERROR, 30017L, "The license is expired.", LicenseExpiredException.class),
	NO_LICENSE_CONFIGURED(Severity.ERROR, 30018L, "No license has been configured.", NoLicenseConfiguredException.class),
	INITIALIZATION_IN_PROGRESS(Severity.ERROR, 30019L, "The application is currently starting up.",
			HubInitializationInProgressException.class),
	INACCESSIBLE_DATABASE_SETTINGS(Severity.ERROR, 30020L,
			"An error occurred when reading the database connection settings.",
			InaccessibleDatabaseConnectionSettingsException.class),
	CONFIGURATION_HISTORY_UNAVAILABLE(Severity.ERROR, 30021L,
			"The history page is not available before the necessary data migrations are complete.",
			ConfigurationDeltaTableUnavailableException.class),
	/**
	 * The only constant with WARNING severity; every other constant is ERROR.
	 */
	REPOSITORY_CONNECTION_DISABLED(Severity.WARNING, 30022L,
			"Repository Connection disabled.",
			RepositoryConnectionDisabledException.class);

	/**
	 * Built once per constant; every ErrorType method here forwards to it except getExceptionType.
	 */
	private final ErrorType delegate;

	private RestApiErrorType(Severity severity, long code, String message,
			Class<? extends Throwable> exceptionType) {
		// Each constant passes itself and an UNKNOWN impact; a null exception class fails enum
		// initialization at this check.
		this.delegate = ErrorTypes.createErrorType(severity, code, ErrorImpact.UNKNOWN, message, this,
				Preconditions.checkNotNull(exceptionType));
	}

	@Override
	@NonNull
	public String getCode() {
		return delegate.getCode();
	}

	@Override
	@NonNull
	public String getMessage() {
		return delegate.getMessage();
	}

	/**
	 * Example: CONNECTOR_EXCEPTION with label "Main" and detail "Timed out." gives "Error
	 * communicating with Main repository. Timed out."; without a detail only the first sentence is
	 * returned.
	 */
	public String formatMessage(Optional<String> detailedMessage, String repositoryLabel) {
		String formattedMessage = MessageFormat.format(getMessage(), repositoryLabel);

		// Collapse runs of whitespace into single spaces.
		formattedMessage = formattedMessage.trim().replaceAll("\\s+", " ");

		// The detail is appended after one space as given, without the whitespace collapsing
		// applied to the template.
		if (detailedMessage.isPresent()) {
			formattedMessage = MessageFormat.format("{0} {1}", formattedMessage,
					detailedMessage.get());
		}

		return formattedMessage;
	}

	@Override
	@NonNull
	public RichText getDetailedMessage() {
		return delegate.getDetailedMessage();
	}

	@Override
	@NonNull
	public Severity getSeverity() {
		return delegate.getSeverity();
	}

	@Override
	@NonNull
	public ErrorImpact getImpact() {
		return delegate.getImpact();
	}

	@Override
	@Nullable
	public Class<? extends Throwable> getExceptionType() {
		// The exception type is hidden here; errorTypeOf matches on getRequestExceptionType()
		// using inheritance relationships instead.
		return null;
	}

	/**
	 * Returns the class given to the constructor as the delegate holds it; errorTypeOf matches on
	 * this value.
	 */
	public Class<? extends Throwable> getRequestExceptionType() {
		return Preconditions.checkNotNull(delegate.getExceptionType());
	}

	/**
	 * Example: an ExecutionException wrapping a NotFoundException yields NOT_FOUND_EXCEPTION; an
	 * IllegalStateException with nothing more specific yields UNEXPECTED_EXCEPTION unless its
	 * cause chain holds a MIMEParsingException.
	 */
	public static RestApiErrorType errorTypeOf(Throwable cause) {
		// Unwrap wrapper exceptions, including ExecutionConnectorException.
		Throwable exception = ExceptionUnwrapper.unwrap(cause, ImmutableList.of(ExecutionConnectorException.class));

		RestApiErrorType candidate = null;
		// Every matching class equals the exception's class or is one of its superclasses, so all
		// matches lie on one inheritance line; replacing the candidate whenever the new match is a
		// subtype keeps the deepest match, whatever the declaration order.
		for (RestApiErrorType errorType : RestApiErrorType.values()) {
			if (errorType.getRequestExceptionType().isAssignableFrom(exception.getClass())) {
				if (candidate == null
						|| candidate.getRequestExceptionType().isAssignableFrom(errorType.getRequestExceptionType())) {
					candidate = errorType;
				}
			}
		}

		/*
		 * If no more specific error type matched, look for a MIMEParsingException
		 * anywhere in the causal chain and report it as MULTIPART_MIME_EXCEPTION.
		 */
		if (candidate == UNEXPECTED_EXCEPTION) {
			// Scans the original cause rather than the unwrapped exception, so a
			// MIMEParsingException is found even when it sits under a wrapper that unwrap does not
			// strip.
			Optional<Throwable> mimeParsingException = Throwables.getCausalChain(cause).stream()
					.filter(MIMEParsingException.class::isInstance).findAny();
			if (mimeParsingException.isPresent()) {
				candidate = MULTIPART_MIME_EXCEPTION;
			}
		}
		// UNEXPECTED_EXCEPTION matches every exception, so the candidate is never null at this
		// point.
		return Preconditions.checkNotNull(candidate);
	}
}
