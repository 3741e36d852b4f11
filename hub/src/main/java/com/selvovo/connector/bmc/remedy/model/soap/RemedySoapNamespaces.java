/*
 * Holds the XML namespace strings that the SOAP request and response classes put in their JAXB
 * annotations. Being static final String literals, they are compile-time constants, which
 * annotation attributes require.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

class RemedySoapNamespaces {

	/**
	 * Private, so the holder cannot be instantiated from outside.
	 */
	private RemedySoapNamespaces() {
	}

	/**
	 * Problem, incident, change and work-order records each have a base namespace, a create
	 * namespace and a work-info namespace; people and company have one each.
	 */
	static final String NS_PROBLEM_SERVICE = "urn:Tasktop_ProblemInterface_WS";
	static final String NS_PROBLEM_CREATE_SERVICE = "urn:Tasktop_ProblemInterface_Create_WS";
	static final String NS_PROBLEM_WORKINFO_SERVICE = "urn:Tasktop_Problem_WorkInfo_WS";

	static final String NS_PEOPLE_SERVICE = "urn:Tasktop_PeopleInterface_WS";

	static final String NS_INCIDENT_SERVICE = "urn:Tasktop_IncidentInterface_WS";
	static final String NS_INCIDENT_CREATE_SERVICE = "urn:Tasktop_IncidentInterface_Create_WS";
	static final String NS_INCIDENT_WORKINFO_SERVICE = "urn:Tasktop_Incident_WorkInfo_WS";

	static final String NS_CHANGE_SERVICE = "urn:Tasktop_ChangeInterface_WS";
	static final String NS_CHANGE_CREATE_SERVICE = "urn:Tasktop_ChangeInterface_Create_WS";
	static final String NS_CHANGE_WORKINFO_SERVICE = "urn:Tasktop_Change_WorkInfo_WS";

	static final String NS_WORK_ORDER_SERVICE = "urn:Tasktop_WorkOrderInterface_WS";
	static final String NS_WORK_ORDER_CREATE_SERVICE  = "urn:Tasktop_WorkOrderInterface_Create_WS";
	static final String NS_WORK_ORDER_WORKINFO_SERVICE  = "urn:Tasktop_WorkOrder_WorkInfo_WS";

	static final String NS_COMPANY_SERVICE = "urn:Tasktop_CompanyInterface_WS";

}
