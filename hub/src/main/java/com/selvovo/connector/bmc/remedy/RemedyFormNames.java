/*
 * Maps Remedy artifact type ids to the names of the Remedy forms used to read, create, search and
 * log work info for them, and maps base form names back to type ids. Each mapper switches on the
 * exact, case-sensitive string. For any value it does not know, it throws a ConnectorException
 * that names the value; a null id fails earlier, in the switch, with a NullPointerException.
 */
package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.text.MessageFormat;

public class RemedyFormNames {

    /**
     * The attachment, company, people and three categorization forms are not tied to a type, and
     * none of the mappers below returns them.
     */
    public static final String ATTACHMENTS = "CFG:Attachments";
    public static final String WORK_ORDER = "WOI:WorkOrderInterface";
    public static final String WORK_ORDER_CREATE = "WOI:WorkOrderInterface_Create";
    public static final String WORK_ORDER_BASE = "WOI:WorkOrder";
    public static final String WORK_ORDER_WORKINFO = "WOI:WorkInfo";
    public static final String PROBLEM = "PBM:ProblemInterface";
    public static final String PROBLEM_CREATE = "PBM:ProblemInterface_Create";
    public static final String PROBLEM_BASE = "PBM:Problem Investigation";
    public static final String PROBLEM_WORKINFO = "PBM:Investigation WorkLog";
    public static final String CHANGE = "CHG:ChangeInterface";
    public static final String CHANGE_CREATE = "CHG:ChangeInterface_Create";
    public static final String CHANGE_BASE = "CHG:Infrastructure Change";
    public static final String CHANGE_WORKINFO = "CHG:WorkLog";
    public static final String INCIDENT = "HPD:IncidentInterface";
    public static final String INCIDENT_CREATE = "HPD:IncidentInterface_Create";
    public static final String INCIDENT_BASE = "HPD:Help Desk";
    public static final String INCIDENT_WORKINFO = "HPD:WorkLog";
    public static final String TASK = "TMS:TaskInterface";
    public static final String TASK_BASE = "TMS:Task";
    public static final String TASK_WORKINFO = "TMS:WorkInfo";
    public static final String COMPANY = "COM:Company";
    public static final String PEOPLE = "CTM:People";
    public static final String OPERATIONAL_CATEGORIZATION = "CFG:Service Catalog LookUp";
    public static final String GENERIC_CATEGORIZATION = "CFG:GenericCompanyModuleLookUp";
    public static final String PRODUCT_CATEGORIZATION = "PCT:ProductCompanyAssocLookup";

    /**
     * Change and Task are searched on their base forms, and every other type on its interface
     * form; for example, Change gives CHG:Infrastructure Change while Incident gives
     * HPD:IncidentInterface. An unknown id reaches getFormNameForType and is rejected there.
     */
    public static String getSearchFormNameForType(ValueWithLabel type) {
        if (RemedyArtifactType.isChange(type) || RemedyArtifactType.isTask(type)) {
            return getBaseFormNameForType(type);
        }

        return getFormNameForType(type);
    }

    /**
     * This is the only type mapper that accepts Task WorkInfo, which resolves to the task
     * work-info form; the other type mappers throw for that id.
     */
    public static String getFormNameForType(ValueWithLabel type) {
        switch (type.getId()) {
        case "Work Order":
            return WORK_ORDER;
        case "Problem":
            return PROBLEM;
        case "Change":
            return CHANGE;
        case "Incident":
            return INCIDENT;
        case "Task":
            return TASK;
        case "Task WorkInfo":
            return TASK_WORKINFO;
        default:
            throw new ConnectorException(
                    MessageFormat.format("Unable to determine the associated form name for artifact type: {0}",
                            type.getId()));
        }
    }

    /**
     * Task has no separate creation interface constant, so Task creation uses its base form
     * TMS:Task; the other four types use their _Create interface forms.
     */
    public static String getCreationFormNameForType(ValueWithLabel type) {
        switch (type.getId()) {
        case "Work Order":
            return WORK_ORDER_CREATE;
        case "Problem":
            return PROBLEM_CREATE;
        case "Change":
            return CHANGE_CREATE;
        case "Incident":
            return INCIDENT_CREATE;
        case "Task":
            return TASK_BASE;
        default:
            throw new ConnectorException(
                    MessageFormat.format(
                            "Unable to determine the associated creation form name for artifact type: {0}",
                            type.getId()));
        }
    }

    /**
     * Accepts five types. This mapping and getTypeNameFromBaseFormName are inverses, so a new type
     * needs a case in both to round-trip; for example, Problem maps to PBM:Problem Investigation
     * and back.
     */
    public static String getBaseFormNameForType(ValueWithLabel type) {
        switch (type.getId()) {
        case "Work Order":
            return WORK_ORDER_BASE;
        case "Problem":
            return PROBLEM_BASE;
        case "Change":
            return CHANGE_BASE;
        case "Incident":
            return INCIDENT_BASE;
        case "Task":
            return TASK_BASE;
        default:
            throw new ConnectorException(
                    MessageFormat.format("Unable to determine the associated base form name for artifact type: {0}",
                            type.getId()));
        }
    }

    /**
     * Task maps to TMS:WorkInfo, the same form that getFormNameForType returns for Task WorkInfo.
     */
    public static String getWorkInfoFormNameForType(ValueWithLabel type) {
        switch (type.getId()) {
        case "Work Order":
            return WORK_ORDER_WORKINFO;
        case "Problem":
            return PROBLEM_WORKINFO;
        case "Change":
            return CHANGE_WORKINFO;
        case "Incident":
            return INCIDENT_WORKINFO;
        case "Task":
            return TASK_WORKINFO;
        default:
            throw new ConnectorException(
                    MessageFormat.format("Unable to determine the associated workinfo form name for artifact type: {0}",
                            type.getId()));
        }
    }

    /**
     * The case labels are the base form constants, so a name passes only if it matches one
     * exactly; interface or creation form names such as HPD:IncidentInterface are rejected.
     */
    public static String getTypeNameFromBaseFormName(String formName) {
        switch (formName) {
        case WORK_ORDER_BASE:
            return "Work Order";
        case PROBLEM_BASE:
            return "Problem";
        case CHANGE_BASE:
            return "Change";
        case INCIDENT_BASE:
            return "Incident";
        case TASK_BASE:
            return "Task";
        default:
            throw new ConnectorException(
                    MessageFormat.format("Unable to determine the associated type for base form name: {0}",
                            formName));
        }
    }

}
