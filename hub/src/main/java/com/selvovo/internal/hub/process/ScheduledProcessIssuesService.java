/*
 * Keeps application errors in step with incomplete scheduled processes. Each refresh builds one
 * error per incomplete process, typed with its process type's error type and tagged with its
 * target context. The list goes to replaceApplicationErrors together with a predicate that matches
 * any error whose code belongs to a registered process type.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScheduledProcessIssuesService {
	private final ScheduledProcessService scheduledProcessService;

	private final ApplicationErrorService errorService;

	private final Set<String> processErrorCodes;

	@Inject
	public ScheduledProcessIssuesService(
			ScheduledProcessService scheduledProcessService,
			ApplicationErrorService errorService,
			Set<ProcessType> processTypes) {
		this.scheduledProcessService = checkNotNull(scheduledProcessService);
		this.errorService = checkNotNull(errorService);
		// Codes are collected once at construction; types that share an error code contribute that
		// code once.
		processErrorCodes = processTypes.stream()
				.map(ProcessType::getErrorType)
				.map(ErrorType::getCode)
				.collect(Collectors.toSet());
	}

	/**
	 * The scheduler calls this at the start of every cycle, before the next process is chosen.
	 */
	public void refreshScheduledProcessIssues() {
		persistIssues(getCurrentIssues());
	}

	private List<ApplicationError> getCurrentIssues() {
		return scheduledProcessService.listIncomplete().stream()
				.map(this::toIssue)
				.collect(Collectors.toList());
	}

	private ApplicationError toIssue(ScheduledProcess process) {
		return ApplicationError.builder(process.getType().getErrorType())
				.participantContext(process.getTargetContext())
				.create();
	}

	private void persistIssues(List<ApplicationError> issues) {
		errorService.replaceApplicationErrors(this::isScheduledProcessIssue, issues);
	}

	boolean isScheduledProcessIssue(ApplicationError issue) {
		return processErrorCodes.contains(issue.getCode());
	}

}
