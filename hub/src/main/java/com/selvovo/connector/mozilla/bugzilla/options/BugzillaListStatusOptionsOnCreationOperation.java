package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatus;

import java.util.List;
import java.util.stream.Stream;

/**
 * Only valid for creation: returns the statuses reachable by a transition from the initial status.
 */
public class BugzillaListStatusOptionsOnCreationOperation extends BugzillaListStatusOptionsOperation {
	/**
	 * Ignores the list passed in and builds the options from the initial status's transitions
	 * through the helper set by listOptions.
	 */
	@Override
	Stream<BugzillaStatus> getRelevantStatusOptions(List<BugzillaStatus> statusOptions) {
		return helper().getInitialStatus().getAvailableTransitions().stream()
				.map(availableTransitions -> helper().statusOption(availableTransitions));
	}
}
