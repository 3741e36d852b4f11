// Stand-in for Planview PPM Pro's SOAP 1.2 MainService (services/MainService.MainServiceHttpsSoap12Endpoint), as the
// PPM Pro connector (087) calls it over HTTPS with preemptive basic authentication: getEntityFields, getListValues,
// selectEntity, findEntity, getEntitiesByFilter, insertEntity, updateEntity, deleteEntity, moveTasks,
// getBasicAssociations, addBasicAssociation, removeBasicAssociation, getEntityNotes, insertNote, getTimesheetForUsers,
// createOrReplaceTimesheetEntries, updateTimesheetEntries and deleteTimesheetEntries. Requests and answers are the
// elements of the namespaces http://services and http://objects.services/xsd that the connector's JAXB models write
// and read; errors are SOAP faults whose reason is the tool's message that the connector's response processor reads.
package com.selvovo.stubs.servers.ppmpro;

import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in of PPM Pro for the PPM Pro connector: entities of the types that the connector reads (4 projects, 5 tasks,
 * 11 resources, 23 users, 57 saved filters, 66 time entries, 79 task schedules) kept in memory as field values by
 * field id, the fields of each type, list values, notes (type 65) with their replies, basic associations and weekly
 * timesheets. Seeded at start with two projects, tasks, three resources (two of them users, one the user it was
 * started with), filters and schedules. Every call needs the basic credentials of the user and secret it was started
 * with; otherwise the tool's InvalidSession fault.
 */
public class PpmproServer extends StandIn {

	private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	private static final String SERVICES = "http://services";
	private static final String OBJECTS = "http://objects.services/xsd";

	private static final String PROJECT = "4";
	private static final String TASK = "5";
	private static final String RESOURCE = "11";
	private static final String USER = "23";
	private static final String FILTER = "57";
	private static final String NOTE = "65";
	private static final String TIME_ENTRY = "66";
	private static final String SCHEDULE = "79";

	/** Date and time fields are answered as {@code Tue Mar 05 10:00:00 +0000 2024}, in UTC. */
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy",
			Locale.ENGLISH).withZone(ZoneOffset.UTC);
	/** Date and time values are written as {@code 03/05/2024 09:30:00 AM}, or as a date alone. */
	private static final DateTimeFormatter WRITTEN_DATE_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a",
			Locale.ENGLISH);
	private static final DateTimeFormatter WRITTEN_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH);
	/** Timesheets, their entries and notes use {@code 2024/03/05}. */
	private static final DateTimeFormatter SHEET_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ENGLISH);

	/**
	 * A field of an entity type, as getEntityFields answers it.
	 */
	private static final class FieldDef {
		final String methodId;
		final String method;
		final String label;
		final String typeId;
		final String subTypeId;
		final int length;
		final boolean required;
		final boolean onInsert;
		final boolean onSelect;
		final boolean onUpdate;

		FieldDef(String methodId, String method, String label, String typeId, String subTypeId, int length,
				String flags) {
			this.methodId = methodId;
			this.method = method;
			this.label = label;
			this.typeId = typeId;
			this.subTypeId = subTypeId;
			this.length = length;
			this.required = flags.contains("R");
			this.onInsert = flags.contains("I");
			this.onSelect = flags.contains("S");
			this.onUpdate = flags.contains("U");
		}

		boolean isDate() {
			return "8".equals(typeId) || "19".equals(typeId) || "56".equals(typeId) || "107".equals(typeId);
		}
	}

	/**
	 * A note of an entity, or a reply to a note.
	 */
	private static final class Note {
		final String id;
		final String parentTypeId;
		final String parentId;
		final String title;
		final String content;
		final String author;
		final Instant created;

		Note(String id, String parentTypeId, String parentId, String title, String content, String author,
				Instant created) {
			this.id = id;
			this.parentTypeId = parentTypeId;
			this.parentId = parentId;
			this.title = title;
			this.content = content;
			this.author = author;
			this.created = created;
		}
	}

	/**
	 * A user's timesheet of one week, Monday to Sunday.
	 */
	private static final class Timesheet {
		final String id;
		final String userId;
		final LocalDate start;

		Timesheet(String id, String userId, LocalDate start) {
			this.id = id;
			this.userId = userId;
			this.start = start;
		}

		LocalDate end() {
			return start.plusDays(6);
		}
	}

	private final Map<String, Map<String, FieldDef>> fields = new LinkedHashMap<>();
	private final Map<String, String> typeNames = new LinkedHashMap<>();
	private final Map<String, Map<String, Map<String, String>>> entities = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> listValues = new LinkedHashMap<>();
	private final Map<String, Note> notes = new LinkedHashMap<>();
	private final List<String[]> associations = new ArrayList<>();
	private final Map<String, Timesheet> timesheets = new LinkedHashMap<>();
	private String sessionResourceId;

	public PpmproServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	@Override
	protected void routes() {
		route("POST", "/services/MainService.MainServiceHttpsSoap12Endpoint", this::soap);
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws java.io.IOException {
		fault(exchange, "Please log in and create a Customer Session first. (InvalidSession:401)");
	}

	// ---------------------------------------------------------------------------------------------------------------
	// seed

	private void seed() {
		typeNames.put(PROJECT, "Project");
		typeNames.put(TASK, "Task");
		typeNames.put(RESOURCE, "Resource");
		typeNames.put(USER, "User");
		typeNames.put(FILTER, "Filter");
		typeNames.put(TIME_ENTRY, "TimeEntry");
		typeNames.put(SCHEDULE, "TaskSchedule");
		define(PROJECT, "400", "id", "ID", "20", "0", 10, "S");
		define(PROJECT, "436", "title", "Title", "1", "0", 255, "RISU");
		define(PROJECT, "437", "description", "Description", "29", "0", 0, "ISU");
		define(PROJECT, "438", "createDate", "Created On", "107", "0", 0, "S");
		define(PROJECT, "439", "modifyDate", "Last Modified", "8", "0", 0, "S");
		define(PROJECT, "440", "ownerId", "Owner", "37", "2", 0, "ISU");
		define(PROJECT, "441", "LLStatusId", "Status", "14", "5", 0, "ISU");
		define(PROJECT, "442", "createdBy", "Created By", "37", "2", 0, "S");
		define(PROJECT, "443", "modifiedBy", "Modified By", "37", "2", 0, "S");
		define(TASK, "500", "id", "ID", "20", "0", 10, "S");
		define(TASK, "501", "title", "Title", "1", "0", 200, "RISU");
		define(TASK, "503", "description", "Description", "29", "0", 0, "ISU");
		define(TASK, "504", "LLStatusId", "Status", "14", "5", 0, "ISU");
		define(TASK, "505", "LLPriorityId", "Priority", "2", "6", 0, "ISU");
		define(TASK, "506", "taskNumber", "Task Number", "20", "0", 5, "S");
		define(TASK, "507", "estimatedHours", "Estimated Hours", "6", "0", 10, "ISU");
		define(TASK, "508", "ownerId", "Owner", "37", "2", 0, "ISU");
		define(TASK, "509", "createdBy", "Created By", "37", "2", 0, "S");
		define(TASK, "510", "modifiedBy", "Modified By", "37", "2", 0, "S");
		define(TASK, "511", "createDate", "Created On", "107", "0", 0, "S");
		define(TASK, "512", "modifyDate", "Last Modified", "8", "0", 0, "S");
		define(TASK, "514", "tags", "Tags", "48", "9", 0, "ISU");
		define(TASK, "518", "startDate", "Start Date", "8", "0", 0, "ISU");
		define(TASK, "520", "targetDate", "Target Date", "8", "0", 0, "ISU");
		define(TASK, "528", "projectId", "Project", "4", "0", 0, "RIS");
		define(TASK, "531", "projectTitle", "Project Title", "1", "0", 255, "");
		define(TASK, "5100", "parentTypeId", "Parent Type", "20", "0", 5, "IS");
		define(TASK, "50056", "active", "Active", "13", "0", 0, "ISU");
		define(TASK, "50065", "parentId", "Parent", "20", "0", 10, "RIS");
		define(TASK, "50070", "departmentId", "Department", "44", "11", 0, "ISU");
		define(RESOURCE, "1164", "id", "ID", "20", "0", 10, "S");
		define(RESOURCE, "1136", "fullName", "Name", "1", "0", 100, "S");
		define(RESOURCE, "1103", "firstName", "First Name", "1", "0", 50, "IS");
		define(RESOURCE, "1104", "lastName", "Last Name", "1", "0", 50, "IS");
		define(RESOURCE, "1115", "email", "Email", "7", "0", 100, "IS");
		define(RESOURCE, "1138", "workPhone", "Phone (work)", "3", "0", 30, "IS");
		define(RESOURCE, "1139", "mobilePhone", "Phone (mobile)", "3", "0", 30, "IS");
		define(RESOURCE, "1110", "primaryRoleId", "Primary Role", "4", "0", 0, "IS");
		define(USER, "2300", "id", "ID", "20", "0", 10, "S");
		define(USER, "2303", "username", "Username", "1", "0", 50, "IS");
		define(FILTER, "5700", "id", "ID", "20", "0", 10, "S");
		define(FILTER, "5701", "title", "Title", "1", "0", 100, "IS");
		define(FILTER, "5710", "entityTypeId", "Entity Type", "20", "0", 5, "IS");
		define(FILTER, "5711", "criteriaMethodId", "Criteria Field", "1", "0", 10, "IS");
		define(FILTER, "5712", "criteriaValue", "Criteria Value", "1", "0", 100, "IS");
		define(TIME_ENTRY, "6600", "id", "ID", "20", "0", 10, "S");
		define(TIME_ENTRY, "6601", "projectId", "Project", "4", "0", 0, "IS");
		define(TIME_ENTRY, "6603", "roleId", "Role", "4", "0", 0, "IS");
		define(TIME_ENTRY, "6605", "entryTypeId", "Entry Type", "20", "0", 5, "IS");
		define(TIME_ENTRY, "6607", "entryDate", "Entry Date", "19", "0", 0, "IS");
		define(TIME_ENTRY, "6608", "entryHours", "Hours", "6", "0", 10, "IS");
		define(TIME_ENTRY, "6612", "userId", "User", "37", "2", 0, "IS");
		define(TIME_ENTRY, "6654", "taskId", "Task", "20", "0", 10, "IS");
		define(TIME_ENTRY, "6682", "timesheetId", "Timesheet", "20", "0", 10, "IS");
		define(SCHEDULE, "7900", "id", "ID", "20", "0", 10, "S");
		define(SCHEDULE, "7903", "userId", "Resource", "37", "2", 0, "IS");
		define(SCHEDULE, "7914", "taskId", "Task", "20", "0", 10, "IS");

		options("14|5", "1", "Not Started", "2", "In Progress", "3", "Completed");
		options("2|6", "1", "High", "2", "Medium", "3", "Low");
		options("48|9", "1", "Backend", "2", "Frontend", "3", "Infrastructure");
		options("44|11", "1", "Engineering", "2", "Marketing");

		sessionResourceId = resource("Pat", "Planner", "pat.planner@example.com", "301", user);
		String jane = resource("Jane", "Doe", "jane.doe@example.com", "302", "jdoe");
		String rob = resource("Rob", "Contractor", "rob@contractor.example.com", "303", null);

		String relaunch = store(PROJECT, values("436", "Website Relaunch", "437", "<p>The new site</p>", "440",
				sessionResourceId, "441", "2"));
		store(PROJECT, values("436", "Data Center Move", "440", jane, "441", "1"));
		String design = store(TASK, values("501", "Design", "503", "<p>Mock-ups and style guide</p>", "504", "2",
				"505", "1", "507", "40", "508", sessionResourceId, "528", relaunch, "50065", relaunch, "5100", PROJECT,
				"50056", "true", "518", "01/08/2024", "520", "01/26/2024", "50070", "2046919551"));
		store(TASK, values("501", "Build", "504", "1", "505", "2", "528", relaunch, "50065", relaunch, "5100",
				PROJECT, "50056", "true"));
		store(SCHEDULE, values("7914", design, "7903", sessionResourceId));
		store(SCHEDULE, values("7914", design, "7903", rob));
		store(FILTER, values("5701", "In progress tasks", "5710", TASK, "5711", "504", "5712", "2"));
		store(FILTER, values("5701", "All projects", "5710", PROJECT));
	}

	private void define(String type, String methodId, String method, String label, String typeId, String subTypeId,
			int length, String flags) {
		fields.computeIfAbsent(type, key -> new LinkedHashMap<>()).put(methodId,
				new FieldDef(methodId, method, label, typeId, subTypeId, length, flags));
	}

	private void options(String key, String... idsAndLabels) {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < idsAndLabels.length; i += 2) {
			values.put(idsAndLabels[i], idsAndLabels[i + 1]);
		}
		listValues.put(key, values);
	}

	private String resource(String first, String last, String email, String role, String username) {
		String id = store(RESOURCE, values("1103", first, "1104", last, "1136", first + " " + last, "1115", email,
				"1138", "+1 555 0100", "1110", role));
		if (username != null) {
			Map<String, String> userValues = values("2300", id, "2303", username);
			entities.computeIfAbsent(USER, key -> new LinkedHashMap<>()).put(id, userValues);
		}
		return id;
	}

	private static Map<String, String> values(String... idsAndValues) {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < idsAndValues.length; i += 2) {
			values.put(idsAndValues[i], idsAndValues[i + 1]);
		}
		return values;
	}

	/**
	 * Stores a new entity of the type: a new id, its id field, the times and persons of its creation, and for a task
	 * its number.
	 */
	private String store(String type, Map<String, String> values) {
		String id = String.valueOf(nextId());
		Map<String, FieldDef> typeFields = fields.get(type);
		Map<String, String> entity = new LinkedHashMap<>();
		for (FieldDef field : typeFields.values()) {
			if ("id".equals(field.method)) {
				entity.put(field.methodId, id);
			}
		}
		values.forEach((fieldId, value) -> entity.put(fieldId, normalize(typeFields.get(fieldId), value)));
		String now = DATE_TIME.format(now());
		for (FieldDef field : typeFields.values()) {
			if ("createDate".equals(field.method) || "modifyDate".equals(field.method)) {
				entity.put(field.methodId, now);
			} else if (("createdBy".equals(field.method) || "modifiedBy".equals(field.method))
					&& sessionResourceId != null) {
				entity.put(field.methodId, sessionResourceId);
			}
		}
		if (TASK.equals(type)) {
			long number = entities.getOrDefault(TASK, Map.of()).size() + 1;
			entity.put("506", String.valueOf(number));
		}
		entities.computeIfAbsent(type, key -> new LinkedHashMap<>()).put(id, entity);
		return id;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// SOAP

	private synchronized void soap(Exchange exchange) throws Exception {
		Element body = child(exchange.xml().getDocumentElement(), "Body");
		Element request = body == null ? null : firstElement(body);
		if (request == null || !SERVICES.equals(request.getNamespaceURI())) {
			fault(exchange, "The endpoint reference (EPR) for the Operation not found is "
					+ "/services/MainService.MainServiceHttpsSoap12Endpoint/ and the WSA Action = null");
			return;
		}
		try {
			String answer = answer(request);
			exchange.respond(200, "application/soap+xml; charset=UTF-8", envelope(
					"<ns:" + request.getLocalName() + "Response xmlns:ns=\"" + SERVICES + "\" xmlns:ax=\"" + OBJECTS
							+ "\">" + answer + "</ns:" + request.getLocalName() + "Response>").getBytes(
									java.nio.charset.StandardCharsets.UTF_8));
		} catch (ToolError e) {
			fault(exchange, e.getMessage());
		}
	}

	/**
	 * A refusal of the tool, answered as a SOAP fault with its message.
	 */
	private static final class ToolError extends Exception {
		private static final long serialVersionUID = 1L;

		ToolError(String message) {
			super(message);
		}
	}

	/**
	 * The content of the operation's response element.
	 */
	private String answer(Element request) throws ToolError {
		switch (request.getLocalName()) {
		case "getEntityFields":
			return getEntityFields(request);
		case "getListValues":
			return getListValues(request);
		case "selectEntity":
			return selectEntity(request);
		case "findEntity":
			return findEntity(request);
		case "getEntitiesByFilter":
			return getEntitiesByFilter(request);
		case "insertEntity":
			return insertEntity(request);
		case "updateEntity":
			return updateEntity(request);
		case "deleteEntity":
			return deleteEntity(request);
		case "moveTasks":
			return moveTasks(request);
		case "getBasicAssociations":
			return getBasicAssociations(request);
		case "addBasicAssociation":
			return addBasicAssociation(request);
		case "removeBasicAssociation":
			return removeBasicAssociation(request);
		case "getEntityNotes":
			return getEntityNotes(request);
		case "insertNote":
			return insertNote(request);
		case "getTimesheetForUsers":
			return getTimesheetForUsers(request);
		case "createOrReplaceTimesheetEntries":
			return createOrReplaceTimesheetEntries(request);
		case "updateTimesheetEntries":
			return updateTimesheetEntries(request);
		case "deleteTimesheetEntries":
			return deleteTimesheetEntries(request);
		default:
			throw new ToolError("The endpoint reference (EPR) for the Operation not found is "
					+ "/services/MainService.MainServiceHttpsSoap12Endpoint/ and the WSA Action = urn:"
					+ request.getLocalName());
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// metadata

	/**
	 * The fields of a type: mode 0 all of them, mode 2 those that can be updated.
	 */
	private String getEntityFields(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		Map<String, FieldDef> typeFields = typeFields(type);
		boolean updatableOnly = "2".equals(text(request, "mode"));
		StringBuilder answer = new StringBuilder();
		for (FieldDef field : typeFields.values()) {
			if (updatableOnly && !field.onUpdate) {
				continue;
			}
			answer.append("<ns:return>").append(element("fieldLength", String.valueOf(field.length)))
					.append(element("fieldSubTypeId", field.subTypeId)).append(element("fieldTypeId", field.typeId))
					.append(element("isRequired", String.valueOf(field.required)))
					.append(element("label", field.label)).append(element("method", field.method))
					.append(element("methodId", field.methodId))
					.append(element("onInsert", String.valueOf(field.onInsert)))
					.append(element("onSelect", String.valueOf(field.onSelect)))
					.append(element("onUpdate", String.valueOf(field.onUpdate))).append("</ns:return>");
		}
		return answer.toString();
	}

	private String getListValues(Element request) throws ToolError {
		String typeId = text(request, "fieldTypeId");
		String subTypeId = text(request, "fieldSubTypeId");
		Map<String, String> values = listValues.get(typeId + "|" + subTypeId);
		if (values == null) {
			throw new ToolError("Unable to generate List Values for Field type " + typeId + " and subtype "
					+ subTypeId);
		}
		StringBuilder answer = new StringBuilder();
		values.forEach((id, label) -> answer.append("<ns:return>").append(element("elementValue", label))
				.append(element("id", id)).append("</ns:return>"));
		return answer.toString();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// entities

	private String selectEntity(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		Map<String, FieldDef> typeFields = typeFields(type);
		List<String> requested = texts(request, "fieldsRequest");
		for (String fieldId : requested) {
			if (!typeFields.containsKey(fieldId)) {
				throw new ToolError("Unable to find a matching entity: Invalid fieldsRequest: " + fieldId);
			}
		}
		String id = text(request, "entityId");
		Map<String, String> entity = existing(type, id);
		return entityObject(type, id, entity, requested);
	}

	/**
	 * Entities of the type whose values equal all the search pairs (ignoring case), sorted by the sort field when one
	 * is given.
	 */
	private String findEntity(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		Map<String, FieldDef> typeFields = typeFields(type);
		Map<String, String> criteria = valuePairs(request, "searchValuePairs");
		for (String fieldId : criteria.keySet()) {
			if (!typeFields.containsKey(fieldId)) {
				throw new ToolError("Unable to find matching entities:Unable to add option to filter for ID: " + fieldId);
			}
		}
		List<String> requested = texts(request, "fieldsRequest");
		for (String fieldId : requested) {
			if (!typeFields.containsKey(fieldId)) {
				throw new ToolError("Unable to find matching entities: Invalid fieldsRequest: " + fieldId);
			}
		}
		List<Map.Entry<String, Map<String, String>>> found = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> entry : entities.getOrDefault(type, Map.of()).entrySet()) {
			boolean matches = true;
			for (Map.Entry<String, String> criterion : criteria.entrySet()) {
				String value = computed(type, entry.getValue(), criterion.getKey());
				matches &= value != null && value.equalsIgnoreCase(criterion.getValue());
			}
			if (matches) {
				found.add(entry);
			}
		}
		String sortField = text(request, "sortMethodId");
		if (sortField != null && !sortField.isEmpty()) {
			FieldDef sortDef = typeFields.get(sortField);
			if (sortDef == null) {
				throw new ToolError("Unable to find matching entities: Invalid sortMethodId: " + sortField);
			}
			found.sort(Comparator.comparing(entry -> sortKey(sortDef, entry.getValue().get(sortField))));
		}
		StringBuilder answer = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> entry : found) {
			answer.append(entityObject(type, entry.getKey(), entry.getValue(), requested));
		}
		return answer.toString();
	}

	private String getEntitiesByFilter(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		typeFields(type);
		String filterId = text(request, "filter");
		Map<String, String> filter = entities.get(FILTER).get(filterId);
		if (filter == null || !type.equals(filter.get("5710"))) {
			throw new ToolError("Unable to find a matching entity: Filter " + filterId + " for entity type " + type);
		}
		List<String> requested = texts(request, "fieldsRequest");
		StringBuilder answer = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> entry : entities.getOrDefault(type, Map.of()).entrySet()) {
			String criterion = filter.get("5711");
			if (criterion == null || filter.get("5712").equals(entry.getValue().get(criterion))) {
				answer.append(entityObject(type, entry.getKey(), entry.getValue(), requested));
			}
		}
		return answer.toString();
	}

	private String insertEntity(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		Map<String, FieldDef> typeFields = typeFields(type);
		Map<String, String> values = valuePairs(request, "valuePairs");
		for (String fieldId : values.keySet()) {
			FieldDef field = typeFields.get(fieldId);
			if (field == null || !field.onInsert) {
				throw new ToolError("Unable to insert entity: Invalid value pair id " + fieldId);
			}
			checkValue(field, values.get(fieldId));
		}
		for (FieldDef field : typeFields.values()) {
			if (field.required && field.onInsert && isEmpty(values.get(field.methodId))) {
				throw new ToolError("Unable to insert entity: " + field.label + " is required");
			}
		}
		if (TASK.equals(type)) {
			existing(values.get("5100"), values.get("50065"));
			existing(PROJECT, values.get("528"));
		}
		return "<ns:return>" + store(type, values) + "</ns:return>";
	}

	private String updateEntity(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		Map<String, FieldDef> typeFields = typeFields(type);
		Map<String, String> entity = existing(type, text(request, "entityId"));
		Map<String, String> values = valuePairs(request, "valuePairs");
		for (Map.Entry<String, String> pair : values.entrySet()) {
			FieldDef field = typeFields.get(pair.getKey());
			if (field == null || !field.onUpdate) {
				throw new ToolError("Unable to update entity: Invalid value pair id " + pair.getKey());
			}
			checkValue(field, pair.getValue());
			if (field.required && isEmpty(pair.getValue())) {
				throw new ToolError("Unable to update entity: " + field.label + " is required");
			}
		}
		values.forEach((fieldId, value) -> entity.put(fieldId, normalize(typeFields.get(fieldId), value)));
		touch(type, entity);
		return "";
	}

	private String deleteEntity(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		typeFields(type);
		String id = text(request, "entityId");
		Map<String, Map<String, String>> ofType = entities.getOrDefault(type, Map.of());
		if (!ofType.containsKey(id)) {
			throw new ToolError("Entity " + id + " does not exist.");
		}
		ofType.remove(id);
		notes.values().removeIf(note -> note.parentId.equals(id) && note.parentTypeId.equals(type));
		associations.removeIf(association -> association[1].equals(id) || association[3].equals(id));
		return "";
	}

	/**
	 * Moves the tasks under the target, a project or a task, and into the target's project.
	 */
	private String moveTasks(Element request) throws ToolError {
		String targetType = text(request, "targetEntityTypeId");
		String targetId = text(request, "targetEntityId");
		Map<String, String> target = existing(targetType, targetId);
		String project = PROJECT.equals(targetType) ? targetId : target.get("528");
		for (String taskId : text(request, "taskIds").split(",")) {
			Map<String, String> task = existing(TASK, taskId.trim());
			if (taskId.trim().equals(targetId)) {
				throw new ToolError("Unable to move tasks: a task cannot be moved under itself");
			}
			task.put("50065", targetId);
			task.put("5100", targetType);
			task.put("528", project);
			touch(TASK, task);
		}
		return "";
	}

	// ---------------------------------------------------------------------------------------------------------------
	// associations

	private String getBasicAssociations(Element request) throws ToolError {
		String sourceType = text(request, "sourceEntityTypeId");
		String sourceId = text(request, "sourceEntityId");
		String targetType = text(request, "targetEntityTypeId");
		existing(sourceType, sourceId);
		StringBuilder answer = new StringBuilder();
		for (String[] association : associations) {
			if (association[0].equals(sourceType) && association[1].equals(sourceId)
					&& association[2].equals(targetType)) {
				answer.append("<ns:return>").append(element("sourceEntityId", association[1]))
						.append(element("sourceEntityTypeId", association[0]))
						.append(element("targetEntityId", association[3]))
						.append(element("targetEntityTypeId", association[2])).append("</ns:return>");
			}
		}
		return answer.toString();
	}

	private String addBasicAssociation(Element request) throws ToolError {
		String[] association = association(request);
		existing(association[0], association[1]);
		if (!entities.getOrDefault(association[2], Map.of()).containsKey(association[3])) {
			throw new ToolError("Invalid value " + association[3] + " for element targetEntityId");
		}
		if (indexOf(association) >= 0) {
			throw new ToolError("ERROR: duplicate key value violates unique constraint \"basic_association_pkey\"");
		}
		associations.add(association);
		return "";
	}

	private String removeBasicAssociation(Element request) throws ToolError {
		String[] association = association(request);
		int index = indexOf(association);
		if (index < 0) {
			throw new ToolError("No association exists between " + association[1] + " and " + association[3]);
		}
		associations.remove(index);
		return "";
	}

	private static String[] association(Element request) {
		return new String[] { text(request, "sourceEntityTypeId"), text(request, "sourceEntityId"),
				text(request, "targetEntityTypeId"), text(request, "targetEntityId") };
	}

	private int indexOf(String[] association) {
		for (int i = 0; i < associations.size(); i++) {
			if (Arrays.equals(associations.get(i), association)) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// notes

	private String getEntityNotes(Element request) throws ToolError {
		String type = text(request, "entityTypeId");
		String id = text(request, "entityId");
		String noteType = text(request, "noteTypeId");
		existing(type, id);
		if (!NOTE.equals(noteType)) {
			throw new ToolError("Unable to find a matching entity: Invalid noteTypeId " + noteType);
		}
		return "<ns:return>" + element("entityId", id) + element("entityTypeId", type) + notesOf(type, id)
				+ element("noteTypeId", noteType) + "</ns:return>";
	}

	/**
	 * The notes of a parent, each with its replies nested.
	 */
	private String notesOf(String parentType, String parentId) {
		StringBuilder answer = new StringBuilder();
		for (Note note : notes.values()) {
			if (note.parentTypeId.equals(parentType) && note.parentId.equals(parentId)) {
				String created = SHEET_DATE.format(note.created.atZone(ZoneOffset.UTC));
				answer.append("<ax:note>").append(element("author", note.author))
						.append(element("content", note.content)).append(element("createDate", created))
						.append(element("modifyDate", created)).append(element("noteId", note.id))
						.append(element("parentId", note.parentId)).append(element("parentTypeId", note.parentTypeId))
						.append(element("title", note.title)).append(notesOf(NOTE, note.id)).append("</ax:note>");
			}
		}
		return answer.toString();
	}

	private String insertNote(Element request) throws ToolError {
		String parentType = text(request, "parentEntityTypeId");
		String parentId = text(request, "parentId");
		if (NOTE.equals(parentType)) {
			if (!notes.containsKey(parentId)) {
				throw new ToolError("Entity " + parentId + " does not exist.");
			}
		} else {
			existing(parentType, parentId);
		}
		String title = text(request, "title");
		if (title != null && title.length() > 200) {
			throw new ToolError("Unable to insert note: the title is longer than 200 characters");
		}
		String id = String.valueOf(nextId());
		String author = entities.get(RESOURCE).get(sessionResourceId).get("1136");
		notes.put(id, new Note(id, parentType, parentId, title == null ? "" : title, text(request, "content"), author,
				now()));
		return "<ns:return>" + id + "</ns:return>";
	}

	// ---------------------------------------------------------------------------------------------------------------
	// timesheets

	/**
	 * The users' weekly timesheets from the week of the start date to the end date; the timesheet of the start
	 * date's week is opened when the user has none yet, as the tool opens periods.
	 */
	private String getTimesheetForUsers(Element request) throws ToolError {
		LocalDate start = sheetDate(text(request, "startYYYYMMDD"));
		String endText = text(request, "endYYYYMMDD");
		LocalDate end = endText == null ? start : sheetDate(endText);
		StringBuilder answer = new StringBuilder();
		for (String userId : texts(request, "userIds")) {
			existing(RESOURCE, userId);
			LocalDate monday = start.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			if (timesheets.values().stream().noneMatch(sheet -> sheet.userId.equals(userId)
					&& sheet.start.equals(monday))) {
				String id = String.valueOf(nextId());
				timesheets.put(id, new Timesheet(id, userId, monday));
			}
			for (Timesheet sheet : timesheets.values()) {
				if (sheet.userId.equals(userId) && !sheet.end().isBefore(start) && !sheet.start.isAfter(end)) {
					answer.append("<ns:return>").append(entriesOf(sheet))
							.append(element("endDate", SHEET_DATE.format(sheet.end())))
							.append(element("startDate", SHEET_DATE.format(sheet.start)))
							.append(element("timesheetId", sheet.id)).append(element("userId", sheet.userId))
							.append("</ns:return>");
				}
			}
		}
		return answer.toString();
	}

	private String entriesOf(Timesheet sheet) {
		StringBuilder answer = new StringBuilder();
		entities.getOrDefault(TIME_ENTRY, Map.of()).forEach((id, entry) -> {
			if (sheet.id.equals(entry.get("6682"))) {
				answer.append("<ax:entriesProject>")
						.append(element("entryDate", SHEET_DATE.format(LocalDate.parse(entry.get("6607"),
								WRITTEN_DATE))))
						.append(element("entryHours", entry.get("6608"))).append(element("entryId", id))
						.append(element("entryTypeId", entry.get("6605"))).append(element("level1Id", entry.get("6601")))
						.append(element("level2Id", entry.get("6654"))).append(element("level3Id", entry.get("6603")))
						.append(element("timesheetId", sheet.id)).append("</ax:entriesProject>");
			}
		});
		return answer.toString();
	}

	/**
	 * Stores the timesheet's entries: those with an entry id replace the stored entry, the others are new.
	 */
	private String createOrReplaceTimesheetEntries(Element request) throws ToolError {
		Element sheetElement = child(request, "timesheet");
		if (sheetElement == null) {
			throw new ToolError("Invalid value null for element timesheet");
		}
		Timesheet sheet = timesheet(text(sheetElement, "timesheetId"));
		if (!sheet.userId.equals(text(sheetElement, "userId"))) {
			throw new ToolError("Invalid value " + text(sheetElement, "userId") + " for element userId");
		}
		for (Element entry : children(sheetElement, "entriesProject")) {
			saveEntry(sheet, entry, true);
		}
		return "";
	}

	private String updateTimesheetEntries(Element request) throws ToolError {
		Element entry = child(request, "timesheetEntries");
		if (entry == null) {
			throw new ToolError("Invalid value null for element timesheetEntries");
		}
		saveEntry(timesheet(text(entry, "timesheetId")), entry, false);
		return "";
	}

	private void saveEntry(Timesheet sheet, Element entry, boolean mayCreate) throws ToolError {
		LocalDate date = sheetDate(text(entry, "entryDate"));
		if (date.isBefore(sheet.start) || date.isAfter(sheet.end())) {
			throw new ToolError("Invalid value " + text(entry, "entryDate") + " for element entryDate: not within "
					+ "timesheet " + sheet.id);
		}
		String hours = text(entry, "entryHours");
		checkValue(fields.get(TIME_ENTRY).get("6608"), hours);
		String taskId = text(entry, "level2Id");
		Map<String, String> task = existing(TASK, taskId);
		if (!task.get("528").equals(text(entry, "level1Id"))) {
			throw new ToolError("Invalid value " + text(entry, "level1Id") + " for element level1Id");
		}
		if (isEmpty(text(entry, "level3Id"))) {
			throw new ToolError("Invalid value null for element level3Id");
		}
		Map<String, String> values = values("6601", text(entry, "level1Id"), "6603", text(entry, "level3Id"), "6605",
				text(entry, "entryTypeId"), "6607", WRITTEN_DATE.format(date), "6608", hours, "6612", sheet.userId,
				"6654", taskId, "6682", sheet.id);
		String entryId = text(entry, "entryId");
		if (isEmpty(entryId)) {
			if (!mayCreate) {
				throw new ToolError("Invalid value null for element entryId");
			}
			store(TIME_ENTRY, values);
		} else {
			Map<String, String> stored = existing(TIME_ENTRY, entryId);
			if (!sheet.id.equals(stored.get("6682"))) {
				throw new ToolError("Invalid value " + entryId + " for element entryId");
			}
			stored.putAll(values);
		}
	}

	private String deleteTimesheetEntries(Element request) throws ToolError {
		Timesheet sheet = timesheet(text(request, "timesheetId"));
		List<String> ids = texts(request, "timesheetEntryId");
		for (String id : ids) {
			Map<String, String> entry = existing(TIME_ENTRY, id);
			if (!sheet.id.equals(entry.get("6682"))) {
				throw new ToolError("Invalid value " + id + " for element timesheetEntryId");
			}
		}
		ids.forEach(entities.get(TIME_ENTRY)::remove);
		return "";
	}

	private Timesheet timesheet(String id) throws ToolError {
		Timesheet sheet = id == null ? null : timesheets.get(id);
		if (sheet == null) {
			throw new ToolError("Invalid value " + id + " for element timesheetId");
		}
		return sheet;
	}

	private static LocalDate sheetDate(String text) throws ToolError {
		try {
			return LocalDate.parse(String.valueOf(text), SHEET_DATE);
		} catch (DateTimeParseException e) {
			throw new ToolError("Invalid date " + text + ", expected YYYY/MM/DD");
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// values

	private Map<String, FieldDef> typeFields(String type) throws ToolError {
		Map<String, FieldDef> typeFields = type == null ? null : fields.get(type);
		if (typeFields == null) {
			throw new ToolError("Invalid value " + type + " for element entityTypeId");
		}
		return typeFields;
	}

	/**
	 * The stored entity, or the tool's error for an id that is no number or names no entity of the type.
	 */
	private Map<String, String> existing(String type, String id) throws ToolError {
		typeFields(type);
		if (id == null || !id.matches("\\d+")) {
			throw new ToolError("Invalid value " + id + " for element entityId");
		}
		Map<String, String> entity = entities.getOrDefault(type, Map.of()).get(id);
		if (entity == null) {
			throw new ToolError("Unable to find a matching entity: " + typeNames.get(type) + " " + id);
		}
		return entity;
	}

	/**
	 * One entity as a return element: its id and the values of the requested fields, or of all its fields when none
	 * are requested.
	 */
	private String entityObject(String type, String id, Map<String, String> entity, List<String> requested) {
		List<String> answered = requested.isEmpty() ? new ArrayList<>(fields.get(type).keySet()) : requested;
		StringBuilder answer = new StringBuilder("<ns:return>").append(element("entityId", id))
				.append(element("entityTypeId", type));
		for (String fieldId : answered) {
			String value = computed(type, entity, fieldId);
			answer.append("<ax:methodValues>").append(element("elementValue", value == null ? "" : value))
					.append(element("id", fieldId)).append("</ax:methodValues>");
		}
		return answer.append("</ns:return>").toString();
	}

	/**
	 * The stored value, or for a task's project title the title of its project.
	 */
	private String computed(String type, Map<String, String> entity, String fieldId) {
		if (TASK.equals(type) && "531".equals(fieldId)) {
			Map<String, String> project = entities.get(PROJECT).get(entity.get("528"));
			return project == null ? null : project.get("436");
		}
		return entity.get(fieldId);
	}

	private void touch(String type, Map<String, String> entity) {
		for (FieldDef field : fields.get(type).values()) {
			if ("modifyDate".equals(field.method)) {
				entity.put(field.methodId, DATE_TIME.format(now()));
			} else if ("modifiedBy".equals(field.method)) {
				entity.put(field.methodId, sessionResourceId);
			}
		}
	}

	/**
	 * Checks a written value against its field: numbers, dates, list values and lengths.
	 */
	private void checkValue(FieldDef field, String value) throws ToolError {
		if (isEmpty(value)) {
			return;
		}
		String invalid = "Invalid value " + value + " for element " + field.methodId;
		switch (field.typeId) {
		case "20":
			if (!value.matches("-?\\d+")) {
				throw new ToolError(invalid);
			}
			break;
		case "6":
		case "31":
		case "35":
		case "41":
		case "52":
			if (!value.matches("-?\\d+(\\.\\d+)?")) {
				throw new ToolError(invalid);
			}
			break;
		case "13":
			if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
				throw new ToolError(invalid);
			}
			break;
		case "2":
		case "4":
		case "14":
			Map<String, String> options = listValues.get(field.typeId + "|" + field.subTypeId);
			if (options != null && !options.containsKey(value)) {
				throw new ToolError(invalid);
			}
			break;
		case "37":
			if (!entities.get(RESOURCE).containsKey(value)) {
				throw new ToolError(invalid);
			}
			break;
		case "48":
			Map<String, String> labels = listValues.get(field.typeId + "|" + field.subTypeId);
			for (String label : value.split(",")) {
				if (!labels.containsValue(label.trim())) {
					throw new ToolError(invalid);
				}
			}
			break;
		default:
			if (field.isDate()) {
				parseWrittenDate(value, invalid);
			} else if (field.length > 0 && value.length() > field.length) {
				throw new ToolError(invalid + ": longer than " + field.length + " characters");
			}
		}
	}

	/**
	 * The value as stored: dates in the tool's own form, multiple selections as their labels joined by ", ".
	 */
	private static String normalize(FieldDef field, String value) {
		if (isEmpty(value) || field == null) {
			return value;
		}
		try {
			if (field.isDate()) {
				return "19".equals(field.typeId) ? value
						: DATE_TIME.format(parseWrittenDate(value, value).toInstant(ZoneOffset.UTC));
			}
		} catch (ToolError e) {
			throw new IllegalStateException(e);
		}
		if ("48".equals(field.typeId)) {
			return Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.joining(", "));
		}
		return value;
	}

	private static LocalDateTime parseWrittenDate(String value, String invalid) throws ToolError {
		try {
			return LocalDateTime.parse(value, WRITTEN_DATE_TIME);
		} catch (DateTimeParseException e) {
			try {
				return LocalDate.parse(value, WRITTEN_DATE).atStartOfDay();
			} catch (DateTimeParseException again) {
				throw new ToolError(invalid);
			}
		}
	}

	private static String sortKey(FieldDef field, String value) {
		if (value == null) {
			return "";
		}
		if (field.isDate() && !"19".equals(field.typeId)) {
			return Instant.from(DATE_TIME.parse(value)).toString();
		}
		return value.matches("\\d+") ? String.format("%020d", Long.parseLong(value)) : value;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// XML

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP
				+ "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static void fault(Exchange exchange, String reason) throws java.io.IOException {
		exchange.respond(500, "application/soap+xml; charset=UTF-8", envelope("<soapenv:Fault><soapenv:Code>"
				+ "<soapenv:Value>soapenv:Receiver</soapenv:Value></soapenv:Code><soapenv:Reason>"
				+ "<soapenv:Text xml:lang=\"en-US\">" + escape(reason) + "</soapenv:Text></soapenv:Reason>"
				+ "<soapenv:Detail/></soapenv:Fault>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static String element(String name, String value) {
		return "<ax:" + name + ">" + escape(value == null ? "" : value) + "</ax:" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The value pairs of the request's elements of the name, by id.
	 */
	private static Map<String, String> valuePairs(Element request, String name) {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (Element pair : children(request, name)) {
			pairs.put(text(pair, "id"), text(pair, "elementValue"));
		}
		return pairs;
	}

	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? null : child.getTextContent();
	}

	private static List<String> texts(Element parent, String name) {
		return children(parent, name).stream().map(Element::getTextContent).collect(Collectors.toList());
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getLocalName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}
}
