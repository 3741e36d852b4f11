/*
 * Builds lookup tables for problem forms that map field-ID strings to field names. There are two
 * tables: a full one for the problem interface and investigation forms, and a smaller one for the
 * problem creation form. RemedyRestSoapFieldMappings picks between them by form name. Each call
 * fills and returns a new HashMap, so a caller may change its copy without affecting later calls.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import java.util.HashMap;
import java.util.Map;

public class RemedyRestProblemFieldMappings {

	/**
	 * Full problem table, keyed by exact field-ID strings compared with String.equals, so "4"
	 * matches but "04" does not. Several IDs map to different names than in the work order table:
	 * 1000000082 is Contact_Company here but Company there, and 1000000001 is Company here but
	 * Location_Company there.
	 */
	protected static Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1000000217",
				"Assigned_Group");
		// This value does not survive, because the same key is put again further down and HashMap
		// keeps only the last value given for a key.
		map.put("1000000837",
				"Assigned_Group_Pblm_Mgr");
		map.put("1000000251",
				"Assigned_Support_Company");
		map.put("1000000014",
				"Assigned_Support_Organization");
		map.put("4",
				"Assignee");
		map.put("1000000063",
				"Categorization_Tier_1");
		map.put("1000000064",
				"Categorization_Tier_2");
		map.put("1000000065",
				"Categorization_Tier_3");
		map.put("1000000001",
				"Company");
		map.put("1000000082",
				"Contact_Company");
		map.put("1000000019",
				"First_Name");
		map.put("1000000744",
				"Generic_Categorization_Tier_1");
		map.put("1000000232",
				"ID");
		map.put("1000000163",
				"Impact");
		map.put("179",
				"InstanceId");
		map.put("1000000798",
				"Investigation_Driver");
		map.put("1000000233",
				"Investigation_Justification");
		map.put("7",
				"Investigation_Status");
		map.put("1000000977",
				"Investigation_Status_Reason");
		map.put("6",
				"Last_Modified_Date");
		map.put("1000000018",
				"Last_Name");
		map.put("240001003",
				"Manufacturer");
		map.put("1000000151",
				"Notes");
		map.put("1000000010",
				"Organization");
		map.put("303497400",
				"PBM_CI");
		map.put("303790700",
				"PBM_CI_FormName");
		map.put("303522900",
				"PBM_CI_ReconID");
		map.put("1000000038",
				"PBM_Location_Address");
		map.put("1000000080",
				"Person_ID");
		map.put("1000000164",
				"Priority");
		map.put("1000000169",
				"Priority_Weight");
		map.put("1000000839",
				"Problem_Coordinator");
		// This replaces the value stored for 1000000837 earlier in the method, so a lookup of that
		// ID returns Problem_Coordinator_Assigned_Group.
		map.put("1000000837",
				"Problem_Coordinator_Assigned_Group");
		map.put("1000000834",
				"Problem_Coordinator_Support_Company");
		map.put("1000000835",
				"Problem_Coordinator_Support_Organiziation");
		map.put("200000003",
				"Product_Categorization_Tier_1");
		map.put("200000004",
				"Product_Categorization_Tier_2");
		map.put("200000005",
				"Product_Categorization_Tier_3");
		map.put("240001005",
				"Product_Model_Version");
		map.put("240001002",
				"Product_Name");
		map.put("200000012",
				"Region");
		map.put("1",
				"Request_ID");
		map.put("303497300",
				"ServiceCI");
		map.put("303519300",
				"ServiceCI_ReconID");
		map.put("260000001",
				"Site");
		map.put("200000007",
				"Site_Group");
		map.put("3",
				"Submit_Date");
		map.put("2",
				"Submitter");
		map.put("1000000000",
				"Summary");
		map.put("1000001639",
				"Support_Group_Name_Requester");
		map.put("1000001640",
				"Support_Organization_Requestor");
		map.put("1000001571",
				"Target_Date");
		map.put("1000000855",
				"Temporary_Workaround");
		map.put("1000000162",
				"Urgency");
		map.put("303523900",
				"z1D_CI_FormName");
		return map;
	}
	
	/**
	 * Creation table with eleven entries, each of whose keys also appears in getMap. Apart from
	 * 1000000232, every key maps to the same name as in getMap.
	 */
	protected static Map<String, String> getMapForCreation() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1000000019", "First_Name");
		map.put("1000000163", "Impact");
		map.put("1000000798", "Investigation_Driver");
		map.put("1000000018", "Last_Name");
		map.put("1000000151", "Notes");
		map.put("1000000080", "Person_ID");
		// In getMap this same key maps to ID, so the name a caller gets for this field depends on
		// which form name selected the table.
		map.put("1000000232", "Problem_Investigation_ID");
		map.put("1000000000", "Summary");
		map.put("1000001571", "Target_Date");
		map.put("1000000855", "Temporary_Workaround");
		map.put("1000000162", "Urgency");
		return map;
	}
}
