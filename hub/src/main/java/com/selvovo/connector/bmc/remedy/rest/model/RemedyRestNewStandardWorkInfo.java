/*
 * Supplies the field names used when posting a standard work log, plus setters for the parent id
 * and the work order id.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

/**
 * Used for posting new standard worklogs.
 */
public class RemedyRestNewStandardWorkInfo extends RemedyRestAbstractNewWorkInfo {

	public void setParentId(String parentIdFieldName, String parentId) {
		setAttribute(parentIdFieldName, parentId);
	}

	public void setWorkOrderId(String id) {
		setAttribute("Work Order ID", id);
	}

	@Override
	protected String getWorkLogTypeId() {
		return "Work Log Type";
	}

	@Override
	protected String getSecureFlagId() {
		return "Secure Work Log";
	}

	@Override
	protected String getCommentContentId() {
		return "Detailed Description";
	}

	@Override
	protected String getCommentViewAccessId() {
		return "View Access";
	}

	@Override
	protected String getFilenameId() {
		// Uses the same field as the comment content, so setSummaryFilename and setCommentContent
		// overwrite each other and the later call wins.
		return "Detailed Description";
	}

	@Override
	protected String getAttachmentBase() {
		// setAttachmentFilename appends "1" to this, writing "z2AF Work Log01".
		return "z2AF Work Log0";
	}

	@Override
	protected String getSubmitterId() {
		return "Work Log Submitter";
	}
}
