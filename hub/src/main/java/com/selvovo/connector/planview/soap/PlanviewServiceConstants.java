/*
 * Fixed strings for addressing the remote SOAP service: relative endpoint names per service,
 * SOAPAction URIs per operation, and XML namespaces for request and response payloads. Most action
 * groups are built by appending an operation name such as /Update to a private interface URI, so
 * callers see only the composed actions. The work status interface URI is the exception and is
 * public itself. The query processor pairs SERVICE_QUERY with ACTION_QUERY_SERVICE_READ, and the
 * other services follow the same service-to-action naming. The class holds only static constants,
 * and its private constructor prevents instances.
 */
package com.selvovo.connector.planview.soap;

public class PlanviewServiceConstants {

	// services
	public static final String SERVICE_LOGIN = "LoginService.svc";
	/**
	 * These are relative names given to SoapClient.createCall, not full addresses. The client
	 * configurator supplies the base path separately.
	 */
	public static final String SERVICE_QUERY = "QueryService.svc";
	public static final String SERVICE_TASK = "TaskService.svc";
	public static final String SERVICE_PROJECT = "ProjectService.svc";
	public static final String SERVICE_WORKSTATUS = "WorkStatusService.svc";
	public static final String SERVICE_ATTRIBUTE = "AttributeService.svc";
	public static final String SERVICE_TIMEREPORTED = "TimeReportedService.svc";

	// services actions
	public static final String ACTION_LOGIN_SERVICE = "http://schemas.planview.com/PVE/Core/2008/05/20/ILoginService/Login";

	public static final String ACTION_WORKSTATUS_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11/IWorkStatusService2";
	/**
	 * Unlike the other interface URIs, the work status prefix is public, so callers can use it on
	 * its own as well as with /Update appended.
	 */
	public static final String ACTION_WORKSTATUS_SERVICE_UPDATE = ACTION_WORKSTATUS_SERVICE + "/Update";

	// services namespaces
	public static final String NAMESPACE_WORKSTATUS_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11";

	// services namespaces
	public static final String NAMESPACE_TASK_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08";

	// services actions
	private static final String ACTION_TASK_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08/ITaskService3";

	/**
	 * All task operations share one private prefix. Changing the task interface version means
	 * editing only that prefix and its matching namespace above.
	 */
	public static final String ACTION_TASK_SERVICE_CREATE = ACTION_TASK_SERVICE + "/Create";
	public static final String ACTION_TASK_SERVICE_UPDATE = ACTION_TASK_SERVICE + "/Update";
	public static final String ACTION_TASK_SERVICE_DELETE = ACTION_TASK_SERVICE + "/Delete";

	// services namespaces
	public static final String NAMESPACE_PROJECT_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08";

	// services actions
	private static final String ACTION_PROJECT_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08/IProjectService3";

	/**
	 * Project actions add Read to Create and Update. All three derive from the single private
	 * project prefix.
	 */
	public static final String ACTION_PROJECT_SERVICE_CREATE = ACTION_PROJECT_SERVICE + "/Create";
	public static final String ACTION_PROJECT_SERVICE_UPDATE = ACTION_PROJECT_SERVICE + "/Update";
	public static final String ACTION_PROJECT_SERVICE_READ = ACTION_PROJECT_SERVICE + "/Read";

	// services namespaces
	public static final String NAMESPACE_ATTRIBUTE_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08";

	// services actions
	private static final String ACTION_ATTRIBUTE_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08/IAttributeService2";

	/**
	 * Attribute operations are Read and Set, each appended to the private attribute prefix.
	 */
	public static final String ACTION_ATTRIBUTE_SERVICE_READ = ACTION_ATTRIBUTE_SERVICE + "/Read";
	public static final String ACTION_ATTRIBUTE_SERVICE_SET = ACTION_ATTRIBUTE_SERVICE + "/Set";

	// services namespaces
	public static final String NAMESPACE_QUERY_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/QueryService/2012/12";

	// services action
	private static final String ACTION_QUERY_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/QueryService/2012/12/IQueryService";

	/**
	 * Read is the only query action, and it carries the SQL text set on ReadQueryRequest by the
	 * query processor.
	 */
	public static final String ACTION_QUERY_SERVICE_READ = ACTION_QUERY_SERVICE + "/Read";

	// services namespaces
	public static final String NAMESPACE_TIMEREPORTED_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03";

	// actions
	private static final String ACTION_TIMEREPORTED_SERVICE = "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03/ITimeReportedService";

	/**
	 * Time reported uses a single Upsert in place of separate Create and Update actions, plus
	 * Delete.
	 */
	public static final String ACTION_TIMEREPORTED_SERVICE_UPSERT = ACTION_TIMEREPORTED_SERVICE + "/Upsert";
	public static final String ACTION_TIMEREPORTED_SERVICE_DELETE = ACTION_TIMEREPORTED_SERVICE + "/Delete";

	// namespaces
	public static final String NAMESPACE_TIMEREPORTED_OPTIONS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedOptionsDto/2013/03";

	// ------------------------------------------------------------------------

	// services namespaces
	public static final String NAMESPACE_PLANVIEW_CORE = "http://schemas.planview.com/PVE/Core/2008/05/20";
	/**
	 * The status and result namespaces sit after the divider with the core namespace, apart from
	 * any single service's group.
	 */
	public static final String NAMESPACE_OPEN_SUITE_STATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01";
	public static final String NAMESPACE_OPEN_SUITE_RESULT = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01";

	// global object namespaces
	public static final String NAMESPACE_OPEN_SUITE_WORKSTATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/WorkStatusDto/2012/11";
	/**
	 * Each entity has a DTO namespace paired with a status namespace. Work status here is followed
	 * by task, project, query and time reported in the same pattern.
	 */
	public static final String NAMESPACE_OPEN_SUITE_WORKSTATUS_STATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/WorkStatusStatus/2012/11";

	public static final String NAMESPACE_OPEN_SUITE_TASK = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08";
	public static final String NAMESPACE_OPEN_SUITE_TASK_STATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/TaskStatus/2012/08";

	public static final String NAMESPACE_OPEN_SUITE_PROJECT = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08";
	public static final String NAMESPACE_OPEN_SUITE_PROJECT_STATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/ProjectStatus/2012/08";

	public static final String NAMESPACE_OPEN_SUITE_QUERY = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/QueryDto/2012/12";
	public static final String NAMESPACE_OPEN_SUITE_QUERY_STATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/QueryStatus/2012/12";

	public static final String NAMESPACE_OPEN_SUITE_TIMEREPORTED = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TimeReportedDto/2013/03";
	public static final String NAMESPACE_OPEN_SUITE_TIMEREPORTED_STATUS = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/TimeReportedStatus/2013/03";

	// global namespaces
	public static final String NAMESPACE_CONFIGURATION = "http://schemas.datacontract.org/2004/07/Planview.Enterprise.OpenSuite.Dtos.Configuration";
	/**
	 * Unlike every other namespace in this class, these two global ones are not under the
	 * service's own schema root.
	 */
	public static final String NAMESPACE_ARRAY = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
	
	// ------------------------------------------------------------------------

	private PlanviewServiceConstants() {
		// Don't instantiate me
	}

}
