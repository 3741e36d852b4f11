package com.selvovo.connector.bmc.remedy.rest.workinfo;

/**
 * Constants for the field names for Work Logs
 * 
 */
public class RemedyRestWorkInfoFieldNames {

    /** 
     * The ID field for the Work Log
     * @value {@value}
     */
    public static final String ID = "Work Log ID";

    /** 
     * The ID field for the Task Log
     * @value {@value}
     */
    public static final String TASK_ID = "Work Info ID";

    /** 
     * The submit date field for the Work Log
     * @value {@value}
     */
    public static final String SUBMIT_DATE = "Submit Date";

    /** 
     * The Notes field for the Work Log
     * @value {@value}
     */
    public static final String NOTES = "Detailed Description";

    /** 
     * The notes field for the Task Log
     * @value {@value}
     */
    public static final String TASK_COMMENT_CONTENT = "Notes";

    /** 
     * The summary field for the Task Log
     * @value {@value}
     */
    public static final String TASK_SUMMARY = "Summary";

    /** 
     * The submitter field for the Work Log
     * @value {@value}
     */
    public static final String SUBMITTER = "Work Log Submitter";

    /** 
     * The submitter field for the Work Info
     * @value {@value}
     */
    public static final String WORK_INFO_SUBMITTER = "WorkInfoSubmitter";

    /** 
     * The base name for submitting work log attachments
     * @value {@value}
     */
    public static final String WORK_LOG_ATTACHMENT_BASE = "z2AF Work Log0";

    /** 
     * The base name for submitting work info attachments
     * @value {@value}
     */
    public static final String WORK_INFO_ATTACHMENT_BASE = "z2AF_Attachment";

    /** 
     * The field to indicate the form name being used for a work info attachment 
     * @value {@value}
     */
    public static final String ATTACHMENT_SOURCE_FORM = "AttachmentSourceFormName";

    /** 
     * The field to indicate the source identifier being used for a work info attachment
     * @value {@value}
     */
    public static final String ATTACHMENT_SOURCE_ID = "AttachmentSourceGUID";

    /** 
     * The view access field for the Work Info
     * @value {@value}
     */
    public static final String VIEW_ACCESS = "View Access";
}
