/*
 * Classifies Planview SOAP responses as successful or not and turns unsuccessful ones into thrown
 * exceptions. isSuccessful picks a check by the body's class, and most checks pass only when the
 * general error message is null or empty and the failure list is empty.
 * createUnsuccessfulException picks handlers the same way, and they throw instead of returning. A
 * missing or invalid key gives ArtifactNotFoundException, a payroll code error gives
 * ValidationException, and other errors give ConnectorException, wrapped in
 * RetryOperationException when the message holds a retry indicator. The superclass builds the
 * exception only when no handler threw, and all shared state is static constants.
 */
package com.selvovo.connector.planview.soap;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;
import com.selvovo.connector.planview.model.attribute.PlanviewAttributeStatus;
import com.selvovo.connector.planview.model.attribute.PlanviewOpenSuiteAttributeResult;
import com.selvovo.connector.planview.model.attribute.PlanviewReadAttributeResponse;
import com.selvovo.connector.planview.model.attribute.PlanviewSetAttributeResponse;
import com.selvovo.connector.planview.model.project.CreateProjectResponse;
import com.selvovo.connector.planview.model.project.PVOpenSuiteProjectResult;
import com.selvovo.connector.planview.model.project.PVOpenSuiteProjectStatuses;
import com.selvovo.connector.planview.model.project.PVProjectStatus;
import com.selvovo.connector.planview.model.project.UpdateProjectResponse;
import com.selvovo.connector.planview.model.query.PVOpenSuiteQueryResult;
import com.selvovo.connector.planview.model.query.PVQueryOpenSuiteStatus;
import com.selvovo.connector.planview.model.query.PVQueryStatus;
import com.selvovo.connector.planview.model.query.ReadQueryResponse;
import com.selvovo.connector.planview.model.task.CreateTaskResponse;
import com.selvovo.connector.planview.model.task.DeleteTaskResponse;
import com.selvovo.connector.planview.model.task.PVOpenSuiteTaskResult;
import com.selvovo.connector.planview.model.task.PVOpenSuiteTaskStatuses;
import com.selvovo.connector.planview.model.task.PVTaskStatus;
import com.selvovo.connector.planview.model.task.UpdateTaskResponse;
import com.selvovo.connector.planview.model.timereported.DeleteTimeReportedResponse;
import com.selvovo.connector.planview.model.timereported.PVOpenSuiteTimeReportedResult;
import com.selvovo.connector.planview.model.timereported.PVTimeReportedStatus;
import com.selvovo.connector.planview.model.timereported.UpsertTimeReportedResponse;
import com.selvovo.connector.planview.model.workstatus.PVOpenSuiteWorkStatusResult;
import com.selvovo.connector.planview.model.workstatus.PVOpenSuiteWorkStatusStatuses;
import com.selvovo.connector.planview.model.workstatus.PVWorkStatusStatus;
import com.selvovo.connector.planview.model.workstatus.UpdateWorkStatusResponse;
import com.selvovo.connector.planview.schema.PlanviewWorklogSchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines basic logic for determining when a Planview SOAP response indicates that an operation has completed
 * successfully. This class is immutable (and thread-safe).
 */
public class PlanviewSoapResponseProcessor extends SoapResponseProcessor {

	/**
	 * Base messages that go before the ": " and the detail text in every thrown
	 * ConnectorException.
	 */
	private static final String CREATE_ERROR = "Artifact could not be created";
	private static final String UPDATE_ERROR = "Artifact could not be updated";
	private static final String DELETE_ERROR = "Artifact could not be deleted";
	private static final String QUERY_ERROR = "Could not query the database";

	/**
	 * Matched with startsWith against the first failure message of a task or project update, to
	 * report the artifact as not found.
	 */
	private static final String ERROR_PREFIX_INVALID_KEY = "Error for field Key:";
	private static final String ERROR_PREFIX_NOT_FOUND = "Unable to find";

	/**
	 * For example, message "Artifact could not be updated" with a null detail formats as "Artifact
	 * could not be updated: unknown reason".
	 */
	private static final String MESSAGE_PATTERN = "{0}: {1}";
	private static final String UNKNOWN_REASON = "unknown reason";

	/**
	 * Substrings of attribute read failures that isSuccessful still counts as success.
	 */
	private static final String INVALID_COLUMN_NAME = "Invalid column name";
	private static final String NO_ATTRIBUTES_WERE_FOUND = "No attributes were found";
	
	/**
	 * Matched with contains against the joined worklog failures, so a match in any single failure
	 * throws a ValidationException.
	 */
	private static final String INVALID_PAYROLL_CODE = "Error for field PayrollCodeKey: Input key";
	
	/**
	 * Case-sensitive substrings; a message containing any one of them anywhere is retried rather
	 * than failed.
	 */
	private static final String[] RETRY_INDICATORS = { "Unable to instantiate ESE", "Error connecting to datasource",
			"Timeout expired", "server is not responding", "Rerun the transaction" };

	private static final Logger LOGGER = LoggerFactory.getLogger(PlanviewSoapResponseProcessor.class);

	/**
	 * Returns false only for a SoapFault or a failed type-specific check. Any other body type, and
	 * a null body (every instanceof test is false), counts as success.
	 */
	public boolean isSuccessful(SoapResponse<?> response) {
		if (response.getBody() instanceof UpdateTaskResponse) {
			// The unchecked cast relies on the instanceof test of the body just above.
			return checkTaskUpdateSuccess((SoapResponse<UpdateTaskResponse>) response);
		} else if (response.getBody() instanceof UpdateProjectResponse) {
			return checkProjectUpdateSuccess((SoapResponse<UpdateProjectResponse>) response);
		} else if (response.getBody() instanceof CreateTaskResponse) {
			return checkTaskCreateSuccess((SoapResponse<CreateTaskResponse>) response);
		} else if (response.getBody() instanceof CreateProjectResponse) {
			return checkProjectCreateSuccess((SoapResponse<CreateProjectResponse>) response);
		} else if (response.getBody() instanceof DeleteTaskResponse) {
			return checkTaskDeleteSuccess((SoapResponse<DeleteTaskResponse>) response);
		} else if (response.getBody() instanceof UpdateWorkStatusResponse) {
			return checkWorkStatusUpdateSuccess((SoapResponse<UpdateWorkStatusResponse>) response);
		} else if (response.getBody() instanceof UpsertTimeReportedResponse) {
			return checkWorklogUpdateSuccess((SoapResponse<UpsertTimeReportedResponse>) response);
		} else if (response.getBody() instanceof DeleteTimeReportedResponse) {
			return checkWorklogDeleteSuccess((SoapResponse<DeleteTimeReportedResponse>) response);
		} else if (response.getBody() instanceof PlanviewSetAttributeResponse) {
			return checkSetAttributeSuccess((SoapResponse<PlanviewSetAttributeResponse>) response);
		} else if (response.getBody() instanceof PlanviewReadAttributeResponse) {
			return checkReadAttributeSuccess((SoapResponse<PlanviewReadAttributeResponse>) response);
		} else if (response.getBody() instanceof ReadQueryResponse) {
			return checkReadQuerySuccess((SoapResponse<ReadQueryResponse>) response);
		} else if (response.getBody() instanceof SoapFault) {
			return false;
		}
		return true;
	}

	/**
	 * Handlers run one after another in independent ifs rather than else-ifs, and each throws once
	 * it recognises an error. Reaching the superclass call means no handler threw, for example a
	 * fault that is neither expired nor retryable, or a create with at least one success.
	 */
	@Override
	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		if (response.getBody() instanceof SoapFault) {
			handleGeneralSoapFault(response);
		}
		if (response.getBody() instanceof UpdateTaskResponse) {
			handleUpdateTaskError((SoapResponse<UpdateTaskResponse>) response);
		}
		if (response.getBody() instanceof UpdateProjectResponse) {
			handleUpdateProjectError((SoapResponse<UpdateProjectResponse>) response);
		}
		if (response.getBody() instanceof CreateTaskResponse) {
			handleCreateTaskError((SoapResponse<CreateTaskResponse>) response);
		}
		if (response.getBody() instanceof CreateProjectResponse) {
			handleCreateProjectError((SoapResponse<CreateProjectResponse>) response);
		}
		if (response.getBody() instanceof DeleteTaskResponse) {
			handleDeleteTaskError((SoapResponse<DeleteTaskResponse>) response);
		}
		if (response.getBody() instanceof UpdateWorkStatusResponse) {
			handleUpdateWorkStatusError((SoapResponse<UpdateWorkStatusResponse>) response);
		}
		if (response.getBody() instanceof UpsertTimeReportedResponse) {
			handleUpdateWorklogError((SoapResponse<UpsertTimeReportedResponse>) response);
		}
		if (response.getBody() instanceof DeleteTimeReportedResponse) {
			handleDeleteWorklogError((SoapResponse<DeleteTimeReportedResponse>) response);
		}
		if (response.getBody() instanceof PlanviewSetAttributeResponse) {
			handleSetAttributeError((SoapResponse<PlanviewSetAttributeResponse>) response);
		}
		if (response.getBody() instanceof PlanviewReadAttributeResponse) {
			handleReadAttributeError((SoapResponse<PlanviewReadAttributeResponse>) response);
		}
		if (response.getBody() instanceof ReadQueryResponse) {
			handleReadQueryError((SoapResponse<ReadQueryResponse>) response);
		}
		return super.createUnsuccessfulException(response);
	}

	/**
	 * Expiry is tested before retry, so a fault string that matches both is reported as
	 * AuthenticationStateExpiredException.
	 */
	private void handleGeneralSoapFault(SoapResponse<?> response) {
		SoapFault fault = (SoapFault) response.getBody();
		String faultString = fault.getFaultString();

		if (isAuthenticationStateExpired(faultString)) {
			throw new AuthenticationStateExpiredException(faultString);
		}

		if (isRetryable(faultString)) {
			throw new RetryOperationException(new ConnectorException(faultString));
		}
	}

	/**
	 * The general error takes priority; after that only the first failure entry's message is
	 * inspected.
	 */
	private void handleUpdateTaskError(SoapResponse<UpdateTaskResponse> response) {
		PVOpenSuiteTaskResult result = response.getBody().getUpdateResult();

		checkGeneralError(result.getGeneralErrorMessage(), UPDATE_ERROR);

		PVOpenSuiteTaskStatuses failures = result.getFailures();
		List<PVTaskStatus> fails = failures.getOpenSuiteStatus();

		if (!fails.isEmpty()) {
			String errorMessage = fails.get(0).getErrorMessage();
			handleUpdateErrorMessage(errorMessage);
		}
	}

	/**
	 * handleArtifactNotFound always throws, so the generic failure below is reached only when the
	 * message is not a key error.
	 */
	private void handleUpdateErrorMessage(String errorMessage) {
		if (isUnknownOrInvalidKeyError(errorMessage)) {
			handleArtifactNotFound(UPDATE_ERROR, errorMessage);
		}
		handleConnectorFailure(UPDATE_ERROR, errorMessage);
	}

	private void handleUpdateProjectError(SoapResponse<UpdateProjectResponse> response) {
		PVOpenSuiteProjectResult result = response.getBody().getUpdateResult();

		checkGeneralError(result.getGeneralErrorMessage(), UPDATE_ERROR);

		PVOpenSuiteProjectStatuses failures = result.getFailures();
		List<PVProjectStatus> fails = failures.getOpenSuiteStatus();

		if (!fails.isEmpty()) {
			String errorMessage = fails.get(0).getErrorMessage();
			handleUpdateErrorMessage(errorMessage);
		}
	}

	/**
	 * A create counts as failed only when there are no successes. In that case the first failure's
	 * message is used if present, otherwise "unknown reason". When there are successes nothing is
	 * thrown here.
	 */
	private static void handleCreateTaskError(SoapResponse<CreateTaskResponse> response) {
		PVOpenSuiteTaskResult result = response.getBody().getCreateResult();

		checkGeneralError(result.getGeneralErrorMessage(), CREATE_ERROR);

		if (result.getSuccesses().getOpenSuiteStatus().isEmpty()) {
			List<? extends PlanviewOpenSuiteStatus> status = result.getFailures().getOpenSuiteStatus();

			checkFailures(status, CREATE_ERROR);
			handleConnectorFailure(CREATE_ERROR, UNKNOWN_REASON);
		}
	}

	private static void handleCreateProjectError(SoapResponse<CreateProjectResponse> response) {
		PVOpenSuiteProjectResult result = response.getBody().getCreateResult();

		checkGeneralError(result.getGeneralErrorMessage(), CREATE_ERROR);

		if (result.getSuccesses().getOpenSuiteStatus().isEmpty()) {
			List<? extends PlanviewOpenSuiteStatus> status = result.getFailures().getOpenSuiteStatus();

			checkFailures(status, CREATE_ERROR);
			handleConnectorFailure(CREATE_ERROR, UNKNOWN_REASON);
		}
	}

	/**
	 * Returns normally on an empty list, so the caller's fallback throw with "unknown reason"
	 * runs.
	 */
	private static void checkFailures(List<? extends PlanviewOpenSuiteStatus> failures, String msg) {

		if (!failures.isEmpty()) {
			handleConnectorFailure(msg, failures.get(0).getErrorMessage());
		}
	}

	/**
	 * A failed delete is reported as not found rather than as a generic connector failure.
	 */
	private static void handleDeleteTaskError(SoapResponse<DeleteTaskResponse> response) {
		PVOpenSuiteTaskResult result = response.getBody().getDeleteResult();

		checkArtifactFound(result, DELETE_ERROR);
	}

	/**
	 * Tried in order, and each step throws: the first failure message as not found, then a
	 * non-empty general error as ConnectorException, then not found with "unknown reason". Unlike
	 * the other handlers, the general error is checked after the failures. Nothing is thrown when
	 * any success is listed.
	 */
	private static void checkArtifactFound(PVOpenSuiteTaskResult result, String baseErrorMessage) {
		if (result.getSuccesses().getOpenSuiteStatus().isEmpty()) {
			PVOpenSuiteTaskStatuses failures = result.getFailures();

			List<PVTaskStatus> fails = failures.getOpenSuiteStatus();
			if (!fails.isEmpty()) {
				PVTaskStatus taskStatus = fails.get(0);

				handleArtifactNotFound(baseErrorMessage, taskStatus.getErrorMessage());
			}
			checkGeneralError(result.getGeneralErrorMessage(), baseErrorMessage);
			handleArtifactNotFound(baseErrorMessage, null);
		}
	}

	/**
	 * Unlike task and project updates, key errors are not mapped to not found here; any first
	 * failure becomes a ConnectorException.
	 */
	private static void handleUpdateWorkStatusError(SoapResponse<UpdateWorkStatusResponse> response) {
		PVOpenSuiteWorkStatusResult result = response.getBody().getUpdateResult();

		checkGeneralError(result.getGeneralErrorMessage(), UPDATE_ERROR);

		PVOpenSuiteWorkStatusStatuses failures = result.getFailures();
		List<PVWorkStatusStatus> fails = failures.getOpenSuiteStatus();

		if (!fails.isEmpty()) {
			String errorMessage = fails.get(0).getErrorMessage();
			handleConnectorFailure(UPDATE_ERROR, errorMessage);
		}
	}

	private static void handleUpdateWorklogError(SoapResponse<UpsertTimeReportedResponse> response) {
		checkWorklog(response.getBody().getUpsertResult(), "Worklog(s) could not be added");
	}

	private static void handleDeleteWorklogError(SoapResponse<DeleteTimeReportedResponse> response) {
		checkWorklog(response.getBody().getDeleteResult(), "Worklog(s) could not be removed");
	}

	/**
	 * Gathers every non-empty failure message, not just the first, and skips null and empty ones
	 * through emptyToNull. For example, failures "A", "" and "B" join to "A; B". If none remain it
	 * returns without throwing.
	 */
	private static void checkWorklog(PVOpenSuiteTimeReportedResult result, String baseErrorMessage) {
		checkGeneralError(result.getGeneralErrorMessage(), baseErrorMessage);
		
		List<PVTimeReportedStatus> failures = result.getFailures().getOpenSuiteStatus();
		List<String> collectedFailures = new ArrayList<>();
		for (PVTimeReportedStatus failure : failures) {
			String specificError = Strings.emptyToNull(failure.getErrorMessage());
			if (specificError != null) {
				collectedFailures.add(specificError);
			}
		}
		
		if (collectedFailures.isEmpty()) {
			return;
		}
		
		String joinedCollectedFailures = Joiner.on("; ").join(collectedFailures);
		
		// Checked before the generic failure because the validation path throws directly and never
		// goes through retryOrFail.
		if (joinedCollectedFailures.contains(INVALID_PAYROLL_CODE)) {
			handlePayrollCodeError(joinedCollectedFailures);
		}
		
		handleConnectorFailure(baseErrorMessage, joinedCollectedFailures);
	}
	
	/**
	 * Attaches the whole joined failure text as an error on the payroll code field of the worklog
	 * schema.
	 */
	private static void handlePayrollCodeError(String failures) {
		ValidationStatus status = new ValidationStatus();
		status.addError(failures, PlanviewWorklogSchema.PAYROLL_CODE);
		throw new ValidationException(status);
	}
	
	private static void handleSetAttributeError(SoapResponse<PlanviewSetAttributeResponse> response) {
		checkAttributed(response.getBody().getSetResult(), "Attribute(s) could not be updated");
	}

	private static void handleReadAttributeError(SoapResponse<PlanviewReadAttributeResponse> response) {
		checkAttributed(response.getBody().getReadResult(), "Attribute(s) could not be read");
	}

	/**
	 * Same collection and joining as checkWorklog, without the payroll-code special case.
	 */
	private static void checkAttributed(PlanviewOpenSuiteAttributeResult result, String baseErrorMessage) {
		checkGeneralError(result.getGeneralErrorMessage(), baseErrorMessage);

		List<PlanviewAttributeStatus> failures = result.getFailures().getOpenSuiteStatus();
		List<String> collectedFailures = new ArrayList<>();
		for (PlanviewAttributeStatus failure : failures) {
			String specificError = Strings.emptyToNull(failure.getErrorMessage());
			if (specificError != null) {
				collectedFailures.add(specificError);
			}
		}

		if (collectedFailures.isEmpty()) {
			return;
		}

		handleConnectorFailure(baseErrorMessage, Joiner.on("; ").join(collectedFailures));
	}

	private static void handleReadQueryError(SoapResponse<ReadQueryResponse> response) {
		PVOpenSuiteQueryResult result = response.getBody().getReadResult();

		checkGeneralError(result.getGeneralErrorMessage(), QUERY_ERROR);

		PVQueryOpenSuiteStatus failures = result.getFailures();
		List<PVQueryStatus> fails = failures.getOpenSuiteStatus();

		if (!fails.isEmpty()) {
			PVQueryStatus taskStatus = fails.get(0);
			handleConnectorFailure(QUERY_ERROR, taskStatus.getErrorMessage());
		}
	}

	/**
	 * Lower-casing makes the match case-insensitive; toLowerCase uses the default locale.
	 */
	private static boolean isAuthenticationStateExpired(String faultString) {
		return faultString.toLowerCase().contains("call the loginservice");
	}

	/**
	 * Each of the following checks requires a null or empty general error and zero failure
	 * entries.
	 */
	private static boolean checkTaskUpdateSuccess(SoapResponse<UpdateTaskResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getUpdateResult().getGeneralErrorMessage())
				&& response.getBody().getUpdateResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkProjectUpdateSuccess(SoapResponse<UpdateProjectResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getUpdateResult().getGeneralErrorMessage())
				&& response.getBody().getUpdateResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkTaskCreateSuccess(SoapResponse<CreateTaskResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getCreateResult().getGeneralErrorMessage())
				&& response.getBody().getCreateResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkProjectCreateSuccess(SoapResponse<CreateProjectResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getCreateResult().getGeneralErrorMessage())
				&& response.getBody().getCreateResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkTaskDeleteSuccess(SoapResponse<DeleteTaskResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getDeleteResult().getGeneralErrorMessage())
				&& response.getBody().getDeleteResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkWorkStatusUpdateSuccess(SoapResponse<UpdateWorkStatusResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getUpdateResult().getGeneralErrorMessage())
				&& response.getBody().getUpdateResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkWorklogUpdateSuccess(SoapResponse<UpsertTimeReportedResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getUpsertResult().getGeneralErrorMessage())
				&& response.getBody().getUpsertResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkWorklogDeleteSuccess(SoapResponse<DeleteTimeReportedResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getDeleteResult().getGeneralErrorMessage())
				&& response.getBody().getDeleteResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	private static boolean checkSetAttributeSuccess(SoapResponse<PlanviewSetAttributeResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getSetResult().getGeneralErrorMessage())
				&& response.getBody().getSetResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	/**
	 * Failures are tolerated when they are all invalid-column errors or a single "No attributes
	 * were found". The failure list is read before the general error is checked.
	 */
	private static boolean checkReadAttributeSuccess(SoapResponse<PlanviewReadAttributeResponse> response) {
		List<PlanviewAttributeStatus> openSuiteStatus = response.getBody().getReadResult().getFailures()
				.getOpenSuiteStatus();
		return Strings.isNullOrEmpty(response.getBody().getReadResult().getGeneralErrorMessage())
				&& (openSuiteStatus.isEmpty() || isInvalidColumnNameResponse(openSuiteStatus)
						|| isNoAttributesFound(openSuiteStatus));
	}

	/**
	 * allMatch would be true on an empty list, but the caller's short-circuit reaches this only
	 * with at least one failure. A match is still logged at error level, even though the response
	 * is treated as successful.
	 */
	private static boolean isInvalidColumnNameResponse(List<PlanviewAttributeStatus> openSuiteStatus) {
		if (openSuiteStatus.stream().allMatch(status -> status.getErrorMessage().contains(INVALID_COLUMN_NAME))) {
			String errorMessages = openSuiteStatus.stream().map(status -> status.getErrorMessage())
					.collect(Collectors.joining(", "));

			LOGGER.error(
					"An invalid column name was used. Consider checking your database configuration for errors. Error(s) from response: {}",
					errorMessages);
			return true;
		}

		return false;
	}
	
	/**
	 * Tolerated only when the failure list holds exactly one entry; two such entries fail the
	 * check.
	 */
	private static boolean isNoAttributesFound(List<PlanviewAttributeStatus> openSuiteStatus) {
		return openSuiteStatus.size() == 1 && openSuiteStatus.get(0).getErrorMessage().contains(NO_ATTRIBUTES_WERE_FOUND);
	}

	private static boolean checkReadQuerySuccess(SoapResponse<ReadQueryResponse> response) {
		return Strings.isNullOrEmpty(response.getBody().getReadResult().getGeneralErrorMessage())
				&& response.getBody().getReadResult().getFailures().getOpenSuiteStatus().isEmpty();
	}

	/**
	 * Both prefixes are matched case-sensitively at the start of the message.
	 */
	private static boolean isUnknownOrInvalidKeyError(String errorMessage) {
		return errorMessage.startsWith(ERROR_PREFIX_NOT_FOUND) || errorMessage.startsWith(ERROR_PREFIX_INVALID_KEY);
	}

	/**
	 * Declared void but never returns normally: it always throws, either ArtifactNotFoundException
	 * or RetryOperationException.
	 */
	static void handleArtifactNotFound(String message, @org.eclipse.jdt.annotation.Nullable String detail) {
		retryOrFail(new ArtifactNotFoundException(getErrorMessage(message, detail)));
	}

	/**
	 * Always throws, like handleArtifactNotFound, so code after a call to it runs only when the
	 * call was skipped.
	 */
	static void handleConnectorFailure(String message, @org.eclipse.jdt.annotation.Nullable String detail) {
		retryOrFail(new ConnectorException(getErrorMessage(message, detail)));
	}

	/**
	 * Throws only for a non-empty general error; null and empty both pass silently.
	 */
	private static void checkGeneralError(@org.eclipse.jdt.annotation.Nullable String generalError,
			String baseErrorMessage) {
		if (!Strings.isNullOrEmpty(generalError)) {
			handleConnectorFailure(baseErrorMessage, generalError);
		}
	}

	/**
	 * Tests the fully formatted message, so an indicator in either the base text or the detail
	 * triggers retry. For example, detail "Timeout expired" gives "Artifact could not be updated:
	 * Timeout expired", which is rethrown wrapped in RetryOperationException.
	 */
	static void retryOrFail(ConnectorException exception) {
		if (isRetryable(exception.getMessage())) {
			throw new RetryOperationException(exception);
		} else {
			throw exception;
		}
	}

	/**
	 * Linear scan that stops at the first indicator found.
	 */
	private static boolean isRetryable(String message) {
		for (String retryIndicator : RETRY_INDICATORS) {
			if (message.contains(retryIndicator)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * firstNonNull replaces only a null detail with "unknown reason"; an empty detail is kept,
	 * leaving nothing after the colon and space.
	 */
	private static String getErrorMessage(String message, @org.eclipse.jdt.annotation.Nullable String detail) {
		return MessageFormat.format(MESSAGE_PATTERN, message, MoreObjects.firstNonNull(detail, UNKNOWN_REASON));
	}

}
