/*
 * Converts the installation parameters model into typed values once, at construction. Integer
 * flags become booleans, attachment limits become longs, and the default operating system and
 * platform strings are kept for presence checks. All fields are final and are exposed through
 * getters.
 */
package com.selvovo.connector.mozilla.bugzilla.repository;

import com.google.common.base.Strings;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaParametersModel;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaParameters {

	private final boolean canSubmitterChooseMilestone;
	private final boolean canSubmitterChoosePriority;
	private final String defaultOpSys;
	private final String defaultPlatform;
	private final boolean isClassificationEnabled;
	private final boolean isMilestoneRequiredForInProgressStatus;
	private final boolean isQaContactEnabled;
	private final boolean isTargetMilestoneEnabled;
	private final boolean isWhiteboardEnabled;
	/**
	 * This is the raw limit as read, or 0 when the parameter is absent.
	 * getMaxAttachmentSizeInBytes scales it by a factor of 1000, so 10240 becomes 10240000 bytes.
	 */
	private final long maxAttachmentSizeInKilobytes;
	/**
	 * This limit is scaled by 1000000, so 5 becomes 5000000 bytes. Paired with the 10240 above,
	 * the larger value, 10240000, is returned.
	 */
	private final long maxLocalAttachmentSizeInMegabytes;

	public BugzillaParameters(BugzillaParametersModel.InstallationParameters parameters) {
		canSubmitterChooseMilestone = getParameterAsBoolean(parameters.canSubmitterChooseMilestone());
		canSubmitterChoosePriority = getParameterAsBoolean(parameters.canSubmitterChoosePriority());
		// These are kept as raw strings, and only their presence is exposed, through
		// opSysHasDefaultValue and platformHasDefaultValue.
		defaultOpSys = parameters.getDefaultOpSys();
		defaultPlatform = parameters.getDefaultPlatform();
		isClassificationEnabled = getParameterAsBoolean(parameters.isClassificationEnabled());
		isMilestoneRequiredForInProgressStatus = getParameterAsBoolean(parameters
				.isMilestoneRequiredForInProgressStatus());
		isQaContactEnabled = getParameterAsBoolean(parameters.isQaContactEnabled());
		isTargetMilestoneEnabled = getParameterAsBoolean(parameters.isTargetMilestoneEnabled());
		isWhiteboardEnabled = getParameterAsBoolean(parameters.isWhiteboardEnabled());
        maxAttachmentSizeInKilobytes =  getParameterAsLong(parameters.getMaxAttachmentSizeInKilobytes());
        maxLocalAttachmentSizeInMegabytes =  getParameterAsLong(parameters.getMaxLocalAttachmentSizeInMegabytes());
	}

	/**
	 * A flag is true only for the value 1, so 0, 2 and -1 all read as false.
	 */
	private boolean getParameterAsBoolean(int value) {
		return value == 1;
	}

	/**
	 * Null or empty text becomes 0, while any other non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private long getParameterAsLong(@Nullable String attachmentSizeAsString) {
        if (Strings.isNullOrEmpty(attachmentSizeAsString)) {
            return 0;
        }
        return Long.parseLong(attachmentSizeAsString);
    }

    public boolean canSubmitterChooseMilestone() {
		return canSubmitterChooseMilestone;
	}

	public boolean canSubmitterChoosePriority() {
		return canSubmitterChoosePriority;
	}

	public boolean isClassificationEnabled() {
		return isClassificationEnabled;
	}

	public boolean isMilestoneRequiredForInProgressStatus() {
		return isMilestoneRequiredForInProgressStatus;
	}

	public boolean isQaContactEnabled() {
		return isQaContactEnabled;
	}

	public boolean isTargetMilestoneEnabled() {
		return isTargetMilestoneEnabled;
	}

	public boolean isWhiteboardEnabled() {
		return isWhiteboardEnabled;
	}

	public boolean opSysHasDefaultValue() {
		return hasDefaultValue(defaultOpSys);
	}

	public boolean platformHasDefaultValue() {
		return hasDefaultValue(defaultPlatform);
	}

	/**
	 * A default counts as present when the string is non-null and non-empty, so text made only of
	 * whitespace still counts.
	 */
	private boolean hasDefaultValue(@Nullable String value) {
		return !Strings.isNullOrEmpty(value);
	}

	/**
	 * @return Maximum size that an attachment can have, in bytes.
	 */
	public Long getMaxAttachmentSizeInBytes() {
        // Always return the maximum size imposed by both MaxAttachmentSize and MaxLocalAttachmentSize (both in kilobytes and megabytes, respectively).
		return Math.max(this.maxAttachmentSizeInKilobytes * 1000,
                        this.maxLocalAttachmentSizeInMegabytes * 1000000);
	}
}
