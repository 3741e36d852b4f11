/*
 * Static tables that map incident field IDs, written as numeric strings, to field names: getMap
 * for general use and getMapForCreation for the creation form. Each call builds a new HashMap, so
 * a caller may change the returned map without affecting later calls. Lookups are plain string
 * matches, and an ID that is not listed gives null from get. The two tables overlap but differ:
 * the creation table holds fewer IDs, includes one ID the general table lacks, and names at least
 * one shared ID differently.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import java.util.HashMap;
import java.util.Map;

public class RemedyRestIncidentFieldMappings {

    /**
     * Keys must be the exact decimal text of the field ID; "04" would not match the entry for "4".
     */
    protected static Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put("1000000217", "Assigned_Group");
        map.put("1000000298", "Assigned_Group_Shift_Name");
        map.put("1000000251", "Assigned_Support_Company");
        map.put("1000000014", "Assigned_Support_Organization");
        map.put("4", "Assignee");
        map.put("1000000063", "Categorization_Tier_1");
        map.put("1000000064", "Categorization_Tier_2");
        map.put("1000000065", "Categorization_Tier_3");
        map.put("1000000004", "City");
        map.put("1000000564", "Closed_Date");
        map.put("1000003896", "Closure_Manufacturer");
        map.put("1000003891", "Closure_Product_Category_Tier1");
        map.put("1000003892", "Closure_Product_Category_Tier2");
        map.put("1000003893", "Closure_Product_Category_Tier3");
        map.put("1000003895", "Closure_Product_Model_Version");
        map.put("1000003894", "Closure_Product_Name");
        map.put("1000000001", "Company");
        map.put("1000000082", "Contact_Company");
        map.put("1000003302", "Contact_Email");
        map.put("1000005783", "Contact_First_Name");
        map.put("1000005782", "Contact_Last_Name");
        map.put("1000005785", "Contact_Phone_Number");
        map.put("1000000027", "Contact_Sensitivity");
        map.put("1000000002", "Country");
        map.put("1000000048", "Customer_Email");
        map.put("1000000019", "Customer_First_Name");
        map.put("1000000018", "Customer_Last_Name");
        map.put("304309540", "Customer_Login_ID");
        map.put("1000000056", "Customer_Phone_Number");
        map.put("200000006", "Department");
        map.put("1000005261", "Estimated_Resolution_Date");
        map.put("303497400", "HPD_CI");
        map.put("303790700", "HPD_CI_FormName");
        map.put("303522900", "HPD_CI_ReconID");
        // The same ID maps to "Incident_Number" in getMapForCreation, so choosing the wrong table
        // gives a different name for this field.
        map.put("1000000161", "ID");
        map.put("1000000163", "Impact");
        map.put("179", "InstanceId");
        map.put("6", "Last_Modified_Date");
        map.put("240001003", "Manufacturer");
        map.put("1000000020", "Middle_Initial");
        map.put("1000000151", "Notes");
        map.put("1000000010", "Organization");
        map.put("1000000422", "Owner_Group");
        map.put("1000000164", "Priority");
        map.put("1000000169", "Priority_Weight");
        map.put("200000003", "Product_Categorization_Tier_1");
        map.put("200000004", "Product_Categorization_Tier_2");
        map.put("200000005", "Product_Categorization_Tier_3");
        map.put("240001005", "Product_Model_Version");
        map.put("240001002", "Product_Name");
        map.put("200000012", "Region");
        map.put("1000000560", "Reported_Date");
        map.put("1000000215", "Reported_Source");
        map.put("1", "Request_ID");
        map.put("1000000156", "Resolution");
        map.put("1000002488", "Resolution_Category_Tier_1");
        map.put("1000003889", "Resolution_Category_Tier_2");
        map.put("1000003890", "Resolution_Category_Tier_3");
        map.put("1000003888", "Resolution_Method");
        map.put("1000000561", "Responded_Date");
        map.put("1000000099", "Service_Type");
        map.put("303497300", "ServiceCI");
        map.put("303519300", "ServiceCI_ReconID");
        map.put("260000001", "Site");
        map.put("200000007", "Site_Group");
        map.put("7", "Status");
        map.put("1000000150", "Status_Reason");
        map.put("3", "Submit_Date");
        map.put("2", "Submitter");
        map.put("1000000000", "Summary");
        map.put("1000000162", "Urgency");
        map.put("1000003663", "Vendor_Group");
        map.put("1000000396", "Vendor_Name");
        map.put("1000003662", "Vendor_Organization");
        map.put("1000000652", "Vendor_Ticket_Number");
        map.put("1000000563", "Last_Resolved_Date");
        map.put("1000000026", "VIP");
        map.put("303523900", "z1D_CI_FormName");

        // The caller receives a fresh, mutable HashMap each time, so repeated calls rebuild every
        // entry.
        return map;
    }

    /**
     * Covers the creation form only. It includes "400008300", which getMap lacks, and leaves out
     * many of getMap's IDs, so a lookup that hits in one table can return null in the other.
     */
    protected static Map<String, String> getMapForCreation() {
        Map<String, String> map = new HashMap<>();
        map.put("1000000163", "Impact");
        // Compare with getMap, where this ID is named "ID".
        map.put("1000000161", "Incident_Number");
        map.put("1000000020", "Middle_Initial");
        map.put("1000000151", "Notes");
        map.put("400008300", "Person_ID");
        map.put("1000000215", "Reported_Source");
        map.put("1000000156", "Resolution");
        map.put("1000000099", "Service_Type");
        map.put("2", "Submitter");
        map.put("1000000000", "Summary");
        map.put("1000000162", "Urgency");
        map.put("1000000652", "Vendor_Ticket_Number");
        map.put("1000000063", "Categorization_Tier_1");
        map.put("1000000064", "Categorization_Tier_2");
        map.put("1000000065", "Categorization_Tier_3");
        map.put("1000002488", "Resolution_Category_Tier_1");
        map.put("1000003889", "Resolution_Category_Tier_2");
        map.put("1000003890", "Resolution_Category_Tier_3");
        map.put("1000003891", "Closure_Product_Category_Tier1");
        map.put("1000003892", "Closure_Product_Category_Tier2");
        map.put("1000003893", "Closure_Product_Category_Tier3");
        map.put("200000003", "Product_Categorization_Tier_1");
        map.put("200000004", "Product_Categorization_Tier_2");
        map.put("200000005", "Product_Categorization_Tier_3");
        map.put("4", "Assignee");

        return map;
    }
}
