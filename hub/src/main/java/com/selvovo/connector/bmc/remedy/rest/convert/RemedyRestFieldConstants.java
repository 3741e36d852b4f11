/*
 * Decides, for each Remedy artifact type, how a REST form field is treated during conversion:
 * read-only, required on update, required on create, skipped on create, volatile, or a status
 * history field. Every predicate matches a field's database name exactly and case-sensitively
 * against fixed immutable name lists, and the artifact type chosen through the RemedyArtifactType
 * checks decides which lists apply. isRequiredForCreate builds on isRequired, so any name that is
 * required in general is also required at creation. The class holds no mutable state, so the
 * predicates can be called in any order.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isChange;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isIncident;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isProblem;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isTask;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isWorkOrder;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;

import java.util.Collection;

public class RemedyRestFieldConstants {

	private static final String ASSIGNEE = "Assignee";
	private static final String ASSIGNEE_GROUPS = "Assignee Groups";
	private static final String ASSIGNEE_GROUPS_PARENT = "Assignee Groups_parent";
	private static final String DESCRIPTION = "Description";
	private static final String FIRST_NAME = "First Name";
	private static final String INSTANCE_ID = "InstanceId";
	private static final String LAST_NAME = "Last Name";
	private static final String PERSON_ID = "Person ID";
	private static final String PRIORITY = "Priority";
	private static final String PRIORITY_WEIGHT = "Priority Weight";
	public static final String RESOLUTION_METHOD = "Resolution Method";
	private static final String RISK_LEVEL = "Risk Level";
	private static final String STATUS = "Status";
	private static final String STATUS_HISTORY = "Status-History";
	private static final String STATUS_HISTORY_POST_1808_TASK = "Status History";
	private static final String VENDOR_ASSIGNEE_GROUPS = "Vendor Assignee Groups";
	private static final String VENDOR_ASSIGNEE_GROUPS_PARENT = "Vendor Assignee Groups_parent";

	/**
	 * Names treated as read-only for problems. ImmutableList.contains compares with String.equals,
	 * so spacing and case must match the Remedy database name exactly.
	 */
	private static final Collection<String> PROBLEM_READ_ONLY = ImmutableList.of("Problem Investigation ID",
			INSTANCE_ID, "Sys-Problem Investigation ID", "Support Group ID Pbm Mgr", "Assigned Group ID", "Site ID",
			ASSIGNEE, FIRST_NAME, LAST_NAME, "Assignee Pblm Mgr", STATUS, "Investigation Status",
			VENDOR_ASSIGNEE_GROUPS, VENDOR_ASSIGNEE_GROUPS_PARENT, ASSIGNEE_GROUPS_PARENT,
			ASSIGNEE_GROUPS, "Manufacturer");

	/**
	 * Read-only names for incidents; isReadOnly also checks PERSON_METADATA_READ_ONLY for
	 * incidents.
	 */
	private static final Collection<String> INCIDENT_READ_ONLY = ImmutableList.of("Request ID", "Incident Number",
			"TemplateID", "SRInstanceID", "SRMS Registry Instance ID", INSTANCE_ID, STATUS, "Site ID", "Manufacturer",
			"Closure Manufacturer", "Assigned Group Shift Name", "Assigned Group Shift ID", ASSIGNEE, "Middle Initial",
			"Person ID", "Vendor Group ID", "Assigned Group ID", "Owner Group ID", VENDOR_ASSIGNEE_GROUPS,
			VENDOR_ASSIGNEE_GROUPS_PARENT, ASSIGNEE_GROUPS_PARENT, ASSIGNEE_GROUPS,
			"Total Transfers", "z1D_CI_FormName");

	/**
	 * Direct contact and address names; in this class they are consulted only in the incident
	 * branch of isReadOnly, so a change with "Direct Contact City" stays writable.
	 */
	private static final Collection<String> PERSON_METADATA_READ_ONLY = ImmutableList.of("Direct Contact First Name",
			"Direct Contact Last Name", "Direct Contact Phone Number", "Direct Contact Site ID",
			"Direct Contact Mail Station", "Direct Contact Location Details", "Direct Contact Local Number",
			"Direct Contact Extension", "Direct Contact Country Code", "Direct Contact Area Code",
			"Direct Contact Country", "Direct Contact State/Province",
			"Direct Contact Street", "Direct Contact Time Zone", "Direct Contact Desk Location",
			"Direct Contact City", "Direct Contact Zip/Postal Code", "Direct Contact Internet E-mail",
			"Direct Contact Organization", "Direct Contact Department", "Direct Contact Middle Initial",
			"Direct Contact Site", "Direct Contact Person ID", "Direct Contact Region",
			"Direct Contact Site Group", "Direct Contact Company", "Direct Contact Login ID",
			"Direct Contact Corporate ID", "Corporate ID", "Desk Location", "Zip/Postal Code",
			"Mail Station", "Street");

	private static final Collection<String> CHANGE_READ_ONLY = ImmutableList.of(INSTANCE_ID,
			"Infrastructure Change ID", "Process Flow Instance ID", "zTmpEventGUID", "Active Approval",
			"Approval Phase Name", "ApprovalProcessName", "Change Request Status", "Change Request Prev Status",
			"Enable Assignment Engine", "ASGRPID", "ASCHG",
			"Requestor ID", LAST_NAME, FIRST_NAME, ASSIGNEE_GROUPS,
			ASSIGNEE_GROUPS_PARENT, VENDOR_ASSIGNEE_GROUPS,
			VENDOR_ASSIGNEE_GROUPS_PARENT, "Customer Company", "Customer Internet E-mail",
			"Customer Person ID", "Customer Phone Number", "Customer Last Name", "Customer First Name",
			"Customer Middle Name", "Customer Organization", "Customer Department", "Site ID", "ServiceCI",
			"ServiceCI_ReconID", "Vendor Group ID", "Support Group ID",
			"ChgImpOrg", "ChgImpGrp", "ChgImpCpy", "ChgImpGrpID", "ChgImp", "CI Name",
			"Status Reason", "CAB Manager ( Change Co-ord )", "Manufacturer (2)");

	private static final Collection<String> WORK_ORDER_READ_ONLY = ImmutableList.of(INSTANCE_ID,
			"Work Order ID", "zTmpEventGUID", "Business Service", "Manufacturer (2)",
			"Customer Phone Number", "Customer Last Name", "Customer First Name", "Customer Middle Name",
			"CustomerFullName", "Customer Person ID", "Customer Organization",
			"Customer Department", "Location Company", "Customer Internet E-mail", "Chg Location Address",
			STATUS, "Status Reason", "ASCHG", "CAB Manager ( Change Co-ord )", ASSIGNEE_GROUPS,
			ASSIGNEE_GROUPS_PARENT, VENDOR_ASSIGNEE_GROUPS, VENDOR_ASSIGNEE_GROUPS_PARENT,
			"Support Group ID", "ASGRPID", "Support Group ID 2",
			"Support Group ID2", "Requestor_By_ID", FIRST_NAME, LAST_NAME,
			"Phone Number", PERSON_ID, "Internet E-mail", "Requestor ID", "Middle Initial");

	private static final Collection<String> TASK_READ_ONLY = ImmutableList.of(INSTANCE_ID,
			STATUS, "RootRequestFormName", "RootRequestID", "RootRequestInstanceID",
			"RootRequestName", ASSIGNEE, "Manufacturer", VENDOR_ASSIGNEE_GROUPS,
			VENDOR_ASSIGNEE_GROUPS_PARENT, ASSIGNEE_GROUPS_PARENT,
			ASSIGNEE_GROUPS, "Total Effort Tracking Minutes", "Total Effort Tracking Hours",
			"EffortTrackingTotalTimeSpentMinutes",
			"EffortTrackingTotalTimeSpentHours");

	/**
	 * Names that isVolatile reports only for tasks, before the shared risk and priority check.
	 */
	private static final Collection<String> TASK_VOLATILE = ImmutableList.of("z1D Char01",
			"z1D Integer01",
			"z1G_DefaultCompany",
			"z1D_DefaultCompanyAction",
			"z1D_DefaultCompanyInteger",
			"z1G_UnrestrictedAccessMember");
	private static final Collection<String> PROBLEM_VOLATILE = ImmutableList.of("Workaround Determined On");

	/**
	 * Names that isRequired reports for every artifact type, including types with no other
	 * required list.
	 */
	private static final Collection<String> REQUIRED = ImmutableList.of("Location Company",
			"Customer Company",
			"Reported Source", "Target Resolution Date",
			"Owner Support Company", "Owner Support Organization", "Owner Group");

	/**
	 * Added to REQUIRED only when the artifact is a work order.
	 */
	private static final Collection<String> WORK_ORDER_REQUIRED = ImmutableList.of("Support Group Name");

	/**
	 * Names that isRequiredForCreate adds only for incidents.
	 */
	private static final Collection<String> INCIDENT_REQUIRED_CREATE = ImmutableList.of("Service_Type",
			"Impact", "Urgency", DESCRIPTION, "Reported Source");

	private static final Collection<String> PROBLEM_REQUIRED_CREATE = ImmutableList.of(PRIORITY_WEIGHT,
			"Urgency", DESCRIPTION, "Impact");

	private static final Collection<String> WORK_ORDER_REQUIRED_CREATE = ImmutableList.of("Summary");

	private static final Collection<String> CHANGE_REQUIRED_CREATE = ImmutableList.of("Location Company", DESCRIPTION);

	/**
	 * The server-side read-only flag wins first, so these lists can only make a field read-only,
	 * never writable. Otherwise one type-specific list is picked in the order problem, incident,
	 * change, work order, task. A type matching none of these returns false, which leaves only the
	 * REST flag. Example: an incident field "Direct Contact City" with the flag false is not in
	 * INCIDENT_READ_ONLY but is in PERSON_METADATA_READ_ONLY, so the result is true.
	 */
	public static boolean isReadOnly(ValueWithLabel artifactType, RemedyRestField restField) {
		if (restField.isReadOnly()) {
			return true;
		}
		String databaseName = restField.getFieldDatabaseName();
		if (isProblem(artifactType)) {
			return PROBLEM_READ_ONLY.contains(databaseName);
		} else if (isIncident(artifactType)) {
			return INCIDENT_READ_ONLY.contains(databaseName)
					|| PERSON_METADATA_READ_ONLY.contains(databaseName);
		}  else if (isChange(artifactType)) {
			return CHANGE_READ_ONLY.contains(databaseName);
		} else if (isWorkOrder(artifactType)) {
			return WORK_ORDER_READ_ONLY.contains(databaseName);
		} else if (isTask(artifactType)) {
			return TASK_READ_ONLY.contains(databaseName);
		}
		return false;
	}

	/**
	 * Example: "Support Group Name" is required only for work orders, while "Owner Group" is
	 * required for every type through REQUIRED.
	 */
	public static boolean isRequired(ValueWithLabel artifactType, String databaseName) {
		if (isWorkOrder(artifactType) && WORK_ORDER_REQUIRED.contains(databaseName)) {
			return true;
		}
		return REQUIRED.contains(databaseName);
	}

	/**
	 * Tasks have no create list, so for a task only the general required names count. Example:
	 * "Summary" gives true for a work order but false for an incident, because it is in neither
	 * REQUIRED nor INCIDENT_REQUIRED_CREATE.
	 */
	public static boolean isRequiredForCreate(ValueWithLabel artifactType, String databaseName) {
		if (isRequired(artifactType, databaseName)) {
			return true;
		} else if (isIncident(artifactType)) {
			return INCIDENT_REQUIRED_CREATE.contains(databaseName);
		} else if (isProblem(artifactType)) {
			return PROBLEM_REQUIRED_CREATE.contains(databaseName);
		} else if (isWorkOrder(artifactType)) {
			return WORK_ORDER_REQUIRED_CREATE.contains(databaseName);
		} else if (isChange(artifactType)) {
			return CHANGE_REQUIRED_CREATE.contains(databaseName);
		}
		return false;
	}

	/**
	 * The field is skipped when it is the creation id field that RemedyTypeId names for this type.
	 * fieldDatabaseName must not be null because equals is called on it; if the lookup yields
	 * null, the result is false.
	 */
	public static boolean isIgnoredForCreation(ValueWithLabel artifactType, String fieldDatabaseName) {
		return fieldDatabaseName.equals(RemedyTypeId.getCreationIdFieldNameForType(artifactType));
	}

	/**
	 * The type-specific lists can only add to the result: a name that misses them still falls
	 * through to the shared check below. Example: "z1D Char01" is volatile only for tasks, while
	 * "Priority" is volatile for every type.
	 */
	public static boolean isVolatile(ValueWithLabel artifactType, String databaseName) {
		if (isTask(artifactType)) {
			if (TASK_VOLATILE.contains(databaseName)) {
				return true;
			}
		} else if (isProblem(artifactType)) {
			if (PROBLEM_VOLATILE.contains(databaseName)) {
				return true;
			}
		}
		return ImmutableList.of(RISK_LEVEL, PRIORITY, PRIORITY_WEIGHT)
				.contains(databaseName);
	}

	/**
	 * Accepts either spelling, "Status-History" or "Status History", whatever the artifact type.
	 */
	public static boolean isStatusHistoryField(String databaseName) {
		return STATUS_HISTORY.equals(databaseName) || STATUS_HISTORY_POST_1808_TASK.equals(databaseName);
	}
}
