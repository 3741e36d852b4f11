/*
 * Two lookup tables for change artifacts that map Remedy field ids, written as decimal strings, to
 * field database names: a general one and a smaller one for creation. Each call builds and fills a
 * new HashMap, so callers may change the result without affecting later calls. The tables do not
 * always agree. For example, "1000000182" maps to ID in the general map but to
 * Infrastructure_Change_ID in the creation map. The creation map also holds ids the general map
 * lacks, such as "200000020" and "1000000020".
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no state of its own. Both methods are protected static, so only code in this package or in
 * subclasses can call them.
 */
public class RemedyRestChangeFieldMappings {
    protected static Map<String, String> getMap()  {
        // Keys must match the lookup string exactly: "4" finds Assignee, but "04" finds nothing.
        Map<String, String> map = new HashMap<String, String>();
	    map.put("1000000364","Actual_End_Date");
	    map.put("1000000348","Actual_Start_Date");
	    map.put("1000003143","Approval_Phase_Name");
	    // Short ids such as "1" through "7" sit in the same map as the long ones, and the order of
	    // puts does not matter because HashMap keeps no order.
	    map.put("4","Assignee");
	    map.put("301133400","Business_Justification");
	    map.put("1000000063","Categorization_Tier_1");
	    map.put("1000000064","Categorization_Tier_2");
	    map.put("1000000065","Categorization_Tier_3");
	    map.put("1000003231","Change_Coordinator");
	    map.put("1000003258","Change_Implementer");
	    map.put("1000000408","Change_Manager");
	    map.put("303924000","Change_Target_Date");
	    map.put("1000000181","Change_Type");
	    map.put("1000003227","Chg_Assignee_Support_Organization");
	    map.put("1000003228","Chg_Assignee_Support_Company");
	    map.put("1000003229","Chg_Assignee_Support_Group");
	    map.put("1000003254","Chg_Implementer_Support_Company");
	    map.put("1000003256","Chg_Implementer_Support_Group");
	    map.put("1000003255","Chg_Implementer_Support_Organization");
	    map.put("1000000038","Chg_Location_Address");
	    map.put("1000000251","Chg_Manager_Support_Company");
	    map.put("1000000015","Chg_Manager_Support_Group");
	    map.put("1000000014","Chg_Manager_Support_Organization");
	    map.put("1000000568","Class");
	    map.put("1000000082","Company");
	    map.put("1000003301","Customer_Department");
	    map.put("1000003297","Customer_First_Name");
	    map.put("1000003298","Customer_Last_Name");
	    map.put("1000003887","Customer_Middle_Name");
	    map.put("1000003300","Customer_Organization");
	    map.put("1000003306","Customer_Phone_Number");
	    map.put("200000006","Department");
	    map.put("1000000358","Earliest_Start_Date");
	    map.put("1000001566","Environment");
	    map.put("1000000019","First_Name");
	    // In this general map the id maps to ID. The creation map gives the same id the name
	    // Infrastructure_Change_ID.
	    map.put("1000000182","ID");
	    map.put("1000000163","Impact");
	    map.put("301346300","In_Production");
	    map.put("179","InstanceId");
	    map.put("6","Last_Modified_Date");
	    map.put("1000000018","Last_Name");
	    map.put("1000000283","Lead_Time");
	    map.put("1000000001","Location_Company");
	    map.put("1000002270","Manufacturer");
	    map.put("1000000151","Notes");
	    map.put("1000000010","Organization");
	    map.put("301313100","Performance_Rating");
	    map.put("1000000080","Person_ID");
	    map.put("1000000056","Phone_Number");
	    map.put("1000000164","Priority");
	    map.put("1000001270","Product_Cat_Tier_1");
	    map.put("1000001271","Product_Cat_Tier_2");
	    map.put("1000001272","Product_Cat_Tier_3");
	    map.put("1000002269","Product_Model_Version");
	    map.put("1000002268","Product_Name");
	    map.put("1000000294","Reason_For_Change");
	    map.put("200000012","Region");
	    map.put("1000000341","Req_By_Support_Group");
	    map.put("1000000342","Req_By_Support_Organization");
	    map.put("1","Request_ID");
	    map.put("1000000363","Requested_End_Date");
	    map.put("1000000349","Requested_Start_Date");
	    map.put("1000000180","Risk_Level");
	    map.put("1000000362","Scheduled_End_Date");
	    map.put("1000000350","Scheduled_Start_Date");
	    map.put("260000001","Site");
	    map.put("200000007","Site_Group");
	    map.put("7","Status");
	    map.put("1000000150","Status_Reason");
	    map.put("3","Submit_Date");
	    map.put("2","Submitter");
	    map.put("1000000000","Summary");
	    map.put("1000003216","Timing_Reason");
	    map.put("1000000162","Urgency");
	    map.put("1000000396","Vendor_Company");
	    map.put("1000003663","Vendor_Group");
	    map.put("1000003662","Vendor_Organization");
	    map.put("1000000652","Vendor_Ticket_Number");
	    // A new map is returned on each call, so filling it again costs one HashMap build per
	    // call.
	    return map;
	
}
    
    /**
     * Lists the fields used when a change is created. Any id missing here, such as "4" for
     * Assignee, gets no entry from a lookup in this map.
     */
    protected static Map<String, String> getMapForCreation() {
        Map<String, String> map = new HashMap<String, String>();
	    map.put("1000000364","Actual_End_Date");
	    map.put("1000000348","Actual_Start_Date");
	    map.put("301133400","Business_Justification");
	    map.put("1000000181","Change_Type");
	    map.put("1000003255","Chg_Implementer_Support_Organization");
	    // Appears only in the creation map, not in getMap.
	    map.put("200000020","CI_Name");
	    map.put("1000000568","Class");
	    map.put("1000000082","Company");
	    map.put("1000001566","Environment");
	    map.put("1000000019","First_Name");
	    map.put("1000000163","Impact");
	    map.put("301346300","In_Production");
	    // Same id as ID in getMap, so a lookup by this id gives a different name depending on
	    // which map is used.
	    map.put("1000000182","Infrastructure_Change_ID");
	    map.put("1000000018","Last_Name");
	    map.put("1000000001","Location_Company");
	    map.put("1000000020","Middle_Initial");
	    map.put("1000000151","Notes");
	    map.put("1000000010","Organization");
	    map.put("1000000080","Person_ID");
	    map.put("1000000056","Phone_Number");
	    map.put("1000000164","Priority");
	    map.put("1000000294","Reason_For_Change");
	    map.put("1000000363","Requested_End_Date");
	    map.put("1000000349","Requested_Start_Date");
	    map.put("1000000180","Risk_Level");
	    map.put("1000000362","Scheduled_End_Date");
	    map.put("1000000350","Scheduled_Start_Date");
	    map.put("1000000000","Summary");
	    map.put("1000003216","Timing_Reason");
	    map.put("1000000162","Urgency");
	    map.put("1000000652","Vendor_Ticket_Number");
	    // As with getMap, a new map is returned on each call.
	    return map;
	
}


}
