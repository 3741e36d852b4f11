/*
 * Indexes a list of Bugzilla status options by name and answers questions about one artifact's
 * status against that index. The constructor reads the artifact's product once and builds the map.
 * The current status is looked up from the artifact's STATUS attribute on every call, so it
 * reflects the artifact at that moment.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAvailableTransition;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatus;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A helper class to simplify retrieving information about status and its options.
 */
public class BugzillaStatusOptionsHelper {
	/**
	 * This key stands for a status whose name is null, and getInitialStatus looks it up.
	 */
	private static final String INITIAL_STATUS = "";
	private final ValueWithLabel product;
	private final Map<String, BugzillaStatus> statusOptionMap;
	private final Entity artifact;

	public BugzillaStatusOptionsHelper(final Entity artifact, final List<BugzillaStatus> statusOptions) {
		this.artifact = artifact;
		product = artifact.getAttributeChecked(BugzillaArtifactSchema.PRODUCT);
		// Collectors.toMap throws IllegalStateException if two options share a name. It also
		// throws when two options have null names, because both map to INITIAL_STATUS.
		statusOptionMap = statusOptions.stream().collect(Collectors.toMap(status -> statusKey(status.getName()), o -> o));
	}

	private static String statusKey(@Nullable String statusName) {
		return MoreObjects.firstNonNull(statusName, INITIAL_STATUS);
	}

	public BugzillaStatus getInitialStatus() {
		return Preconditions.checkNotNull(statusOption(INITIAL_STATUS));
	}

	public boolean isNotInvalidUnconfirmedOption(BugzillaStatus targetStatus) {
		// Boolean.valueOf returns true only for the text true, in any case, and a missing property
		// reads as false. When the property is false, UNCONFIRMED targets are rejected and other
		// targets are still allowed.
		return Boolean.valueOf(product.getProperty("hasUnconfirmed")) ||
			!"UNCONFIRMED".equals(targetStatus.getName());
	}

	public List<BugzillaAvailableTransition> availableTransitions() {
		return currentStatus().getAvailableTransitions();
	}

	public boolean isCurrentStatusClosed() {
		return !currentStatus().isAnOpenStatus();
	}

	public BugzillaStatus currentStatus() {
		String currentStatusName = artifact.getAttributeChecked(BugzillaArtifactSchema.STATUS).getId();
		BugzillaStatus currentStatus = statusOptionMap.get(currentStatusName);
		if (currentStatus == null) {
			throw new IllegalStateException(MessageFormat.format(
					"Bug {0} does not have a recognizable status",
                    artifact.getAttribute(BugzillaArtifactSchema.ID)));
		}
		return currentStatus;
	}

	public BugzillaStatus statusOption(BugzillaAvailableTransition transition) {
		return statusOptionMap.get(transition.getStatusName());
	}

	private BugzillaStatus statusOption(String statusName) {
		return statusOptionMap.get(statusName);
    }
}
