// Stand-in for PPM's web services, as the PPM connector (074) calls them: the REST API under /itg/rest (request
// types, validations, requests and their workflow actions, work plan tasks, projects, time periods, policies and time
// sheets), the REST API under /itg/rest2 (users, SQL validation options, workflow execution) and the SOAP services
// under /itg/ppmservices (ProjectService, DemandService, TimeService, ResourceService), all behind basic credentials.
package com.selvovo.stubs.servers.ppm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for PPM's web services, as the PPM connector (074) calls them: the REST API under {@code /itg/rest}
 * (request types with their fields and validations, requests, their workflow actions, work plan tasks, projects by
 * work plan and time management: policies, time periods, time sheets and their lines), the REST API under
 * {@code /itg/rest2} (users, the options of SQL validations and the execution of a workflow action) and the SOAP
 * services under {@code /itg/ppmservices} (ProjectService: projects, their work plans and tasks; DemandService: notes
 * of requests; TimeService: time sheets; ResourceService: resource pools). Every call carries the user and the secret
 * as basic credentials. The work plan of a project is its tasks in order, the project's own line (sequence 0, outline
 * level 1) left out: a task's sequence is its place in the plan, from 1.
 */
public class PpmServer extends StandIn {

	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String PM_SERVICE = "http://mercury.com/ppm/pm/service/1.0";
	private static final String PM = "http://mercury.com/ppm/pm/1.0";
	private static final String DM_SERVICE = "http://mercury.com/ppm/dm/service/1.0";
	private static final String TM_SERVICE = "http://mercury.com/ppm/tm/service/1.0";
	private static final String TM = "http://mercury.com/ppm/tm/1.0";
	private static final String RM_SERVICE = "http://mercury.com/ppm/rm/service/1.0";
	private static final String RM = "http://mercury.com/ppm/rm/1.0";
	private static final String REST_DM = "http://www.hp.com/ppm/dm";
	private static final String REST_DM_TYPES = "http://www.hp.com/ppm/dm/";
	private static final String REST_PM = "http://www.hp.com/ppm/pm";
	private static final String REST_TM = "http://www.hp.com/ppm/tm/";
	private static final String REST_CORE = "http://www.hp.com/ppm/core/";

	/** Dates of requests and their notes, as PPM writes them. */
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
			.withZone(ZoneOffset.UTC);

	/** The id of the weekly time period type, the only one the stand-in has. */
	private static final String WEEKLY_PERIOD_TYPE = "11";
	private static final int DAYS_IN_PERIOD = 7;

	/** The REST status ids of tasks, by the status names of the SOAP service. */
	private static final Map<Integer, String> TASK_STATUSES = new LinkedHashMap<>();

	static {
		TASK_STATUSES.put(4, "on-hold");
		TASK_STATUSES.put(5, "active");
		TASK_STATUSES.put(6, "completed");
		TASK_STATUSES.put(7, "cancelled");
		TASK_STATUSES.put(9, "ready");
		TASK_STATUSES.put(10, "in-progress");
		TASK_STATUSES.put(11, "pending-predecessor");
		TASK_STATUSES.put(13, "in-planning");
	}

	/** The REST codes of the kinds of predecessor, by their SOAP names. */
	private static final Map<String, String> PREDECESSOR_KINDS = Map.of("SS", "start-to-start", "SF",
			"start-to-finish", "FS", "finish-to-start", "FF", "finish-to-finish");

	private static final class User {
		final long id;
		final String userName;
		final String firstName;
		final String lastName;
		final String email;

		User(long id, String userName, String firstName, String lastName, String email) {
			this.id = id;
			this.userName = userName;
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
		}

		String displayName() {
			return firstName + " " + lastName;
		}
	}

	private static final class Project {
		final long id;
		final String name;
		final long workplanId;
		/** The tasks of the work plan in order; a task's sequence is its index + 1. */
		final List<Task> plan = new ArrayList<>();

		Project(long id, String name, long workplanId) {
			this.id = id;
			this.name = name;
			this.workplanId = workplanId;
		}
	}

	private static final class Predecessor {
		final long taskId;
		final String relation;

		Predecessor(long taskId, String relation) {
			this.taskId = taskId;
			this.relation = relation;
		}
	}

	/** A reference of a task: to another task (code 59) or to a URL (code 56). */
	private static final class TaskReference {
		final int typeCode;
		final String name;
		final Long targetId;
		final String description;

		TaskReference(int typeCode, String name, Long targetId, String description) {
			this.typeCode = typeCode;
			this.name = name;
			this.targetId = targetId;
			this.description = description;
		}
	}

	private static final class Task {
		final long id;
		final Project project;
		String name;
		int outlineLevel;
		String status = "ready";
		Instant start;
		Instant finish;
		Double duration;
		double effort;
		String description;
		Long priority;
		Long roleId;
		String roleName;
		long version = 1;
		double percentComplete;
		double actualEffort;
		final List<Long> resources = new ArrayList<>();
		final List<String> notes = new ArrayList<>();
		final List<Predecessor> predecessors = new ArrayList<>();
		final List<TaskReference> references = new ArrayList<>();

		Task(long id, Project project, String name, int outlineLevel, Instant start, Instant finish) {
			this.id = id;
			this.project = project;
			this.name = name;
			this.outlineLevel = outlineLevel;
			this.start = start;
			this.finish = finish;
			this.duration = (double) (ChronoUnit.DAYS.between(start, finish) + 1);
		}

		int sequence() {
			return project.plan.indexOf(this) + 1;
		}
	}

	/** A validation of request fields: its component, its kind and, for lists, its codes and meanings. */
	private static final class Validation {
		final String id;
		final String componentTypeCode;
		final String validationTypeCode;
		final Map<String, String> attributes = new LinkedHashMap<>();
		/** Meanings by code. */
		final Map<String, String> lookups = new LinkedHashMap<>();

		Validation(String id, String componentTypeCode, String validationTypeCode) {
			this.id = id;
			this.componentTypeCode = componentTypeCode;
			this.validationTypeCode = validationTypeCode;
		}

		boolean isList() {
			return "L".equals(validationTypeCode);
		}
	}

	private static final class TypeField {
		final String token;
		final String prompt;
		final Validation validation;
		final String dataType;
		final Integer maxLength;
		final boolean required;
		final boolean readOnly;

		TypeField(String token, String prompt, Validation validation, String dataType, Integer maxLength,
				boolean required, boolean readOnly) {
			this.token = token;
			this.prompt = prompt;
			this.validation = validation;
			this.dataType = dataType;
			this.maxLength = maxLength;
			this.required = required;
			this.readOnly = readOnly;
		}
	}

	/** A workflow action: from a status (by its code) to another. */
	private static final class Action {
		final String name;
		final String result;
		final String fromStatus;
		final String toStatus;
		final long stepId;

		Action(String name, String result, String fromStatus, String toStatus, long stepId) {
			this.name = name;
			this.result = result;
			this.fromStatus = fromStatus;
			this.toStatus = toStatus;
			this.stepId = stepId;
		}
	}

	private static final class RequestType {
		final String id;
		final String name;
		final boolean projectType;
		final List<TypeField> fields = new ArrayList<>();
		final List<Action> actions = new ArrayList<>();

		RequestType(String id, String name, boolean projectType) {
			this.id = id;
			this.name = name;
			this.projectType = projectType;
		}

		TypeField field(String token) {
			return fields.stream().filter(field -> field.token.equals(token)).findFirst().orElse(null);
		}
	}

	private static final class Note {
		final String author;
		final String creationDate;
		final String content;

		Note(String author, String creationDate, String content) {
			this.author = author;
			this.creationDate = creationDate;
			this.content = content;
		}
	}

	/** A reference of a request: to a URL (its name is the URL) or to another request. */
	private static final class RequestReference {
		final String name;
		final String description;
		final String url;
		final Instant created;
		final Long requestId;

		RequestReference(String name, String description, String url, Instant created, Long requestId) {
			this.name = name;
			this.description = description;
			this.url = url;
			this.created = created;
			this.requestId = requestId;
		}
	}

	private static final class Request {
		final long id;
		final RequestType type;
		final Instant created;
		Instant updated;
		/** The stored values by token: codes of list fields, ids of users, dates as sent, text otherwise. */
		final Map<String, String> values = new LinkedHashMap<>();
		final List<Note> notes = new ArrayList<>();
		final List<RequestReference> references = new ArrayList<>();

		Request(long id, RequestType type, Instant created) {
			this.id = id;
			this.type = type;
			this.created = created;
			this.updated = created;
		}
	}

	private static final class SheetLine {
		final long id;
		final String workItemType;
		final String workItemSetId;
		final long workItemId;
		final double[] efforts = new double[DAYS_IN_PERIOD];

		SheetLine(long id, String workItemType, String workItemSetId, long workItemId) {
			this.id = id;
			this.workItemType = workItemType;
			this.workItemSetId = workItemSetId;
			this.workItemId = workItemId;
		}
	}

	private static final class TimeSheet {
		final long id;
		final long resourceId;
		final long periodId;
		final List<SheetLine> lines = new ArrayList<>();

		TimeSheet(long id, long resourceId, long periodId) {
			this.id = id;
			this.resourceId = resourceId;
			this.periodId = periodId;
		}
	}

	/** A failure that the REST API answers with its error body. */
	private static final class RestError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		RestError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** A failure that a SOAP service answers with a fault. */
	private static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<Long, Project> projects = new LinkedHashMap<>();
	private final Map<Long, Task> tasks = new LinkedHashMap<>();
	private final Map<String, Validation> validations = new LinkedHashMap<>();
	private final Map<String, RequestType> requestTypes = new LinkedHashMap<>();
	private final Map<Long, Request> requests = new LinkedHashMap<>();
	/** The users with access to each resource pool, by pool id. */
	private final Map<String, List<Long>> resourcePools = new LinkedHashMap<>();
	private final Map<Long, TimeSheet> timeSheets = new LinkedHashMap<>();
	/** The options of SQL validations, as the rest2 API lists them (repeats included). */
	private final Map<String, List<String>> sqlOptions = new LinkedHashMap<>();

	public PpmServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	/**
	 * The users, the projects with their work plans, the request types with their fields and workflows, a request,
	 * a resource pool and a time sheet.
	 */
	private void seed() {
		addUser(new User(30001, user, "Pat", "Manager", "pat.manager@example.com"));
		addUser(new User(30002, "alice", "Alice", "Archer", "alice@example.com"));
		addUser(new User(30003, "bob", "Bob", "Builder", "bob@example.com"));
		resourcePools.put("5001", List.of(30003L));

		Validation text = validation(new Validation("10", "1", "T"));
		Validation textArea = validation(new Validation("11", "5", "T"));
		Validation priorities = validation(new Validation("20", "2", "L"));
		priorities.lookups.put("LOW", "Low");
		priorities.lookups.put("NORMAL", "Normal");
		priorities.lookups.put("HIGH", "High");
		Validation statuses = validation(new Validation("21", "2", "L"));
		statuses.lookups.put("NEW", "New");
		statuses.lookups.put("ASSIGNED", "Assigned");
		statuses.lookups.put("CLOSED", "Closed");
		Validation hours = validation(new Validation("30", "1", "N"));
		hours.attributes.put("DECIMAL_PLACES", "1");
		hours.attributes.put("MIN_VALUE", "0");
		hours.attributes.put("MAX_VALUE", "1000");
		Validation date = validation(new Validation("40", "7", "D"));
		Validation userList = validation(new Validation("50", "4", "SQL_USER"));
		Validation modules = validation(new Validation("60", "4", "SQL"));
		sqlOptions.put("60", List.of("Web", "Mobile", "Web", "Reporting"));
		Validation roles = validation(new Validation("3044", "4", "L"));
		roles.lookups.put("3101", "Developer");
		roles.lookups.put("3102", "Tester");

		RequestType bug = requestType(new RequestType("30000", "Bug", false));
		bug.fields.add(new TypeField("REQ.DESCRIPTION", "Description:", text, "Text", 200, true, false));
		bug.fields.add(new TypeField("REQ.P.DETAILS", "Details:", textArea, "Text", 4000, false, false));
		bug.fields.add(new TypeField("REQ.PRIORITY_NAME", "Priority:", priorities, "Text", null, false, false));
		bug.fields.add(new TypeField("REQ.STATUS_NAME", "Status:", statuses, "Text", null, false, true));
		bug.fields.add(new TypeField("REQ.ASSIGNED_TO_USER_ID", "Assigned To:", userList, "Text", null, false,
				false));
		bug.fields.add(new TypeField("REQ.P.ESTIMATED_HOURS", "Estimated Hours:", hours, "Numeric", null, false,
				false));
		bug.fields.add(new TypeField("REQ.P.DUE_DATE", "Due Date:", date, "Date", null, false, false));
		bug.fields.add(new TypeField("REQ.P.MODULE", "Module:", modules, "Text", null, false, false));
		bug.actions.add(new Action("Assign", "ASSIGNED", "NEW", "ASSIGNED", 1));
		bug.actions.add(new Action("Reject", "REJECTED", "NEW", "CLOSED", 1));
		bug.actions.add(new Action("Resolve", "RESOLVED", "ASSIGNED", "CLOSED", 2));
		RequestType enhancement = requestType(new RequestType("30001", "Enhancement", false));
		enhancement.fields.add(new TypeField("REQ.DESCRIPTION", "Description:", text, "Text", 200, true, false));
		enhancement.fields.add(new TypeField("REQ.STATUS_NAME", "Status:", statuses, "Text", null, false, true));
		enhancement.actions.add(new Action("Close", "CLOSED", "NEW", "CLOSED", 1));
		RequestType projectType = requestType(new RequestType("30500", "PFM - Project", true));
		projectType.fields.add(new TypeField("REQ.DESCRIPTION", "Description:", text, "Text", 200, true, false));

		Instant created = now().minus(30, ChronoUnit.DAYS);
		Request known = new Request(nextId(), bug, created);
		known.values.put("REQ.DESCRIPTION", "Login page times out");
		known.values.put("REQ.PRIORITY_NAME", "NORMAL");
		known.values.put("REQ.STATUS_NAME", "NEW");
		known.notes.add(new Note("Pat Manager", DATE_TIME.format(created), "Seen on the staging site"));
		requests.put(known.id, known);
		Request related = new Request(nextId(), enhancement, created);
		related.values.put("REQ.DESCRIPTION", "Longer session time");
		related.values.put("REQ.STATUS_NAME", "NEW");
		requests.put(related.id, related);
		known.references.add(new RequestReference("https://status.example.com/incidents/7", "Incident report",
				"https://status.example.com/incidents/7", created, null));
		known.references.add(new RequestReference("Request #" + related.id, "Follow-up",
				"/itg/web/knta/crt/RequestDetail.jsp?REQUEST_ID=" + related.id, created, related.id));

		Project website = addProject(new Project(40001, "Website Relaunch", 7001));
		addProject(new Project(40002, "Data Center Move", 7002));
		Instant monday = mondayOf(LocalDate.now(ZoneOffset.UTC)).atStartOfDay().toInstant(ZoneOffset.UTC);
		Task design = addTask(website, "Design", 2, monday, monday.plus(9, ChronoUnit.DAYS));
		design.status = "active";
		Task wireframes = addTask(website, "Wireframes", 3, monday, monday.plus(4, ChronoUnit.DAYS));
		wireframes.status = "in-progress";
		wireframes.resources.add(30002L);
		wireframes.roleId = 3101L;
		wireframes.roleName = "Developer";
		wireframes.effort = 40;
		wireframes.description = "Wireframes of the main pages";
		wireframes.notes.add("Use the new style guide");
		Task mockups = addTask(website, "Mockups", 3, monday.plus(5, ChronoUnit.DAYS), monday.plus(9, ChronoUnit.DAYS));
		mockups.predecessors.add(new Predecessor(wireframes.id, "finish-to-start"));
		mockups.references.add(new TaskReference(59, "Wireframes", wireframes.id, "Input"));
		mockups.references.add(new TaskReference(56, "https://design.example.com/mockups", null, "Mockups board"));
		addTask(website, "Build", 2, monday.plus(10, ChronoUnit.DAYS), monday.plus(19, ChronoUnit.DAYS));

		// Alice's time sheet of this week: 6 hours on Monday and 2 on Tuesday on the wireframes
		TimeSheet sheet = new TimeSheet(nextId(), 30002, periodId(LocalDate.now(ZoneOffset.UTC)));
		SheetLine line = new SheetLine(nextId(), "TASK", String.valueOf(website.id), wireframes.id);
		line.efforts[0] = 6;
		line.efforts[1] = 2;
		sheet.lines.add(line);
		timeSheets.put(sheet.id, sheet);
	}

	private void addUser(User added) {
		users.put(added.id, added);
	}

	private Validation validation(Validation added) {
		validations.put(added.id, added);
		return added;
	}

	private RequestType requestType(RequestType added) {
		requestTypes.put(added.id, added);
		return added;
	}

	private Project addProject(Project added) {
		projects.put(added.id, added);
		return added;
	}

	private Task addTask(Project project, String name, int outlineLevel, Instant start, Instant finish) {
		Task task = new Task(nextId(), project, name, outlineLevel, start, finish);
		project.plan.add(task);
		tasks.put(task.id, task);
		return task;
	}

	@Override
	protected void routes() {
		route("POST", "/itg/ppmservices/{service}", this::soap);

		route("GET", "/itg/rest/dm/requestTypes", this::listRequestTypes);
		route("GET", "/itg/rest/dm/requestTypes/Projects", this::listProjectRequestTypes);
		route("GET", "/itg/rest/dm/requestTypes/{type}", this::requestTypeFields);
		route("GET", "/itg/rest/dm/requestTypes/{type}/requests", this::requestsOfType);
		route("GET", "/itg/rest/configuration/validations/{id}", this::validationDetail);
		route("POST", "/itg/rest/dm/requests", this::createRequest);
		route("GET", "/itg/rest/dm/requests/{id}", this::getRequest);
		route("PUT", "/itg/rest/dm/requests/{id}", this::updateRequest);
		route("DELETE", "/itg/rest/dm/requests/{id}", this::deleteRequest);
		route("GET", "/itg/rest/dm/requests/{id}/mobile", this::requestActions);
		route("POST", "/itg/rest2/dm/requests/action/executeWorkflow", this::executeWorkflow);
		route("POST", "/itg/rest2/useradmin/users/query", this::queryUsers);
		route("GET", "/itg/rest2/useradmin/validationOptions/id/{id}", this::validationOptions);

		route("GET", "/itg/rest/pm/tasks/{id}", this::getTask);
		route("PUT", "/itg/rest/pm/tasks/{id}", this::updateTask);
		route("DELETE", "/itg/rest/pm/tasks/{id}", this::deleteTask);
		route("POST", "/itg/rest/pm/tasks/{id}/addChild", this::addChildTask);
		route("GET", "/itg/rest/pm/projects", this::projectsOfWorkplan);

		route("GET", "/itg/rest/tm/policies", this::policies);
		route("GET", "/itg/rest/tm/timePeriods", this::timePeriodOfDate);
		route("GET", "/itg/rest/tm/timePeriods/{id}", this::timePeriod);
		route("GET", "/itg/rest/tm/timeSheets", this::timeSheetsOfPeriod);
		route("POST", "/itg/rest/tm/timeSheets", this::createTimeSheet);
		route("PUT", "/itg/rest/tm/timeSheets/{id}", this::updateTimeSheet);
		route("GET", "/itg/rest/tm/timeSheets/{id}/timeSheetLines", this::timeSheetLines);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		String[] credentials = exchange.basicCredentials();
		String name = credentials == null ? "" : credentials[0];
		if (exchange.path().startsWith("/itg/ppmservices/")) {
			fault(exchange, "soapenv:Server", "HTTP basic authentication failed for user " + name + ".");
		} else {
			exchange.responseHeader("WWW-Authenticate", "Basic realm=\"PPM\"");
			restError(exchange, 401, "AUTHENTICATION_FAILED", "Authentication failed for user " + name + ".");
		}
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		restError(exchange, 404, "NOT_FOUND", "No resource at " + exchange.method() + " " + exchange.path());
	}

	// REST: request types, validations and users

	private synchronized void listRequestTypes(Exchange exchange) throws IOException {
		xml(exchange, 200, typeList(false));
	}

	private synchronized void listProjectRequestTypes(Exchange exchange) throws IOException {
		xml(exchange, 200, typeList(true));
	}

	private String typeList(boolean projectTypes) {
		StringBuilder xml = new StringBuilder("<ns:requestTypes xmlns:ns=\"" + REST_DM_TYPES + "\">");
		for (RequestType type : requestTypes.values()) {
			if (type.projectType == projectTypes) {
				xml.append("<requestType>").append(el("id", type.id)).append(el("name", type.name))
						.append("</requestType>");
			}
		}
		return xml.append("</ns:requestTypes>").toString();
	}

	private synchronized void requestTypeFields(Exchange exchange) throws IOException {
		RequestType type = rest(exchange, () -> requestType(exchange.pathVariable("type")));
		if (type == null) {
			return;
		}
		StringBuilder xml = new StringBuilder("<ns:requestType xmlns:ns=\"" + REST_DM_TYPES + "\">")
				.append(el("id", type.id)).append(el("name", type.name)).append("<fields>");
		for (TypeField field : type.fields) {
			xml.append("<field>").append(el("validationId", field.validation.id)).append(el("dataType", field.dataType))
					.append(el("token", field.token)).append(el("prompt", field.prompt))
					.append(el("maxLength", field.maxLength)).append(el("required", field.required))
					.append(el("readOnly", field.readOnly)).append("</field>");
		}
		xml(exchange, 200, xml.append("</fields></ns:requestType>").toString());
	}

	private synchronized void validationDetail(Exchange exchange) throws IOException {
		Validation validation = validations.get(exchange.pathVariable("id"));
		if (validation == null) {
			restError(exchange, 404, "VALIDATION_NOT_FOUND", "No validation " + exchange.pathVariable("id"));
			return;
		}
		StringBuilder xml = new StringBuilder("<ns:validation xmlns:ns=\"" + REST_DM_TYPES + "\">")
				.append(el("id", validation.id)).append(el("componentTypeCode", validation.componentTypeCode))
				.append(el("validationTypeCode", validation.validationTypeCode)).append("<attributes>");
		validation.attributes.forEach((name, value) -> xml.append("<attribute>").append(el("name", name))
				.append(el("value", value)).append("</attribute>"));
		xml.append("</attributes><lookups>");
		validation.lookups.forEach((code, meaning) -> xml.append("<lookup>").append(el("code", code))
				.append("<meaning>").append(el("value", meaning)).append("</meaning></lookup>"));
		xml(exchange, 200, xml.append("</lookups></ns:validation>").toString());
	}

	private synchronized void validationOptions(Exchange exchange) throws IOException {
		List<String> options = sqlOptions.get(exchange.pathVariable("id"));
		if (options == null) {
			JsonObject error = new JsonObject();
			error.addProperty("message", "No SQL validation " + exchange.pathVariable("id"));
			exchange.json(404, error);
			return;
		}
		JsonArray codeMeanings = new JsonArray();
		for (String option : options) {
			JsonObject codeMeaning = new JsonObject();
			// The code of each option is its meaning in upper case, so a repeated meaning gives a
			// repeated code. In PPM, the code and the meaning of a SQL validation come from the
			// columns of its query.
			codeMeaning.addProperty("code", option.toUpperCase(java.util.Locale.ROOT));
			codeMeaning.addProperty("meaning", option);
			codeMeanings.add(codeMeaning);
		}
		JsonObject answer = new JsonObject();
		answer.add("codeMeanings", codeMeanings);
		exchange.json(200, answer);
	}

	private synchronized void queryUsers(Exchange exchange) throws IOException {
		// the query's body names no condition: every user
		JsonArray data = new JsonArray();
		for (User each : users.values()) {
			JsonObject json = new JsonObject();
			json.addProperty("userId", String.valueOf(each.id));
			json.addProperty("userName", each.userName);
			json.addProperty("firstName", each.firstName);
			json.addProperty("lastName", each.lastName);
			json.addProperty("displayName", each.displayName());
			json.addProperty("email", each.email);
			data.add(json);
		}
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		exchange.json(200, answer);
	}

	// REST: requests

	private synchronized void requestsOfType(Exchange exchange) throws IOException {
		RequestType type = rest(exchange, () -> requestType(exchange.pathVariable("type")));
		if (type == null) {
			return;
		}
		StringBuilder xml = new StringBuilder("<ns:requests xmlns:ns=\"" + REST_DM_TYPES + "\">");
		requests.values().stream().filter(request -> request.type == type)
				.sorted(Comparator.comparing((Request request) -> request.updated).reversed())
				.forEach(request -> xml.append("<request>").append(el("id", request.id))
						.append(el("requestType", type.name)).append("</request>"));
		xml(exchange, 200, xml.append("</ns:requests>").toString());
	}

	private synchronized void createRequest(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			String typeName = text(body, "requestType");
			RequestType type = requestTypes.values().stream().filter(each -> each.name.equals(typeName)).findFirst()
					.orElseThrow(() -> new RestError(400, "INVALID_REQUEST_TYPE", "No request type " + typeName));
			Instant created = now();
			Request request = new Request(nextId(), type, created);
			request.values.put("REQ.STATUS_NAME", firstStatus(type));
			applyFields(request, body);
			for (TypeField field : type.fields) {
				if (field.required && isBlank(request.values.get(field.token))) {
					throw new RestError(400, "REQUIRED_FIELD", "The field " + field.token + " is required.");
				}
			}
			Element notes = child(body, "notes");
			for (Element note : notes == null ? List.<Element> of() : children(notes, "note")) {
				request.notes.add(new Note(text(note, "author"), text(note, "creationDate"), text(note, "content")));
			}
			requests.put(request.id, request);
			xml(exchange, 201, request(request, false));
			return null;
		});
	}

	private synchronized void getRequest(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			xml(exchange, 200, request(request(exchange.pathVariable("id")), false));
			return null;
		});
	}

	private synchronized void updateRequest(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			Request request = request(exchange.pathVariable("id"));
			// the fields sent are changed; notes are added by the DemandService only
			applyFields(request, body);
			request.updated = now();
			xml(exchange, 200, request(request, false));
			return null;
		});
	}

	private synchronized void deleteRequest(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			requests.remove(request(exchange.pathVariable("id")).id);
			exchange.empty(204);
			return null;
		});
	}

	private synchronized void requestActions(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			Request request = request(exchange.pathVariable("id"));
			if (actions(request).isEmpty()) {
				throw new RestError(403, "NO_ELIGIBLE_ACTIONS", "No eligible actions for this request.");
			}
			xml(exchange, 200, request(request, true));
			return null;
		});
	}

	private synchronized void executeWorkflow(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			Request request = request(text(body, "requestId"));
			String result = text(body, "result_value");
			Action action = actions(request).stream().filter(each -> each.result.equals(result)).findFirst()
					.orElseThrow(() -> new RestError(400, "INVALID_ACTION",
							"The action " + result + " is not eligible for request " + request.id + "."));
			if (!stepTransactionId(request, action).equals(text(body, "stepTransactionId"))
					|| !String.valueOf(action.stepId).equals(text(body, "workFlowStepId"))) {
				throw new RestError(400, "INVALID_STEP", "The workflow step of request " + request.id
						+ " has changed.");
			}
			request.values.put("REQ.STATUS_NAME", action.toStatus);
			request.updated = now();
			exchange.empty(204);
			return null;
		});
	}

	private List<Action> actions(Request request) {
		String status = request.values.get("REQ.STATUS_NAME");
		return request.type.actions.stream().filter(action -> action.fromStatus.equals(status))
				.collect(Collectors.toList());
	}

	private static String stepTransactionId(Request request, Action action) {
		return request.id + "-" + action.stepId;
	}

	private static String firstStatus(RequestType type) {
		return type.actions.isEmpty() ? null : type.actions.get(0).fromStatus;
	}

	/**
	 * Writes the fields of the body into the request: list fields take a code or a meaning of their validation,
	 * user fields a user name (or a display name), dates their date value, other fields their text. Tokens of no
	 * field of the type are passed over.
	 */
	private void applyFields(Request request, Element body) {
		Element fields = child(body, "fields");
		for (Element field : fields == null ? List.<Element> of() : children(fields, "field")) {
			String token = text(field, "token");
			TypeField typeField = request.type.field(token);
			if (typeField == null) {
				// tokens that are no field of the request type (such as the hub's project and type) are left alone
				continue;
			}
			if (typeField.readOnly) {
				throw new RestError(400, "READ_ONLY_FIELD", "The field " + token + " is read-only.");
			}
			String value = "7".equals(typeField.validation.componentTypeCode) ? text(field, "dateValue")
					: text(field, "stringValue");
			request.values.put(token, isBlank(value) ? null : stored(typeField, value));
		}
	}

	private String stored(TypeField field, String value) {
		Validation validation = field.validation;
		if (validation.isList()) {
			if (validation.lookups.containsKey(value)) {
				return value;
			}
			return validation.lookups.entrySet().stream().filter(lookup -> lookup.getValue().equals(value))
					.map(Map.Entry::getKey).findFirst().orElseThrow(() -> new RestError(400, "INVALID_VALUE",
							"The value " + value + " is not valid for the field " + field.token + "."));
		}
		if ("SQL_USER".equals(validation.validationTypeCode)) {
			return users.values().stream()
					.filter(each -> each.userName.equals(value) || each.displayName().equals(value)
							|| String.valueOf(each.id).equals(value))
					.map(each -> String.valueOf(each.id)).findFirst().orElseThrow(() -> new RestError(400,
							"INVALID_USER", "No user " + value + " for the field " + field.token + "."));
		}
		if ("Numeric".equals(field.dataType)) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e) {
				throw new RestError(400, "INVALID_NUMBER", "The value " + value + " of the field " + field.token
						+ " is no number.");
			}
		}
		if ("7".equals(validation.componentTypeCode)) {
			instant(value);
		}
		return value;
	}

	/**
	 * The request as the REST API answers it: its fields (list fields by their meaning, user fields by the user's
	 * display name), notes and references, and with {@code actions} the workflow actions it is eligible for.
	 */
	private String request(Request request, boolean actions) {
		StringBuilder xml = new StringBuilder("<ns:request xmlns:ns=\"" + REST_DM + "\">").append(el("id", request.id))
				.append(el("requestType", request.type.name)).append("<fields>");
		for (TypeField field : request.type.fields) {
			String value = request.values.get(field.token);
			if (value == null) {
				continue;
			}
			xml.append("<field>").append(el("token", field.token));
			if ("7".equals(field.validation.componentTypeCode)) {
				xml.append(el("dateValue", value));
			} else if (field.validation.isList()) {
				xml.append(el("stringValue", field.validation.lookups.get(value)));
			} else if ("SQL_USER".equals(field.validation.validationTypeCode)) {
				xml.append(el("stringValue", users.get(Long.valueOf(value)).displayName()));
			} else {
				xml.append(el("stringValue", value));
			}
			xml.append("</field>");
		}
		xml.append("<field>").append(el("token", "REQ.CREATION_DATE"))
				.append(el("dateValue", DATE_TIME.format(request.created))).append("</field>");
		xml.append("<field>").append(el("token", "REQ.LAST_UPDATE_DATE"))
				.append(el("dateValue", DATE_TIME.format(request.updated))).append("</field>");
		xml.append("</fields><references>");
		for (RequestReference reference : request.references) {
			xml.append("<reference>").append(el("name", reference.name))
					.append(el("description", reference.description)).append(el("referenceUrl", reference.url))
					.append(el("creationDate", DATE_TIME.format(reference.created)))
					.append(el("taskId", reference.requestId)).append("</reference>");
		}
		xml.append("</references><notes>");
		for (Note note : request.notes) {
			xml.append("<note>").append(el("author", note.author)).append(el("creationDate", note.creationDate))
					.append(el("content", note.content)).append("</note>");
		}
		xml.append("</notes>");
		if (actions) {
			xml.append("<actionLines>");
			for (Action action : actions(request)) {
				xml.append("<actions>").append(el("actionName", action.name))
						.append(el("stepTransactionId", stepTransactionId(request, action)))
						.append(el("wf_event", "APPROVAL_EVENT")).append(el("result_value", action.result))
						.append(el("validation_id", "21")).append(el("workFlowStepId", action.stepId))
						.append(el("requestId", request.id)).append("</actions>");
			}
			xml.append("</actionLines>");
		}
		return xml.append("</ns:request>").toString();
	}

	private RequestType requestType(String id) {
		RequestType type = requestTypes.get(id);
		if (type == null) {
			throw new RestError(404, "REQUEST_TYPE_NOT_FOUND", "No request type " + id);
		}
		return type;
	}

	private Request request(String id) {
		Request request = requests.get(parseLong(id));
		if (request == null) {
			throw new RestError(404, "REQUEST_NOT_FOUND", "No request " + id);
		}
		return request;
	}

	// REST: tasks and projects

	private synchronized void getTask(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			Task task = restTask(exchange.pathVariable("id"));
			xml(exchange, 200, "<ns:task xmlns:ns=\"" + REST_PM + "\">" + el("name", task.name)
					+ el("workplanId", task.project.workplanId) + el("id", task.id) + el("seq", task.sequence())
					+ el("version", task.version) + el("type", isSummary(task) ? "S" : "L")
					+ el("status", restStatus(task.status)) + "</ns:task>");
			return null;
		});
	}

	/**
	 * Changes a task from the REST task of the body: its name, schedule (start and duration), status, role and
	 * predecessors; the body's version must be the task's.
	 */
	private synchronized void updateTask(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			Task task = restTask(exchange.pathVariable("id"));
			if (!String.valueOf(task.id).equals(text(body, "id"))) {
				throw new RestError(500, "URI_MISMATCH", "The task " + text(body, "id") + " does not match the URI.");
			}
			if (!String.valueOf(task.version).equals(text(body, "version"))) {
				throw new RestError(500, "STALE_TASK", "The task " + task.id + " is stale. Its version is "
						+ task.version + ".");
			}
			String status = null;
			if (text(body, "status") != null) {
				status = TASK_STATUSES.get(Integer.valueOf(text(body, "status")));
				if (status == null) {
					throw new RestError(400, "INVALID_STATUS", "No task status " + text(body, "status") + ".");
				}
			}
			List<Predecessor> predecessors = new ArrayList<>();
			for (Element predecessor : children(body, "predecessor")) {
				Task other = tasks.get(parseLong(text(predecessor, "taskId")));
				String kind = PREDECESSOR_KINDS.get(text(predecessor, "relationType"));
				if (other == null || kind == null) {
					throw new RestError(400, "INVALID_PREDECESSOR", "The predecessor " + text(predecessor, "taskId")
							+ " (" + text(predecessor, "relationType") + ") is not valid.");
				}
				predecessors.add(new Predecessor(other.id, kind));
			}
			Element role = child(body, "role");
			setRole(task, role == null ? null : text(role, "id"));
			if (!isBlank(text(body, "name"))) {
				task.name = text(body, "name");
			}
			Element schedule = child(body, "schedule");
			if (schedule != null) {
				if (text(schedule, "scheduledStart") != null) {
					task.start = instant(text(schedule, "scheduledStart"));
				}
				if (text(schedule, "scheduledDuration") != null) {
					task.duration = Double.valueOf(text(schedule, "scheduledDuration"));
				}
				task.finish = task.start.plus(Math.max(0, Math.round(task.duration) - 1), ChronoUnit.DAYS);
			}
			if (status != null) {
				task.status = status;
			}
			task.predecessors.clear();
			task.predecessors.addAll(predecessors);
			task.version++;
			exchange.empty(204);
			return null;
		});
	}

	private synchronized void deleteTask(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			Task task = restTask(exchange.pathVariable("id"));
			for (Task removed : subtree(task)) {
				task.project.plan.remove(removed);
				tasks.remove(removed.id);
			}
			exchange.empty(204);
			return null;
		});
	}

	/**
	 * Adds a task as the last child of the task of the path, from the REST task of the body: its name, scheduled
	 * start and end and role.
	 */
	private synchronized void addChildTask(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			Task parent = restTask(exchange.pathVariable("id"));
			Element schedule = child(body, "schedule");
			String name = text(body, "name");
			if (isBlank(name) || schedule == null || text(schedule, "scheduledStart") == null
					|| text(schedule, "scheduledEnd") == null) {
				throw new RestError(400, "INVALID_TASK", "A task needs a name, a scheduled start and end.");
			}
			Task task = new Task(nextId(), parent.project, name, parent.outlineLevel + 1,
					instant(text(schedule, "scheduledStart")), instant(text(schedule, "scheduledEnd")));
			Element role = child(body, "role");
			setRole(task, role == null ? null : text(role, "id"));
			List<Task> subtree = subtree(parent);
			parent.project.plan.add(parent.project.plan.indexOf(subtree.get(subtree.size() - 1)) + 1, task);
			tasks.put(task.id, task);
			xml(exchange, 200, "<ns:createTaskResult xmlns:ns=\"" + REST_PM + "\">" + el("id", task.id)
					+ "</ns:createTaskResult>");
			return null;
		});
	}

	private synchronized void projectsOfWorkplan(Exchange exchange) throws IOException {
		String workplanId = exchange.query("workplanId");
		StringBuilder xml = new StringBuilder("<ns:projects xmlns:ns=\"" + REST_PM + "\">");
		for (Project project : projects.values()) {
			if (workplanId == null || String.valueOf(project.workplanId).equals(workplanId)) {
				xml.append("<project>").append(el("id", project.id)).append(el("name", project.name))
						.append(el("workplanId", project.workplanId)).append("</project>");
			}
		}
		xml(exchange, 200, xml.append("</ns:projects>").toString());
	}

	private Task restTask(String id) {
		Task task = tasks.get(parseLong(id));
		if (task == null) {
			throw new RestError(404, "TASK_NOT_FOUND", "No task " + id);
		}
		return task;
	}

	private void setRole(Task task, String roleId) {
		if (isBlank(roleId)) {
			task.roleId = null;
			task.roleName = null;
			return;
		}
		String roleName = validations.get("3044").lookups.get(roleId);
		if (roleName == null) {
			throw new RestError(400, "INVALID_ROLE", "No role " + roleId);
		}
		task.roleId = Long.valueOf(roleId);
		task.roleName = roleName;
	}

	private static Integer restStatus(String status) {
		return TASK_STATUSES.entrySet().stream().filter(entry -> entry.getValue().equals(status))
				.map(Map.Entry::getKey).findFirst().orElse(null);
	}

	/**
	 * The task and the tasks below it in the plan, in order.
	 */
	private static List<Task> subtree(Task task) {
		List<Task> plan = task.project.plan;
		List<Task> subtree = new ArrayList<>(List.of(task));
		for (int i = plan.indexOf(task) + 1; i < plan.size() && plan.get(i).outlineLevel > task.outlineLevel; i++) {
			subtree.add(plan.get(i));
		}
		return subtree;
	}

	private static boolean isSummary(Task task) {
		return subtree(task).size() > 1;
	}

	// REST: time management

	private synchronized void policies(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			User owner = users.get(parseLong(exchange.query("ownerUserId")));
			if (owner == null) {
				throw new RestError(404, "RESOURCE_NOT_FOUND", "No resource " + exchange.query("ownerUserId"));
			}
			xml(exchange, 200, "<ns:policies xmlns:ns=\"" + REST_TM + "\">" + policyList() + "</ns:policies>");
			return null;
		});
	}

	/** The time sheet policies of every user: weekly periods, efforts in hours by day. */
	private static String policyList() {
		return policy("PeriodTypeId", WEEKLY_PERIOD_TYPE) + policy("BucketReportMethod", "HOURS")
				+ policy("BucketShowLevel", "DAY");
	}

	private static String policy(String name, String value) {
		return "<policy>" + el("name", name) + el("value", value) + "</policy>";
	}

	private synchronized void timePeriodOfDate(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			if (!WEEKLY_PERIOD_TYPE.equals(exchange.query("type")) || exchange.query("date") == null) {
				throw new RestError(400, "INVALID_PERIOD_TYPE", "No time period type " + exchange.query("type"));
			}
			LocalDate date = instant(exchange.query("date")).atOffset(ZoneOffset.UTC).toLocalDate();
			LocalDate start = mondayOf(date);
			xml(exchange, 200, "<ns:periods xmlns:ns=\"" + REST_TM + "\"><period>" + el("id", periodId(date))
					+ el("startDate", start + "T00:00:00Z") + el("endDate", start.plusDays(DAYS_IN_PERIOD - 1)
							+ "T23:59:59Z")
					+ el("type", WEEKLY_PERIOD_TYPE) + "</period></ns:periods>");
			return null;
		});
	}

	private synchronized void timePeriod(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			LocalDate start = periodStart(parseLong(exchange.pathVariable("id")));
			xml(exchange, 200, "<ns:period xmlns:ns=\"" + REST_TM + "\">" + el("id", exchange.pathVariable("id"))
					+ el("startDate", start + "T00:00:00Z") + el("endDate", start.plusDays(DAYS_IN_PERIOD - 1)
							+ "T23:59:59Z")
					+ el("type", WEEKLY_PERIOD_TYPE) + "</ns:period>");
			return null;
		});
	}

	private synchronized void timeSheetsOfPeriod(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			long owner = parseLong(exchange.query("ownerUserId"));
			long period = parseLong(exchange.query("periodId"));
			StringBuilder xml = new StringBuilder("<ns:timeSheets xmlns:ns=\"" + REST_TM + "\">");
			for (TimeSheet sheet : timeSheets.values()) {
				if (sheet.resourceId == owner && sheet.periodId == period) {
					xml.append("<timeSheet>").append(el("id", sheet.id)).append(el("periodId", sheet.periodId))
							.append(el("resourceId", sheet.resourceId)).append("<policies>").append(policyList())
							.append("</policies></timeSheet>");
				}
			}
			xml(exchange, 200, xml.append("</ns:timeSheets>").toString());
			return null;
		});
	}

	/**
	 * Creates the time sheet of a resource for a period, with the line of the body.
	 */
	private synchronized void createTimeSheet(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			long owner = parseLong(text(body, "resourceId"));
			long period = parseLong(text(body, "periodId"));
			if (!users.containsKey(owner)) {
				throw new RestError(400, "RESOURCE_NOT_FOUND", "No resource " + owner);
			}
			periodStart(period);
			if (timeSheets.values().stream().anyMatch(sheet -> sheet.resourceId == owner && sheet.periodId == period)) {
				throw new RestError(400, "TIME_SHEET_EXISTS", "The resource " + owner
						+ " has a time sheet for the period " + period + ".");
			}
			TimeSheet sheet = new TimeSheet(nextId(), owner, period);
			for (Element line : children(body, "timeSheetLines")) {
				sheet.lines.add(newLine(line));
			}
			timeSheets.put(sheet.id, sheet);
			xml(exchange, 201, "<ns:timesheet xmlns:ns=\"" + REST_TM + "\">" + el("id", sheet.id)
					+ el("periodId", sheet.periodId) + el("resourceId", sheet.resourceId) + "</ns:timesheet>");
			return null;
		});
	}

	/**
	 * Replaces the lines of a time sheet with those of the body: a line with an id changes that line's efforts, one
	 * without is a new line of a work item; lines left out are removed.
	 */
	private synchronized void updateTimeSheet(Exchange exchange) throws Exception {
		Element body = exchange.xml().getDocumentElement();
		rest(exchange, () -> {
			TimeSheet sheet = timeSheet(exchange.pathVariable("id"));
			if (!String.valueOf(sheet.resourceId).equals(text(body, "resourceId"))) {
				throw new RestError(400, "RESOURCE_MISMATCH", "The time sheet " + sheet.id + " is not of resource "
						+ text(body, "resourceId") + ".");
			}
			List<SheetLine> lines = new ArrayList<>();
			for (Element element : children(body, "timeSheetLines")) {
				String id = text(element, "id");
				if (id == null) {
					lines.add(newLine(element));
					continue;
				}
				SheetLine line = sheet.lines.stream().filter(each -> String.valueOf(each.id).equals(id)).findFirst()
						.orElseThrow(() -> new RestError(400, "LINE_NOT_FOUND", "The time sheet " + sheet.id
								+ " has no line " + id + "."));
				Element actuals = child(element, "actuals");
				if (actuals != null) {
					Arrays.fill(line.efforts, 0);
					setEfforts(line, actuals);
				}
				lines.add(line);
			}
			sheet.lines.clear();
			sheet.lines.addAll(lines);
			exchange.empty(204);
			return null;
		});
	}

	private synchronized void timeSheetLines(Exchange exchange) throws IOException {
		rest(exchange, () -> {
			TimeSheet sheet = timeSheet(exchange.pathVariable("id"));
			StringBuilder xml = new StringBuilder("<ns:timeSheetLines xmlns:ns=\"" + REST_TM + "\">");
			for (SheetLine line : sheet.lines) {
				xml.append("<timeSheetLine>").append(el("id", line.id)).append(el("workItemId", line.workItemId))
						.append(el("workItemType", line.workItemType)).append("<actuals><actual>");
				for (int day = 0; day < DAYS_IN_PERIOD; day++) {
					xml.append("<efforts>").append(el("dayNum", day + 1)).append(el("effort", line.efforts[day]))
							.append("</efforts>");
				}
				xml.append("</actual>").append(el("actualsType", "common")).append("</actuals>")
						.append(el("workItemSetId", line.workItemSetId)).append("</timeSheetLine>");
			}
			xml(exchange, 200, xml.append("</ns:timeSheetLines>").toString());
			return null;
		});
	}

	private SheetLine newLine(Element element) {
		String type = text(element, "workItemType");
		Task task = tasks.get(parseLong(text(element, "workItemId")));
		if (!"TASK".equalsIgnoreCase(type) || task == null
				|| !String.valueOf(task.project.id).equals(text(element, "workItemSetId"))) {
			throw new RestError(400, "INVALID_WORK_ITEM", "No work item " + type + " "
					+ text(element, "workItemId") + " in " + text(element, "workItemSetId") + ".");
		}
		SheetLine line = new SheetLine(nextId(), type, String.valueOf(task.project.id), task.id);
		Element actuals = child(element, "actuals");
		if (actuals != null) {
			setEfforts(line, actuals);
		}
		return line;
	}

	private static void setEfforts(SheetLine line, Element actuals) {
		for (Element actual : children(actuals, "actual")) {
			for (Element effort : children(actual, "efforts")) {
				int day = Integer.parseInt(text(effort, "dayNum"));
				if (day < 1 || day > DAYS_IN_PERIOD) {
					throw new RestError(400, "INVALID_DAY", "The period has no day " + day + ".");
				}
				line.efforts[day - 1] = Double.parseDouble(text(effort, "effort"));
			}
		}
	}

	private TimeSheet timeSheet(String id) {
		TimeSheet sheet = timeSheets.get(parseLong(id));
		if (sheet == null) {
			throw new RestError(404, "TIME_SHEET_NOT_FOUND", "No time sheet " + id);
		}
		return sheet;
	}

	/** Weekly periods, Monday to Sunday: a period's id is the day of its Monday, counted from 1970-01-01. */
	private static long periodId(LocalDate date) {
		// Period ids here are epoch days of a Monday, such as 19723 for 2024-01-01, so any Monday
		// has a period and no table of periods is kept. PPM's time periods have ids of their own,
		// which cannot be computed from their dates.
		return mondayOf(date).toEpochDay();
	}

	private static LocalDate periodStart(long periodId) {
		LocalDate start = LocalDate.ofEpochDay(periodId);
		if (start.getDayOfWeek() != DayOfWeek.MONDAY) {
			throw new RestError(404, "PERIOD_NOT_FOUND", "No time period " + periodId);
		}
		return start;
	}

	private static LocalDate mondayOf(LocalDate date) {
		return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
	}

	// SOAP

	private synchronized void soap(Exchange exchange) throws Exception {
		Element call = null;
		Document document = exchange.xml();
		Element body = child(document.getDocumentElement(), "Body");
		if (body != null) {
			call = firstElement(body);
		}
		String service = exchange.pathVariable("service");
		String operation = call == null ? "" : call.getLocalName();
		try {
			String answer;
			switch (service + "." + operation) {
			case "ProjectService.searchProjects":
				answer = searchProjects(call);
				break;
			case "ProjectService.getProjectDetails":
				answer = projectDetails(call);
				break;
			case "ProjectService.searchTasks":
				answer = searchTasks(call);
				break;
			case "ProjectService.readTasks":
				answer = readTasks(call);
				break;
			case "ProjectService.addTasksToExistingWorkPlan":
				answer = addTasks(call);
				break;
			case "ProjectService.updateTaskStatus":
				answer = updateTaskStatus(call);
				break;
			case "DemandService.addRequestNotes":
				answer = addRequestNotes(call);
				break;
			case "TimeService.searchTimeSheets":
				answer = searchTimeSheets(call);
				break;
			case "TimeService.getTimeSheet":
				answer = getTimeSheet(call);
				break;
			case "ResourceService.getResourcePools":
				answer = getResourcePools(call);
				break;
			default:
				throw new Fault("soapenv:Client", "The service " + service + " has no operation " + operation + ".");
			}
			exchange.xml(200, "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENVELOPE + "\"><soapenv:Body>" + answer
					+ "</soapenv:Body></soapenv:Envelope>");
		} catch (Fault e) {
			fault(exchange, e.code, e.getMessage());
		} catch (RestError e) {
			fault(exchange, "soapenv:Client", e.getMessage());
		}
	}

	/**
	 * The ids of the projects, sliced by the search preferences' start position (from 1) and maximum.
	 */
	private String searchProjects(Element call) {
		Element preferences = childChecked(call, "searchPreferences");
		List<Long> ids = slice(new ArrayList<>(projects.keySet()), preferences, "maximumProjectsToShow", "projects");
		return "<ns:SearchProjectsResponse xmlns:ns=\"" + PM_SERVICE + "\">"
				+ ids.stream().map(id -> el("ns:projectIds", id)).collect(Collectors.joining())
				+ "</ns:SearchProjectsResponse>";
	}

	private String projectDetails(Element call) {
		Element input = childChecked(call, "projectInput");
		String id = text(input, "projectId");
		String name = text(input, "projectName");
		Project project = projects.values().stream()
				.filter(each -> id != null ? String.valueOf(each.id).equals(id) : each.name.equals(name)).findFirst()
				.orElseThrow(() -> new Fault("soapenv:Server", "No project corresponding to "
						+ (id != null ? "id " + id : "name " + name) + " has been found."));
		return "<ns:GetProjectDetailsResponse xmlns:ns=\"" + PM_SERVICE + "\"><ns:return xmlns:pm=\"" + PM + "\">"
				+ el("pm:projectId", project.id) + el("pm:projectName", project.name)
				+ "</ns:return></ns:GetProjectDetailsResponse>";
	}

	/**
	 * The ids of the tasks of the projects named by the search preferences, in the order of their work plans,
	 * sliced by the start position (from 1) and maximum.
	 */
	private String searchTasks(Element call) {
		Element preferences = childChecked(call, "searchPreferences");
		List<String> names = Arrays.asList(Objects.requireNonNullElse(text(preferences, "projectNames"), "")
				.split(","));
		List<Long> ids = new ArrayList<>();
		for (Project project : projects.values()) {
			if (names.contains(project.name)) {
				project.plan.forEach(task -> ids.add(task.id));
			}
		}
		List<Long> page = slice(ids, preferences, "maximumTasksToShow", "tasks");
		return "<ns:SearchTasksResponse xmlns:ns=\"" + PM_SERVICE + "\">"
				+ page.stream().map(id -> el("ns:taskId", id)).collect(Collectors.joining())
				+ "</ns:SearchTasksResponse>";
	}

	private static <T> List<T> slice(List<T> all, Element preferences, String maximumElement, String what) {
		int start = Integer.parseInt(textChecked(preferences, "startSearchPosition"));
		int maximum = Integer.parseInt(textChecked(preferences, maximumElement));
		if (start < 1 || maximum < 1) {
			throw new Fault("soapenv:Client", "The search preferences need a start position and a maximum from 1.");
		}
		List<T> page = all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + maximum, all.size()));
		if (page.isEmpty()) {
			throw new Fault("soapenv:Server", "No " + what + " corresponding to the search preference has been found.");
		}
		return page;
	}

	private String readTasks(Element call) {
		StringBuilder xml = new StringBuilder("<ns:ReadTasksResponse xmlns:ns=\"" + PM_SERVICE + "\" xmlns:pm=\"" + PM
				+ "\">");
		for (Element id : children(call, "taskId")) {
			Task task = tasks.get(parseLong(id.getTextContent().trim()));
			if (task == null) {
				throw new Fault("soapenv:Server", "No task corresponding to id " + id.getTextContent().trim()
						+ " has been found.");
			}
			xml.append("<ns:return>").append(soapTask(task)).append("</ns:return>");
		}
		return xml.append("</ns:ReadTasksResponse>").toString();
	}

	private String soapTask(Task task) {
		StringBuilder xml = new StringBuilder().append(el("pm:taskName", task.name)).append(el("pm:taskId", task.id))
				.append(el("pm:taskSequence", task.sequence())).append(el("pm:outlineLevel", task.outlineLevel))
				.append("<pm:schedulingBean>").append(el("pm:scheduledStart", DATE_TIME.format(task.start)))
				.append(el("pm:scheduledFinish", DATE_TIME.format(task.finish)))
				.append(el("pm:scheduledEffort", task.effort)).append(el("pm:scheduledDuration", task.duration))
				.append(el("pm:constraintType", "as-soon-as-possible")).append("</pm:schedulingBean>")
				.append(el("pm:taskStatus", task.status)).append(el("pm:description", task.description))
				.append(el("pm:priority", task.priority)).append(el("pm:isMileStone", false))
				.append(el("pm:isMajorMilestone", false)).append(el("pm:ismilestoneManualConversion", false));
		if (task.roleId != null) {
			xml.append("<pm:roleBean>").append(el("pm:roleId", task.roleId)).append(el("pm:roleName", task.roleName))
					.append("</pm:roleBean>");
		}
		xml.append("<pm:actuals>").append(el("pm:percentComplete", task.percentComplete))
				.append(el("pm:actualEffort", actualEffort(task))).append("</pm:actuals>");
		for (String note : task.notes) {
			xml.append("<pm:notes>").append(el("pm:noteText", note)).append("</pm:notes>");
		}
		for (Predecessor predecessor : task.predecessors) {
			Task other = tasks.get(predecessor.taskId);
			xml.append("<pm:predecessors>").append(el("pm:taskId", predecessor.taskId))
					.append(el("pm:isExternalPredecessor", other == null || other.project != task.project))
					.append(el("pm:predRelationType", predecessor.relation)).append("</pm:predecessors>");
		}
		for (TaskReference reference : task.references) {
			xml.append("<pm:pmReferences>").append(el("pm:targetTypeCode", reference.typeCode))
					.append(el("pm:referenceName", reference.name)).append(el("pm:targetId", reference.targetId))
					.append(el("pm:refDescirption", reference.description)).append("</pm:pmReferences>");
		}
		if (!task.resources.isEmpty()) {
			xml.append("<pm:workUnits>");
			task.resources.forEach(resource -> xml.append("<pm:resource>").append(el("pm:resourceId", resource))
					.append("</pm:resource>"));
			xml.append("</pm:workUnits>");
		}
		return xml.toString();
	}

	/** The hours logged on the task in all time sheets. */
	private double actualEffort(Task task) {
		double hours = 0;
		for (TimeSheet sheet : timeSheets.values()) {
			for (SheetLine line : sheet.lines) {
				if (line.workItemId == task.id) {
					hours += Arrays.stream(line.efforts).sum();
				}
			}
		}
		return hours;
	}

	/**
	 * Adds the task of the call to the project's work plan between the top and the bottom anchor, which must be
	 * neighbours: the project's line (sequence 0, outline level 1) or a task, and the task after it (or the end of
	 * the plan).
	 */
	private String addTasks(Element call) {
		Project project = projects.get(parseLong(textChecked(childChecked(call, "workPlanInput"), "projectId")));
		if (project == null) {
			throw new Fault("soapenv:Server", "No project corresponding to id "
					+ text(child(call, "workPlanInput"), "projectId") + " has been found.");
		}
		Element anchors = childChecked(call, "anchors");
		int top = Integer.parseInt(textChecked(childChecked(anchors, "topAnchor"), "taskSequeceNumber"));
		int topLevel = Integer.parseInt(textChecked(childChecked(anchors, "topAnchor"), "outLineLevel"));
		int bottom = Integer.parseInt(textChecked(childChecked(anchors, "bottomAnchor"), "taskSequeceNumber"));
		int bottomLevel = Integer.parseInt(textChecked(childChecked(anchors, "bottomAnchor"), "outLineLevel"));
		if (bottom != top + 1 || top > project.plan.size() || levelAt(project, top) != topLevel
				|| (bottom <= project.plan.size() && levelAt(project, bottom) != bottomLevel)) {
			throw new Fault("soapenv:Server", "The supplied top and bottom anchors are not sequential. This may be a"
					+ " result of recent changes in the work plan.");
		}
		// Only the first tasks element of the call is read and added, so one call adds one task
		// and answers one id, where the ProjectService operation takes a list of tasks.
		Element soapTask = childChecked(call, "tasks");
		Element scheduling = childChecked(soapTask, "schedulingBean");
		int outlineLevel = Integer.parseInt(textChecked(soapTask, "outlineLevel"));
		if (outlineLevel < 2 || outlineLevel > topLevel + 1) {
			throw new Fault("soapenv:Server", "The outline level " + outlineLevel + " is not valid below the anchor.");
		}
		Task task = new Task(nextId(), project, textChecked(soapTask, "taskName"), outlineLevel,
				instant(textChecked(scheduling, "scheduledStart")), instant(textChecked(scheduling, "scheduledFinish")));
		Element role = child(soapTask, "roleBean");
		try {
			setRole(task, role == null ? null : text(role, "roleId"));
		} catch (RestError e) {
			throw new Fault("soapenv:Server", e.getMessage());
		}
		project.plan.add(top, task);
		tasks.put(task.id, task);
		return "<ns:AddTasksToExistingWorkPlanResponse xmlns:ns=\"" + PM_SERVICE + "\"><ns:return xmlns:pm=\"" + PM
				+ "\">" + el("pm:taskId", task.id) + "</ns:return></ns:AddTasksToExistingWorkPlanResponse>";
	}

	private static int levelAt(Project project, int sequence) {
		return sequence == 0 ? 1 : project.plan.get(sequence - 1).outlineLevel;
	}

	private String updateTaskStatus(Element call) {
		String id = textChecked(call, "taskId");
		Task task = tasks.get(parseLong(id));
		if (task == null) {
			throw new Fault("soapenv:Server", "No task corresponding to id " + id + " has been found.");
		}
		String status = textChecked(call, "newStatus");
		if (!TASK_STATUSES.containsValue(status)) {
			throw new Fault("soapenv:Client", "The status " + status + " is not a task status.");
		}
		task.status = status;
		task.version++;
		return "<ns:UpdateTaskStatusResponse xmlns:ns=\"" + PM_SERVICE + "\"/>";
	}

	private String addRequestNotes(Element call) {
		String id = textChecked(childChecked(call, "requestId"), "id");
		Request request = requests.get(parseLong(id));
		if (request == null) {
			throw new Fault("soapenv:Server", "No request corresponding to id " + id + " has been found.");
		}
		for (Element note : children(call, "notes")) {
			if (isBlank(text(note, "content"))) {
				throw new Fault("soapenv:Client", "A note needs a content.");
			}
			request.notes.add(new Note(text(note, "author"), text(note, "creationDate"), text(note, "content")));
		}
		request.updated = now();
		return "<ns:addRequestNotesResponse xmlns:ns=\"" + DM_SERVICE + "\"/>";
	}

	private String searchTimeSheets(Element call) {
		String resource = textChecked(childChecked(call, "searchCriteriaBean"), "resourceIdList");
		StringBuilder xml = new StringBuilder("<ns:searchTimeSheetsResponse xmlns:ns=\"" + TM_SERVICE + "\">");
		for (TimeSheet sheet : timeSheets.values()) {
			if (String.valueOf(sheet.resourceId).equals(resource)) {
				xml.append(el("ns:timeSheetId", sheet.id));
			}
		}
		return xml.append("</ns:searchTimeSheetsResponse>").toString();
	}

	private String getTimeSheet(Element call) {
		String id = textChecked(call, "timeSheetId");
		TimeSheet sheet = timeSheets.get(parseLong(id));
		if (sheet == null) {
			throw new Fault("soapenv:Server", "No time sheet corresponding to id " + id + " has been found.");
		}
		StringBuilder xml = new StringBuilder("<ns:getTimeSheetResponse xmlns:ns=\"" + TM_SERVICE + "\" xmlns:tm=\""
				+ TM + "\"><ns:return>").append(el("tm:resourceId", sheet.resourceId))
						.append(el("tm:timeSheetId", sheet.id)).append(el("tm:periodId", sheet.periodId));
		for (SheetLine line : sheet.lines) {
			xml.append("<tm:timeSheetLines>").append(el("tm:timeSheetLineId", line.id)).append("<tm:timeActualsList>");
			for (double effort : line.efforts) {
				xml.append(el("tm:effortsList", effort));
			}
			xml.append("</tm:timeActualsList>").append(el("tm:workItemType", line.workItemType))
					.append(el("tm:workItemSetId", line.workItemSetId)).append(el("tm:workItemId", line.workItemId))
					.append("</tm:timeSheetLines>");
		}
		return xml.append(el("tm:bucketReportMethod", "HOURS")).append(el("tm:workdayHours", 8.0))
				.append("</ns:return></ns:getTimeSheetResponse>").toString();
	}

	private String getResourcePools(Element call) {
		StringBuilder xml = new StringBuilder("<ns:getResourcePoolsResponse xmlns:ns=\"" + RM_SERVICE + "\" xmlns:rm=\""
				+ RM + "\">");
		for (Element id : children(call, "resourcePoolId")) {
			List<Long> members = resourcePools.get(id.getTextContent().trim());
			if (members == null) {
				throw new Fault("soapenv:Server", "No resource pool corresponding to id " + id.getTextContent().trim()
						+ " has been found.");
			}
			xml.append("<ns:resourcePool>");
			members.forEach(member -> xml.append("<rm:ACEs><rm:user>").append(el("rm:id", member))
					.append("</rm:user></rm:ACEs>"));
			xml.append("</ns:resourcePool>");
		}
		return xml.append("</ns:getResourcePoolsResponse>").toString();
	}

	private static void fault(Exchange exchange, String code, String message) throws IOException {
		exchange.xml(500, "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENVELOPE + "\"><soapenv:Body><soapenv:Fault>"
				+ el("faultcode", code) + el("faultstring", message) + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>");
	}

	// answers and helpers

	private interface RestCall<T> {
		T call() throws Exception;
	}

	/**
	 * Runs the call, answering a {@link RestError} with the REST API's error body; the call's value, or null after
	 * an error.
	 */
	private static <T> T rest(Exchange exchange, RestCall<T> call) throws IOException {
		try {
			return call.call();
		} catch (RestError e) {
			restError(exchange, e.status, e.code, e.getMessage());
			return null;
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void restError(Exchange exchange, int status, String code, String message) throws IOException {
		xml(exchange, status, "<ns:error xmlns:ns=\"" + REST_CORE + "\">" + el("code", code) + el("message", message)
				+ "</ns:error>");
	}

	private static void xml(Exchange exchange, int status, String xml) throws IOException {
		exchange.respond(status, "application/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** An element (its name prefixed where it has a namespace), left out when the value is null. */
	private static String el(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Element child(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		List<Element> children = children(parent, localName);
		return children.isEmpty() ? null : children.get(0);
	}

	private static Element childChecked(Element parent, String localName) {
		Element child = child(parent, localName);
		if (child == null) {
			throw new Fault("soapenv:Client", "Missing element " + localName + " in " + parent.getLocalName() + ".");
		}
		return child;
	}

	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/** The text of the first child element of the name, or null (also for an element marked nil). */
	private static String text(Element parent, String localName) {
		Element child = child(parent, localName);
		if (child == null || "true".equals(child.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
			return null;
		}
		return child.getTextContent().trim();
	}

	private static String textChecked(Element parent, String localName) {
		String text = text(parent, localName);
		if (text == null) {
			throw new Fault("soapenv:Client", "Missing element " + localName + " in " + parent.getLocalName() + ".");
		}
		return text;
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static long parseLong(String text) {
		try {
			return Long.parseLong(text == null ? "" : text.trim());
		} catch (NumberFormatException e) {
			throw new RestError(400, "INVALID_ID", "Not an id: " + text);
		}
	}

	/** A date and time with an offset (as the connector sends them), or a date at the start of its day (UTC). */
	private static Instant instant(String text) {
		try {
			return OffsetDateTime.parse(text).toInstant();
		} catch (DateTimeParseException e) {
			try {
				return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text).atStartOfDay()
						.toInstant(ZoneOffset.UTC);
			} catch (DateTimeParseException notADate) {
				throw new RestError(400, "INVALID_DATE", "Not a date: " + text);
			}
		}
	}
}
