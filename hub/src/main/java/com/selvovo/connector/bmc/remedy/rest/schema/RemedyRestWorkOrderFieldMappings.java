/*
 * Builds the work order lookup tables that map field-ID strings to field names. getMap serves the
 * work order interface and base work order forms, and getMapForCreation serves the work order
 * creation form. Both are chosen by RemedyRestSoapFieldMappings. Every call allocates and fills a
 * new HashMap, so callers share no state between calls.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import java.util.HashMap;
import java.util.Map;

public class RemedyRestWorkOrderFieldMappings {

	/**
	 * Full work order table. No key is put twice here, so every line adds its own entry. Some IDs
	 * carry different names than in the problem table: for example, 1000000019 is
	 * Contact_First_Name here but First_Name there.
	 */
	protected static Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1000000364", "Actual_End_Date");
		map.put("1000000348", "Actual_Start_Date");
		map.put("1000000085", "Add_Request_For");
		map.put("4", "Assignee");
		map.put("112", "Assignee_Groups");
		map.put("200000020", "Business_Service");
		map.put("1000000063", "Categorization_Tier_1");
		map.put("1000000064", "Categorization_Tier_2");
		map.put("1000000065", "Categorization_Tier_3");
		map.put("400127400", "CI_DatasetId");
		map.put("400129200", "CI_ReconId");
		map.put("303356300", "ClientLocale");
		map.put("1000002195", "Closed_Date");
		// Here 1000000082 is Company and 1000000001 (below) is Location_Company. The problem table
		// maps these same keys to Contact_Company and Company, so a name cannot be assumed to
		// belong to the same ID across forms.
		map.put("1000000082", "Company");
		map.put("304358141", "CreatedFromBackEndSynchWI");
		map.put("1000000019", "Contact_First_Name");
		map.put("1000000018", "Contact_Last_Name");
		map.put("1000000048", "Contact_Email");
		map.put("1000000056", "Contact_Phone_Number");
		map.put("1000003299", "Customer_Company");
		map.put("1000003301", "Customer_Department");
		map.put("1000003297", "Customer_First_Name");
		map.put("1000003302", "Customer_Internet_E-mail");
		map.put("1000003298", "Customer_Last_Name");
		map.put("300890310", "Customer_Middle_Name");
		map.put("1000003300", "Customer_Organization");
		map.put("1000003296", "Customer_Person_ID");
		map.put("1000003306", "Customer_Phone_Number");
		map.put("200000006", "Department");
		// The work order's ID name sits on 1000000182, whereas the problem table puts ID on
		// 1000000232.
		map.put("1000000182", "ID");
		map.put("179", "InstanceId");
		map.put("6", "Last_Modified_Date");
		map.put("1000000001", "Location_Company");
		map.put("230000009", "LookupKeyword");
		map.put("1000000015", "Manager_Support_Group_Name");
		map.put("1000000014", "Manager_Support_Organization");
		map.put("1000000020", "Middle_Initial");
		map.put("1000000151", "Notes");
		map.put("1000000365", "Number_of_Attachments");
		map.put("1000000010", "Organization");
		map.put("1000000080", "Person_ID");
		map.put("1000000164", "Priority");
		map.put("1000001270", "Product_Cat_Tier_1");
		map.put("1000001271", "Product_Cat_Tier_2");
		map.put("1000001272", "Product_Cat_Tier_3");
		map.put("1000002269", "Product_Model_Version");
		map.put("1000002268", "Product_Name");
		map.put("200000012", "Region");
		map.put("1000003231", "Request_Assignee");
		map.put("1", "Request_ID");
		map.put("1000000403", "Request_Manager");
		map.put("1000000251", "Request_Manager_Company");
		map.put("1000001021", "Requested_By_Person_ID");
		map.put("1000000342", "Requester_Support_Organization");
		map.put("1000000337", "Requestor_ID");
		map.put("1000000362", "Scheduled_End_Date");
		map.put("1000000350", "Scheduled_Start_Date");
		map.put("260000001", "Site");
		map.put("200000007", "Site_Group");
		map.put("7", "Status");
		map.put("1000000150", "Status_Reason");
		// The hyphenated name is stored exactly as written, as with Customer_Internet_E-mail
		// above, so anything matching on names must keep the hyphen.
		map.put("15", "Status-History");
		map.put("3", "Submit_Date");
		map.put("2", "Submitter");
		map.put("1000000000", "Summary");
		map.put("1000003228", "Support_Company");
		map.put("1000003229", "Support_Group_Name");
		map.put("1000003227", "Support_Organization");
		map.put("301581400", "TemplateID");
		map.put("60900", "Vendor_Assignee_Groups");
		map.put("1000000652", "Vendor_Ticket_Number");
		// The five type fields use consecutive IDs 300070001 to 300070005, and all five also
		// appear in the creation table with the same names.
		map.put("300070001", "WO_Type_Field_1");
		map.put("300070002", "WO_Type_Field_2");
		map.put("300070003", "WO_Type_Field_3");
		map.put("300070004", "WO_Type_Field_4");
		map.put("300070005", "WO_Type_Field_5");
		map.put("8", "Work_Order_Template_Used");
		map.put("1000000181", "Work_Order_Type");
		map.put("301517000", "WorkOrderID");
		return map;
	}

	/**
	 * Creation table with 23 entries. Each key in it also appears in getMap with the identical
	 * name, so a field resolves to the same name whether the creation form or a full form selected
	 * the table.
	 */
	protected static Map<String, String> getMapForCreation() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1000000085", "Add_Request_For");
		map.put("4", "Assignee");
		map.put("112", "Assignee_Groups");
		map.put("303356300", "ClientLocale");
		map.put("1000000082", "Company");
		map.put("1000003299", "Customer_Company");
		map.put("1000003302", "Customer_Internet_E-mail");
		map.put("200000006", "Department");
		map.put("1000000001", "Location_Company");
		map.put("1000000151", "Notes");
		map.put("1000000010", "Organization");
		map.put("1000000164", "Priority");
		map.put("1000000342", "Requester_Support_Organization");
		map.put("7", "Status");
		map.put("2", "Submitter");
		map.put("1000000000", "Summary");
		map.put("300070001", "WO_Type_Field_1");
		map.put("300070002", "WO_Type_Field_2");
		map.put("300070003", "WO_Type_Field_3");
		map.put("300070004", "WO_Type_Field_4");
		map.put("300070005", "WO_Type_Field_5");
		map.put("8", "Work_Order_Template_Used");
		map.put("1000000181", "Work_Order_Type");
		return map;
	}
}
