/*
 * Renders a NotificationMessageModel as a plain-text email body in the same order as the HTML
 * renderer. A summary sentence with the server URL comes first. New lines follow for new issues
 * and for the total of activity errors, each with its link in parentheses, then one bullet line
 * per scenario, sorted by name.
 */
package com.selvovo.internal.hub.notification.mail;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.IntegrationScenario;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PlainTextNotificationEmailMessageBuilder extends NotificationEmailMessageBuilder {

	@Override
	public String buildEmailMessage(NotificationMessageModel model) {
		StringBuilder builder = new StringBuilder();
		builder.append(MessageFormat.format("{0}{1}{2}", SUMMARY_PREFIX, model.tasktopUrl(), SUMMARY_POSTFIX));
		appendPlainTextErrorsSection(builder, model);
		appendPlainTextActivityErrorsSection(builder, model);
		return builder.toString();
	}

	private void appendPlainTextErrorsSection(StringBuilder builder, NotificationMessageModel model) {
		List<ApplicationError> newErrors = model.errors();
		if (!newErrors.isEmpty()) {
			// For two errors this adds a new line reading "2 new issues" followed by the issues
			// link in parentheses.
			builder.append(MessageFormat.format("\n{0} new {1} ({2})", newErrors.size(),
					pluralize("issue", newErrors.size()), model.issuesLink()));
		}
	}

	private void appendPlainTextActivityErrorsSection(StringBuilder builder, NotificationMessageModel model) {
		Map<IntegrationScenario, Integer> newActivityErrorsByIntegrationScenario = model
				.activityErrorsCountByIntegrationScenario();
		if (!newActivityErrorsByIntegrationScenario.isEmpty()) {
			int totalActivityErrors = computeTotalActivityErrorsFromMap(newActivityErrorsByIntegrationScenario);
			builder.append(MessageFormat.format("\n{0} new {1} ({2})", totalActivityErrors,
					pluralize("error", totalActivityErrors), model.activityErrorsLink()));

			// This walks the count map and looks up each link, the reverse of the HTML renderer; a
			// scenario missing from the links map prints "null" where its link would go.
			newActivityErrorsByIntegrationScenario.entrySet().stream()
					.sorted(Comparator.comparing(e -> e.getKey().getName())).forEach(entry -> builder.append(
							MessageFormat.format("\n* {0} new {1} in {2} ({3})", entry.getValue(),
									pluralize("error", entry.getValue()), entry.getKey().getName(),
									model.activityErrorsFilteredLinksPerIntegrationScenario().get(entry.getKey()))));
		}
	}
}
