/*
 * Holds the Remedy REST field names for attachment id, submit date and submitter.
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

public class RemedyRestAttachmentFieldNames {

	public static final String ATTACHMENT_ID = "CFG Attachment ID";
	public static final String ATTACHMENT_CREATED_DATE = "Attachment Submit Date";
	public static final String ATTACHMENT_SUBMITTER = "Attachment Submitter";

}
