/*
 * Turns validation outcomes into RestConnectionValidationResult objects. createFor branches on
 * isError: an OK status gives an empty status with a null code. An error status is wrapped in a
 * ValidationException and takes the createError path, where ExceptionContentFactory supplies the
 * message and code. The message becomes the only error of a new status, tied to no field, and in
 * hosted deployments certificate-verification messages get a pointer to the documentation.
 */
package com.selvovo.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.http.error.ExceptionContent;
import com.selvovo.hub.http.error.ExceptionContentFactory;
import com.selvovo.services.rest.model.RestConnectionValidationResult;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RestConnectionValidationResultFactory {

	private final ExceptionContentFactory exceptionContentFactory;
	private final DeploymentEnvironmentService deploymentEnvironmentService;

	@Inject
	RestConnectionValidationResultFactory(ExceptionContentFactory exceptionContentFactory,
			DeploymentEnvironmentService deploymentEnvironmentService) {
		this.exceptionContentFactory = exceptionContentFactory;
		this.deploymentEnvironmentService = deploymentEnvironmentService;
	}

	/**
	 * create an {@link RestConnectionValidationResult} from a {@link ValidationStatus}.
	 * 
	 * Uses {@link ValidationStatus#isError()} to determine the result of validation.
	 * 
	 * @param validationStatus
	 */
	public RestConnectionValidationResult createFor(ValidationStatus validationStatus) {
		Preconditions.checkNotNull(validationStatus);
		RestConnectionValidationResult result;
		if (validationStatus.isError()) {
			result = createError(validationStatus);
		} else {
			result = createOk();
		}
		return result;
	}

	public RestConnectionValidationResult createOk() {
		// An empty status with a null code marks success.
		return RestConnectionValidationResult.createFrom(new ValidationStatus(), null);
	}

	public RestConnectionValidationResult createError(ValidationException validationException) {
		Preconditions.checkNotNull(validationException);
		ExceptionContent exceptionContent = exceptionContentFactory.create(validationException);

		ValidationStatus status = new ValidationStatus();
		// The error is attached to no field, and it is the only entry in the new status.
		status.addError(getExceptionMessage(exceptionContent), new Field[0]);

		return RestConnectionValidationResult.createFrom(status, exceptionContent.getCode());
	}

	private String getExceptionMessage(ExceptionContent exceptionContent) {
		String message = exceptionContent.getMessage();

		// Example: a hosted message "Server certificate could not be verified" gets a period
		// appended and then the documentation hint; other messages, or non-hosted deployments,
		// pass through unchanged.
		if (deploymentEnvironmentService.get().isHosted()
				&& message.contains("Server certificate could not be verified")) {

			if (!message.endsWith(".")) {
				message = message + ".";
			}

			// The message is a format argument, not part of the pattern, so quotes or braces in it
			// are not parsed by MessageFormat.
			message = MessageFormat.format("{0} See User Documentation for more details.", message);
		}
		return message;
	}

	private RestConnectionValidationResult createError(ValidationStatus validationStatus) {
		Preconditions.checkNotNull(validationStatus);
		// The result status is rebuilt from the exception content, so it holds a single field-less
		// error rather than the original status entries.
		ValidationException exception = new ValidationException(validationStatus);
		return createError(exception);
	}
}
