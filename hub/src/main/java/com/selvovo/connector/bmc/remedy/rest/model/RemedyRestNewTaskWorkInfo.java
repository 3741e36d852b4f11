/*
 * Supplies the field names used when posting a task work log, plus setters for the summary, task
 * id and task instance id.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Used for posting new task worklogs.
 */
public class RemedyRestNewTaskWorkInfo extends RemedyRestAbstractNewWorkInfo {

	/**
	 * The superclass constructor still runs first and presets the work log type and the secure
	 * flag.
	 */
	public RemedyRestNewTaskWorkInfo() {
	}

	public void setCommentSummary(@Nullable String summary) {
		setAttribute("Summary", summary);
	}

	public void setTaskId(String taskId) {
		setAttribute("TaskOrTaskGroupID", taskId);
	}

	public void setTaskInstanceId(String instanceId) {
		setAttribute("TaskOrTaskGroupInstanceId", instanceId);
	}

	@Override
	protected String getWorkLogTypeId() {
		return "WorkInfoType";
	}

	@Override
	protected String getSecureFlagId() {
		return "Secure Log";
	}

	@Override
	protected String getCommentContentId() {
		return "Notes";
	}

	@Override
	protected String getCommentViewAccessId() {
		return "View Access";
	}

	@Override
	protected String getFilenameId() {
		// Uses the same field as setCommentSummary, so the two setters overwrite each other and
		// the later call wins.
		return "Summary";
	}

	@Override
	protected String getAttachmentBase() {
		// setAttachmentFilename appends "1" to this, writing "z2AF_Attachment1".
		return "z2AF_Attachment";
	}

	@Override
	protected String getSubmitterId() {
		return "WorkInfoSubmitter";
	}

}
