/*
 * Base for the HTML and plain-text body renderers; it holds the shared summary wording, the
 * totalling of activity errors and the pluralization rule.
 */
package com.selvovo.internal.hub.notification.mail;

import com.selvovo.hub.integration.IntegrationScenario;

import java.text.MessageFormat;
import java.util.Map;

abstract class NotificationEmailMessageBuilder {

	static final String SUMMARY_PREFIX = "This is a notification from ";

	static final String SUMMARY_POSTFIX = ", notifying you of new errors in your integrations.";

	public abstract String buildEmailMessage(NotificationMessageModel model);

	int computeTotalActivityErrorsFromMap(Map<IntegrationScenario, Integer> map) {
		// Sums the per-scenario counts starting from 0, so an empty map gives 0 and {A=2, B=3}
		// gives 5.
		return map.entrySet().stream().map(Map.Entry::getValue).reduce(0, (a, b) -> a + b);
	}

	String pluralize(String name, int count) {
		// Appends "s" for every count except 1, so 0 and 2 both give "errors".
		return count == 1 ? name : MessageFormat.format("{0}s", name);
	}
}
