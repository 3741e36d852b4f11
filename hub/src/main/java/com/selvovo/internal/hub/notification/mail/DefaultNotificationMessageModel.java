/*
 * Message model for notification emails, built from a base URL, a list of application errors and
 * per-scenario activity error counts. The constructor strips one trailing slash from the base URL,
 * and every link is then formatted from it with MessageFormat, so a base of x/ yields
 * x/#/activity?type=issues rather than a doubled slash.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.IntegrationScenario;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DefaultNotificationMessageModel implements NotificationMessageModel {

    private final String tasktopUrl;

    private final List<ApplicationError> errors;

    private final Map<IntegrationScenario, Integer> activityErrorsCountByIntegrationScenario;

    public DefaultNotificationMessageModel(String tasktopUrl, List<ApplicationError> errors,
            Map<IntegrationScenario, Integer> activityErrorsCountByIntegrationScenario) {
        checkNotNull(tasktopUrl);
        checkNotNull(errors);
        checkNotNull(activityErrorsCountByIntegrationScenario);

        // Only one trailing slash is removed: x// becomes x/.
        this.tasktopUrl = removeTrailingSlash(tasktopUrl);
        this.errors = errors;
        this.activityErrorsCountByIntegrationScenario = activityErrorsCountByIntegrationScenario;
    }

    @Override
    public boolean isEmpty() {
        // The model counts as empty only when there are no errors and no scenario counts.
        return errors.isEmpty() && activityErrorsCountByIntegrationScenario.isEmpty();
    }

    @Override
    public String tasktopUrl() {
        return tasktopUrl;
    }

    @Override
    public String tasktopUrlLink() {
        return tasktopUrl;
    }

    @Override
    public String issuesLink() {
        return link("{0}/#/activity?type=issues", tasktopUrl);
    }

    @Override
    public String activityErrorsLink() {
        return link("{0}/#/activity?type=errors", tasktopUrl);
    }

    @Override
    public List<ApplicationError> errors() {
        // Returned as passed in, while the count map below is wrapped read-only.
        return errors;
    }

    @Override
    public Map<IntegrationScenario, Integer> activityErrorsCountByIntegrationScenario() {
        return Collections.unmodifiableMap(activityErrorsCountByIntegrationScenario);
    }

    @Override
    public Map<IntegrationScenario, String> activityErrorsFilteredLinksPerIntegrationScenario() {
        // Keys come from the map's own entries, so they are unique and toMap cannot hit a
        // duplicate-key failure; each value adds the scenario id as the integrationScenario
        // parameter.
        return this.activityErrorsCountByIntegrationScenario.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> link("{0}/#/activity?type=errors&integrationScenario={1}",
                        tasktopUrl, entry.getKey().getId())));
    }

    private String removeTrailingSlash(String urlString) {
        if (urlString.endsWith("/")) {
            return urlString.substring(0, urlString.length() - 1);
        }
        return urlString;
    }

    private String link(String pattern, Object... arguments) {
        // The pattern's {0} and {1} placeholders take the arguments in order, and MessageFormat
        // formats each argument according to its type.
        return MessageFormat.format(pattern, arguments);
    }

}
