package com.selvovo.internal.hub.notification.mail;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.IntegrationScenario;

import java.util.List;
import java.util.Map;

/**
 * The content of a notification message about new errors.
 * 
 */
public interface NotificationMessageModel {

	/**
	 * A checker of the emptiness of the model. A model is empty when no detectable new errors are present.
	 * 
	 * @return true if the model is empty; false, otherwise
	 */
	boolean isEmpty();

	/**
	 * The notification server URL.
	 * 
	 * @return the URL
	 */
	String tasktopUrl();

	/**
	 * The notification server URL as a text-formatted link.
	 * 
	 * @return the link
	 */
	String tasktopUrlLink();

	/**
	 * A list of new issue errors that were detected.
	 * 
	 * @return the list
	 */
	List<ApplicationError> errors();

	/**
	 * A link to the issues error view.
	 * 
	 * @return the link
	 */
	String issuesLink();

	/**
	 * A link to the integration activity error view.
	 * 
	 * @return the link
	 */
	String activityErrorsLink();

	/**
	 * Detected new integration errors per integration scenario.
	 * 
	 * @return the count of new integration errors
	 */
	Map<IntegrationScenario, Integer> activityErrorsCountByIntegrationScenario();

	/**
	 * Links to the filtered view for new integration errors for each scenario in which errors occurred.
	 * 
	 * @return the filtered links
	 */
	Map<IntegrationScenario, String> activityErrorsFilteredLinksPerIntegrationScenario();
}
