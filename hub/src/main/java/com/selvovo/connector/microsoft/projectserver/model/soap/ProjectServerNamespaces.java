/*
 * Holds the XML namespace strings used by the JAXB annotations in this package; the ACTION
 * constants are built by appending an operation name to one of them.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

class ProjectServerNamespaces {
	static final String PROJECT = "http://schemas.microsoft.com/office/project/server/webservices/Project/";
	static final String PROJECT_DATA_SET = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/";
	static final String QUEUE_SYSTEM = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/";
	static final String DIFFGRAM = "urn:schemas-microsoft-com:xml-diffgram-v1";
	static final String STATUSING = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/";
	static final String STATUSING_ASSIGNMENTS_DATA_SET = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/";
	static final String STATUSING_TIMEPHASED_ACTUALS_DATA_SET = "http://schemas.microsoft.com/office/project/server/webservices/StatusingTimephasedActualsDataSet/";

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private ProjectServerNamespaces() {
	}
}
