/*
 * Holds fixed lists of SOAP field names and static predicates that classify a field by its name
 * and, for some checks, by the artifact type's name. isReadOnly picks one of four read-only lists
 * by type name, and any other type reports no read-only fields. isIgnored combines a shared ignore
 * list, a Person_ID rule that depends on the type, and the login-id set from RemedyFieldBuilders.
 * The remaining predicates depend only on the field name, and isVolatile and isVolatileWhenEmpty
 * feed the SOAP volatility step in RemedySchemaFieldConverter. Every match is an exact,
 * case-sensitive string comparison.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

import java.util.Collection;
import java.util.List;

public class RemedySoapFieldConstants {

	private static final String CAT_TIER_1 = "Categorization_Tier_1";
	private static final String CAT_TIER_2 = "Categorization_Tier_2";
	private static final String CAT_TIER_3 = "Categorization_Tier_3";
	private static final String CUSTOMER_EMAIL = "Customer_Internet_E-mail";
	private static final String ID = "ID";
	private static final String INSTANCE_ID = "InstanceId";
	private static final String INVESTIGATION_STATUS_REASON = "Investigation_Status_Reason";
	private static final String PERSON_ID = "Person_ID";
	private static final String PRIORITY = "Priority";
	private static final String PRIORITY_WEIGHT = "Priority_Weight";
	private static final String PRODUCT_NAME = "Product_Name";
	private static final String PRODUCT_MODEL_VERSION = "Product_Model_Version";
	private static final String REGION = "Region";
	private static final String SITE = "Site";
	private static final String SITE_GROUP = "Site_Group";
	private static final String RISK_LEVEL = "Risk_Level";
	private static final String STATUS_REASON = "Status_Reason";
	/**
	 * Unlike the other names, these two are public. SUPPORT_GROUP_NAME has the same text as the
	 * "Support_Group_Name" literal in the work order list.
	 */
	public static final String MANAGER_SUPPORT_GROUP_NAME = "Manager_Support_Group_Name";
	public static final String SUPPORT_GROUP_NAME = "Support_Group_Name";

	/**
	 * These lists are only queried with contains, so their order has no effect and a repeated
	 * entry would be harmless. A name is read-only only for the types whose list includes it: for
	 * example, "Status_Reason" is absent here but present for Incident, Change and Work Order.
	 */
	private static final Collection<String> PROBLEM_READ_ONLY =
			ImmutableList.of(
					CAT_TIER_1,
					CAT_TIER_2,
					CAT_TIER_3,
					ID,
					INVESTIGATION_STATUS_REASON,
					PRODUCT_NAME,
					PRODUCT_MODEL_VERSION,
					REGION,
					SITE,
					SITE_GROUP,
					INSTANCE_ID,
					"Assigned_Group",
					"Assigned_Support_Company",
					"Assigned_Support_Organization",
					"Generic_Categorization_Tier_1",
					"Manufacturer",
					"Product_Categorization_Tier_1",
					"Product_Categorization_Tier_2",
					"Product_Categorization_Tier_3",
					"ServiceCI",
					"ServiceCI_ReconID",
					"PBM_CI",
					"PBM_CI_ReconID",
					"PBM_CI_FormName",
					"z1D_CI_FormName",
					"Problem_Coordinator_Support_Company",
					"Problem_Coordinator_Support_Organiziation",
					"Problem_Coordinator_Assigned_Group",
					"Investigation_Justification",
					"Investigation_Status",
					"Support_Organization_Requestor",
					"Support_Group_Name_Requester",
					"Contact_Company");

	private static final Collection<String> INCIDENT_READ_ONLY =
			ImmutableList.of(
					CAT_TIER_1,
					CAT_TIER_2,
					CAT_TIER_3,
					ID,
					PRODUCT_NAME,
					PRODUCT_MODEL_VERSION,
					STATUS_REASON,
					REGION,
					SITE,
					SITE_GROUP,
					INSTANCE_ID,
					"Assigned_Group",
					"Assigned_Support_Company",
					"Assigned_Support_Organization",
					"Resolution_Method",
					"Manufacturer",
					"Product_Categorization_Tier_1",
					"Product_Categorization_Tier_2",
					"Product_Categorization_Tier_3",
					"ServiceCI",
					"ServiceCI_ReconID",
					"Assigned_Group_Shift_Name",
					"Resolution_Category_Tier_1",
					"Resolution_Category_Tier_2",
					"Resolution_Category_Tier_3",
					"Closure_Manufacturer",
					"Closure_Product_Category_Tier1",
					"Closure_Product_Category_Tier2",
					"Closure_Product_Category_Tier3",
					"Closure_Product_Model_Version",
					"Closure_Product_Name",
					"HPD_CI",
					"HPD_CI_FormName",
					"HPD_CI_ReconID",
					"z1D_CI_FormName",
					"Department",
					"Status",
					"Vendor_Name",
					"Vendor_Organization",
					"Vendor_Group",
					"Contact_Last_Name",
					"Contact_First_Name",
					"Contact_Phone_Number",
					"Contact_Company",
					"Owner_Group");

	private static final Collection<String> CHANGE_READ_ONLY =
			ImmutableList.of(
					CAT_TIER_1,
					CAT_TIER_2,
					CAT_TIER_3,
					ID,
					PRODUCT_NAME,
					PRODUCT_MODEL_VERSION,
					STATUS_REASON,
					REGION,
					SITE,
					SITE_GROUP,
					INSTANCE_ID,
					"Approval_Phase_Name",
					"Manufacturer",
					"Department",
					"ServiceCI",
					"ServiceCI_ReconID",
					"CI_Name",
					"Chg_Implementer_Support_Company",
					"Chg_Implementer_Support_Group",
					"Chg_Manager_Support_Company",
					"Chg_Manager_Support_Group",
					"Chg_Manager_Support_Organization",
					"Chg_Assignee_Support_Company",
					"Chg_Assignee_Support_Group",
					"Chg_Assignee_Support_Organization",
					"Customer_First_Name",
					"Customer_Middle_Name",
					"Customer_Last_Name",
					"Performance_Rating",
					"Lead_Time",
					"Vendor_Group",
					"Vendor_Company",
					"Vendor_Organization",
					"Chg_Location_Address",
					"Product_Cat_Tier_1",
					"Product_Cat_Tier_2",
					"Product_Cat_Tier_3",
					"Req_By_Support_Group",
					"Customer_Department",
					"Customer_Organization",
					"Customer_Phone_Number",
					"Change_Target_Date",
					"Change_Coordinator",
					"Change_Implementer",
					"Change_Manager",
					"Status");

	private static final Collection<String> WORK_ORDER_READ_ONLY =
			ImmutableList.of(
					CAT_TIER_1,
					CAT_TIER_2,
					CAT_TIER_3,
					ID,
					PRODUCT_NAME,
					PRODUCT_MODEL_VERSION,
					REGION,
					SITE,
					SITE_GROUP,
					STATUS_REASON,
					INSTANCE_ID,
					"Status",
					"Customer_First_Name",
					"Customer_Middle_Name",
					"Customer_Last_Name",
					"CI_Name",
					"CI_DatasetId",
					"CI_ReconId",
					"Assignee_Groups",
					"Vendor_Assignee_Groups",
					"LookupKeyword",
					"Product_Cat_Tier_1",
					"Product_Cat_Tier_2",
					"Product_Cat_Tier_3",
					"TemplateID",
					"Support_Company",
					"Support_Group_Name",
					"Support_Organization",
					"Request_Assignee",
					"Request_Manager_Company",
					MANAGER_SUPPORT_GROUP_NAME,
					"Manager_Support_Organization",
					"Request_Manager",
					"Business_Service",
					"Number_of_Attachments",
					"Customer_Person_ID",
					"Requested_By_Person_ID",
					"Customer_Organization",
					"Customer_Department",
					"Customer_Phone_Number",
					"Contact_Last_Name",
					"Contact_First_Name",
					"Contact_Email",
					"Contact_Phone_Number",
					PERSON_ID,
					"Location_Company");

	/**
	 * These names are ignored for every artifact type. Person_ID is kept out of this list because
	 * its rule depends on the type.
	 */
	private static final Collection<String> IGNORED = ImmutableList.of(
			"First_Name",
			"Middle_Initial",
			"Last_Name",
			"Action",
			"Requestor_ID",
			"Problem_Investigation_ID",
			"Incident_Number",
			"Infrastructure_Change_ID",
			"WorkOrder_ID");

	/**
	 * Matching is exact, so "Customer_Company" is a company field but "customer_company" is not.
	 */
	private static final List<String> COMPANY_FIELDS = ImmutableList.of(
			"Company",
			"Location_Company",
			"Customer_Company");

	/**
	 * Matching uses the type's getName string exactly, so only the four names tested below can
	 * yield read-only fields.
	 */
	public static boolean isReadOnly(RemedySoapType remedySoapType, String soapFieldName) {
		return isReadOnly(remedySoapType.getName(), soapFieldName);
	}

	private static boolean isReadOnly(String artifactType, String soapFieldName) {
		// The first matching type name returns its list's answer. Any other name falls through to
		// false, so none of its SOAP fields count as read-only.
		if (artifactType.equals("Problem")) {
			return (PROBLEM_READ_ONLY.contains(soapFieldName));
		}
		if (artifactType.equals("Incident")) {
			return INCIDENT_READ_ONLY.contains(soapFieldName);
		}
		if (artifactType.equals("Change")) {
			return CHANGE_READ_ONLY.contains(soapFieldName);
		}
		if (artifactType.equals("Work Order")) {
			return WORK_ORDER_READ_ONLY.contains(soapFieldName);
		}
		return false;
	}

	public static boolean isIgnored(RemedySoapType remedySoapType, String soapFieldName) {
		return isIgnored(remedySoapType.getName(), soapFieldName);
	}

	private static boolean isIgnored(String artifactType, String soapFieldName) {
		// A field is ignored if it is on the shared list, if it is Person_ID on a type other than
		// Work Order, or if it is in the login-id set. That login-id set is fetched again on every
		// call.
		return isIgnoredForType(artifactType, soapFieldName) || RemedyFieldBuilders.getAllLoginIds().contains(soapFieldName);
	}

	private static boolean isIgnoredForType(String artifactType, String soapFieldName) {
		// For example, "Person_ID" on "Incident" is ignored. On "Work Order" it is not ignored,
		// and WORK_ORDER_READ_ONLY lists it, so there it stays as a read-only field.
		return IGNORED.contains(soapFieldName) || (isPersonIdField(soapFieldName) && !isWorkOrderType(artifactType));
	}

	private static boolean isPersonIdField(String soapFieldName) {
		return soapFieldName.equals(PERSON_ID);
	}

	private static boolean isWorkOrderType(String artifactType) {
		return artifactType.equals("Work Order");
	}

	public static boolean isStatusReasonField(String soapFieldName) {
		// A new two-element list is built on each call; only the two status-reason names match.
		return ImmutableList.of(INVESTIGATION_STATUS_REASON, STATUS_REASON).contains(soapFieldName);
	}

	public static boolean isVolatile(String soapFieldName) {
		// "Priority" is also mapped to the standard PRIORITY template by
		// RemedyStandardFieldMappings, so on the SOAP path that field is both mapped and marked
		// volatile.
		return ImmutableList.of(RISK_LEVEL, PRIORITY, PRIORITY_WEIGHT).contains(soapFieldName);
	}

	public static boolean isVolatileWhenEmpty(String soapFieldName) {
		// equals is called on the constant, so a null name returns false here instead of failing.
		return CUSTOMER_EMAIL.equals(soapFieldName);
	}

	public static boolean isCompanyField(String soapFieldName) {
		return COMPANY_FIELDS.contains(soapFieldName);
	}
}
