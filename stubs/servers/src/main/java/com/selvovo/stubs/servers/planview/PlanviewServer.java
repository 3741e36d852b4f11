// Stand-in for Planview Portfolios' OpenSuite SOAP services under /services/, as the Planview connector (086) calls
// them: LoginService (Login answers a login certificate that every other call carries as the cookie LoginCert),
// QueryService (Read runs SQL on the stand-in's tables, see PlanviewQuery), TaskService3 and ProjectService3 (Create,
// Update, Delete), WorkStatusService (Update), AttributeService2 (Read and Set of custom attributes) and
// TimeReportedService (Upsert and Delete of reported time). Answers are OpenSuite results of Successes, Failures and a
// general error message, read by the connector's JAXB models.
package com.selvovo.stubs.servers.planview;

import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;
import com.selvovo.stubs.servers.planview.PlanviewQuery.Table;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in of Planview Portfolios for the Planview connector: a database of the tables that the connector's SQL reads
 * (structure, planning_entity, project_view, time_reported, ...), seeded at start with a portfolio, projects, phases
 * and tasks, standard activities, work statuses, custom fields and their options, users and weekly time periods, and
 * the SOAP services that change it. Login checks the user and secret it was started with; the primary planning level
 * is 2 (projects), payroll codes are not required.
 */
public class PlanviewServer extends StandIn {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XS = "http://www.w3.org/2001/XMLSchema";
	private static final String PV = "http://schemas.planview.com/PlanviewEnterprise/";
	private static final String CORE = "http://schemas.planview.com/PVE/Core/2008/05/20";
	private static final String ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
	private static final String RESULT = PV + "OpenSuite/OpenSuiteResult/2010/01/01";
	private static final String STATUS = PV + "OpenSuite/OpenSuiteStatus/2010/01/01";
	private static final String QUERY_SERVICE = PV + "Services/QueryService/2012/12";
	private static final String TASK_SERVICE = PV + "Services/TaskService3/2012/08";
	private static final String TASK_DTO = PV + "OpenSuite/Dtos/TaskDto2/2012/08";
	private static final String PROJECT_SERVICE = PV + "Services/ProjectService3/2012/08";
	private static final String PROJECT_DTO = PV + "OpenSuite/Dtos/ProjectDto2/2012/08";
	private static final String WORK_STATUS_SERVICE = PV + "Services/WorkStatusService/2012/11";
	private static final String WORK_STATUS_DTO = PV + "OpenSuite/Dtos/WorkStatusDto/2012/11";
	private static final String ATTRIBUTE_SERVICE = PV + "Services/IAttributeService2/2012/08";
	private static final String ATTRIBUTE_DTO = PV + "OpenSuite/Dtos/EntityAttributeDto2/2013/04";
	private static final String ATTRIBUTE_OPTIONS = PV + "OpenSuite/Dtos/AttributeServiceSetOptionsDto/2015/09";
	private static final String TIME_SERVICE = PV + "Services/TimeReportedService/2013/03";
	private static final String TIME_DTO = PV + "OpenSuite/Dtos/TimeReportedDto/2013/03";
	private static final String TIME_OPTIONS = PV + "OpenSuite/Dtos/TimeReportedOptionsDto/2013/03";

	private static final String PLAN = "$Plan";
	private static final String ROOT = "$ROOT";
	private static final String NOTES = "PE_NOTES01";
	/** The primary planning level: projects are the structure's level 2, under portfolios at level 1. */
	private static final int PPL = 2;
	private static final int DEEPEST_LEVEL = 4;

	private final Map<String, Table> tables = new LinkedHashMap<>();
	private final Set<String> certificates = new HashSet<>();

	public PlanviewServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	@Override
	protected void routes() {
		route("POST", "/services/{service}", this::soap);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// SOAP

	/**
	 * One SOAP call: the action names the service's operation, the body's element its request. Every service but
	 * the login service needs the cookie of a login certificate.
	 */
	private synchronized void soap(Exchange exchange) throws Exception {
		String service = exchange.pathVariable("service");
		String action = String.valueOf(exchange.header("SOAPAction")).replace("\"", "");
		Element request = firstElement(child(exchange.xml().getDocumentElement(), SOAP, "Body"));
		String operation = action.substring(action.lastIndexOf('/') + 1);
		String contract = request == null ? "" : request.getNamespaceURI();
		if (request == null || !request.getLocalName().equals(operation)
				|| !action.equals(actionOf(service, contract, operation))) {
			fault(exchange, "a:ActionNotSupported", "The message with Action '" + action
					+ "' cannot be processed at the receiver, due to a ContractFilter mismatch at the EndpointDispatcher.");
			return;
		}
		if (service.equals("LoginService.svc")) {
			login(exchange, request);
			return;
		}
		String certificate = exchange.cookie("LoginCert");
		if (certificate == null || !certificates.contains(certificate)) {
			fault(exchange, "s:Client", "The login certificate is missing or no longer valid. Call the LoginService"
					+ " to obtain a new login certificate.");
			return;
		}
		switch (service + " " + operation) {
		case "QueryService.svc Read":
			query(exchange, request);
			break;
		case "TaskService.svc Create":
		case "TaskService.svc Update":
		case "ProjectService.svc Create":
		case "ProjectService.svc Update":
			saveWork(exchange, request, service.startsWith("Project"), operation.equals("Create"));
			break;
		case "TaskService.svc Delete":
			deleteTasks(exchange, request);
			break;
		case "WorkStatusService.svc Update":
			updateWorkStatus(exchange, request);
			break;
		case "AttributeService.svc Read":
			readAttributes(exchange, request);
			break;
		case "AttributeService.svc Set":
			setAttributes(exchange, request);
			break;
		case "TimeReportedService.svc Upsert":
		case "TimeReportedService.svc Delete":
			reportTime(exchange, request, operation.equals("Delete"));
			break;
		default:
			fault(exchange, "a:ActionNotSupported", "The message with Action '" + action
					+ "' cannot be processed at the receiver, due to a ContractFilter mismatch at the EndpointDispatcher.");
		}
	}

	/**
	 * The SOAP action of a service's operation: the contract's namespace and name, then the operation.
	 */
	private static String actionOf(String service, String contract, String operation) {
		switch (service) {
		case "LoginService.svc":
			return CORE.equals(contract) ? CORE + "/ILoginService/" + operation : null;
		case "QueryService.svc":
			return QUERY_SERVICE.equals(contract) ? contract + "/IQueryService/" + operation : null;
		case "TaskService.svc":
			return TASK_SERVICE.equals(contract) ? contract + "/ITaskService3/" + operation : null;
		case "ProjectService.svc":
			return PROJECT_SERVICE.equals(contract) ? contract + "/IProjectService3/" + operation : null;
		case "WorkStatusService.svc":
			return WORK_STATUS_SERVICE.equals(contract) ? contract + "/IWorkStatusService2/" + operation : null;
		case "AttributeService.svc":
			return ATTRIBUTE_SERVICE.equals(contract) ? contract + "/IAttributeService2/" + operation : null;
		case "TimeReportedService.svc":
			return TIME_SERVICE.equals(contract) ? contract + "/ITimeReportedService/" + operation : null;
		default:
			return null;
		}
	}

	private static void fault(Exchange exchange, String code, String reason) throws Exception {
		exchange.xml(500, "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><faultcode xmlns:a=\""
				+ "http://schemas.microsoft.com/ws/2005/05/addressing/none\">" + code + "</faultcode><faultstring"
				+ " xml:lang=\"en-US\">" + escape(reason) + "</faultstring></s:Fault></s:Body></s:Envelope>");
	}

	private static void answer(Exchange exchange, String namespace, String element, String content) throws Exception {
		exchange.xml(200, "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><" + element + " xmlns=\"" + namespace
				+ "\" xmlns:i=\"" + XSI + "\" xmlns:x=\"" + XS + "\">" + content + "</" + element
				+ "></s:Body></s:Envelope>");
	}

	/**
	 * The outcome of one call, an OpenSuiteResult: a status for each item that failed (its error message and the
	 * item) and for each that succeeded (the item as stored).
	 */
	private static final class Outcome {
		final String statusNamespace;
		final StringBuilder failures = new StringBuilder();
		final StringBuilder successes = new StringBuilder();

		Outcome(String statusNamespace) {
			this.statusNamespace = statusNamespace;
		}

		void fail(String message, String dto) {
			failures.append("<st:OpenSuiteStatus><st:ErrorMessage>").append(escape(message))
					.append("</st:ErrorMessage>").append(dto == null ? "" : dto(dto)).append("</st:OpenSuiteStatus>");
		}

		void succeed(String dto) {
			successes.append("<st:OpenSuiteStatus>").append(dto(dto)).append("</st:OpenSuiteStatus>");
		}

		private String dto(String content) {
			return "<d:Dto xmlns:d=\"" + statusNamespace + "\">" + content + "</d:Dto>";
		}

		String toXml(String element) {
			return "<" + element + " xmlns:r=\"" + RESULT + "\" xmlns:st=\"" + STATUS + "\"><r:Failures>" + failures
					+ "</r:Failures><r:Successes>" + successes + "</r:Successes></" + element + ">";
		}
	}

	/**
	 * A request the service refuses, with the service's message.
	 */
	private static final class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		Refusal(String message) {
			super(message);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// login and query

	private void login(Exchange exchange, Element request) throws Exception {
		String datasource = text(request, CORE, "datasource");
		boolean valid = datasource != null && !datasource.isEmpty() && user.equals(text(request, CORE, "userName"))
				&& secret.equals(text(request, CORE, "password"));
		String certificate = "";
		if (valid) {
			certificate = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
			certificates.add(certificate);
		}
		// a refused login answers no certificate
		answer(exchange, CORE, "LoginResponse", "<LoginResult>" + certificate + "</LoginResult>");
	}

	private void query(Exchange exchange, Element request) throws Exception {
		String sql = text(request, QUERY_SERVICE, "sqlQuery");
		Outcome outcome = new Outcome(PV + "OpenSuite/QueryStatus/2012/12");
		try {
			List<List<Object>> rows = PlanviewQuery.parse(String.valueOf(sql), tables::get, now()).run();
			StringBuilder results = new StringBuilder("<q:QueryResults xmlns:q=\"" + PV
					+ "OpenSuite/Dtos/QueryDto/2012/12\" xmlns:a=\"" + ARRAYS + "\">");
			for (List<Object> row : rows) {
				results.append("<a:ArrayOfanyType>");
				for (Object value : row) {
					results.append(typed("a:anyType", "", value));
				}
				results.append("</a:ArrayOfanyType>");
			}
			outcome.succeed(results.append("</q:QueryResults>").toString());
		} catch (PlanviewQuery.SqlException e) {
			outcome.fail(e.getMessage(), null);
		}
		answer(exchange, QUERY_SERVICE, "ReadResponse", outcome.toXml("ReadResult"));
	}

	/**
	 * A value of a serialized array or attribute, of the XML schema type of its Java type.
	 */
	private static String typed(String element, String declaration, Object value) {
		if (value == null) {
			return "<" + element + declaration + " i:nil=\"true\"/>";
		}
		String type = value instanceof Instant ? "dateTime"
				: value instanceof Integer ? "int"
						: value instanceof Long ? "long"
								: value instanceof BigDecimal ? "decimal"
										: value instanceof Double ? "double" : value instanceof Boolean ? "boolean" : "string";
		return "<" + element + declaration + " i:type=\"x:" + type + "\">" + escape(PlanviewQuery.text(value)) + "</"
				+ element + ">";
	}

	// ---------------------------------------------------------------------------------------------------------------
	// tasks and projects

	/**
	 * Creates or updates the tasks (TaskDto2) or projects (ProjectDto2) of the request: a task belongs below a
	 * project, a project below a portfolio. What an update leaves out stays as it is.
	 */
	private void saveWork(Exchange exchange, Element request, boolean project, boolean create) throws Exception {
		String service = project ? PROJECT_SERVICE : TASK_SERVICE;
		String namespace = project ? PROJECT_DTO : TASK_DTO;
		Outcome outcome = new Outcome(project ? PV + "OpenSuite/ProjectStatus/2012/08"
				: PV + "OpenSuite/TaskStatus/2012/08");
		for (Element dto : children(child(request, service, "dtos"), namespace, project ? "ProjectDto2" : "TaskDto2")) {
			try {
				Map<String, Object> row = create ? createWork(dto, namespace, project) : updateWork(dto, namespace, project);
				outcome.succeed(workDto(row, project));
			} catch (Refusal refusal) {
				outcome.fail(refusal.getMessage(), null);
			}
		}
		String element = create ? "Create" : "Update";
		answer(exchange, service, element + "Response", outcome.toXml(element + "Result"));
	}

	private Map<String, Object> createWork(Element dto, String namespace, boolean project) throws Refusal {
		String description = text(dto, namespace, "Description");
		if (description == null || description.trim().isEmpty()) {
			throw new Refusal("Error for field Description: a value is required.");
		}
		Map<String, Object> father = father(text(dto, namespace, "FatherKey"), project);
		int depth = (Integer) father.get("depth") + 1;
		String code = String.valueOf(nextId());
		Instant now = now();
		long place = table("structure").rows.stream().filter(row -> father.get("structure_code").equals(row.get("father_code")))
				.count() + 1;
		Map<String, Object> row = table("structure").insert(code, PLAN, father.get("structure_code"), description.trim(),
				depth, "N", (int) place, null, now);
		table("planning_entity").insert(code, null, null, null, null, now);
		table("project_view").insert(code, status("NS"), 0, 0, 0, 0, 0, 0, 0, 0);
		applyWork(dto, namespace, row, now);
		return row;
	}

	private Map<String, Object> updateWork(Element dto, String namespace, boolean project) throws Refusal {
		String key = text(dto, namespace, "Key");
		Map<String, Object> row = work(key);
		if (row == null || project != ((Integer) row.get("depth") == PPL)) {
			throw new Refusal("Unable to find " + (project ? "project" : "task") + " with key '" + key + "'.");
		}
		String description = text(dto, namespace, "Description");
		if (description != null) {
			if (description.trim().isEmpty()) {
				throw new Refusal("Error for field Description: a value is required.");
			}
			row.put("description", description.trim());
		}
		String fatherKey = text(dto, namespace, "FatherKey");
		if (fatherKey != null) {
			Map<String, Object> father = father(fatherKey, project);
			if ((Integer) father.get("depth") + 1 != (Integer) row.get("depth")) {
				throw new Refusal("Error for field FatherKey: the parent '" + fatherKey + "' is not on level "
						+ ((Integer) row.get("depth") - 1) + ".");
			}
			row.put("father_code", father.get("structure_code"));
		}
		Instant now = now();
		row.put("last_updated_on", now);
		applyWork(dto, namespace, row, now);
		return row;
	}

	/**
	 * The father of new work: a project's is a portfolio, a task's a project or a task below it.
	 */
	private Map<String, Object> father(String key, boolean project) throws Refusal {
		Map<String, Object> father = work(key);
		if (father == null) {
			throw new Refusal("Error for field FatherKey: Input key '" + key + "' does not exist.");
		}
		int depth = (Integer) father.get("depth");
		if (project ? depth != PPL - 1 : depth < PPL || depth >= DEEPEST_LEVEL) {
			throw new Refusal("Error for field FatherKey: '" + key + "' cannot hold a " + (project ? "project" : "task")
					+ " below it.");
		}
		return father;
	}

	/**
	 * Stores the notes, the schedule and (for a project) the work id of the DTO.
	 */
	private void applyWork(Element dto, String namespace, Map<String, Object> row, Instant now) throws Refusal {
		String code = (String) row.get("structure_code");
		Map<String, Object> planning = find("planning_entity", "planning_code", code);
		String start = text(dto, namespace, "ScheduleStartDate");
		String finish = text(dto, namespace, "ScheduleFinishDate");
		if (start != null) {
			planning.put("schedule_start", PlanviewQuery.toInstant(start));
		}
		if (finish != null) {
			planning.put("schedule_finish", PlanviewQuery.toInstant(finish));
		}
		Instant from = (Instant) planning.get("schedule_start");
		Instant to = (Instant) planning.get("schedule_finish");
		if (from != null && to != null) {
			if (to.isBefore(from)) {
				throw new Refusal("Error for field ScheduleFinishDate: the finish is before the start.");
			}
			// eight working hours a day, in minutes
			planning.put("schedule_du_nb", (int) (ChronoUnit.DAYS.between(from, to) + 1) * 480);
		}
		String workId = text(dto, namespace, "WorkId");
		if (workId != null) {
			planning.put("short_name", workId.isEmpty() ? null : workId);
		}
		String notes = text(dto, namespace, "Notes");
		if (notes != null) {
			table("long_text").rows.removeIf(line -> NOTES.equals(line.get("key1")) && code.equals(line.get("key2")));
			if (!notes.isEmpty()) {
				table("long_text").insert(NOTES, code, 1, notes);
			}
		}
		planning.put("last_updated_on", now);
	}

	private String workDto(Map<String, Object> row, boolean project) {
		String code = (String) row.get("structure_code");
		Map<String, Object> planning = find("planning_entity", "planning_code", code);
		StringBuilder dto = new StringBuilder();
		String namespace = project ? PROJECT_DTO : TASK_DTO;
		dto.append(element(namespace, "Description", row.get("description")));
		dto.append(element(namespace, "FatherKey", taskKey((String) row.get("father_code"))));
		dto.append(element(namespace, "Key", taskKey(code)));
		dto.append(element(namespace, "Notes", notes(code)));
		dto.append(element(namespace, "ScheduleFinishDate", planning.get("schedule_finish")));
		dto.append(element(namespace, "ScheduleStartDate", planning.get("schedule_start")));
		if (project) {
			dto.append(element(namespace, "WorkId", planning.get("short_name")));
		}
		return dto.toString();
	}

	private void deleteTasks(Exchange exchange, Element request) throws Exception {
		Outcome outcome = new Outcome(PV + "OpenSuite/TaskStatus/2012/08");
		for (Element keyElement : children(child(request, TASK_SERVICE, "keys"), ARRAYS, "string")) {
			String key = keyElement.getTextContent();
			Map<String, Object> row = work(key);
			if (row == null || (Integer) row.get("depth") <= PPL) {
				outcome.fail("Unable to find task with key '" + key + "'.", element(TASK_DTO, "Key", key));
				continue;
			}
			deleteWork((String) row.get("structure_code"));
			outcome.succeed(element(TASK_DTO, "Key", key));
		}
		answer(exchange, TASK_SERVICE, "DeleteResponse", outcome.toXml("DeleteResult"));
	}

	/**
	 * Deletes the work with what is below it and all that belongs to it.
	 */
	private void deleteWork(String code) {
		for (Map<String, Object> child : new ArrayList<>(table("structure").rows)) {
			if (PLAN.equals(child.get("structure_name")) && code.equals(child.get("father_code"))) {
				deleteWork((String) child.get("structure_code"));
			}
		}
		table("structure").rows.removeIf(row -> PLAN.equals(row.get("structure_name")) && code.equals(row.get("structure_code")));
		for (String name : new String[] { "planning_entity", "project_view", "custom_data", "pe_extension",
				"reserve", "allocation", "alternate_value" }) {
			table(name).rows.removeIf(row -> code.equals(row.get("planning_code")));
		}
		table("long_text").rows.removeIf(row -> code.equals(row.get("key2")));
		table("time_reported").rows.removeIf(row -> code.equals(row.get("activity_code")));
	}

	private void updateWorkStatus(Exchange exchange, Element request) throws Exception {
		Outcome outcome = new Outcome(PV + "OpenSuite/WorkStatusStatus/2012/11");
		for (Element dto : children(child(request, WORK_STATUS_SERVICE, "workStatusDtos"), WORK_STATUS_DTO,
				"WorkStatusDto2")) {
			String key = text(dto, WORK_STATUS_DTO, "Key");
			String statusKey = text(dto, WORK_STATUS_DTO, "WorkStatusKey");
			String echo = element(WORK_STATUS_DTO, "Key", key) + element(WORK_STATUS_DTO, "WorkStatusKey", statusKey);
			Map<String, Object> row = work(key);
			String prefix = "key://2/Wbs20/";
			String code = statusKey != null && statusKey.startsWith(prefix) ? statusKey.substring(prefix.length()) : null;
			if (row == null) {
				outcome.fail("Unable to find work with key '" + key + "'.", echo);
			} else if (code == null || status(code) == null) {
				outcome.fail("Error for field WorkStatusKey: Input key '" + statusKey + "' does not exist.", echo);
			} else {
				find("project_view", "planning_code", (String) row.get("structure_code")).put("status", status(code));
				touch((String) row.get("structure_code"));
				outcome.succeed(echo);
			}
		}
		answer(exchange, WORK_STATUS_SERVICE, "UpdateResponse", outcome.toXml("UpdateResult"));
	}

	/**
	 * A work status of $Plan work as project_view holds it, "code|description", or null when there is none.
	 */
	private String status(String code) {
		boolean ruled = table("status_rule").rows.stream()
				.anyMatch(rule -> PLAN.equals(rule.get("entity_type")) && code.equals(rule.get("status_code")));
		Map<String, Object> status = find("structure", "structure_code", code);
		return ruled && status != null ? code + "|" + status.get("description") : null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// custom attributes

	/**
	 * Where a custom attribute is kept: field_info's map table and column, or an alternate structure (single
	 * values in planning_entity, multiple values in alternate_value).
	 */
	private static final class Attribute {
		String id;
		String type;
		String table;
		String column;
		boolean readOnly;
		boolean structure;
	}

	private Attribute attribute(String id) {
		for (Map<String, Object> field : table("field_info").rows) {
			if (id.equalsIgnoreCase((String) field.get("field_id")) && "Y".equals(field.get("enabled"))
					&& field.get("map_table") != null && PLAN.equals(field.get("prim_structure"))) {
				Attribute attribute = new Attribute();
				attribute.id = (String) field.get("field_id");
				attribute.type = (String) field.get("field_type");
				attribute.table = (String) field.get("map_table");
				attribute.column = (String) field.get("map_column");
				attribute.readOnly = "PVRO".equals(field.get("usage_type")) || "PVCALC".equals(field.get("usage_type"));
				return attribute;
			}
		}
		for (Map<String, Object> info : table("structure_info").rows) {
			if (id.equals(info.get("alt_structure")) && "Y".equals(info.get("enabled"))) {
				Attribute attribute = new Attribute();
				attribute.id = id;
				attribute.type = (String) info.get("structure_type");
				attribute.structure = true;
				attribute.table = "M".equals(attribute.type) ? "alternate_value" : "planning_entity";
				attribute.column = (String) info.get("map_column");
				attribute.readOnly = "Y".equals(info.get("readonly_ind")) || "$Release".equals(id);
				return attribute;
			}
		}
		return null;
	}

	/**
	 * The values of an attribute of work: one, or one per chosen option of a multiple choice.
	 */
	private List<Object[]> values(Attribute attribute, String code) {
		List<Object[]> values = new ArrayList<>();
		if (attribute.table.equals("alternate_value")) {
			for (Map<String, Object> row : table("alternate_value").rows) {
				if (code.equals(row.get("planning_code")) && attribute.id.equals(row.get("structure_name"))) {
					values.add(new Object[] { "key://2/" + attribute.id + "/" + row.get("structure_code"),
							row.get("quantifier") });
				}
			}
		} else if (attribute.table.equals("long_text")) {
			for (Map<String, Object> row : table("long_text").rows) {
				if (attribute.id.equals(row.get("key1")) && code.equals(row.get("key2"))) {
					values.add(new Object[] { row.get("line_text"), null });
				}
			}
		} else {
			Map<String, Object> row = find(attribute.table, "planning_code", code);
			Object value = row == null ? null : row.get(attribute.column.toLowerCase(Locale.ROOT));
			if (value != null) {
				values.add(new Object[] { "S".equals(attribute.type) ? "key://2/" + attribute.id + "/" + value : value,
						null });
			}
		}
		return values;
	}

	private void readAttributes(Exchange exchange, Element request) throws Exception {
		Outcome outcome = new Outcome(PV + "OpenSuite/AttributeStatus2/2012/12");
		List<String> ids = new ArrayList<>();
		for (Element id : children(child(request, ATTRIBUTE_SERVICE, "attributeIds"), ARRAYS, "string")) {
			ids.add(id.getTextContent());
		}
		for (Element entity : children(child(request, ATTRIBUTE_SERVICE, "entityKeys"), ATTRIBUTE_DTO,
				"EntityAttributeDto2")) {
			String key = text(entity, ATTRIBUTE_DTO, "EntityKey");
			Map<String, Object> work = work(key);
			if (work == null) {
				outcome.fail("Unable to find entity with key '" + key + "'.", null);
				continue;
			}
			int found = 0;
			for (String id : ids) {
				Attribute attribute = attribute(id);
				if (attribute == null) {
					outcome.fail("Invalid column name '" + id + "'.", attributeDto(key, id, null, null));
					continue;
				}
				for (Object[] value : values(attribute, (String) work.get("structure_code"))) {
					outcome.succeed(attributeDto(key, attribute.id, value[0], value[1]));
					found++;
				}
			}
			if (found == 0 && outcome.failures.length() == 0) {
				outcome.fail("No attributes were found for entity '" + key + "'.", null);
			}
		}
		answer(exchange, ATTRIBUTE_SERVICE, "ReadResponse", outcome.toXml("ReadResult"));
	}

	private static String attributeDto(String key, String id, Object value, Object quantifier) {
		return "<e:EntityKey xmlns:e=\"" + ATTRIBUTE_DTO + "\">" + escape(key) + "</e:EntityKey><e:Id xmlns:e=\""
				+ ATTRIBUTE_DTO + "\">" + escape(id) + "</e:Id>"
				+ (quantifier == null ? "" : element(ATTRIBUTE_DTO, "QuantifierValue", quantifier))
				+ typed("e:Value", " xmlns:e=\"" + ATTRIBUTE_DTO + "\"", value);
	}

	/**
	 * Sets the attributes of the request. With DeleteCurrentValues the values of a multiple choice are replaced by
	 * those sent for it; DeleteValue clears an attribute.
	 */
	private void setAttributes(Exchange exchange, Element request) throws Exception {
		Outcome outcome = new Outcome(PV + "OpenSuite/AttributeStatus2/2012/12");
		boolean replace = "true".equals(text(child(request, ATTRIBUTE_SERVICE, "options"), ATTRIBUTE_OPTIONS,
				"DeleteCurrentValues"));
		Set<String> cleared = new HashSet<>();
		for (Element dto : children(child(request, ATTRIBUTE_SERVICE, "dtos"), ATTRIBUTE_DTO, "EntityAttributeDto2")) {
			String key = text(dto, ATTRIBUTE_DTO, "EntityKey");
			String id = text(dto, ATTRIBUTE_DTO, "Id");
			Element valueElement = child(dto, ATTRIBUTE_DTO, "Value");
			Object value = valueElement == null ? null : typedValue(valueElement);
			String quantifier = text(dto, ATTRIBUTE_DTO, "QuantifierValue");
			boolean delete = "true".equals(text(dto, ATTRIBUTE_DTO, "DeleteValue"));
			try {
				Map<String, Object> work = work(key);
				Attribute attribute = id == null ? null : attribute(id);
				if (work == null) {
					throw new Refusal("Unable to find entity with key '" + key + "'.");
				}
				if (attribute == null) {
					throw new Refusal("Invalid column name '" + id + "'.");
				}
				if (attribute.readOnly) {
					throw new Refusal("Error for field " + id + ": the attribute is read-only.");
				}
				String code = (String) work.get("structure_code");
				if (delete || replace && cleared.add(code + "/" + attribute.id)) {
					clear(attribute, code);
				}
				if (!delete) {
					store(attribute, code, value, quantifier);
				}
				touch(code);
				outcome.succeed(attributeDto(key, attribute.id, value, null));
			} catch (Refusal refusal) {
				outcome.fail(refusal.getMessage(), attributeDto(String.valueOf(key), String.valueOf(id), value, null));
			}
		}
		answer(exchange, ATTRIBUTE_SERVICE, "SetResponse", outcome.toXml("SetResult"));
	}

	private void clear(Attribute attribute, String code) {
		if (attribute.table.equals("alternate_value")) {
			table("alternate_value").rows.removeIf(
					row -> code.equals(row.get("planning_code")) && attribute.id.equals(row.get("structure_name")));
		} else if (attribute.table.equals("long_text")) {
			table("long_text").rows.removeIf(row -> attribute.id.equals(row.get("key1")) && code.equals(row.get("key2")));
		} else {
			Map<String, Object> row = find(attribute.table, "planning_code", code);
			if (row != null) {
				row.put(attribute.column.toLowerCase(Locale.ROOT), null);
			}
		}
	}

	private void store(Attribute attribute, String code, Object value, String quantifier) throws Refusal {
		Object stored;
		switch (attribute.type) {
		case "S":
		case "M":
			String prefix = "key://2/" + attribute.id + "/";
			String option = String.valueOf(value).startsWith(prefix) ? String.valueOf(value).substring(prefix.length())
					: String.valueOf(value);
			Map<String, Object> entry = table("structure").rows.stream()
					.filter(row -> attribute.id.equals(row.get("structure_name")) && option.equals(row.get("structure_code"))
							&& !ROOT.equals(row.get("father_code")))
					.findFirst().orElse(null);
			if (entry == null) {
				throw new Refusal("Error for field " + attribute.id + ": Input key '" + value + "' does not exist.");
			}
			stored = option;
			break;
		case "D":
			stored = value == null ? null : PlanviewQuery.toInstant(value);
			break;
		case "N":
		case "C":
		case "E":
			if (value != null && !(value instanceof Number)) {
				throw new Refusal("Error for field " + attribute.id + ": '" + value + "' is not a number.");
			}
			stored = value == null ? null : new BigDecimal(value.toString());
			break;
		default:
			stored = value == null ? null : String.valueOf(value);
			break;
		}
		if (attribute.table.equals("alternate_value")) {
			table("alternate_value").insert(code, attribute.id, stored,
					quantifier == null ? null : new BigDecimal(quantifier));
		} else if (attribute.table.equals("long_text")) {
			table("long_text").rows.removeIf(row -> attribute.id.equals(row.get("key1")) && code.equals(row.get("key2")));
			if (stored != null) {
				table("long_text").insert(attribute.id, code, 1, stored);
			}
		} else {
			Map<String, Object> row = find(attribute.table, "planning_code", code);
			if (row == null) {
				row = table(attribute.table).insert(code);
			}
			row.put(attribute.column.toLowerCase(Locale.ROOT), stored);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// reported time

	/**
	 * Upserts or deletes reported time: a time_reported row holds a resource's time on an activity for one weekly
	 * period, one slice per weekday (slice1 is Sunday), in minutes. Time is deleted only in status Entered.
	 */
	private void reportTime(Exchange exchange, Element request, boolean delete) throws Exception {
		Outcome outcome = new Outcome(PV + "OpenSuite/TimeReportedStatus/2013/03");
		boolean assignmentMustExist = !"false".equals(text(child(request, TIME_SERVICE, "options"), TIME_OPTIONS,
				"AssignmentMustExist"));
		for (Element dto : children(child(request, TIME_SERVICE, "dtos"), TIME_DTO, "TimeReportedDto")) {
			String activityKey = text(dto, TIME_DTO, "ActivityKey");
			String resourceKey = text(dto, TIME_DTO, "ResourceKey");
			String date = text(dto, TIME_DTO, "Date");
			String status = text(dto, TIME_DTO, "IntegratedStatus");
			String effort = text(dto, TIME_DTO, "ActualEffort");
			StringBuilder echo = new StringBuilder();
			for (String name : new String[] { "ActivityKey", "ActualEffort", "Date", "IntegratedStatus",
					"PayrollCodeKey", "ResourceKey" }) {
				echo.append(element(TIME_DTO, name, text(dto, TIME_DTO, name)));
			}
			try {
				String activity = activityCode(activityKey);
				String resource = code(resourceKey, "key://2/$Res/");
				if (resource == null || find("resources", "resource_code", resource) == null) {
					throw new Refusal("Error for field ResourceKey: Input key '" + resourceKey + "' does not exist.");
				}
				if (date == null) {
					throw new Refusal("Error for field Date: a value is required.");
				}
				LocalDate day = PlanviewQuery.toInstant(date).atOffset(ZoneOffset.UTC).toLocalDate();
				Map<String, Object> period = table("user_period").rows.stream()
						.filter(row -> !day.isBefore(localDate(row.get("period_start")))
								&& !day.isAfter(localDate(row.get("period_finish"))))
						.findFirst().orElseThrow(() -> new Refusal("There is no time period for the date " + day + "."));
				String slice = "slice" + (day.getDayOfWeek().getValue() % 7 + 1);
				Predicate<Map<String, Object>> same = row -> activity.equals(row.get("activity_code"))
						&& resource.equals(row.get("resource_code"))
						&& period.get("period_number").equals(row.get("period_number"));
				Map<String, Object> row = table("time_reported").rows.stream().filter(same).findFirst().orElse(null);
				if (delete) {
					if (row == null || row.get(slice) == null) {
						throw new Refusal("Unable to find time reported for '" + activityKey + "' and '" + resourceKey
								+ "' on " + day + ".");
					}
					if (!"E".equals(row.get("integrate_status"))) {
						throw new Refusal("Time reported for '" + activityKey + "' and '" + resourceKey + "' on " + day
								+ " can only be deleted in status Entered.");
					}
					row.put(slice, null);
					row.put("last_updated_on", now());
					boolean empty = true;
					for (int i = 1; i <= 7; i++) {
						empty &= row.get("slice" + i) == null;
					}
					if (empty) {
						table("time_reported").rows.remove(row);
					}
				} else {
					String integrated = integrateStatus(status);
					if (effort == null || Integer.parseInt(effort) < 0) {
						throw new Refusal("Error for field ActualEffort: a value of zero or more is required.");
					}
					if (assignmentMustExist && !activityKey.startsWith("key://2/StdAct/") && !assigned(activity, resource)) {
						throw new Refusal("The resource '" + resourceKey + "' has no assignment to '" + activityKey + "'.");
					}
					if (row == null) {
						row = table("time_reported").insert(activity, resource, period.get("period_number"));
					}
					row.put(slice, Integer.parseInt(effort));
					row.put("integrate_status", integrated);
					row.put("last_updated_on", now());
				}
				outcome.succeed(echo.toString());
			} catch (Refusal refusal) {
				outcome.fail(refusal.getMessage(), echo.toString());
			}
		}
		String element = delete ? "Delete" : "Upsert";
		answer(exchange, TIME_SERVICE, element + "Response", outcome.toXml(element + "Result"));
	}

	private String activityCode(String key) throws Refusal {
		String code = code(key, "key://2/$Plan/");
		if (code != null && work(key) != null && (Integer) work(key).get("depth") > PPL) {
			return code;
		}
		String activity = code(key, "key://2/StdAct/");
		if (activity != null && table("structure").rows.stream()
				.anyMatch(row -> "StdAct".equals(row.get("structure_name")) && activity.equals(row.get("structure_code")))) {
			return activity;
		}
		throw new Refusal("Error for field ActivityKey: Input key '" + key + "' does not exist.");
	}

	private static String integrateStatus(String name) throws Refusal {
		String[][] statuses = { { "Entered", "E" }, { "Signed", "P" }, { "Approved", "R" }, { "Disapproved", "D" },
				{ "Integrated", "I" } };
		for (String[] status : statuses) {
			if (status[0].equals(name)) {
				return status[1];
			}
		}
		throw new Refusal("Error for field IntegratedStatus: '" + name + "' is not a status of reported time.");
	}

	private boolean assigned(String activity, String resource) {
		return table("allocation").rows.stream().anyMatch(
				row -> activity.equals(row.get("planning_code")) && resource.equals(row.get("resource_code")))
				|| table("reserve").rows.stream().anyMatch(
						row -> activity.equals(row.get("planning_code")) && resource.equals(row.get("resource_code")));
	}

	private static LocalDate localDate(Object instant) {
		return ((Instant) instant).atOffset(ZoneOffset.UTC).toLocalDate();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// the database

	private Table table(String name) {
		return tables.get(name.toLowerCase(Locale.ROOT));
	}

	private Table define(String name, String... columns) {
		Table table = new Table(name, columns);
		tables.put(name, table);
		return table;
	}

	private Map<String, Object> find(String table, String column, Object value) {
		return table(table).rows.stream().filter(row -> Objects.equals(value, row.get(column))).findFirst().orElse(null);
	}

	/**
	 * The $Plan structure entry of a key such as key://2/$Plan/P100, or null.
	 */
	private Map<String, Object> work(String key) {
		String code = code(key, "key://2/$Plan/");
		return code == null ? null
				: table("structure").rows.stream()
						.filter(row -> PLAN.equals(row.get("structure_name")) && code.equals(row.get("structure_code")))
						.findFirst().orElse(null);
	}

	private static String code(String key, String prefix) {
		return key != null && key.startsWith(prefix) && key.length() > prefix.length() ? key.substring(prefix.length())
				: null;
	}

	private static String taskKey(String code) {
		return code == null || ROOT.equals(code) ? null : "key://2/$Plan/" + code;
	}

	private String notes(String code) {
		return table("long_text").rows.stream().filter(row -> NOTES.equals(row.get("key1")) && code.equals(row.get("key2")))
				.map(row -> (String) row.get("line_text")).findFirst().orElse(null);
	}

	/**
	 * Marks work as changed now, in structure and planning_entity.
	 */
	private void touch(String code) {
		Instant now = now();
		table("structure").rows.stream().filter(row -> code.equals(row.get("structure_code")))
				.forEach(row -> row.put("last_updated_on", now));
		Map<String, Object> planning = find("planning_entity", "planning_code", code);
		if (planning != null) {
			planning.put("last_updated_on", now);
		}
	}

	private static Instant at(String date) {
		return Instant.parse(date + "T09:00:00Z");
	}

	/**
	 * The seed: the tables that the connector reads, with their settings, levels, work, statuses, custom fields,
	 * users and time periods.
	 */
	private void seed() {
		Table options = define("global_options", "option_id", "option_value");
		options.insert(1, String.valueOf(PPL)); // the primary planning level
		options.insert(5, "Y");
		options.insert(1912, "N"); // payroll codes aren't required with reported time
		Table versions = define("pv_version", "seq", "release");
		versions.insert(1, "PVE 14.2.0");
		versions.insert(2, "PRM 18.3.1");
		versions.insert(3, "Database patch 7");
		Table levels = define("structure_level", "structure_name", "level_num", "name");
		levels.insert(PLAN, 1, "Portfolio");
		levels.insert(PLAN, 2, "Project");
		levels.insert(PLAN, 3, "Phase");
		levels.insert(PLAN, 4, "Task");
		levels.insert("$Res", 1, "Resource Pool");

		Table structure = define("structure", "structure_code", "structure_name", "father_code", "description", "depth",
				"detailed", "place", "user_flag", "last_updated_on");
		Table planning = define("planning_entity", "planning_code", "short_name", "schedule_start", "schedule_finish",
				"schedule_du_nb", "last_updated_on", "objective", "go_live", "pct_complete", "priority", "sponsor",
				"score", "archived", "old", "region_code", "release_code");
		Table view = define("project_view", "planning_code", "status", "effort_actual", "effort_actual_sum",
				"effort_estimate", "effort_estimate_sum", "effort_remain", "effort_remain_sum", "effort_reserved",
				"effort_reserved_sum");
		define("custom_data", "planning_code", "cd_budget");
		define("pe_extension", "planning_code", "benefit");
		define("alternate_value", "planning_code", "structure_name", "structure_code", "quantifier");
		Table longText = define("long_text", "key1", "key2", "key6", "line_text");
		Object[][] work = { //
				{ "PF1", ROOT, "Corporate Portfolio", 1, "2023-11-06" }, //
				{ "PF2", ROOT, "Research Portfolio", 1, "2023-11-06" }, //
				{ "P100", "PF1", "Website Relaunch", 2, "2024-01-08" }, //
				{ "P200", "PF1", "Data Center Move", 2, "2024-01-09" }, //
				{ "T110", "P100", "Design", 3, "2024-01-15" }, //
				{ "T120", "P100", "Build", 3, "2024-01-16" }, //
				{ "T111", "T110", "Wireframes", 4, "2024-01-17" } };
		int place = 0;
		for (Object[] entry : work) {
			structure.insert(entry[0], PLAN, entry[1], entry[2], entry[3], "N", ++place, null, at((String) entry[4]));
			Instant start = at((String) entry[4]).truncatedTo(ChronoUnit.DAYS);
			planning.insert(entry[0], (Integer) entry[3] == PPL ? "WR-" + entry[0] : null, start,
					start.plus(27, ChronoUnit.DAYS), 28 * 480, at((String) entry[4]));
			view.insert(entry[0], "NS|Not Started", 600, 1200, 2400, 4800, 1800, 3600, 480, 960);
		}
		find("planning_entity", "planning_code", "P100").put("objective", "A faster, simpler public website");
		find("project_view", "planning_code", "T110").put("status", "IP|In Progress");
		longText.insert(NOTES, "P100", 1, "Kick-off in January.");
		Object[][] entries = { //
				{ "VAC", "StdAct", ROOT, "Vacation" }, { "TRAIN", "StdAct", ROOT, "Training" },
				{ "ADMIN", "StdAct", ROOT, "Administration" }, //
				{ "Wbs20", "Wbs20", ROOT, "Work Status" }, { "NS", "Wbs20", "Wbs20", "Not Started" },
				{ "IP", "Wbs20", "Wbs20", "In Progress" }, { "CM", "Wbs20", "Wbs20", "Completed" },
				{ "RSK", "Wbs20", "Wbs20", "Resource at Risk" }, //
				{ "PRIORITY", "PRIORITY", ROOT, "Priority" }, { "HIGH", "PRIORITY", "PRIORITY", "High" },
				{ "MED", "PRIORITY", "PRIORITY", "Medium" }, { "LOW", "PRIORITY", "PRIORITY", "Low" },
				{ "OLDPRIO", "PRIORITY", "PRIORITY", "Obsolete" }, //
				{ "Region", "Region", ROOT, "Region" }, { "EMEA", "Region", "Region", "Europe, Middle East and Africa" },
				{ "AMER", "Region", "Region", "Americas" }, { "APAC", "Region", "Region", "Asia Pacific" }, //
				{ "Skills", "Skills", ROOT, "Required Skills" }, { "JAVA", "Skills", "Skills", "Java" },
				{ "SQL", "Skills", "Skills", "SQL" }, { "UX", "Skills", "Skills", "User Experience" }, //
				{ "$Release", "$Release", ROOT, "Release" }, { "R24", "$Release", "$Release", "Release 2024" } };
		for (Object[] entry : entries) {
			structure.insert(entry[0], entry[1], entry[2], entry[3], ROOT.equals(entry[2]) ? 1 : 2, "N", ++place,
					entry[0].equals("OLDPRIO") ? "Y" : null, at("2023-06-01"));
		}
		Table rules = define("status_rule", "entity_type", "status_code", "from_status");
		rules.insert(PLAN, "NS", null);
		rules.insert(PLAN, "IP", "NS");
		rules.insert(PLAN, "IP", "CM");
		rules.insert(PLAN, "CM", "IP");
		rules.insert("$Res", "RSK", null);

		Table fields = define("field_info", "field_id", "description", "field_type", "field_format", "usage_type",
				"required", "map_table", "map_column", "map_key", "ppl_only_ind", "enabled", "prim_structure");
		fields.insert("PE_OBJECTIVE", "Objective", "T", "80", "PVRW", "N", "planning_entity", "objective", "planning_code",
				"N", "Y", PLAN);
		fields.insert("PE_GO_LIVE", "Go-Live Date", "D", null, "PVRW", "N", "planning_entity", "go_live", "planning_code",
				"N", "Y", PLAN);
		fields.insert("PERCENT_COMPLETE", "Percent Complete", "N", "3", "PVRW", "N", "planning_entity", "pct_complete",
				"planning_code", "N", "Y", PLAN);
		fields.insert("CD_BUDGET", "Budget", "C", "12.2", "PVRW", "Y", "custom_data", "cd_budget", "planning_code", "Y",
				"Y", PLAN);
		fields.insert("PE_RISKS", "Risks", "L", null, "PVRW", "N", "long_text", "line_text", "key2", "N", "Y", PLAN);
		fields.insert("PRIORITY", "Priority", "S", null, "PVRW", "N", "planning_entity", "priority", "planning_code", "N",
				"Y", PLAN);
		fields.insert("PX_BENEFIT", "Expected Benefit", "T", null, "PVRW", "N", "pe_extension", "benefit",
				"planning_code", "N", "Y", PLAN);
		fields.insert("PE_SPONSOR", "Sponsor", "T", "40", "PVRO", "N", "planning_entity", "sponsor", "planning_code", "N",
				"Y", PLAN);
		fields.insert("PW_SHORT_NAME", "Work ID", "T", "12", "PVRW", "N", "planning_entity", "short_name",
				"planning_code", "N", "Y", PLAN);
		fields.insert("PE_SCORE", "Score", "N", "5", "PVCALC", "N", "planning_entity", "score", "planning_code", "N", "Y",
				PLAN);
		fields.insert("PE_HIDDEN", "Internal Flag", "T", "10", "PV_HIDDEN", "N", "planning_entity", "hidden",
				"planning_code", "N", "Y", PLAN);
		fields.insert("PE_ARCHIVED", "Archived", "T", "1", "PVRW", "N", "planning_entity", "archived", "planning_code",
				"N", "Y", PLAN);
		fields.insert("S_DESCRIPTION", "Description", "T", "50", "PVRW", "Y", "structure", "description",
				"structure_code", "N", "Y", PLAN);
		fields.insert("PE_OLD", "Old Field", "T", "20", "PVRW", "N", "planning_entity", "old", "planning_code", "N", "N",
				PLAN);
		fields.insert("RES_TITLE", "Title", "T", "40", "PVRW", "N", "resources", "title", "resource_code", "N", "Y",
				"$Res");
		Table alternates = define("structure_info", "alt_structure", "structure_type", "readonly_ind",
				"required_structure", "map_column", "value_sum", "ppl_only_ind", "enabled", "prim_structure");
		alternates.insert("Region", "S", "N", "N", "region_code", null, "N", "Y", PLAN);
		alternates.insert("Skills", "M", "N", "N", "skills", 100, "N", "Y", PLAN);
		alternates.insert("$Release", "S", "N", "N", "release_code", null, "N", "Y", PLAN);
		alternates.insert("Location", "S", "N", "N", "location_code", null, "N", "N", PLAN);

		Table resources = define("resources", "resource_code", "logon_id", "title");
		Table users = define("ip_user", "user_name", "full_name", "e_mail");
		resources.insert("R001", user, "Planner");
		resources.insert("R002", "jdoe", "Developer");
		resources.insert("R003", "asmith", "Architect");
		resources.insert("R900", null, "Generic Developer");
		users.insert(user, "Pat Planner", "pat.planner@example.com");
		users.insert("jdoe", "Jane Doe", "jane.doe@example.com");
		users.insert("asmith", "Alex Smith", "alex.smith@example.com");
		Table allocation = define("allocation", "planning_code", "resource_code");
		allocation.insert("T110", "R001");
		allocation.insert("T111", "R002");
		Table reserve = define("reserve", "planning_code", "resource_code");
		reserve.insert("T110", "R002");
		reserve.insert("P100", "R003");

		Table periods = define("user_period", "period_number", "period_start", "period_finish");
		LocalDate sunday = LocalDate.of(2015, 1, 4);
		for (int number = 1; sunday.getYear() < 2036; number++, sunday = sunday.plusWeeks(1)) {
			periods.insert(number, sunday.atStartOfDay(ZoneOffset.UTC).toInstant(),
					sunday.plusDays(6).atStartOfDay(ZoneOffset.UTC).toInstant());
		}
		Table time = define("time_reported", "activity_code", "resource_code", "period_number", "integrate_status",
				"slice1", "slice2", "slice3", "slice4", "slice5", "slice6", "slice7", "last_updated_on");
		Map<String, Object> week = table("user_period").rows.stream()
				.filter(row -> localDate(row.get("period_start")).equals(LocalDate.of(2024, 1, 14))).findFirst().get();
		time.insert("T110", "R001", week.get("period_number"), "I", null, 240, 480, null, null, null, null,
				at("2024-01-20"));
		define("payroll_reported", "activity_code", "resource_code", "period_number", "payroll_code", "slice1", "slice2",
				"slice3", "slice4", "slice5", "slice6", "slice7");
	}

	// ---------------------------------------------------------------------------------------------------------------
	// XML

	private static Element child(Node parent, String namespace, String name) {
		if (parent == null) {
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getLocalName()) && namespace.equals(node.getNamespaceURI())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static List<Element> children(Node parent, String namespace, String name) {
		List<Element> children = new ArrayList<>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && name.equals(node.getLocalName()) && namespace.equals(node.getNamespaceURI())) {
					children.add((Element) node);
				}
			}
		}
		return children;
	}

	private static Element firstElement(Node parent) {
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/**
	 * The text of a child element, or null when it is missing or nil.
	 */
	private static String text(Node parent, String namespace, String name) {
		Element element = child(parent, namespace, name);
		return element == null || "true".equals(element.getAttributeNS(XSI, "nil")) ? null : element.getTextContent();
	}

	/**
	 * The value of an element by its xsi:type: a String, Integer, Long, BigDecimal, Double, Boolean or Instant.
	 */
	private static Object typedValue(Element element) {
		if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		String text = element.getTextContent();
		String type = element.getAttributeNS(XSI, "type");
		int colon = type.indexOf(':');
		if (colon < 0 || !XS.equals(element.lookupNamespaceURI(type.substring(0, colon)))) {
			return text;
		}
		switch (type.substring(colon + 1)) {
		case "int":
		case "short":
			return Integer.valueOf(text.trim());
		case "long":
			return Long.valueOf(text.trim());
		case "decimal":
			return new BigDecimal(text.trim());
		case "double":
		case "float":
			return Double.valueOf(text.trim());
		case "boolean":
			return Boolean.valueOf(text.trim());
		case "dateTime":
		case "date":
			return PlanviewQuery.toInstant(text.trim());
		default:
			return text;
		}
	}

	private static String element(String namespace, String name, Object value) {
		if (value == null) {
			return "";
		}
		return "<w:" + name + " xmlns:w=\"" + namespace + "\">" + escape(PlanviewQuery.text(value)) + "</w:" + name + ">";
	}

	private static String escape(String text) {
		return text == null ? ""
				: text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
