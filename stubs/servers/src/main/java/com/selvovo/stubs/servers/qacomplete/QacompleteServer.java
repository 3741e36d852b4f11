// Stand-in for QAComplete's REST API (/rest-api/service), as the QAComplete connector (095) calls it: the API version
// and server info, projects, project users and field metadata it lists; defects, requirements, tests (v1) and agile
// tasks (v2) created, read, patched, deleted and listed page by page; their notes, files and linked items.
package com.selvovo.stubs.servers.qacomplete;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for QAComplete's REST API as the QAComplete connector calls it. Every request must carry basic credentials
 * of the user (the e-mail address of the seeded user "User, Hub") and password it was started with; otherwise it
 * answers 401 with QAComplete's error body, {@code {"errors":[{"message":...}]}}. Lists are pages of
 * {@code {"metadata":{"result_set":{count,offset,total}},"results":[...]}} sliced by {@code Offset} and {@code Limit}.
 * Items keep their standard fields under lower snake case names ({@code Title} sent, {@code title} answered), values
 * as text, custom fields in {@code custom_fields}; notes, files and linked items are kept in memory with them. The
 * projects, users, their project memberships and the field metadata of each entity are a seed made at start.
 */
public class QacompleteServer extends StandIn {

	private static final String API = "/rest-api/service/api";
	private static final String API_VERSION = "12.1";
	private static final String EMPTY_DATE = "0001-01-01T00:00:00.0000000";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'")
			.withZone(ZoneOffset.UTC);
	private static final int DEFAULT_LIMIT = 25;
	/** Fields that QAComplete sets itself. */
	private static final List<String> SERVER_FIELDS = List.of("DateCreated", "DateUpdated", "NbrNotes", "NbrFiles");
	/** The users an item is assigned to and owned by, fields of every entity besides those of the metadata. */
	private static final List<String> USER_FIELDS = List.of("AssigneeUserId", "OwnerUserId");

	/**
	 * An answer other than success, in QAComplete's error shape.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * A kind of item: its name in item paths, its entity code in metadata, note, file and link paths, and the API
	 * version of its item paths.
	 */
	private enum Kind {
		DEFECT("defects", "Bugs", "v1"), REQUIREMENT("requirements", "FunctionalSpecs", "v1"), TEST("tests", "Tests",
				"v1"), AGILE_TASK("agiletasks", "ProjectTasks", "v2");

		final String path;
		final String entityCode;
		final String version;

		Kind(String path, String entityCode, String version) {
			this.path = path;
			this.entityCode = entityCode;
			this.version = version;
		}
	}

	/**
	 * A stored item with its notes, files and linked items.
	 */
	private static final class Item {
		final long id;
		final long project;
		final Kind kind;
		final JsonObject fields = new JsonObject();
		final Map<String, JsonObject> customFields = new LinkedHashMap<>();
		final List<JsonObject> notes = new ArrayList<>();
		final Map<String, JsonObject> files = new LinkedHashMap<>();
		final Map<String, byte[]> contents = new LinkedHashMap<>();
		final List<JsonObject> links = new ArrayList<>();

		Item(long id, long project, Kind kind) {
			this.id = id;
			this.project = project;
			this.kind = kind;
		}
	}

	private final Object lock = new Object();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, List<Long>> members = new LinkedHashMap<>();
	private final Map<Kind, List<JsonObject>> metadata = new LinkedHashMap<>();
	private final Map<Long, Item> items = new LinkedHashMap<>();
	private final long me;

	public QacompleteServer(String user, String secret) {
		super(user, secret);
		me = user("Hub", "User", user);
		long ann = user("Ann", "Smith", "ann.smith@example.com");
		long bob = user("Bob", "Jones", "bob.jones@example.com");
		members.put(project(7, "Web Shop"), new ArrayList<>(List.of(me, ann, bob)));
		members.put(project(8, "Mobile App"), new ArrayList<>(List.of(me, bob)));
		seedMetadata();
	}

	private long user(String firstName, String lastName, String email) {
		long id = nextId();
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("first_name", firstName);
		user.addProperty("last_name", lastName);
		user.addProperty("email", email);
		user.addProperty("is_active", true);
		users.put(id, user);
		return id;
	}

	private long project(long id, String name) {
		JsonObject project = new JsonObject();
		project.addProperty("id", id);
		project.addProperty("proj_name", name);
		projects.put(id, project);
		return id;
	}

	/**
	 * The fields of each entity: the standard ones of QAComplete's forms, and for defects five custom fields.
	 */
	private void seedMetadata() {
		List<JsonObject> bugs = new ArrayList<>(standardFields(List.of("Active", "Resolved", "Closed")));
		bugs.add(field("Priority", "Priority", "ComboBox", false, "1", "1-Fix ASAP", "2", "2-High", "3", "3-Medium"));
		bugs.add(field("Severity", "Severity", "ComboBox", false, "Major", "Major", "Minor", "Minor"));
		bugs.add(field("EstHrs", "Estimated Hours", "TextBoxNumeric", false));
		bugs.add(field("NbrNotes", "Number of Notes", "TextBoxNumeric", false));
		bugs.add(field("NbrFiles", "Number of Files", "TextBoxNumeric", false));
		bugs.add(field("Custom1", "Customer", "TextBox", false));
		bugs.add(field("Custom2", "Regression", "CheckBox", false));
		bugs.add(field("Custom3", "Target Date", "TextBoxDate", false));
		bugs.add(field("Custom4", "Platforms", "ComboBoxMultiSelect", false, "Windows", "Windows", "macOS", "macOS",
				"Linux", "Linux"));
		bugs.add(field("Custom5", "Reviewer", "ComboBoxUsersProjMembers", false));
		metadata.put(Kind.DEFECT, bugs);
		metadata.put(Kind.REQUIREMENT, standardFields(List.of("Draft", "Approved")));
		metadata.put(Kind.TEST, standardFields(List.of("New", "Ready")));
		metadata.put(Kind.AGILE_TASK, standardFields(List.of("ToDo", "InProgress", "Done")));
	}

	private static List<JsonObject> standardFields(List<String> statuses) {
		List<String> options = new ArrayList<>();
		statuses.forEach(status -> options.addAll(List.of(status, status)));
		return new ArrayList<>(List.of(field("Title", "Title", "TextBox", true),
				field("Description", "Description", "TextBoxMultiLine", false),
				field("Status", "Status", "ComboBox", true, options.toArray(new String[0])),
				field("DateCreated", "Date Created", "TextBoxDate", false),
				field("DateUpdated", "Date Updated", "TextBoxDate", false)));
	}

	private static JsonObject field(String name, String caption, String type, boolean required, String... options) {
		JsonObject field = new JsonObject();
		field.addProperty("name", name);
		field.addProperty("caption", caption);
		field.addProperty("is_required", required);
		field.addProperty("field_type", type);
		JsonArray allowed = new JsonArray();
		for (int i = 0; i + 1 < options.length; i += 2) {
			JsonObject option = new JsonObject();
			option.addProperty("key", options[i]);
			option.addProperty("value", options[i + 1]);
			allowed.add(option);
		}
		field.add("allowed_values", allowed);
		return field;
	}

	@Override
	protected void routes() {
		on("GET", "/rest-api/service/resources", exchange -> exchange.json(200, object("apiVersion", API_VERSION)));
		on("GET", API + "/v1/serverinfo", this::serverInfo);
		on("GET", API + "/v1/projects", exchange -> page(exchange, new ArrayList<>(projects.values())));
		on("GET", API + "/v1/projects/{project}/metadata", this::listMetadata);
		on("GET", API + "/v1/projects/{project}/users", this::listUsers);
		on("GET", API + "/{version}/projects/{project}/{kind}", this::listItems);
		on("POST", API + "/{version}/projects/{project}/{kind}", this::createItem);
		on("GET", API + "/{version}/projects/{project}/{kind}/{id}", this::getItem);
		on("PATCH", API + "/{version}/projects/{project}/{kind}/{id}", this::updateItem);
		on("DELETE", API + "/{version}/projects/{project}/{kind}/{id}", this::deleteItem);
		on("GET", API + "/v1/projects/{project}/{entity}/{id}/notes", this::listNotes);
		on("POST", API + "/v1/projects/{project}/{entity}/{id}/notes", this::createNote);
		on("GET", API + "/v1/projects/{project}/{entity}/{id}/files", this::listFiles);
		on("POST", API + "/v1/projects/{project}/{entity}/{id}/files", this::createFile);
		on("GET", API + "/v1/projects/{project}/{entity}/{id}/files/{file}", this::getFile);
		on("DELETE", API + "/v1/projects/{project}/{entity}/{id}/files/{file}", this::deleteFile);
		on("GET", API + "/v1/projects/{project}/{entity}/{id}/linkeditems", this::listLinks);
		on("POST", API + "/v1/projects/{project}/{entity}/{id}/linkeditems", this::createLink);
		on("DELETE", API + "/v1/projects/{project}/{entity}/{id}/linkeditems/{link}", this::deleteLink);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, errors("Invalid user name or password"));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, errors("No resource at " + exchange.path()));
	}

	/**
	 * Registers a route whose handler runs alone and answers its failures in QAComplete's error shape.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			try {
				synchronized (lock) {
					handler.handle(exchange);
				}
			} catch (Failure failure) {
				exchange.json(failure.status, errors(failure.getMessage()));
			}
		});
	}

	private void serverInfo(Exchange exchange) throws IOException {
		// The versions and the build date are fixed values here. A real server reports those of
		// its own installation.
		JsonObject info = object("qac_version", API_VERSION + ".0.3");
		info.addProperty("server_time", OffsetDateTime.now(ZoneOffset.UTC).toString());
		info.addProperty("rest_version", API_VERSION);
		info.addProperty("db_version", "12.1.0");
		info.addProperty("rest_build_date", "2026-01-15T00:00:00");
		exchange.json(200, info);
	}

	private void listMetadata(Exchange exchange) throws IOException {
		project(exchange);
		String entityCode = exchange.query("EntityCode");
		Kind kind = Arrays.stream(Kind.values()).filter(k -> k.entityCode.equals(entityCode)).findFirst()
				.orElseThrow(() -> new Failure(400, "Unknown EntityCode " + entityCode));
		page(exchange, new ArrayList<>(metadata.get(kind)));
	}

	private void listUsers(Exchange exchange) throws IOException {
		long project = project(exchange);
		List<JsonElement> answer = new ArrayList<>();
		members.get(project).forEach(id -> answer.add(users.get(id)));
		page(exchange, answer);
	}

	private void listItems(Exchange exchange) throws IOException {
		long project = project(exchange);
		Kind kind = kindOfPath(exchange);
		List<JsonElement> answer = new ArrayList<>();
		items.values().stream().filter(item -> item.project == project && item.kind == kind)
				.forEach(item -> answer.add(json(item)));
		page(exchange, answer);
	}

	private void createItem(Exchange exchange) throws IOException {
		long project = project(exchange);
		Kind kind = kindOfPath(exchange);
		JsonObject body = exchange.jsonObject();
		Item item = new Item(nextId(), project, kind);
		apply(item, body);
		for (JsonObject field : metadata.get(kind)) {
			String name = field.get("name").getAsString();
			if (field.get("is_required").getAsBoolean() && isEmpty(value(item, attribute(kind, name)))) {
				throw new Failure(400, name + " is required");
			}
		}
		String now = DATE_TIME.format(now());
		item.fields.addProperty("date_created", now);
		item.fields.addProperty("opened_by", Long.toString(me));
		touch(item, now);
		items.put(item.id, item);
		exchange.json(201, json(item));
	}

	private void getItem(Exchange exchange) throws IOException {
		exchange.json(200, json(itemOfPath(exchange)));
	}

	private void updateItem(Exchange exchange) throws IOException {
		Item item = itemOfPath(exchange);
		apply(item, exchange.jsonObject());
		touch(item, DATE_TIME.format(now()));
		exchange.json(200, json(item));
	}

	private void deleteItem(Exchange exchange) throws IOException {
		items.remove(itemOfPath(exchange).id);
		exchange.empty(204);
	}

	private void listNotes(Exchange exchange) throws IOException {
		page(exchange, new ArrayList<>(entityOfPath(exchange).notes));
	}

	private void createNote(Exchange exchange) throws IOException {
		Item item = entityOfPath(exchange);
		JsonElement description = exchange.jsonObject().get("description");
		if (description == null || description.isJsonNull() || description.getAsString().isEmpty()) {
			throw new Failure(400, "Description is required");
		}
		String now = DATE_TIME.format(now());
		JsonObject note = object("id", Long.toString(nextId()));
		note.addProperty("description", description.getAsString());
		note.addProperty("date_created", now);
		note.addProperty("date_updated", now);
		note.addProperty("user_name", displayName(me));
		item.notes.add(note);
		touch(item, now);
		exchange.json(201, note);
	}

	private void listFiles(Exchange exchange) throws IOException {
		page(exchange, new ArrayList<>(entityOfPath(exchange).files.values()));
	}

	private void createFile(Exchange exchange) throws IOException {
		Item item = entityOfPath(exchange);
		Map<String, Exchange.Part> parts = new LinkedHashMap<>();
		exchange.multipart().forEach(part -> parts.put(part.name, part));
		Exchange.Part file = parts.get("File");
		if (file == null || file.fileName == null || file.fileName.isEmpty()) {
			throw new Failure(400, "File is required");
		}
		String now = DATE_TIME.format(now());
		String id = Long.toString(nextId());
		JsonObject entry = object("id", id);
		entry.addProperty("file_name", file.fileName);
		entry.addProperty("title", parts.containsKey("Title") ? parts.get("Title").text() : file.fileName);
		entry.addProperty("comments", parts.containsKey("Comments") ? parts.get("Comments").text() : null);
		entry.addProperty("date_created", now);
		entry.addProperty("date_updated", now);
		entry.addProperty("user_name", displayName(me));
		item.files.put(id, entry);
		item.contents.put(id, file.content);
		touch(item, now);
		exchange.json(201, entry);
	}

	private void getFile(Exchange exchange) throws IOException {
		Item item = entityOfPath(exchange);
		String id = fileOfPath(exchange, item);
		exchange.respond(200, "application/octet-stream", item.contents.get(id));
	}

	private void deleteFile(Exchange exchange) throws IOException {
		Item item = entityOfPath(exchange);
		String id = fileOfPath(exchange, item);
		item.files.remove(id);
		item.contents.remove(id);
		touch(item, DATE_TIME.format(now()));
		exchange.empty(204);
	}

	private void listLinks(Exchange exchange) throws IOException {
		page(exchange, new ArrayList<>(entityOfPath(exchange).links));
	}

	/**
	 * A link to an item that doesn't exist fails as QAComplete's database does, with a 500.
	 */
	private void createLink(Exchange exchange) throws IOException {
		Item item = entityOfPath(exchange);
		JsonObject body = exchange.jsonObject();
		String entityCode = text(body.get("LinkedEntityCode"));
		String linkedId = text(body.get("LinkedEntityId"));
		Item target = linkedId == null ? null : items.get(Long.valueOf(linkedId));
		if (target == null || !target.kind.entityCode.equals(entityCode)) {
			throw new Failure(500, "No entity with EntityCode " + entityCode + " and ID " + linkedId + " was found");
		}
		JsonObject link = object("link_id", nextId());
		link.addProperty("entity_id", item.id);
		link.addProperty("linked_entity_code", target.kind.entityCode);
		link.addProperty("linked_entity_id", target.id);
		link.addProperty("title", text(target.fields.get("title")));
		item.links.add(link);
		touch(item, DATE_TIME.format(now()));
		exchange.json(201, link);
	}

	private void deleteLink(Exchange exchange) throws IOException {
		Item item = entityOfPath(exchange);
		String link = exchange.pathVariable("link");
		if (!item.links.removeIf(candidate -> candidate.get("link_id").getAsString().equals(link))) {
			throw new Failure(404, "Linked item " + link + " was not found");
		}
		touch(item, DATE_TIME.format(now()));
		exchange.empty(204);
	}

	/**
	 * Sets the values of the body: standard fields under their lower snake case names, custom fields by id; dates of
	 * standard fields in QAComplete's form, values of choice and user fields checked against the seed. Properties that
	 * are no field of the item, or fields that only the server sets, are ignored.
	 */
	private void apply(Item item, JsonObject body) {
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			if (entry.getKey().equals("CustomFields")) {
				if (!entry.getValue().isJsonArray()) {
					continue;
				}
				for (JsonElement element : entry.getValue().getAsJsonArray()) {
					JsonObject custom = element.getAsJsonObject();
					String id = text(custom.get("Id"));
					JsonObject definition = definition(item.kind, id);
					if (definition == null) {
						throw new Failure(400, "Unknown custom field " + id);
					}
					String value = check(item, definition, text(custom.get("Value")));
					JsonObject stored = object("id", id);
					stored.addProperty("name", definition.get("caption").getAsString());
					stored.addProperty("value", value);
					item.customFields.put(id, stored);
				}
				continue;
			}
			String value = text(entry.getValue());
			JsonObject definition = definition(item.kind, entry.getKey());
			if (definition != null && !SERVER_FIELDS.contains(definition.get("name").getAsString())) {
				item.fields.addProperty(snakeCase(entry.getKey()), check(item, definition, value));
			} else if (USER_FIELDS.contains(entry.getKey())) {
				item.fields.addProperty(snakeCase(entry.getKey()), checkUser(item, value));
			}
		}
	}

	private String check(Item item, JsonObject definition, String value) {
		String type = definition.get("field_type").getAsString();
		String name = definition.get("name").getAsString();
		if (isEmpty(value)) {
			return value;
		}
		if (type.equals("ComboBox") || type.equals("ComboBoxMultiSelect")) {
			List<String> keys = new ArrayList<>();
			definition.getAsJsonArray("allowed_values")
					.forEach(option -> keys.add(option.getAsJsonObject().get("key").getAsString()));
			for (String part : type.equals("ComboBox") ? List.of(value) : Arrays.asList(value.split(", "))) {
				if (!keys.contains(part)) {
					throw new Failure(400, "Invalid value '" + part + "' for field " + name);
				}
			}
		} else if (type.equals("ComboBoxUsersProjMembers")) {
			return checkUser(item, value);
		} else if (type.equals("TextBoxDate") && !name.startsWith("Custom") && !value.equals(EMPTY_DATE)) {
			return normalizedDate(value, name);
		}
		return value;
	}

	private String checkUser(Item item, String value) {
		if (!isEmpty(value)
				&& (!value.matches("\\d{1,18}") || !members.get(item.project).contains(Long.valueOf(value)))) {
			throw new Failure(400, "User " + value + " is not a member of project " + item.project);
		}
		return value;
	}

	/**
	 * A date, or a date and time, in QAComplete's form with seven fraction digits.
	 */
	private static String normalizedDate(String value, String name) {
		try {
			Instant instant = value.length() == 10 ? LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant()
					: LocalDateTime.parse(value).toInstant(ZoneOffset.UTC);
			return DATE_TIME.format(instant);
		} catch (DateTimeParseException e) {
			throw new Failure(400, "Invalid date '" + value + "' for field " + name);
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty() || value.equals("0");
	}

	/**
	 * The field of the metadata that an item attribute holds.
	 */
	private JsonObject definition(Kind kind, String attribute) {
		return metadata.get(kind).stream()
				.filter(field -> attribute(kind, field.get("name").getAsString()).equals(attribute)).findFirst()
				.orElse(null);
	}

	/**
	 * The name of the item attribute of a metadata field: the status of agile tasks is their StatusCode.
	 */
	private static String attribute(Kind kind, String field) {
		return kind == Kind.AGILE_TASK && field.equals("Status") ? "StatusCode" : field;
	}

	private String value(Item item, String name) {
		JsonObject custom = item.customFields.get(name);
		return custom != null ? text(custom.get("value")) : text(item.fields.get(snakeCase(name)));
	}

	private void touch(Item item, String now) {
		item.fields.addProperty("date_updated", now);
		item.fields.addProperty("update_user_id", Long.toString(me));
	}

	/**
	 * The item as QAComplete answers it, with its counts of notes and files.
	 */
	private JsonObject json(Item item) {
		JsonObject answer = object("id", item.id);
		answer.addProperty("project_id", item.project);
		item.fields.entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue()));
		if (item.kind == Kind.DEFECT) {
			answer.addProperty("nbr_notes", Integer.toString(item.notes.size()));
			answer.addProperty("nbr_files", Integer.toString(item.files.size()));
		}
		JsonArray custom = new JsonArray();
		item.customFields.values().forEach(custom::add);
		answer.add("custom_fields", custom);
		return answer;
	}

	private String displayName(long userId) {
		JsonObject user = users.get(userId);
		return user.get("last_name").getAsString() + ", " + user.get("first_name").getAsString();
	}

	/**
	 * One page of the list, from {@code Offset}, at most {@code Limit} long.
	 */
	private static void page(Exchange exchange, List<? extends JsonElement> all) throws IOException {
		int offset = number(exchange.query("Offset"), 0);
		int limit = number(exchange.query("Limit"), DEFAULT_LIMIT);
		List<? extends JsonElement> slice = all.subList(Math.min(offset, all.size()),
				Math.min(offset + limit, all.size()));
		JsonObject resultSet = object("count", slice.size());
		resultSet.addProperty("offset", offset);
		resultSet.addProperty("total", all.size());
		JsonObject answer = new JsonObject();
		answer.add("metadata", object("result_set", resultSet));
		JsonArray results = new JsonArray();
		slice.forEach(results::add);
		answer.add("results", results);
		exchange.json(200, answer);
	}

	private static int number(String text, int otherwise) {
		if (text == null) {
			return otherwise;
		}
		try {
			return Math.max(0, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			throw new Failure(400, "Invalid number '" + text + "'");
		}
	}

	private long project(Exchange exchange) {
		String id = exchange.pathVariable("project");
		if (!id.matches("\\d{1,18}") || !projects.containsKey(Long.valueOf(id))) {
			throw new Failure(404, "Project " + id + " was not found");
		}
		return Long.parseLong(id);
	}

	private static Kind kindOfPath(Exchange exchange) {
		String path = exchange.pathVariable("kind");
		String version = exchange.pathVariable("version");
		return Arrays.stream(Kind.values()).filter(kind -> kind.path.equals(path) && kind.version.equals(version))
				.findFirst().orElseThrow(() -> new Failure(404, "No resource at " + exchange.path()));
	}

	private Item itemOfPath(Exchange exchange) {
		long project = project(exchange);
		Kind kind = kindOfPath(exchange);
		return item(project, kind, exchange.pathVariable("id"));
	}

	private Item entityOfPath(Exchange exchange) {
		long project = project(exchange);
		String code = exchange.pathVariable("entity");
		Kind kind = Arrays.stream(Kind.values()).filter(k -> k.entityCode.equals(code)).findFirst()
				.orElseThrow(() -> new Failure(404, "No resource at " + exchange.path()));
		return item(project, kind, exchange.pathVariable("id"));
	}

	private Item item(long project, Kind kind, String id) {
		Item item = id.matches("\\d{1,18}") ? items.get(Long.valueOf(id)) : null;
		if (item == null || item.project != project || item.kind != kind) {
			throw new Failure(404, "No entity with EntityCode " + kind.entityCode + " and ID " + id + " was found");
		}
		return item;
	}

	private static String fileOfPath(Exchange exchange, Item item) {
		String id = exchange.pathVariable("file");
		if (!item.files.containsKey(id)) {
			throw new Failure(404, "Attachment " + id + " was not found");
		}
		return id;
	}

	/**
	 * DateUpdated becomes date_updated, AssigneeUserId assignee_user_id; names with an underscore or in lower case
	 * stay as they are.
	 */
	private static String snakeCase(String name) {
		if (name.contains("_") || name.equals(name.toLowerCase(Locale.US))) {
			return name;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isUpperCase(c) && i > 0) {
				result.append('_');
			}
			result.append(Character.toLowerCase(c));
		}
		return result.toString();
	}

	private static String text(JsonElement element) {
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static JsonObject errors(String message) {
		JsonArray errors = new JsonArray();
		errors.add(object("message", message));
		return object("errors", errors);
	}

	private static JsonObject object(String name, Object value) {
		JsonObject object = new JsonObject();
		if (value instanceof JsonElement) {
			object.add(name, (JsonElement) value);
		} else if (value instanceof Number) {
			object.addProperty(name, (Number) value);
		} else {
			object.add(name, value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value));
		}
		return object;
	}
}
