/*
 * Gathers what a notification email must report since the last one was sent. It reads the stored
 * notification state to get the last-sent instant. It keeps the application errors created after
 * that instant which pass the scope predicate. It also counts, for each integration scenario, the
 * failed activities whose last attempt falls between that instant and now. These results and the
 * server URL from the email settings go into a DefaultNotificationMessageModel.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivityService;
import com.selvovo.hub.artifactevent.ApplicationErrorInEventScopePredicates;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.model.TimeFrame;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.state.NotificationState;
import com.selvovo.hub.notification.state.NotificationStateStorageService;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class NotificationMessageModelFactory {

	private final ApplicationErrorService errorService;

	private final ActivityService activityService;

	private final IntegrationScenarioService integrationScenarioService;

	private final NotificationStateStorageService notificationStateStorageService;

	@Inject
	public NotificationMessageModelFactory(ApplicationErrorService errorService, ActivityService activityService,
			IntegrationScenarioService integrationScenarioService,
			NotificationStateStorageService notificationStateStorageService) {
		super();
		this.errorService = checkNotNull(errorService);
		this.activityService = checkNotNull(activityService);
		this.integrationScenarioService = checkNotNull(integrationScenarioService);
		this.notificationStateStorageService = checkNotNull(notificationStateStorageService);
	}

	/**
	 * Creates a notification message model.
	 * 
	 * @return the model
	 */
	NotificationMessageModel createNotificationMessageModel(EmailSettings emailSettings) {
		Optional<NotificationState> notificationState = notificationStateStorageService.retrieve();
		Instant instantOfLastEmail = lastEmailTime(notificationState);
		return new DefaultNotificationMessageModel(getTasktopUrl(emailSettings),
				getErrorsCreatedAfter(instantOfLastEmail),
				getActivityErrorsPerIntegrationScenarioCreatedAfter(instantOfLastEmail));
	}

	Instant lastEmailTime(Optional<NotificationState> notificationState) {
		// With no stored state, the cutoff is Instant.ofEpochMilli(Long.MIN_VALUE), far in the
		// past, so every existing error and failed activity counts as new for the first email.
		return notificationState.map(state -> state.getLastSent()).orElse(Instant.ofEpochMilli(Long.MIN_VALUE));
	}

	private String getTasktopUrl(EmailSettings settings) {
		// Optional.get requires the server URL to be configured; if it is absent,
		// NoSuchElementException is thrown and no model is created.
		return settings.getTasktopUrl().get().toString();
	}

	private List<ApplicationError> getErrorsCreatedAfter(Instant instant) {
		// isAfter is strict, so an error created exactly at the last-sent instant is not reported
		// again.
		return errorService.listApplicationErrors().stream().filter(e -> e.getCreated().toInstant().isAfter(instant))
				.filter(issuesErrorPredicate()).collect(Collectors.toList());
	}

	Predicate<ApplicationError> issuesErrorPredicate() {
		// Keeps only the errors that the predicate reports as broader than event scope; only these
		// are counted as issues.
		return ApplicationErrorInEventScopePredicates.hasBroaderThanEventScope();
	}

	private Map<IntegrationScenario, Integer> getActivityErrorsPerIntegrationScenarioCreatedAfter(Instant instant) {
		// ImmutableMap.Builder keeps insertion order and fails on build if a key is added twice,
		// so each listed scenario must appear once.
		ImmutableMap.Builder<IntegrationScenario, Integer> builder = ImmutableMap.builder();
		for (IntegrationScenario scenario : integrationScenarioService.list()) {
			ActivityFilter filter = ActivityFilter.builder()
					.eventState(Optional.of(ActivityFilter.EventState.WITH_FAILURE))
					.integrationScenarioId(Optional.of(scenario.getId()))
					.lastAttemptTimeFrame(Optional.of(TimeFrame.create(instant, Instant.now()))).create();
			// Only the total of the listing is read, which gives the number of matching failed
			// activities for this scenario.
			int total = activityService.list(0, 1, filter).getTotal();
			// Scenarios without failures are left out, so an empty map means no activity errors
			// and both renderers skip that section.
			if (total > 0) {
				builder.put(scenario, total);
			}
		}
		return builder.build();
	}
}
