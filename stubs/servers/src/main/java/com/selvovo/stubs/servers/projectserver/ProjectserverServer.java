// Stand-in for Project Server's REST API (/_api, verbose OData JSON) and its Statusing PSI web service
// (/_vti_bin/psi/Statusing.asmx, SOAP 1.1), as the Project Server connector (081) calls them on premises with basic
// authentication: the context info (form digest, version), the search root it validates with, the enterprise custom
// fields and their lookup entries, the projects, the check-out / draft / publish / check-in cycle of a project, its
// published and draft tasks, assignments and task links, the project's queue, the enterprise resources, the
// reporting tasks (/_api/ProjectData/Tasks), and the statusing calls that read and write actual work.
package com.selvovo.stubs.servers.projectserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for Project Server as the Project Server connector calls it. Every request must carry basic credentials of
 * the user and secret it was started with, else it answers SharePoint's 401 with a basic challenge (which the SOAP
 * calls wait for); REST writes must also carry an {@code X-RequestDigest} that {@code /_api/contextinfo} issued, else
 * SharePoint's 403 of a security validation. Writes are POSTs whose {@code X-HTTP-Method} says what they do.
 * <p>
 * Each project has a published plan and a draft: the draft (tasks, project resources, assignments, task links) may
 * only be written while the user has the project checked out; {@code Draft/publish} copies it to the published plan,
 * which the reads of tasks and assignments and the reporting tasks answer; queued jobs complete at once, so the
 * project's queue is empty again when the connector asks. A task asked for by an id that isn't there comes back as an
 * object without an id, as the connector reads it. The statusing service keeps the actual work per assignment and
 * day (in 1/1000 minutes), as UpdateStatus writes it. The enterprise resources, the custom fields with their lookup
 * tables, two projects (each with its summary task) and one published task are a seed made at start.
 */
public class ProjectserverServer extends StandIn {

	private static final String VERSION = "16.0.10337.12109";
	private static final String STATUSING = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/";
	private static final String ASSIGNMENTS_DATA_SET = "http://schemas.microsoft.com/office/project/server/webservices/StatusingAssignmentsDataSet/";
	private static final String TIMEPHASED_DATA_SET = "http://schemas.microsoft.com/office/project/server/webservices/StatusingTimephasedActualsDataSet/";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String DIFFGRAM = "urn:schemas-microsoft-com:xml-diffgram-v1";
	/** The timephased period id of actual work in a change XML. */
	private static final String ACTUAL_WORK_PID = "251658250";
	private static final String NOT_SET = "0001-01-01T00:00:00";
	private static final int SUCCESS = 4;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
			.withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final Pattern DURATION = Pattern.compile("\\d+(\\.\\d+)?(m|em|h|eh|d|ed|w|ew|mo|emo)\\??");

	private static final String PROJECT = "projectserver/projects\\('([0-9a-fA-F-]{36})'\\)";
	private static final String ID = "\\('([^']*)'\\)";
	private static final Pattern PROJECTS = pattern("projectserver/projects");
	private static final Pattern ONE_PROJECT = pattern(PROJECT);
	private static final Pattern QUEUE = pattern(PROJECT + "/queuejobs");
	private static final Pattern TASKS = pattern(PROJECT + "/tasks");
	private static final Pattern TASK = pattern(PROJECT + "/tasks" + ID);
	private static final Pattern ASSIGNMENTS = pattern(PROJECT + "/tasks" + ID + "/assignments");
	private static final Pattern DRAFT_ASSIGNMENTS = pattern(PROJECT + "/draft/tasks" + ID + "/assignments");
	private static final Pattern CUSTOM_FIELDS = pattern("projectserver/customfields");
	private static final Pattern LOOKUP_ENTRIES = pattern("projectserver/customfields" + ID + "/lookupentries");
	private static final Pattern RESOURCES = pattern("projectserver/enterpriseresources");
	private static final Pattern REPORTING_TASKS = pattern("projectdata/tasks");
	private static final Pattern CHECK_OUT = pattern(PROJECT + "/checkout");
	private static final Pattern ADD_TASK = pattern(PROJECT + "/draft/tasks/add");
	private static final Pattern DRAFT_TASK = pattern(PROJECT + "/draft/tasks" + ID);
	private static final Pattern PUBLISH = pattern(PROJECT + "/draft/publish\\((true|false)\\)");
	private static final Pattern CHECK_IN = pattern(PROJECT + "/draft/checkin\\((true|false)\\)");
	private static final Pattern ADD_RESOURCE = pattern(PROJECT + "/draft/projectresources/addenterpriseresourcebyid" + ID);
	private static final Pattern ADD_ASSIGNMENT = pattern(PROJECT + "/draft/assignments/add\\(\\)");
	private static final Pattern DELETE_ASSIGNMENT = pattern(PROJECT + "/draft/assignments" + ID + "/deleteobject\\(\\)");
	private static final Pattern ADD_LINK = pattern(PROJECT + "/draft/tasklinks/add");
	private static final Pattern DRAFT_LINK = pattern(PROJECT + "/draft/tasklinks" + ID);

	/** The properties of a draft task that a MERGE may set. */
	private static final Set<String> WRITABLE = Set.of("Id", "Name", "Notes", "IsManual", "Cost", "Priority",
			"PercentComplete", "Work", "RemainingWork", "ActualWork", "Duration", "RemainingDuration", "ActualDuration",
			"Start", "Finish", "ActualStart", "ActualFinish", "__metadata");
	/** The properties of a new task (PS.TaskCreationInformation). */
	private static final Set<String> CREATION = Set.of("Id", "Name", "Notes", "IsManual", "ParentId", "Start",
			"Duration", "AddAfterId", "__metadata");

	/**
	 * A task: its properties as the REST API answers them (dates and durations as text), and its place in the plan.
	 */
	private static final class Task {
		final String id;
		final JsonObject values;
		final String parentId;
		final boolean summary;
		final Instant created;
		Instant modified;

		Task(String id, JsonObject values, String parentId, boolean summary, Instant created) {
			this.id = id;
			this.values = values;
			this.parentId = parentId;
			this.summary = summary;
			this.created = created;
			this.modified = created;
		}

		Task copy() {
			Task copy = new Task(id, values.deepCopy(), parentId, summary, created);
			copy.modified = modified;
			return copy;
		}
	}

	private static final class Assignment {
		final String id;
		final String taskId;
		final String resourceId;
		final Instant modified;

		Assignment(String id, String taskId, String resourceId, Instant modified) {
			this.id = id;
			this.taskId = taskId;
			this.resourceId = resourceId;
			this.modified = modified;
		}
	}

	private static final class Link {
		final String id;
		final String startId;
		final String endId;
		final int type;

		Link(String id, String startId, String endId, int type) {
			this.id = id;
			this.startId = startId;
			this.endId = endId;
			this.type = type;
		}
	}

	/**
	 * A project's plan, published or draft. Assignments and links are immutable, so a copy shares them.
	 */
	private static final class Plan {
		final Map<String, Task> tasks = new LinkedHashMap<>();
		final Map<String, Assignment> assignments = new LinkedHashMap<>();
		final Map<String, Link> links = new LinkedHashMap<>();
		final Set<String> resources = new LinkedHashSet<>();

		Plan copy() {
			Plan copy = new Plan();
			tasks.values().forEach(task -> copy.tasks.put(task.id, task.copy()));
			copy.assignments.putAll(assignments);
			copy.links.putAll(links);
			copy.resources.addAll(resources);
			return copy;
		}
	}

	private static final class Project {
		final String id;
		final String name;
		final LocalDateTime start;
		final String summaryTaskId;
		String checkedOutBy;
		Plan draft = new Plan();
		Plan published;

		Project(String id, String name, LocalDateTime start, String summaryTaskId) {
			this.id = id;
			this.name = name;
			this.start = start;
			this.summaryTaskId = summaryTaskId;
		}
	}

	/**
	 * An answer other than success: the status and SharePoint's error code and message.
	 */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		Failure(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final List<JsonObject> resources = new ArrayList<>();
	private final Map<String, Project> projects = new LinkedHashMap<>();
	private final List<JsonObject> customFields = new ArrayList<>();
	private final Map<String, List<JsonObject>> lookupEntries = new HashMap<>();
	private final Map<String, Instant> digests = new HashMap<>();
	/** Actual work (1/1000 minutes) per assignment id and day. */
	private final Map<String, TreeMap<LocalDate, Long>> actuals = new HashMap<>();

	public ProjectserverServer(String user, String secret) {
		super(user, secret);
		resource("2f0c1e6a-0b1d-4c6e-9a53-1d2e3f405161", "Hub Integration", "hub.integration@example.com", user);
		String sam = resource("8c7b6a59-4d3e-4f21-8a0b-9c8d7e6f5a41", "Sam Planner", "sam.planner@example.com", "sam");
		resource("5e4d3c2b-1a09-4f8e-a7d6-c5b4a3928171", "Ana Builder", "ana.builder@example.com", "ana");

		String risk = customField("d4e5f6a7-0004-4b82-9d2e-3f4a5b6c7d8e", "Risk Level", 0x15, "Task", "Risk Levels",
				false);
		lookupEntry(risk, "6a1f0c2e-7d3b-4e59-8a41-0b2c3d4e5f60", "High", 1);
		lookupEntry(risk, "7b2a1d3f-8e4c-4f6a-9b52-1c3d4e5f6071", "Medium", 2);
		lookupEntry(risk, "8c3b2e40-9f5d-4a7b-ac63-2d4e5f607182", "Low", 3);
		String points = customField("e5f6a7b8-0005-4c93-ae3f-4a5b6c7d8e9f", "Story Points", 0xf, "Task", null, false);
		String billable = customField("f6a7b8c9-0006-4da4-bf40-5b6c7d8e9fa0", "Billable", 0x11, "Task", null, false);
		String goLive = customField("0a7b8c9d-0007-4eb5-8051-6c7d8e9fa0b1", "Go Live Date", 0x4, "Task", null, false);
		customField("1b8c9dae-0008-4fc6-9162-7d8e9fa0b1c2", "Baseline Finish", 0x1b, "Task", null, false);
		customField("2c9daebf-0009-40d7-a273-8e9fa0b1c2d3", "Skills", 0x15, "Task", "Skills", true);
		customField("3daebfc0-000a-41e8-b384-9fa0b1c2d3e4", "Budget Owner", 0x15, "Project", null, false);

		Project website = project("a1b2c3d4-0001-4e5f-8a9b-0c1d2e3f4a5b", "Website Relaunch",
				LocalDateTime.of(2027, 1, 4, 8, 0), "a1b2c3d4-0001-4e5f-8a9b-00000000a000");
		project("b2c3d4e5-0002-4f60-9b0c-1d2e3f4a5b6c", "Data Center Move", LocalDateTime.of(2027, 3, 1, 8, 0),
				"b2c3d4e5-0002-4f60-9b0c-00000000b000");
		Task kickOff = addTask(website.draft, website, "c3d4e5f6-0003-4a71-8c1d-2e3f4a5b6c7d", "Kick-off meeting",
				website.summaryTaskId);
		kickOff.values.add(customKey(risk), object("__metadata", object("type", "Collection(Edm.String)"), "results",
				List.of(lookupEntries.get(risk).get(0).get("InternalName").getAsString())));
		kickOff.values.addProperty(customKey(points), 3);
		kickOff.values.addProperty(customKey(billable), true);
		kickOff.values.addProperty(customKey(goLive), "2027-02-01T00:00:00");
		website.draft.resources.add(sam);
		website.draft.assignments.put("d1e2f3a4-0003-4b1c-8d2e-3f4a5b6c7d8e",
				new Assignment("d1e2f3a4-0003-4b1c-8d2e-3f4a5b6c7d8e", kickOff.id, sam, kickOff.created));
		website.published = website.draft.copy();
	}

	@Override
	protected void routes() {
		route("POST", "/_api/contextinfo", this::contextInfo);
		route("GET", "/_api/search", exchange -> answer(exchange, 200,
				object("__metadata", object("type", "Microsoft.Office.Server.Search.REST.SearchService"))));
		route("GET", "/_api/{path*}", this::get);
		route("POST", "/_api/{path*}", this::post);
		route("POST", "/_vti_bin/psi/{service}", this::soap);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "Basic realm=\"localhost\"");
		error(exchange, new Failure(401, "-2147024891, System.UnauthorizedAccessException",
				"Access denied. You do not have permission to perform this action or access this resource."));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, new Failure(404, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
				"The expression \"" + exchange.path() + "\" is not valid."));
	}

	// ---------------------------------------------------------------------------------------------------- REST reads

	private synchronized void contextInfo(Exchange exchange) throws IOException {
		String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + ","
				+ STAMP.format(now());
		digests.put(digest, now().plusSeconds(1800));
		answer(exchange, 200, object("GetContextWebInformation", object("__metadata",
				object("type", "SP.ContextWebInformation"), "FormDigestTimeoutSeconds", 1800, "FormDigestValue", digest,
				"LibraryVersion", VERSION, "SiteFullUrl", base(exchange), "WebFullUrl", base(exchange))));
	}

	private synchronized void get(Exchange exchange) throws IOException {
		String path = exchange.pathVariable("path");
		Matcher m;
		try {
			if (PROJECTS.matcher(path).matches()) {
				List<JsonObject> listed = new ArrayList<>();
				for (Project project : projects.values()) {
					listed.add(select(projectJson(exchange, project), exchange));
				}
				answer(exchange, 200, results(listed));
			} else if ((m = ONE_PROJECT.matcher(path)).matches()) {
				answer(exchange, 200, select(projectJson(exchange, project(m)), exchange));
			} else if ((m = QUEUE.matcher(path)).matches()) {
				project(m);
				// every job the stand-in queues has completed by the time it answers
				answer(exchange, 200, results(List.of()));
			} else if ((m = TASKS.matcher(path)).matches()) {
				tasks(exchange, project(m));
			} else if ((m = TASK.matcher(path)).matches()) {
				Project project = project(m);
				Task task = project.published.tasks.get(m.group(2).toLowerCase(Locale.ROOT));
				answer(exchange, 200, task == null ? absentTask() : taskJson(exchange, project, project.published, task));
			} else if ((m = ASSIGNMENTS.matcher(path)).matches()) {
				assignments(exchange, project(m), project(m).published, m.group(2));
			} else if ((m = DRAFT_ASSIGNMENTS.matcher(path)).matches()) {
				assignments(exchange, project(m), project(m).draft, m.group(2));
			} else if (CUSTOM_FIELDS.matcher(path).matches()) {
				customFields(exchange);
			} else if ((m = LOOKUP_ENTRIES.matcher(path)).matches()) {
				lookupEntries(exchange, m.group(1));
			} else if (RESOURCES.matcher(path).matches()) {
				List<JsonObject> listed = new ArrayList<>();
				resources.forEach(resource -> listed.add(select(resource.deepCopy(), exchange)));
				answer(exchange, 200, results(listed));
			} else if (REPORTING_TASKS.matcher(path).matches()) {
				reportingTasks(exchange);
			} else {
				notFound(exchange);
			}
		} catch (Failure failure) {
			error(exchange, failure);
		}
	}

	private void tasks(Exchange exchange, Project project) throws IOException, Failure {
		List<Task> found = filter(project.published.tasks.values().stream().filter(task -> !task.summary)
				.collect(Collectors.toList()), ProjectserverServer::property, exchange);
		List<JsonObject> listed = new ArrayList<>();
		for (Task task : found) {
			listed.add(taskJson(exchange, project, project.published, task));
		}
		answer(exchange, 200, results(listed));
	}

	private void assignments(Exchange exchange, Project project, Plan plan, String taskId) throws IOException {
		List<JsonObject> listed = new ArrayList<>();
		for (Assignment assignment : plan.assignments.values()) {
			if (assignment.taskId.equalsIgnoreCase(taskId)) {
				JsonObject json = object("__metadata", metadata(exchange, "ProjectServer/Projects('" + project.id
						+ "')/Assignments('" + assignment.id + "')", plan == project.draft ? "PS.DraftAssignment"
								: "PS.PublishedAssignment"),
						"Id", assignment.id, "Modified", STAMP.format(assignment.modified));
				if (expanded(exchange).contains("resource")) {
					json.add("Resource", select(resource(assignment.resourceId).deepCopy(), exchange, "Resource/"));
				}
				listed.add(select(json, exchange));
			}
		}
		answer(exchange, 200, results(listed));
	}

	private void customFields(Exchange exchange) throws IOException, Failure {
		List<JsonObject> answered = new ArrayList<>();
		for (JsonObject field : filter(customFields, ProjectserverServer::path, exchange)) {
			JsonObject json = field.deepCopy();
			Set<String> expand = expanded(exchange);
			// A navigation property left out of $expand is dropped from the answer. OData's
			// verbose JSON would still give it, as a __deferred object holding its uri.
			if (!expand.contains("entitytype")) {
				json.remove("EntityType");
			}
			if (!expand.contains("lookuptable")) {
				json.remove("LookupTable");
			}
			answered.add(json);
		}
		answer(exchange, 200, results(answered));
	}

	private void lookupEntries(Exchange exchange, String fieldId) throws IOException, Failure {
		List<JsonObject> entries = lookupEntries.get(fieldId.toLowerCase(Locale.ROOT));
		if (entries == null) {
			throw new Failure(404, "-1, Microsoft.ProjectServer.PJClientCallableException", "GeneralItemDoesNotExist");
		}
		String orderBy = exchange.query("$orderby") != null ? exchange.query("$orderby") : exchange.query("$orderBy");
		List<JsonObject> sorted = new ArrayList<>(entries);
		sorted.sort((a, b) -> ODataFilter.orderBy(orderBy).compare(name -> primitive(a.get(name)),
				name -> primitive(b.get(name))));
		answer(exchange, 200, results(sorted));
	}

	/**
	 * The reporting tasks of every project's published plan, summary tasks included, as ProjectData answers them.
	 */
	private void reportingTasks(Exchange exchange) throws IOException, Failure {
		// Rows are built from the published plans when asked, so a publish shows here at once.
		// Project Server fills ProjectData from its reporting database by queued jobs of its own,
		// so there a change can appear later.
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Project project : projects.values()) {
			project.published.tasks.values().forEach(task -> rows.add(reportingRow(project, task)));
		}
		List<JsonObject> listed = new ArrayList<>();
		for (Map<String, Object> row : filter(rows, row -> row::get, exchange)) {
			JsonObject json = object("__metadata", metadata(exchange, "ProjectData/Tasks(ProjectId=guid'"
					+ row.get("ProjectId") + "',TaskId=guid'" + row.get("TaskId") + "')", "ReportingData.Task"));
			row.forEach((name, value) -> json.add(name, value instanceof Instant
					? new JsonPrimitive("/Date(" + ((Instant) value).toEpochMilli() + ")/")
					: GSON.toJsonTree(value)));
			listed.add(select(json, exchange));
		}
		answer(exchange, 200, results(listed));
	}

	private Map<String, Object> reportingRow(Project project, Task task) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("ProjectId", project.id);
		row.put("TaskId", task.id);
		row.put("ProjectName", project.name);
		row.put("TaskName", text(task, "Name"));
		row.put("TaskOutlineNumber", text(task, "OutlinePosition"));
		row.put("TaskWBS", text(task, "WorkBreakdownStructure"));
		row.put("TaskOutlineLevel", primitive(task.values.get("OutlineLevel")));
		row.put("TaskPercentCompleted", primitive(task.values.get("PercentComplete")));
		row.put("TaskPriority", primitive(task.values.get("Priority")));
		row.put("TaskCost", primitive(task.values.get("Cost")));
		row.put("TaskIsManuallyScheduled", primitive(task.values.get("IsManual")));
		row.put("TaskIsProjectSummary", task.summary);
		row.put("TaskCreatedDate", task.created);
		row.put("TaskModifiedDate", task.modified);
		row.put("TaskStartDate", instant(text(task, "Start")));
		row.put("TaskFinishDate", instant(text(task, "Finish")));
		row.put("TaskActualStartDate", instant(text(task, "ActualStart")));
		row.put("TaskActualFinishDate", instant(text(task, "ActualFinish")));
		for (JsonObject field : customFields) {
			if (field.get("EntityType").getAsJsonObject().get("Name").getAsString().equals("Task")) {
				row.put(field.get("Name").getAsString().replace(" ", ""), reportingValue(field,
						task.values.get(customKey(field.get("Id").getAsString()))));
			}
		}
		return row;
	}

	private Object reportingValue(JsonObject field, JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return null;
		}
		if (value.isJsonObject()) {
			String internalName = value.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsString();
			return lookupEntries.get(field.get("Id").getAsString()).stream()
					.filter(entry -> entry.get("InternalName").getAsString().equals(internalName))
					.map(entry -> entry.get("Value").getAsString()).findFirst().orElse(null);
		}
		return field.get("FieldType").getAsInt() == 0x4 ? instant(value.getAsString()) : primitive(value);
	}

	// --------------------------------------------------------------------------------------------------- REST writes

	private synchronized void post(Exchange exchange) throws IOException {
		String path = exchange.pathVariable("path");
		String method = exchange.header("X-HTTP-Method") == null ? "POST"
				: exchange.header("X-HTTP-Method").toUpperCase(Locale.ROOT);
		Matcher m;
		try {
			checkDigest(exchange);
			if ((m = CHECK_OUT.matcher(path)).matches()) {
				Project project = project(m);
				if (project.checkedOutBy != null && !project.checkedOutBy.equals(user)) {
					throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
							"ProjectCheckedoutToOtherUser");
				}
				project.checkedOutBy = user;
				answer(exchange, 200, projectJson(exchange, project));
			} else if ((m = ADD_TASK.matcher(path)).matches()) {
				Project project = checkedOut(m);
				Task task = createTask(project, parameters(exchange, CREATION, "PS.TaskCreationInformation"));
				answer(exchange, 200, taskJson(exchange, project, project.draft, task));
			} else if ((m = DRAFT_TASK.matcher(path)).matches() && method.equals("MERGE")) {
				Project project = checkedOut(m);
				Task task = project.draft.tasks.get(m.group(2).toLowerCase(Locale.ROOT));
				if (task == null || task.summary) {
					answer(exchange, 200, absentTask());
				} else {
					merge(task, exchange.jsonObject());
					exchange.empty(204);
				}
			} else if ((m = DRAFT_TASK.matcher(path)).matches() && method.equals("DELETE")) {
				Project project = checkedOut(m);
				Task task = project.draft.tasks.get(m.group(2).toLowerCase(Locale.ROOT));
				if (task == null || task.summary) {
					answer(exchange, 200, absentTask());
				} else {
					deleteTask(project.draft, task.id);
					renumber(project.draft, project.summaryTaskId);
					exchange.empty(200);
				}
			} else if ((m = PUBLISH.matcher(path)).matches()) {
				Project project = checkedOut(m);
				project.published = project.draft.copy();
				if (m.group(2).equalsIgnoreCase("true")) {
					project.checkedOutBy = null;
				}
				answer(exchange, 200, job());
			} else if ((m = CHECK_IN.matcher(path)).matches()) {
				Project project = project(m);
				if (project.checkedOutBy != null && !project.checkedOutBy.equals(user)
						&& !m.group(2).equalsIgnoreCase("true")) {
					throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
							"CICOCheckedOutToOtherUser");
				}
				project.checkedOutBy = null;
				answer(exchange, 200, job());
			} else if ((m = ADD_RESOURCE.matcher(path)).matches()) {
				Project project = checkedOut(m);
				JsonObject resource = resource(m.group(2));
				if (resource == null) {
					throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
							"ResourceNotFound");
				}
				project.draft.resources.add(resource.get("Id").getAsString());
				answer(exchange, 200, resource.deepCopy());
			} else if ((m = ADD_ASSIGNMENT.matcher(path)).matches()) {
				Project project = checkedOut(m);
				Map<String, String> parameters = strings(parameters(exchange, Set.of("Id", "ResourceId", "TaskId",
						"Notes", "__metadata"), "PS.AssignmentCreationInformation"));
				answer(exchange, 200, addAssignment(exchange, project, parameters));
			} else if ((m = DELETE_ASSIGNMENT.matcher(path)).matches()) {
				Project project = checkedOut(m);
				Assignment assignment = project.draft.assignments.remove(m.group(2).toLowerCase(Locale.ROOT));
				if (assignment == null) {
					throw new Failure(404, "20010, Microsoft.ProjectServer.PJClientCallableException",
							"GeneralItemDoesNotExist");
				}
				touch(project.draft, assignment.taskId);
				exchange.empty(200);
			} else if ((m = ADD_LINK.matcher(path)).matches()) {
				Project project = checkedOut(m);
				Map<String, String> parameters = strings(parameters(exchange, Set.of("Id", "StartId", "EndId",
						"DependencyType", "LinkLag", "LinkLagDuration", "__metadata"), "PS.TaskLinkCreationInformation"));
				answer(exchange, 200, addLink(exchange, project, parameters));
			} else if ((m = DRAFT_LINK.matcher(path)).matches() && method.equals("DELETE")) {
				Project project = checkedOut(m);
				Link link = project.draft.links.remove(m.group(2).toLowerCase(Locale.ROOT));
				if (link == null) {
					throw new Failure(404, "20010, Microsoft.ProjectServer.PJClientCallableException",
							"GeneralItemDoesNotExist");
				}
				touch(project.draft, link.endId);
				exchange.empty(200);
			} else {
				notFound(exchange);
			}
		} catch (Failure failure) {
			error(exchange, failure);
		}
	}

	private void checkDigest(Exchange exchange) throws Failure {
		Instant expiry = digests.get(exchange.header("X-RequestDigest"));
		if (expiry == null) {
			throw new Failure(403, "-2130575251, Microsoft.SharePoint.SPException",
					"The security validation for this page is invalid and might be corrupted. Please use your web "
							+ "browser's Back button to try your operation again.");
		}
		if (expiry.isBefore(Instant.now())) {
			throw new Failure(403, "-2130575251, Microsoft.SharePoint.SPException",
					"The security validation for this page has timed out. Click Back in your Web browser, refresh the "
							+ "page, and try your operation again.");
		}
	}

	private Task createTask(Project project, JsonObject parameters) throws Failure {
		String name = parameters.has("Name") && !parameters.get("Name").isJsonNull()
				? parameters.get("Name").getAsString()
				: "";
		if (name.trim().isEmpty()) {
			throw new Failure(400, "20010, Microsoft.ProjectServer.PJClientCallableException", "TaskNameInvalid");
		}
		String parentId = project.summaryTaskId;
		if (parameters.has("ParentId") && !parameters.get("ParentId").isJsonNull()
				&& !parameters.get("ParentId").getAsString().isEmpty()) {
			parentId = parameters.get("ParentId").getAsString().toLowerCase(Locale.ROOT);
			if (!project.draft.tasks.containsKey(parentId)) {
				throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
						"TaskInvalidParent");
			}
		}
		String id = parameters.has("Id") ? parameters.get("Id").getAsString().toLowerCase(Locale.ROOT)
				: UUID.randomUUID().toString();
		if (project.draft.tasks.containsKey(id)) {
			throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException", "TaskDuplicateUid");
		}
		// AddAfterId passes the parameter check but is never used: the new task always goes last
		// under its parent, where Project Server places it after the named task.
		Task task = addTask(project.draft, project, id, name, parentId);
		for (String property : List.of("Notes", "IsManual", "Duration")) {
			if (parameters.has(property) && !parameters.get(property).isJsonNull()) {
				task.values.add(property, parameters.get(property));
			}
		}
		if (parameters.has("Start") && !parameters.get("Start").isJsonNull()) {
			task.values.addProperty("Start", schedule(parameters.get("Start").getAsString()));
		}
		task.values.add("RemainingDuration", task.values.get("Duration"));
		return task;
	}

	private Task addTask(Plan plan, Project project, String id, String name, String parentId) {
		Instant created = now();
		JsonObject values = new JsonObject();
		values.addProperty("Id", id);
		values.addProperty("Name", name);
		values.addProperty("Notes", "");
		values.addProperty("IsManual", false);
		values.addProperty("Cost", 0);
		values.addProperty("Priority", 500);
		values.addProperty("PercentComplete", 0);
		values.addProperty("Work", "0h");
		values.addProperty("RemainingWork", "0h");
		values.addProperty("ActualWork", "0h");
		values.addProperty("Duration", "1d");
		values.addProperty("RemainingDuration", "1d");
		values.addProperty("ActualDuration", "0d");
		values.addProperty("Start", SCHEDULE.format(project.start));
		values.addProperty("Finish", SCHEDULE.format(project.start.plusHours(9)));
		values.addProperty("ActualStart", NOT_SET);
		values.addProperty("ActualFinish", NOT_SET);
		Task task = new Task(id, values, parentId, false, created);
		plan.tasks.put(id, task);
		renumber(plan, project.summaryTaskId);
		return task;
	}

	/**
	 * Sets the properties a MERGE sends, checking their names and the forms of durations and dates.
	 */
	private void merge(Task task, JsonObject changes) throws Failure {
		for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
			if (!WRITABLE.contains(change.getKey())) {
				throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException", "The property '"
						+ change.getKey() + "' does not exist on type 'PS.DraftTask'. Make sure to only use property "
						+ "names that are defined by the type.");
			}
		}
		if (changes.has("Id") && !changes.get("Id").getAsString().equalsIgnoreCase(task.id)) {
			throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
					"The key of the entity in the payload does not match the key in the request URI.");
		}
		// Values are stored as sent and nothing is rescheduled. Changing Start or Duration leaves
		// Finish as it was, where Project Server recalculates the schedule of a task that is not
		// manually scheduled.
		for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
			String name = change.getKey();
			JsonElement value = change.getValue();
			if (name.equals("Id") || name.equals("__metadata")) {
				continue;
			}
			if (Set.of("Start", "Finish", "ActualStart", "ActualFinish").contains(name)) {
				task.values.addProperty(name, value.isJsonNull() ? NOT_SET : schedule(value.getAsString()));
			} else if (name.endsWith("Work") || name.endsWith("Duration")) {
				String duration = value.isJsonNull() ? "0h" : value.getAsString();
				if (!DURATION.matcher(duration).matches()) {
					throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
							"Cannot convert the literal '" + duration + "' to the expected type 'Edm.String' of a "
									+ "duration.");
				}
				task.values.addProperty(name, duration);
			} else if (name.equals("Name") && (value.isJsonNull() || value.getAsString().trim().isEmpty())) {
				throw new Failure(400, "20010, Microsoft.ProjectServer.PJClientCallableException", "TaskNameInvalid");
			} else {
				task.values.add(name, value);
			}
		}
		task.modified = now();
	}

	private void deleteTask(Plan plan, String taskId) {
		for (Task child : new ArrayList<>(plan.tasks.values())) {
			if (taskId.equals(child.parentId)) {
				deleteTask(plan, child.id);
			}
		}
		plan.tasks.remove(taskId);
		plan.assignments.values().removeIf(assignment -> assignment.taskId.equals(taskId));
		plan.links.values().removeIf(link -> link.startId.equals(taskId) || link.endId.equals(taskId));
	}

	private JsonObject addAssignment(Exchange exchange, Project project, Map<String, String> parameters)
			throws Failure {
		String taskId = lower(parameters.get("TaskId"));
		String resourceId = lower(parameters.get("ResourceId"));
		Task task = project.draft.tasks.get(taskId);
		if (task == null || task.summary) {
			throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException", "TaskNotFound");
		}
		if (!project.draft.resources.contains(resourceId)) {
			throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
					"AssignmentInvalidResource");
		}
		if (project.draft.assignments.values().stream()
				.anyMatch(other -> other.taskId.equals(taskId) && other.resourceId.equals(resourceId))) {
			throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
					"AssignmentDuplicateResource");
		}
		String id = parameters.containsKey("Id") ? lower(parameters.get("Id")) : UUID.randomUUID().toString();
		// Notes passes the parameter check but is not kept with the assignment, where Project
		// Server stores it.
		Assignment assignment = new Assignment(id, taskId, resourceId, now());
		project.draft.assignments.put(id, assignment);
		touch(project.draft, taskId);
		return object("__metadata", metadata(exchange, "ProjectServer/Projects('" + project.id
				+ "')/Draft/Assignments('" + id + "')", "PS.DraftAssignment"), "Id", id);
	}

	private JsonObject addLink(Exchange exchange, Project project, Map<String, String> parameters) throws Failure {
		String startId = lower(parameters.get("StartId"));
		String endId = lower(parameters.get("EndId"));
		for (String taskId : Arrays.asList(startId, endId)) {
			Task task = project.draft.tasks.get(taskId);
			if (task == null || task.summary) {
				throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException", "TaskNotFound");
			}
		}
		if (startId.equals(endId) || project.draft.links.values().stream()
				.anyMatch(link -> link.startId.equals(startId) && link.endId.equals(endId))) {
			throw new Failure(500, "20010, Microsoft.ProjectServer.PJClientCallableException",
					"TaskLinkInvalidDependency");
		}
		// LinkLag and LinkLagDuration pass the parameter check but are not kept, so every link
		// here has no lag; Project Server stores the lag with the link.
		int type = parameters.get("DependencyType") == null ? 1 : Integer.parseInt(parameters.get("DependencyType"));
		String id = parameters.containsKey("Id") ? lower(parameters.get("Id")) : UUID.randomUUID().toString();
		project.draft.links.put(id, new Link(id, startId, endId, type));
		touch(project.draft, endId);
		return object("__metadata", metadata(exchange, "ProjectServer/Projects('" + project.id
				+ "')/Draft/TaskLinks('" + id + "')", "PS.TaskLink"), "Id", id, "DependencyType", type);
	}

	private void touch(Plan plan, String taskId) {
		Task task = plan.tasks.get(taskId);
		if (task != null) {
			task.modified = now();
		}
	}

	/**
	 * Gives the tasks under each parent their outline positions, levels and WBS codes, in the order they were added.
	 */
	private static void renumber(Plan plan, String parentId) {
		Task parent = plan.tasks.get(parentId);
		String prefix = parent == null || parent.summary ? "" : text(parent, "OutlinePosition") + ".";
		int level = parent == null ? 1 : parent.values.get("OutlineLevel").getAsInt() + 1;
		int index = 0;
		for (Task task : plan.tasks.values()) {
			if (parentId.equals(task.parentId)) {
				String position = prefix + (++index);
				task.values.addProperty("OutlinePosition", position);
				task.values.addProperty("WorkBreakdownStructure", position);
				task.values.addProperty("OutlineLevel", level);
				renumber(plan, task.id);
			}
		}
	}

	private JsonObject job() {
		return object("__metadata", object("type", "PS.QueueJob"), "Id", UUID.randomUUID().toString(), "JobState",
				SUCCESS, "PercentComplete", 100, "WaitMilliseconds", 0, "Submitted", STAMP.format(now()));
	}

	// ----------------------------------------------------------------------------------------------------------- SOAP

	private synchronized void soap(Exchange exchange) throws Exception {
		String service = exchange.pathVariable("service");
		Document document;
		try {
			document = exchange.xml();
		} catch (Exception e) {
			fault(exchange, "soap:Client", "Server was unable to read request. ---> " + e.getMessage());
			return;
		}
		Element body = child(document.getDocumentElement(), SOAP, "Body");
		Element call = body == null ? null : firstElement(body);
		String action = exchange.header("SOAPAction") == null ? "" : exchange.header("SOAPAction").replace("\"", "");
		if (!service.equalsIgnoreCase("Statusing.asmx") || call == null || !STATUSING.equals(call.getNamespaceURI())
				|| !action.equals(STATUSING + call.getLocalName())) {
			fault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action
					+ ".");
			return;
		}
		try {
			switch (call.getLocalName()) {
			case "ReadAssignments":
				readAssignments(exchange, call);
				break;
			case "ReadStatusTimephasedData":
				readTimephasedData(exchange, call);
				break;
			case "UpdateStatus":
				updateStatus(exchange, call);
				break;
			default:
				fault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: "
						+ action + ".");
			}
		} catch (Failure failure) {
			fault(exchange, "soap:Server", "ProjectServerError(s) LastError=" + failure.getMessage()
					+ " Instructions: Pass this into PSClientError constructor to access all error information");
		}
	}

	private void readAssignments(Exchange exchange, Element call) throws IOException {
		StringBuilder rows = new StringBuilder();
		Element uids = child(call, STATUSING, "assnUIDs");
		int row = 0;
		for (Element guid : uids == null ? List.<Element> of() : children(uids, STATUSING, "guid")) {
			String id = guid.getTextContent().trim().toLowerCase(Locale.ROOT);
			for (Project project : projects.values()) {
				Assignment assignment = project.published.assignments.get(id);
				if (assignment != null) {
					LocalDateTime[] span = span(project, assignment);
					rows.append("<Assignments diffgr:id=\"Assignments").append(++row).append("\" msdata:rowOrder=\"")
							.append(row - 1).append("\"><PROJ_UID>").append(project.id).append("</PROJ_UID><ASSN_UID>")
							.append(assignment.id).append("</ASSN_UID><ASSN_START_DATE>")
							.append(SCHEDULE.format(span[0])).append("</ASSN_START_DATE><ASSN_STOP_DATE>")
							.append(SCHEDULE.format(span[1])).append("</ASSN_STOP_DATE></Assignments>");
				}
			}
		}
		soapAnswer(exchange, "<ReadAssignmentsResponse xmlns=\"" + STATUSING + "\"><ReadAssignmentsResult>"
				+ diffgram("<StatusingAssignmentsDataSet xmlns=\"" + ASSIGNMENTS_DATA_SET + "\">" + rows
						+ "</StatusingAssignmentsDataSet>")
				+ "</ReadAssignmentsResult></ReadAssignmentsResponse>");
	}

	/**
	 * The actual work of the assignment per interval (the connector asks for days) from its start to its end.
	 */
	private void readTimephasedData(Exchange exchange, Element call) throws IOException, Failure {
		String projectId = lower(text(call, "projid"));
		String assignmentId = lower(text(call, "assnid"));
		Project project = projects.get(projectId);
		Assignment assignment = project == null ? null : project.published.assignments.get(assignmentId);
		if (assignment == null) {
			throw new Failure(500, "", "GeneralItemDoesNotExist");
		}
		LocalDateTime[] span = span(project, assignment);
		LocalDateTime start = text(call, "start").isEmpty() ? span[0] : localDateTime(text(call, "start"));
		LocalDateTime end = text(call, "end").isEmpty() ? span[1] : localDateTime(text(call, "end"));
		long interval = Long.parseLong(text(call, "intervalInMinutes"));
		if (start == null || end == null || interval < 1) {
			throw new Failure(500, "", "StatusingInvalidTimephasedData");
		}
		TreeMap<LocalDate, Long> work = actuals.getOrDefault(assignment.id, new TreeMap<>());
		StringBuilder rows = new StringBuilder();
		int row = 0;
		for (LocalDateTime day = start.toLocalDate().atStartOfDay(); !day.isAfter(end); day = day
				.plusMinutes(interval)) {
			LocalDateTime from = day;
			LocalDateTime until = day.plusMinutes(interval);
			long actual = work.entrySet().stream().filter(entry -> !entry.getKey().atStartOfDay().isBefore(from)
					&& entry.getKey().atStartOfDay().isBefore(until)).mapToLong(Map.Entry::getValue).sum();
			rows.append("<AssignmentTimephasedData diffgr:id=\"AssignmentTimephasedData").append(++row)
					.append("\" msdata:rowOrder=\"").append(row - 1).append("\"><AssignmentUID>")
					.append(assignment.id).append("</AssignmentUID><ProjectUID>").append(project.id)
					.append("</ProjectUID><ResourceUID>").append(assignment.resourceId).append("</ResourceUID><TaskUID>")
					.append(assignment.taskId).append("</TaskUID><TimeByDay>").append(SCHEDULE.format(day))
					.append("+00:00</TimeByDay><AssignmentActualWork>").append(actual)
					.append("</AssignmentActualWork></AssignmentTimephasedData>");
		}
		soapAnswer(exchange, "<ReadStatusTimephasedDataResponse xmlns=\"" + STATUSING
				+ "\"><ReadStatusTimephasedDataResult>"
				+ diffgram("<StatusingTimephasedActualsDataSet xmlns=\"" + TIMEPHASED_DATA_SET + "\">" + rows
						+ "</StatusingTimephasedActualsDataSet>")
				+ "</ReadStatusTimephasedDataResult></ReadStatusTimephasedDataResponse>");
	}

	/**
	 * Reads the change XML ({@code Changes/Proj/Assn/PeriodChange}) and sets the actual work of each assignment's
	 * periods, all checked before any is written.
	 */
	private void updateStatus(Exchange exchange, Element call) throws Exception {
		Document changes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			changes = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(text(call, "changexml").getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new Failure(500, "", "StatusingInvalidChangeXml");
		}
		Map<String, TreeMap<LocalDate, Long>> writes = new LinkedHashMap<>();
		for (Element proj : children(changes.getDocumentElement(), null, "Proj")) {
			Project project = projects.get(lower(proj.getAttribute("ID")));
			if (project == null) {
				throw new Failure(500, "", "GeneralItemDoesNotExist");
			}
			for (Element assn : children(proj, null, "Assn")) {
				Assignment assignment = project.published.assignments.get(lower(assn.getAttribute("ID")));
				if (assignment == null || !assignment.resourceId.equals(lower(assn.getAttribute("ResID")))) {
					throw new Failure(500, "", "StatusingInvalidAssignment");
				}
				for (Element period : children(assn, null, "PeriodChange")) {
					LocalDateTime start = localDateTime(period.getAttribute("Start"));
					LocalDateTime end = localDateTime(period.getAttribute("End"));
					if (!ACTUAL_WORK_PID.equals(period.getAttribute("PID")) || start == null || end == null
							|| !end.isAfter(start)) {
						throw new Failure(500, "", "StatusingInvalidTimephasedData");
					}
					long work;
					try {
						work = Long.parseLong(period.getTextContent().trim());
					} catch (NumberFormatException e) {
						throw new Failure(500, "", "StatusingInvalidTimephasedData");
					}
					writes.computeIfAbsent(assignment.id, id -> new TreeMap<>()).put(start.toLocalDate(), work);
				}
			}
		}
		writes.forEach((assignmentId, days) -> days.forEach((day, work) -> {
			TreeMap<LocalDate, Long> stored = actuals.computeIfAbsent(assignmentId, id -> new TreeMap<>());
			if (work == 0) {
				stored.remove(day);
			} else {
				stored.put(day, work);
			}
		}));
		soapAnswer(exchange, "<UpdateStatusResponse xmlns=\"" + STATUSING + "\" />");
	}

	/**
	 * The assignment's start and stop: its task's start and finish, widened to the days of its actual work.
	 */
	private LocalDateTime[] span(Project project, Assignment assignment) {
		Task task = project.published.tasks.get(assignment.taskId);
		LocalDateTime start = task == null ? project.start : localDateTime(text(task, "Start"));
		LocalDateTime stop = task == null ? project.start.plusHours(9) : localDateTime(text(task, "Finish"));
		TreeMap<LocalDate, Long> work = actuals.get(assignment.id);
		if (work != null && !work.isEmpty()) {
			LocalDateTime first = work.firstKey().atTime(8, 0);
			LocalDateTime last = work.lastKey().atTime(17, 0);
			start = first.isBefore(start) ? first : start;
			stop = last.isAfter(stop) ? last : stop;
		}
		return new LocalDateTime[] { start, stop };
	}

	private static String diffgram(String dataSet) {
		return "<diffgr:diffgram xmlns:diffgr=\"" + DIFFGRAM + "\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
				+ dataSet + "</diffgr:diffgram>";
	}

	private static void soapAnswer(Exchange exchange, String content) throws IOException {
		exchange.xml(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + content + "</soap:Body></soap:Envelope>");
	}

	private static void fault(Exchange exchange, String code, String message) throws IOException {
		exchange.xml(500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
				+ "</faultstring><detail /></soap:Fault></soap:Body></soap:Envelope>");
	}

	// -------------------------------------------------------------------------------------------------------- helpers

	private Project project(Matcher matcher) throws Failure {
		Project project = projects.get(matcher.group(1).toLowerCase(Locale.ROOT));
		if (project == null) {
			throw new Failure(404, "20010, Microsoft.ProjectServer.PJClientCallableException",
					"GeneralItemDoesNotExist");
		}
		return project;
	}

	private Project checkedOut(Matcher matcher) throws Failure {
		Project project = project(matcher);
		if (!user.equals(project.checkedOutBy)) {
			throw new Failure(403, "20010, Microsoft.ProjectServer.PJClientCallableException", "CICONotCheckedOut");
		}
		return project;
	}

	private JsonObject projectJson(Exchange exchange, Project project) {
		return object("__metadata", metadata(exchange, "ProjectServer/Projects('" + project.id + "')",
				"PS.PublishedProject"), "Id", project.id, "Name", project.name, "IsCheckedOut",
				project.checkedOutBy != null, "EarliestStart", SCHEDULE.format(project.start));
	}

	private JsonObject taskJson(Exchange exchange, Project project, Plan plan, Task task) {
		boolean draft = plan == project.draft;
		JsonObject json = object("__metadata", metadata(exchange, "ProjectServer/Projects('" + project.id + "')/"
				+ (draft ? "Draft/" : "") + "Tasks('" + task.id + "')", draft ? "PS.DraftTask" : "PS.PublishedTask"));
		task.values.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
		json.addProperty("Created", STAMP.format(task.created));
		json.addProperty("Modified", STAMP.format(task.modified));
		JsonObject selected = select(json, exchange);
		Set<String> expand = expanded(exchange);
		if (expand.contains("parent")) {
			Task parent = plan.tasks.get(task.parentId);
			selected.add("Parent", parent == null ? JsonNull.INSTANCE
					: object("__metadata", object("type", json.get("__metadata").getAsJsonObject().get("type")
							.getAsString()), "Id", parent.id, "Name", text(parent, "Name")));
		}
		if (expand.contains("predecessors")) {
			List<JsonObject> predecessors = new ArrayList<>();
			for (Link link : plan.links.values()) {
				if (link.endId.equals(task.id)) {
					JsonObject predecessor = object("__metadata", object("type", "PS.TaskLink"), "Id", link.id,
							"DependencyType", link.type);
					if (expand.contains("predecessors/start")) {
						predecessor.add("Start", object("Id", link.startId));
					}
					predecessors.add(predecessor);
				}
			}
			selected.add("Predecessors", object("results", predecessors));
		}
		return selected;
	}

	/**
	 * A task asked for by an id that isn't there: an object without an id.
	 */
	private static JsonObject absentTask() {
		return object("__metadata", object("type", "PS.PublishedTask"), "Id", JsonNull.INSTANCE);
	}

	/**
	 * A property of a task as the $filter and $orderby of the task collection read it.
	 */
	private static Function<String, Object> property(Task task) {
		return name -> {
			switch (name) {
			case "Created":
				return task.created;
			case "Modified":
				return task.modified;
			case "Start":
			case "Finish":
			case "ActualStart":
			case "ActualFinish":
				return instant(text(task, name));
			default:
				return primitive(task.values.get(name));
			}
		};
	}

	/**
	 * The rows that the request's $filter takes, in the order of its $orderby.
	 */
	private static <T> List<T> filter(List<T> rows, Function<T, Function<String, Object>> properties,
			Exchange exchange) throws Failure {
		Predicate<Function<String, Object>> predicate;
		try {
			predicate = ODataFilter.parse(exchange.query("$filter"));
		} catch (ODataFilter.SyntaxError e) {
			throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException", e.getMessage());
		}
		List<T> found = rows.stream().filter(row -> predicate.test(properties.apply(row)))
				.collect(Collectors.toList());
		// $top and $skip are never read, so every matching row comes back in one answer, where
		// OData applies them.
		String orderBy = exchange.query("$orderby");
		found.sort((a, b) -> ODataFilter.orderBy(orderBy).compare(properties.apply(a), properties.apply(b)));
		return found;
	}

	/**
	 * A property path ({@code EntityType/Name}) of a JSON object, its expansions included.
	 */
	private static Function<String, Object> path(JsonObject object) {
		return name -> {
			JsonElement value = object;
			for (String part : name.split("/")) {
				value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(part) : null;
			}
			return primitive(value);
		};
	}

	/**
	 * The object with only the properties of the request's $select (with the prefix of an expansion), and always its
	 * metadata; all of them for {@code *} or no $select.
	 */
	private static JsonObject select(JsonObject json, Exchange exchange) {
		return select(json, exchange, "");
	}

	private static JsonObject select(JsonObject json, Exchange exchange, String prefix) {
		String selection = exchange.query("$select");
		if (selection == null) {
			return json;
		}
		Set<String> selected = Arrays.stream(selection.split(",")).map(String::trim).collect(Collectors.toSet());
		if (selected.contains(prefix + "*")) {
			return json;
		}
		JsonObject result = new JsonObject();
		json.entrySet().forEach(entry -> {
			if (entry.getKey().equals("__metadata") || selected.contains(prefix + entry.getKey())
					|| selected.stream().anyMatch(name -> name.startsWith(prefix + entry.getKey() + "/"))) {
				result.add(entry.getKey(), entry.getValue());
			}
		});
		return result;
	}

	private static Set<String> expanded(Exchange exchange) {
		String expand = exchange.query("$expand");
		return expand == null ? Set.of()
				: Arrays.stream(expand.split(",")).map(name -> name.trim().toLowerCase(Locale.ROOT))
						.collect(Collectors.toSet());
	}

	/**
	 * The "parameters" object of a creation, with only the properties of the type.
	 */
	private static JsonObject parameters(Exchange exchange, Set<String> allowed, String type) throws Failure {
		JsonElement body;
		try {
			body = exchange.json();
		} catch (RuntimeException e) {
			throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
					"Invalid JSON. A token was not recognized in the JSON content.");
		}
		if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("parameters")) {
			throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
					"The parameter parameters does not exist in method add.");
		}
		JsonObject parameters = body.getAsJsonObject().getAsJsonObject("parameters");
		for (String name : parameters.keySet()) {
			if (!allowed.contains(name)) {
				throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException", "The property '"
						+ name + "' does not exist on type '" + type + "'. Make sure to only use property names that "
						+ "are defined by the type.");
			}
		}
		return parameters;
	}

	private static Map<String, String> strings(JsonObject object) {
		Map<String, String> strings = new HashMap<>();
		object.entrySet().forEach(entry -> {
			if (entry.getValue().isJsonPrimitive()) {
				strings.put(entry.getKey(), entry.getValue().getAsString());
			}
		});
		return strings;
	}

	private String resource(String id, String name, String email, String externalId) {
		resources.add(object("__metadata", object("type", "PS.EnterpriseResource"), "Id", id, "Name", name, "Email",
				email, "ExternalId", externalId));
		return id;
	}

	private JsonObject resource(String id) {
		return resources.stream().filter(resource -> resource.get("Id").getAsString().equalsIgnoreCase(id))
				.findFirst().orElse(null);
	}

	private String customField(String id, String name, int fieldType, String entityType, String lookupTable,
			boolean multiSelect) {
		customFields.add(object("__metadata", object("type", "PS.CustomField"), "Id", id, "Name", name,
				"InternalName", "Custom_" + id.replace("-", ""), "Description", name + " of the work",
				"FieldType", fieldType, "IsRequired", false, "IsMultilineText", false, "LookupAllowMultiSelect",
				multiSelect, "LookupDefaultValue", null, "EntityType", object("Name", entityType), "LookupTable",
				lookupTable == null ? null : object("Name", lookupTable)));
		lookupEntries.put(id, lookupTable == null ? null : new ArrayList<>());
		return id;
	}

	private void lookupEntry(String fieldId, String id, String value, int sortIndex) {
		lookupEntries.get(fieldId).add(object("__metadata", object("type", "PS.LookupText"), "Id", id,
				"InternalName", "Entry_" + id.replace("-", ""), "Value", value, "FullValue", value, "SortIndex",
				sortIndex));
	}

	private static String customKey(String fieldId) {
		return "Custom_x005f_" + fieldId.replace("-", "");
	}

	private Project project(String id, String name, LocalDateTime start, String summaryTaskId) {
		Project project = new Project(id, name, start, summaryTaskId);
		JsonObject values = new JsonObject();
		values.addProperty("Id", summaryTaskId);
		values.addProperty("Name", name);
		values.addProperty("OutlinePosition", "0");
		values.addProperty("WorkBreakdownStructure", "0");
		values.addProperty("OutlineLevel", 0);
		values.addProperty("Start", SCHEDULE.format(start));
		values.addProperty("Finish", SCHEDULE.format(start.plusHours(9)));
		project.draft.tasks.put(summaryTaskId, new Task(summaryTaskId, values, null, true, now()));
		project.published = project.draft.copy();
		projects.put(id, project);
		return project;
	}

	private static void answer(Exchange exchange, int status, Object data) throws IOException {
		byte[] content = GSON.toJson(object("d", data)).getBytes(StandardCharsets.UTF_8);
		exchange.respond(status, "application/json;odata=verbose;charset=utf-8", content);
	}

	private static JsonObject results(List<JsonObject> results) {
		return object("results", results);
	}

	private static void error(Exchange exchange, Failure failure) throws IOException {
		byte[] content = GSON.toJson(object("error", object("code", failure.code, "message",
				object("lang", "en-US", "value", failure.getMessage())))).getBytes(StandardCharsets.UTF_8);
		exchange.respond(failure.status, "application/json;odata=verbose;charset=utf-8", content);
	}

	private static JsonObject metadata(Exchange exchange, String path, String type) {
		String uri = base(exchange) + "/_api/" + path;
		return object("id", uri, "uri", uri, "type", type);
	}

	private static String base(Exchange exchange) {
		return "http://" + exchange.header("Host");
	}

	private static String text(Task task, String name) {
		JsonElement value = task.values.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Object primitive(JsonElement value) {
		if (value == null || !value.isJsonPrimitive()) {
			return null;
		}
		JsonPrimitive primitive = value.getAsJsonPrimitive();
		return primitive.isBoolean() ? (Object) primitive.getAsBoolean()
				: primitive.isNumber() ? (Object) primitive.getAsDouble() : primitive.getAsString();
	}

	/**
	 * A date of the REST API (server time, here UTC), or null for none or {@code 0001-01-01T00:00:00}.
	 */
	private static Instant instant(String text) {
		LocalDateTime local = localDateTime(text);
		return local == null ? null : local.toInstant(ZoneOffset.UTC);
	}

	private static LocalDateTime localDateTime(String text) {
		if (text == null || text.isEmpty() || text.equals(NOT_SET)) {
			return null;
		}
		try {
			return text.matches(".*([+-]\\d\\d:?\\d\\d|Z)$")
					? OffsetDateTime.parse(text.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).atZoneSameInstant(
							ZoneOffset.UTC).toLocalDateTime()
					: LocalDateTime.parse(text);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * A date the connector writes ({@code 2027-01-05T08:00:00+0000}) as the server keeps it, in its time zone.
	 */
	private static String schedule(String text) throws Failure {
		LocalDateTime local = localDateTime(text);
		if (local == null) {
			throw new Failure(400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
					"Cannot convert the literal '" + text + "' to the expected type 'Edm.DateTime'.");
		}
		return SCHEDULE.format(local);
	}

	private static String lower(String text) {
		return text == null ? null : text.toLowerCase(Locale.ROOT);
	}

	private static String text(Element parent, String name) {
		Element child = child(parent, STATUSING, name);
		return child == null ? "" : child.getTextContent().trim();
	}

	private static Element child(Element parent, String namespace, String name) {
		List<Element> found = children(parent, namespace, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String namespace, String name) {
		List<Element> found = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getLocalName() != null ? node.getLocalName()
					: node.getNodeName()) && (namespace == null || namespace.equals(node.getNamespaceURI()))) {
				found.add((Element) node);
			}
		}
		return found;
	}

	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Pattern pattern(String regex) {
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			object.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value
					: GSON.toJsonTree(value));
		}
		return object;
	}
}
