// Stand-in for codebeamer's REST API v3 (/api/v3) and the parts of its legacy REST API (/rest), as the codebeamer
// connector (076) calls them, under the context path /cb: the version, projects, trackers, tracker schemas, field
// permissions, association types and users it lists; tracker items created, read, updated, deleted and queried;
// comments, attachments, associations (item links and external URLs), relations, children and the outline.
package com.selvovo.stubs.servers.codebeamer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for codebeamer's REST APIs as the codebeamer connector calls them, served under the context path
 * {@link #CONTEXT}: the repository location is the stand-in's URL with that path. Every request must carry basic
 * authentication of the user and secret it was started with; otherwise it answers the 401 refusal as a JSON error
 * body ({@code message}, {@code resourceUri}). Errors of API v3 are such bodies (a tracker item that is not there:
 * "Not accessible tracker item ids", a missing mandatory value: "Mandatory field ... value is missing"), errors of the
 * legacy API carry {@code exception} and {@code message}. Tracker items, their comments, attachments and
 * associations are kept in memory; the users, projects, trackers, their fields, options and association types are a
 * seed made at start.
 */
public class CodebeamerServer extends StandIn {

	/**
	 * The path the web application is served under, as in {@code https://codebeamer.example.com/cb}.
	 */
	public static final String CONTEXT = "/cb";
	protected static final String V3 = CONTEXT + "/api/v3";
	protected static final String V1 = CONTEXT + "/rest";
	private static final String VERSION = "22.10";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	private static final Pattern NUMBER = Pattern.compile("\\d{1,18}");
	private static final String ITEM_REFERENCE = "TrackerItemReference";
	private static final String USER_REFERENCE = "UserReference";
	private static final String CHOICE_REFERENCE = "ChoiceOptionReference";

	/**
	 * A field of a tracker: what the tracker's schema answers, and the item property that keeps the value of a
	 * standard field (null for a custom field, kept in the item's {@code customFields}).
	 */
	private static final class TrackerField {
		final JsonObject schema;
		final String property;
		final boolean readOnly;

		TrackerField(JsonObject schema, String property, boolean readOnly) {
			this.schema = schema;
			this.property = property;
			this.readOnly = readOnly;
		}

		int id() {
			return schema.get("id").getAsInt();
		}

		String name() {
			return schema.get("name").getAsString();
		}

		String kind() {
			return schema.get("type").getAsString();
		}

		boolean isReference() {
			return kind().endsWith("ChoiceField") || kind().equals("MemberField");
		}

		boolean isMultiple() {
			return schema.get("multipleValues").getAsBoolean();
		}

		/**
		 * The type of the field's values, the value model without its reference type: "ChoiceFieldValue".
		 */
		String valueType() {
			return schema.get("valueModel").getAsString().split("<")[0];
		}
	}

	/**
	 * A tracker of a project, with its type and fields.
	 */
	private static final class Tracker {
		final long id;
		final String name;
		final JsonObject project;
		final int typeId;
		final String typeName;
		final Map<Integer, TrackerField> fields = new LinkedHashMap<>();

		Tracker(long id, String name, JsonObject project, int typeId, String typeName) {
			this.id = id;
			this.name = name;
			this.project = project;
			this.typeId = typeId;
			this.typeName = typeName;
		}
	}

	/**
	 * A tracker item: its standard fields by property name, its custom fields' values as answered, its place in the
	 * tracker's hierarchy, comments and attachments.
	 */
	private static final class Item {
		final long id;
		final Tracker tracker;
		final Instant createdAt;
		final JsonObject createdBy;
		long version = 1;
		Instant modifiedAt;
		JsonObject modifiedBy;
		Long parent;
		long ordinal;
		final Map<String, JsonElement> properties = new LinkedHashMap<>();
		final Map<Integer, JsonObject> customFields = new TreeMap<>();
		final List<JsonObject> comments = new ArrayList<>();
		final List<JsonObject> attachments = new ArrayList<>();
		final Map<String, byte[]> contents = new LinkedHashMap<>();

		Item(long id, Tracker tracker, Instant createdAt, JsonObject createdBy) {
			this.id = id;
			this.tracker = tracker;
			this.createdAt = createdAt;
			this.createdBy = createdBy;
			this.modifiedAt = createdAt;
			this.modifiedBy = createdBy;
		}

		String name() {
			JsonElement name = properties.get("name");
			return name == null ? "" : name.getAsString();
		}
	}

	/**
	 * An association of an item with another item ({@code to}) or with an external URL ({@code url}).
	 */
	private static final class Association {
		final long id;
		final long from;
		final Long to;
		final String url;
		final JsonObject type;

		Association(long id, long from, Long to, String url, JsonObject type) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.url = url;
			this.type = type;
		}
	}

	/**
	 * A request the tool refuses with 400 and its message.
	 */
	private static final class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	private final Map<Long, Tracker> trackers = new LinkedHashMap<>();
	private final Map<Long, JsonObject> associationTypes = new LinkedHashMap<>();
	private final Map<Long, Item> items = new LinkedHashMap<>();
	private final Map<Long, Association> associations = new LinkedHashMap<>();

	public CodebeamerServer(String user, String secret) {
		super(user, secret);
		user(user, "Hub", "User", "Integration");
		user("alice", "Alice", "Archer", "Developer");
		user("bob", "Bob", "Baker", "Tester");
		JsonObject infotainment = project("Infotainment");
		tracker(infotainment, "Bugs", 2, "Bug");
		tracker(infotainment, "Test Runs", 9, "Test Run");
		tracker(project("Powertrain"), "Tasks", 6, "Task");
		associationType(1, "depends");
		associationType(4, "related");
		associationType(6, "child");
	}

	// the seed

	private void user(String name, String firstName, String lastName, String title) {
		long id = nextId();
		JsonObject user = reference(id, name, USER_REFERENCE);
		user.addProperty("email", name + "@example.com");
		user.addProperty("title", title);
		user.addProperty("firstName", firstName);
		user.addProperty("lastName", lastName);
		users.put(id, user);
	}

	private JsonObject project(String name) {
		JsonObject project = reference(nextId(), name, "ProjectReference");
		projects.put(project.get("id").getAsLong(), project);
		return project;
	}

	private void associationType(long id, String name) {
		JsonObject type = reference(id, name, "AssociationTypeReference");
		associationTypes.put(id, type);
	}

	/**
	 * A tracker with the standard fields of every tracker and a few custom fields (ids from 1000).
	 */
	private void tracker(JsonObject project, String name, int typeId, String typeName) {
		Tracker tracker = new Tracker(nextId(), name, project, typeId, typeName);
		field(tracker, 0, "ID", "IntegerField", "IntegerFieldValue", "id", true);
		field(tracker, 3, "Summary", "TextField", "TextFieldValue", "name", false);
		field(tracker, 80, "Description", "WikiTextField", "WikiTextFieldValue", "description", false);
		field(tracker, 84, "Description Format", "TextField", "TextFieldValue", "descriptionFormat", false);
		choiceField(tracker, 7, "Status", "status", false, "New", "In Progress", "Resolved", "Closed");
		choiceField(tracker, 2, "Priority", "priority", false, "Highest", "High", "Normal", "Low");
		referenceField(tracker, 5, "Assigned to", "UserChoiceField", "assignedTo", USER_REFERENCE, true, false);
		referenceField(tracker, 17, "Subjects", "TrackerItemChoiceField", "subjects", ITEM_REFERENCE, true, false);
		field(tracker, 20, "Story Points", "IntegerField", "IntegerFieldValue", "storyPoints", false);
		// the server names no tracker item field for these four; the item's JSON has them as createdAt, ...
		untitled(field(tracker, 4, "Submitted at", "DateField", "DateFieldValue", "createdAt", true));
		untitled(referenceField(tracker, 6, "Submitted by", "UserChoiceField", "createdBy", USER_REFERENCE, false,
				true));
		untitled(field(tracker, 74, "Modified at", "DateField", "DateFieldValue", "modifiedAt", true));
		untitled(referenceField(tracker, 75, "Modified by", "UserChoiceField", "modifiedBy", USER_REFERENCE, false,
				true));
		field(tracker, 1000, "Customer", "TextField", "TextFieldValue", null, false);
		TrackerField estimate = field(tracker, 1001, "Estimate", "DecimalField", "DecimalFieldValue", null, false);
		estimate.schema.addProperty("min", 0);
		estimate.schema.addProperty("max", 1000);
		field(tracker, 1002, "Approved", "BoolField", "BoolFieldValue", null, false);
		field(tracker, 1003, "Deadline", "DateField", "DateFieldValue", null, false);
		choiceField(tracker, 1004, "Platforms", null, true, "Android", "iOS", "Web");
		referenceField(tracker, 1005, "Found in", "TrackerItemChoiceField", null, ITEM_REFERENCE, false, false);
		referenceField(tracker, 1006, "Reviewers", "UserChoiceField", null, USER_REFERENCE, true, false);
		field(tracker, 1007, "Effort", "DurationField", "DurationFieldValue", null, false);
		field(tracker, 1008, "Internal notes", "TextField", "TextFieldValue", null, false);
		field(tracker, 1009, "Build", "UrlField", "UrlFieldValue", null, false);
		trackers.put(tracker.id, tracker);
	}

	private TrackerField field(Tracker tracker, int id, String name, String kind, String valueModel, String property,
			boolean readOnly) {
		JsonObject schema = new JsonObject();
		schema.addProperty("id", id);
		schema.addProperty("name", name);
		schema.addProperty("type", kind);
		schema.addProperty("hidden", false);
		schema.addProperty("valueModel", valueModel);
		if (property != null) {
			schema.addProperty("trackerItemField", property);
		}
		schema.addProperty("multipleValues", false);
		TrackerField field = new TrackerField(schema, property, readOnly);
		tracker.fields.put(id, field);
		return field;
	}

	private static void untitled(TrackerField field) {
		field.schema.remove("trackerItemField");
	}

	private void choiceField(Tracker tracker, int id, String name, String property, boolean multiple,
			String... options) {
		TrackerField field = referenceField(tracker, id, name, "OptionChoiceField", property, CHOICE_REFERENCE,
				multiple, false);
		JsonArray values = new JsonArray();
		for (int i = 0; i < options.length; i++) {
			values.add(reference(i + 1, options[i], CHOICE_REFERENCE));
		}
		field.schema.add("options", values);
	}

	private TrackerField referenceField(Tracker tracker, int id, String name, String kind, String property,
			String referenceType, boolean multiple, boolean readOnly) {
		TrackerField field = field(tracker, id, name, kind, "ChoiceFieldValue<" + referenceType + ">", property,
				readOnly);
		field.schema.addProperty("referenceType", referenceType);
		field.schema.addProperty("multipleValues", multiple);
		return field;
	}

	// authentication and errors

	@Override
	protected boolean authorize(Exchange exchange) throws Exception {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, exchange.basicCredentials() == null ? "Authentication required"
				: "Invalid user name or password");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "Resource not found");
	}

	/**
	 * The tool's error body: API v3's {@code message} and {@code resourceUri}, the legacy API's {@code exception} and
	 * {@code message}.
	 */
	protected static void error(Exchange exchange, int status, String message) throws IOException {
		JsonObject body = new JsonObject();
		String path = exchange.path();
		if (path.startsWith(V1 + "/")) {
			body.addProperty("exception", status == 404 ? "ObjectNotFoundException"
					: status == 401 ? "AuthenticationException" : "IllegalArgumentException");
		} else {
			body.addProperty("resourceUri", path.startsWith(V3) ? path.substring(V3.length()) : path);
		}
		body.addProperty("message", message);
		exchange.json(status, body);
	}

	/**
	 * Registers an endpoint whose requests are answered one at a time.
	 */
	protected final void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			synchronized (this) {
				handler.handle(exchange);
			}
		});
	}

	@Override
	protected void routes() {
		on("GET", V1 + "/version", exchange -> exchange.json(200, new JsonPrimitive(VERSION)));
		on("GET", V1 + "/projects/page/{page}", this::listProjectsV1);
		on("GET", V1 + "/project/{id}/trackers", this::listTrackersV1);
		on("GET", V1 + "/association/types", this::listAssociationTypesV1);
		on("GET", V1 + "/item/{id}", this::getItemV1);
		on("GET", V1 + "/item/{id}/associations", this::listAssociationsV1);
		on("POST", V1 + "/association", this::createAssociationV1);
		on("DELETE", V1 + "/association/{id}", this::deleteAssociationV1);

		on("GET", V3 + "/projects", this::listProjects);
		on("GET", V3 + "/trackers/{id}", this::getTracker);
		on("GET", V3 + "/trackers/{id}/schema", this::getSchema);
		on("GET", V3 + "/trackers/{id}/fields/{field}/permissions", this::getPermissions);
		on("GET", V3 + "/trackers/{id}/outline", this::getOutline);
		on("PATCH", V3 + "/trackers/{id}/children", this::moveToRoot);
		on("GET", V3 + "/associations/types", exchange -> exchange.json(200, toArray(associationTypes.values()
				.stream().map(type -> object("id", type.get("id"), "name", type.get("name")))
				.collect(Collectors.toList()))));
		on("POST", V3 + "/associations", this::createAssociation);
		on("GET", V3 + "/associations/{id}", this::getAssociation);
		on("DELETE", V3 + "/associations/{id}", this::deleteAssociation);
		on("GET", V3 + "/users/findByEmail", exchange -> findUser(exchange, "email", exchange.query("email")));
		on("GET", V3 + "/users/findByName", exchange -> findUser(exchange, "name", exchange.query("name")));
		on("GET", V3 + "/users/{id}", this::getUser);
		on("POST", V3 + "/trackers/{id}/items", this::createItem);
		on("GET", V3 + "/items/query", exchange -> query(exchange, exchange.query("queryString"),
				exchange.query("page"), exchange.query("pageSize")));
		on("POST", V3 + "/items/query", exchange -> {
			JsonObject body = exchange.jsonObject();
			query(exchange, text(body, "queryString"), text(body, "page"), text(body, "pageSize"));
		});
		on("GET", V3 + "/items/{id}", exchange -> withItem(exchange, item -> exchange.json(200, itemJson(item))));
		on("PUT", V3 + "/items/{id}/fields", this::updateFields);
		on("DELETE", V3 + "/items/{id}", this::deleteItem);
		on("GET", V3 + "/items/{id}/relations", this::getRelations);
		on("POST", V3 + "/items/{id}/children", this::addChild);
		on("GET", V3 + "/items/{id}/comments", exchange -> withItem(exchange,
				item -> exchange.json(200, toArray(item.comments))));
		on("POST", V3 + "/items/{id}/comments", exchange -> addComment(exchange, null));
		on("POST", V3 + "/items/{id}/comments/{parent}", exchange -> addComment(exchange,
				exchange.pathVariable("parent")));
		on("GET", V3 + "/items/{id}/attachments", exchange -> withItem(exchange,
				item -> exchange.json(200, object("attachments", toArray(item.attachments)))));
		on("POST", V3 + "/items/{id}/attachments", this::addAttachments);
		on("GET", V3 + "/items/{id}/attachments/{attachment}/content", this::getAttachmentContent);
		on("DELETE", V3 + "/items/{id}/attachments/{attachment}", this::deleteAttachment);
	}

	// the legacy API (/rest)

	private void listProjectsV1(Exchange exchange) throws IOException {
		List<JsonObject> all = projects.values().stream()
				.map(project -> object("uri", "/project/" + project.get("id").getAsLong(), "name", project.get("name")))
				.collect(Collectors.toList());
		int page = number(exchange.pathVariable("page"), 1);
		int size = number(exchange.query("pagesize"), 100);
		JsonObject answer = object("page", page, "size", size, "total", all.size());
		answer.add("projects", toArray(slice(all, page, size)));
		exchange.json(200, answer);
	}

	private void listTrackersV1(Exchange exchange) throws IOException {
		Long projectId = id(exchange.pathVariable("id"));
		if (projectId == null || !projects.containsKey(projectId)) {
			error(exchange, 404, "No project with id " + exchange.pathVariable("id"));
			return;
		}
		exchange.json(200, toArray(trackers.values().stream()
				.filter(tracker -> tracker.project.get("id").getAsLong() == projectId)
				.map(tracker -> object("uri", "/tracker/" + tracker.id, "name", tracker.name, "type",
						object("uri", "/tracker/type/" + tracker.typeId, "name", tracker.typeName)))
				.collect(Collectors.toList())));
	}

	private void listAssociationTypesV1(Exchange exchange) throws IOException {
		exchange.json(200, toArray(associationTypes.values().stream().map(this::associationTypeV1)
				.collect(Collectors.toList())));
	}

	private JsonObject associationTypeV1(JsonObject type) {
		return object("uri", "/association/type/" + type.get("id").getAsLong(), "name", type.get("name"));
	}

	private void getItemV1(Exchange exchange) throws IOException {
		Item item = item(exchange.pathVariable("id"));
		if (item == null) {
			error(exchange, 404, "No tracker item with id " + exchange.pathVariable("id"));
			return;
		}
		JsonObject tracker = object("uri", "/tracker/" + item.tracker.id, "name", item.tracker.name, "project",
				object("uri", "/project/" + item.tracker.project.get("id").getAsLong(), "name",
						item.tracker.project.get("name")));
		JsonObject json = object("uri", "/item/" + item.id, "name", item.name(), "version", item.version, "tracker",
				tracker, "submittedAt", DATE.format(item.createdAt), "modifiedAt", DATE.format(item.modifiedAt));
		exchange.json(200, json);
	}

	private void listAssociationsV1(Exchange exchange) throws IOException {
		Item item = item(exchange.pathVariable("id"));
		if (item == null) {
			error(exchange, 404, "No tracker item with id " + exchange.pathVariable("id"));
			return;
		}
		exchange.json(200, toArray(associations.values().stream().filter(association -> association.from == item.id)
				.map(this::associationV1).collect(Collectors.toList())));
	}

	private JsonObject associationV1(Association association) {
		JsonObject json = object("uri", "/association/" + association.id, "type", associationTypeV1(association.type),
				"from", object("uri", "/item/" + association.from, "name", items.get(association.from).name()));
		if (association.to != null) {
			Item to = items.get(association.to);
			json.add("to", object("uri", "/item/" + association.to, "name", to == null ? "" : to.name()));
		}
		if (association.url != null) {
			json.addProperty("url", association.url);
		}
		return json;
	}

	/**
	 * An association of an item with an external URL: {@code from} the item's URI, {@code type} the type's URI.
	 */
	private void createAssociationV1(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		Item from = text(body, "from") == null ? null : item(text(body, "from").replaceFirst("^/item/", ""));
		JsonObject type = text(body, "type") == null ? null
				: associationTypes.get(id(text(body, "type").replaceFirst("^/association/type/", "")));
		String url = text(body, "url");
		if (from == null || type == null || url == null || url.isEmpty()) {
			error(exchange, 400, "An association needs an item (from), a type and a URL");
			return;
		}
		Association association = new Association(nextId(), from.id, null, url, type);
		associations.put(association.id, association);
		exchange.json(201, associationV1(association));
	}

	private void deleteAssociationV1(Exchange exchange) throws IOException {
		Long id = id(exchange.pathVariable("id"));
		if (id == null || associations.remove(id) == null) {
			error(exchange, 404, "No association with id " + exchange.pathVariable("id"));
			return;
		}
		exchange.empty(204);
	}

	// API v3: projects, trackers, schemas and users

	private void listProjects(Exchange exchange) throws IOException {
		List<JsonObject> all = new ArrayList<>(projects.values());
		exchange.json(200, toArray(slice(all, number(exchange.query("page"), 1),
				number(exchange.query("pageSize"), 25))));
	}

	private Tracker tracker(Exchange exchange) throws IOException {
		Long id = id(exchange.pathVariable("id"));
		Tracker tracker = id == null ? null : trackers.get(id);
		if (tracker == null) {
			error(exchange, 404, "Tracker is not found");
		}
		return tracker;
	}

	private void getTracker(Exchange exchange) throws IOException {
		Tracker tracker = tracker(exchange);
		if (tracker != null) {
			exchange.json(200, object("id", tracker.id, "name", tracker.name, "project", tracker.project));
		}
	}

	private void getSchema(Exchange exchange) throws IOException {
		Tracker tracker = tracker(exchange);
		if (tracker != null) {
			exchange.json(200, toArray(tracker.fields.values().stream().map(field -> field.schema)
					.collect(Collectors.toList())));
		}
	}

	/**
	 * The field's permissions per status of the tracker; no role may see the internal notes.
	 */
	private void getPermissions(Exchange exchange) throws IOException {
		Tracker tracker = tracker(exchange);
		if (tracker == null) {
			return;
		}
		int fieldId = number(exchange.pathVariable("field"), -1);
		TrackerField field = tracker.fields.get(fieldId);
		if (field == null) {
			error(exchange, 404, "Field is not found");
			return;
		}
		JsonArray answer = new JsonArray();
		for (JsonElement status : tracker.fields.get(7).schema.getAsJsonArray("options")) {
			JsonArray permissions = new JsonArray();
			if (!field.name().equals("Internal notes")) {
				permissions.add(object("role", object("id", 1, "name", "Developer"), "field",
						object("id", field.id(), "name", field.name()), "project", tracker.project, "accessLevel",
						field.readOnly ? "READ" : "EDIT"));
			}
			answer.add(object("status", status, "permissions", permissions));
		}
		exchange.json(200, answer);
	}

	/**
	 * The reference of the user the stand-in was started with.
	 */
	private JsonObject currentUser() {
		JsonObject me = users.values().stream().filter(candidate -> candidate.get("name").getAsString().equals(user))
				.findFirst().orElseThrow();
		return reference(me.get("id").getAsLong(), user, USER_REFERENCE);
	}

	private void getUser(Exchange exchange) throws IOException {
		Long id = id(exchange.pathVariable("id"));
		JsonObject found = id == null ? null : users.get(id);
		if (found == null) {
			error(exchange, 404, "User is not found");
		} else {
			exchange.json(200, found);
		}
	}

	private void findUser(Exchange exchange, String property, String value) throws IOException {
		JsonObject found = users.values().stream()
				.filter(candidate -> candidate.get(property).getAsString().equalsIgnoreCase(String.valueOf(value)))
				.findFirst().orElse(null);
		if (found == null) {
			error(exchange, 404, "User is not found");
		} else {
			exchange.json(200, found);
		}
	}

	// API v3: tracker items

	/**
	 * Answers a request about an item that is there.
	 */
	private interface ItemHandler {
		void handle(Item item) throws Exception;
	}

	private Item item(String id) {
		Long key = id(id);
		return key == null ? null : items.get(key);
	}

	private void withItem(Exchange exchange, ItemHandler handler) throws Exception {
		Item item = item(exchange.pathVariable("id"));
		if (item == null) {
			error(exchange, 404, "Not accessible tracker item ids: [" + exchange.pathVariable("id") + "]");
		} else {
			handler.handle(item);
		}
	}

	private JsonObject itemJson(Item item) {
		JsonObject json = new JsonObject();
		json.addProperty("id", item.id);
		json.addProperty("version", item.version);
		json.add("tracker", reference(item.tracker.id, item.tracker.name, "TrackerReference"));
		json.addProperty("ordinal", item.ordinal);
		json.addProperty("createdAt", DATE.format(item.createdAt));
		json.add("createdBy", item.createdBy);
		json.addProperty("modifiedAt", DATE.format(item.modifiedAt));
		json.add("modifiedBy", item.modifiedBy);
		item.properties.forEach(json::add);
		if (item.parent != null && items.containsKey(item.parent)) {
			json.add("parent", itemReference(items.get(item.parent)));
		}
		json.add("children", toArray(children(item.tracker, item.id).stream().map(this::itemReference)
				.collect(Collectors.toList())));
		// an attachment is a comment of the item too: the item's comments list both
		JsonArray comments = new JsonArray();
		item.comments.forEach(comment -> comments.add(reference(comment.get("id").getAsLong(), "", "CommentReference")));
		item.attachments.forEach(attachment -> comments.add(reference(attachment.get("id").getAsLong(),
				attachment.get("name").getAsString(), "AttachmentReference")));
		json.add("comments", comments);
		json.add("customFields", toArray(new ArrayList<>(item.customFields.values())));
		return json;
	}

	private JsonObject itemReference(Item item) {
		return reference(item.id, item.name(), ITEM_REFERENCE);
	}

	private List<Item> children(Tracker tracker, Long parent) {
		return items.values().stream().filter(item -> item.tracker == tracker && Objects.equals(item.parent, parent))
				.sorted(Comparator.comparingLong(item -> item.ordinal)).collect(Collectors.toList());
	}

	/**
	 * A new item of the tracker from {@code customFields}, the values of all its fields; the summary is mandatory,
	 * the status starts at the first.
	 */
	private void createItem(Exchange exchange) throws Exception {
		Tracker tracker = tracker(exchange);
		if (tracker == null) {
			return;
		}
		JsonObject me = currentUser();
		Item item = new Item(nextId(), tracker, now(), me);
		item.properties.put("status", tracker.fields.get(7).schema.getAsJsonArray("options").get(0));
		try {
			applyValues(item, exchange.jsonObject().getAsJsonArray("customFields"));
			checkMandatory(item);
		} catch (BadRequest e) {
			error(exchange, 400, e.getMessage());
			return;
		}
		item.ordinal = children(tracker, null).stream().mapToLong(other -> other.ordinal + 1).max().orElse(0);
		items.put(item.id, item);
		exchange.json(201, itemJson(item));
	}

	private static void checkMandatory(Item item) throws BadRequest {
		if (item.name().trim().isEmpty()) {
			throw new BadRequest("Mandatory field Summary value is missing");
		}
	}

	/**
	 * Changes the item's fields from {@code fieldValues}; the item's version and modified time move on.
	 */
	private void updateFields(Exchange exchange) throws Exception {
		withItem(exchange, item -> {
			JsonObject body = exchange.jsonObject();
			Item changed = copy(item);
			try {
				applyValues(changed, body.getAsJsonArray("fieldValues"));
				if (body.has("tableValues") && body.get("tableValues").isJsonArray()) {
					applyValues(changed, body.getAsJsonArray("tableValues"));
				}
				checkMandatory(changed);
			} catch (BadRequest e) {
				error(exchange, 400, e.getMessage());
				return;
			}
			item.properties.clear();
			item.properties.putAll(changed.properties);
			item.customFields.clear();
			item.customFields.putAll(changed.customFields);
			touch(item);
			exchange.json(200, itemJson(item));
		});
	}

	private static Item copy(Item item) {
		Item copy = new Item(item.id, item.tracker, item.createdAt, item.createdBy);
		copy.properties.putAll(item.properties);
		copy.customFields.putAll(item.customFields);
		return copy;
	}

	/**
	 * A change of the item: its fields, comments, attachments, associations with items or its parent (not the
	 * associations with URLs, its children or the items that refer to it).
	 */
	private void touch(Item item) {
		item.version++;
		item.modifiedAt = now();
		item.modifiedBy = currentUser();
	}

	private void applyValues(Item item, JsonArray values) throws BadRequest {
		if (values == null) {
			return;
		}
		for (JsonElement element : values) {
			JsonObject value = element.getAsJsonObject();
			TrackerField field = value.has("fieldId") ? item.tracker.fields.get(value.get("fieldId").getAsInt()) : null;
			if (field == null) {
				throw new BadRequest("Unknown field id: " + value.get("fieldId"));
			}
			if (field.readOnly) {
				throw new BadRequest("Field " + field.name() + " is read only");
			}
			if (field.isReference()) {
				applyReferences(item, field, value.get("values"));
			} else {
				applyValue(item, field, value.get("value"));
			}
		}
	}

	/**
	 * The references of a choice field, each {@code id} and {@code type}; the reference of id 0 (unset) and an empty
	 * list clear the field.
	 */
	private void applyReferences(Item item, TrackerField field, JsonElement values) throws BadRequest {
		List<JsonObject> references = new ArrayList<>();
		if (values != null && values.isJsonArray()) {
			for (JsonElement element : values.getAsJsonArray()) {
				String id = text(element.getAsJsonObject(), "id");
				if (!"0".equals(id)) {
					references.add(resolve(item, field, id));
				}
			}
		}
		if (!field.isMultiple() && references.size() > 1) {
			throw new BadRequest("Field " + field.name() + " takes one value only");
		}
		if (field.property != null) {
			if (references.isEmpty()) {
				item.properties.remove(field.property);
			} else {
				item.properties.put(field.property, field.isMultiple() ? toArray(references) : references.get(0));
			}
		} else if (references.isEmpty()) {
			item.customFields.remove(field.id());
		} else {
			item.customFields.put(field.id(), object("fieldId", field.id(), "name", field.name(), "type",
					field.valueType(), "values", toArray(references)));
		}
	}

	private JsonObject resolve(Item item, TrackerField field, String id) throws BadRequest {
		String referenceType = field.schema.get("referenceType").getAsString();
		Long key = id(id);
		if (referenceType.equals(USER_REFERENCE) && key != null && users.containsKey(key)) {
			JsonObject found = users.get(key);
			return reference(key, found.get("name").getAsString(), USER_REFERENCE);
		}
		if (referenceType.equals(ITEM_REFERENCE) && key != null && items.containsKey(key) && key != item.id) {
			return itemReference(items.get(key));
		}
		if (referenceType.equals(CHOICE_REFERENCE)) {
			for (JsonElement option : field.schema.getAsJsonArray("options")) {
				if (option.getAsJsonObject().get("id").getAsString().equals(id)) {
					return option.getAsJsonObject();
				}
			}
		}
		throw new BadRequest(id + " is not a valid reference value for field " + field.name());
	}

	private void applyValue(Item item, TrackerField field, JsonElement value) throws BadRequest {
		JsonElement stored = value == null || value.isJsonNull() ? null : normalize(field, value);
		if (field.property != null) {
			if (stored == null) {
				item.properties.remove(field.property);
			} else {
				item.properties.put(field.property, stored);
			}
		} else if (stored == null) {
			item.customFields.remove(field.id());
		} else {
			item.customFields.put(field.id(), object("fieldId", field.id(), "name", field.name(), "type",
					field.valueType(), "value", stored));
		}
	}

	private static JsonElement normalize(TrackerField field, JsonElement value) throws BadRequest {
		try {
			switch (field.kind()) {
			case "DateField":
				return new JsonPrimitive(DATE.format(parseDate(value.getAsString())));
			case "DecimalField":
				double number = value.getAsDouble();
				JsonElement min = field.schema.get("min");
				JsonElement max = field.schema.get("max");
				if (min != null && number < min.getAsDouble() || max != null && number > max.getAsDouble()) {
					throw new BadRequest("Value of field " + field.name() + " is out of range: " + number);
				}
				return new JsonPrimitive(number);
			case "IntegerField":
			case "DurationField":
				return new JsonPrimitive(Long.parseLong(value.getAsString().trim()));
			case "BoolField":
				return new JsonPrimitive(Boolean.parseBoolean(value.getAsString()));
			default:
				return new JsonPrimitive(value.getAsString());
			}
		} catch (NumberFormatException | DateTimeParseException | UnsupportedOperationException e) {
			throw new BadRequest("Invalid value of field " + field.name() + ": " + value);
		}
	}

	private static Instant parseDate(String value) {
		try {
			return OffsetDateTime.parse(value).toInstant();
		} catch (DateTimeParseException e) {
			return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC);
		}
	}

	private void deleteItem(Exchange exchange) throws Exception {
		withItem(exchange, item -> {
			items.remove(item.id);
			associations.values().removeIf(association -> association.from == item.id
					|| Objects.equals(association.to, item.id));
			items.values().stream().filter(other -> Objects.equals(other.parent, item.id))
					.forEach(other -> other.parent = null);
			exchange.empty(204);
		});
	}

	// API v3: relations, associations and the hierarchy

	/**
	 * The items that refer to this one in a reference field (downstream references) and the associations from it.
	 */
	private void getRelations(Exchange exchange) throws Exception {
		withItem(exchange, item -> {
			JsonArray downstream = new JsonArray();
			for (Item other : items.values()) {
				if (refersTo(other, item.id)) {
					JsonObject revision = itemReference(other);
					revision.addProperty("version", other.version);
					downstream.add(object("itemRevision", revision));
				}
			}
			JsonArray outgoing = new JsonArray();
			associations.values().stream().filter(association -> association.from == item.id)
					.forEach(association -> outgoing.add(reference(association.id, "", "AssociationReference")));
			exchange.json(200, object("downstreamReferences", downstream, "outgoingAssociations", outgoing));
		});
	}

	private static boolean refersTo(Item other, long id) {
		List<JsonElement> values = new ArrayList<>(other.properties.values());
		other.customFields.values().forEach(value -> values.add(value.get("values")));
		for (JsonElement value : values) {
			if (value != null && value.isJsonArray()) {
				for (JsonElement element : value.getAsJsonArray()) {
					if (element.isJsonObject() && ITEM_REFERENCE.equals(text(element.getAsJsonObject(), "type"))
							&& String.valueOf(id).equals(text(element.getAsJsonObject(), "id"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * An association of two tracker items: {@code from}, {@code to} and {@code type}, each by id.
	 */
	private void createAssociation(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		Item from = item(reference(body, "from"));
		Item to = item(reference(body, "to"));
		String typeId = reference(body, "type");
		JsonObject type = typeId == null || id(typeId) == null ? null : associationTypes.get(id(typeId));
		if (from == null || to == null) {
			error(exchange, 404, "Reference tracker item is not found");
			return;
		}
		if (type == null) {
			error(exchange, 400, "Association type " + typeId + " is not a valid reference value");
			return;
		}
		Association association = new Association(nextId(), from.id, to.id, null, type);
		associations.put(association.id, association);
		touch(from);
		exchange.json(201, associationJson(association));
	}

	private static String reference(JsonObject body, String name) {
		JsonElement reference = body.get(name);
		return reference == null || !reference.isJsonObject() ? null : text(reference.getAsJsonObject(), "id");
	}

	private JsonObject associationJson(Association association) {
		JsonObject json = object("id", association.id, "from", itemReference(items.get(association.from)), "type",
				association.type);
		json.add("to", association.to == null ? JsonNull.INSTANCE : itemReference(items.get(association.to)));
		if (association.url != null) {
			json.addProperty("url", association.url);
		}
		return json;
	}

	private Association association(Exchange exchange) throws IOException {
		Long id = id(exchange.pathVariable("id"));
		Association association = id == null ? null : associations.get(id);
		if (association == null) {
			error(exchange, 404, "Association is not found");
		}
		return association;
	}

	private void getAssociation(Exchange exchange) throws IOException {
		Association association = association(exchange);
		if (association != null) {
			exchange.json(200, associationJson(association));
		}
	}

	private void deleteAssociation(Exchange exchange) throws IOException {
		Association association = association(exchange);
		if (association != null) {
			associations.remove(association.id);
			touch(items.get(association.from));
			exchange.empty(204);
		}
	}

	/**
	 * Makes the item of {@code id} the last child of this one.
	 */
	private void addChild(Exchange exchange) throws Exception {
		withItem(exchange, parent -> {
			Item child = item(text(exchange.jsonObject(), "id"));
			if (child == null || child.tracker != parent.tracker || child == parent) {
				error(exchange, 400, "Reference tracker item is not a valid child");
				return;
			}
			child.parent = parent.id;
			child.ordinal = children(parent.tracker, parent.id).stream().filter(other -> other != child)
					.mapToLong(other -> other.ordinal + 1).max().orElse(0);
			touch(child);
			exchange.json(200, itemReference(child));
		});
	}

	/**
	 * Makes the item of {@code itemReference} a root item of the tracker, at {@code index} among the root items.
	 */
	private void moveToRoot(Exchange exchange) throws IOException {
		Tracker tracker = tracker(exchange);
		if (tracker == null) {
			return;
		}
		JsonObject body = exchange.jsonObject();
		Item item = item(reference(body, "itemReference"));
		if (item == null || item.tracker != tracker) {
			error(exchange, 404, "Reference tracker item is not found");
			return;
		}
		List<Item> roots = children(tracker, null);
		roots.remove(item);
		item.parent = null;
		roots.add((int) Math.max(0, Math.min(roots.size(), body.get("index").getAsLong())), item);
		for (int i = 0; i < roots.size(); i++) {
			roots.get(i).ordinal = i;
		}
		touch(item);
		exchange.json(200, itemReference(item));
	}

	/**
	 * The items of the tracker in document order with their chapter numbers, or those below {@code parentItemId}.
	 */
	private void getOutline(Exchange exchange) throws IOException {
		Tracker tracker = tracker(exchange);
		if (tracker == null) {
			return;
		}
		String parentId = exchange.query("parentItemId");
		Item parent = parentId == null ? null : item(parentId);
		if (parentId != null && (parent == null || parent.tracker != tracker)) {
			error(exchange, 404, "Not accessible tracker item ids: [" + parentId + "]");
			return;
		}
		JsonArray outline = new JsonArray();
		outline(tracker, parent == null ? null : parent.id, new ArrayList<>(), outline);
		exchange.json(200, object("outlineItems", outline));
	}

	private void outline(Tracker tracker, Long parent, List<Integer> chapter, JsonArray outline) {
		int index = 0;
		for (Item child : children(tracker, parent)) {
			List<Integer> indexes = new ArrayList<>(chapter);
			indexes.add(++index);
			JsonArray outlineIndexes = new JsonArray();
			for (int level = 0; level < indexes.size(); level++) {
				outlineIndexes.add(object("level", level + 1, "index", indexes.get(level)));
			}
			outline.add(object("itemReference", itemReference(child), "outlineIndexes", outlineIndexes));
			outline(tracker, child.id, indexes, outline);
		}
	}

	// API v3: comments and attachments

	/**
	 * A comment from the multipart parts {@code comment} and {@code commentFormat}, a reply where a parent is named.
	 */
	private void addComment(Exchange exchange, String parentId) throws Exception {
		withItem(exchange, item -> {
			Map<String, String> parts = new LinkedHashMap<>();
			exchange.multipart().forEach(part -> parts.put(part.name, part.text()));
			String text = parts.get("comment");
			JsonObject parent = parentId == null ? null : item.comments.stream()
					.filter(comment -> comment.get("id").getAsString().equals(parentId)).findFirst().orElse(null);
			if (text == null || text.trim().isEmpty()) {
				error(exchange, 400, "Mandatory field comment value is missing");
				return;
			}
			if (parentId != null && parent == null) {
				error(exchange, 404, "Comment is not found");
				return;
			}
			JsonObject comment = object("id", nextId(), "comment", text, "commentFormat",
					parts.getOrDefault("commentFormat", "PlainText"), "createdAt", DATE.format(now()), "createdBy",
					currentUser(), "type", "Comment");
			if (parent != null) {
				comment.add("parent", reference(parent.get("id").getAsLong(), "", "CommentReference"));
			}
			item.comments.add(comment);
			touch(item);
			exchange.json(201, comment);
		});
	}

	/**
	 * The files of the multipart parts {@code attachments}, each a new attachment of the item.
	 */
	private void addAttachments(Exchange exchange) throws Exception {
		withItem(exchange, item -> {
			JsonArray created = new JsonArray();
			for (Exchange.Part part : exchange.multipart()) {
				if ("attachments".equals(part.name) && part.fileName != null) {
					long id = nextId();
					JsonObject attachment = object("id", id, "name", part.fileName, "size", part.content.length,
							"createdAt", DATE.format(now()), "createdBy", currentUser(), "type", "Attachment");
					item.attachments.add(attachment);
					item.contents.put(String.valueOf(id), part.content);
					created.add(attachment);
				}
			}
			if (created.size() == 0) {
				error(exchange, 400, "Mandatory field attachments value is missing");
				return;
			}
			touch(item);
			exchange.json(201, created);
		});
	}

	private JsonObject attachment(Exchange exchange, Item item) throws IOException {
		String id = exchange.pathVariable("attachment");
		JsonObject attachment = item.attachments.stream().filter(candidate -> candidate.get("id").getAsString()
				.equals(id)).findFirst().orElse(null);
		if (attachment == null) {
			error(exchange, 404, "Attachment of tracker item is not found");
		}
		return attachment;
	}

	private void getAttachmentContent(Exchange exchange) throws Exception {
		withItem(exchange, item -> {
			JsonObject attachment = attachment(exchange, item);
			if (attachment != null) {
				exchange.responseHeader("Content-Disposition", "attachment; filename=\""
						+ URLEncoder.encode(attachment.get("name").getAsString(), StandardCharsets.UTF_8) + "\"");
				exchange.respond(200, "application/octet-stream", item.contents.get(attachment.get("id").getAsString()));
			}
		});
	}

	private void deleteAttachment(Exchange exchange) throws Exception {
		withItem(exchange, item -> {
			JsonObject attachment = attachment(exchange, item);
			if (attachment != null) {
				item.attachments.remove(attachment);
				item.contents.remove(attachment.get("id").getAsString());
				touch(item);
				exchange.empty(204);
			}
		});
	}

	// API v3: the query of items

	/**
	 * The items that a query (codebeamer's query language as the connector writes it) selects, in its order, one page.
	 */
	private void query(Exchange exchange, String queryString, String page, String pageSize) throws IOException {
		List<Item> found;
		try {
			found = new Query(queryString == null ? "" : queryString).select(items.values());
		} catch (IllegalArgumentException e) {
			error(exchange, 400, "Invalid query: " + e.getMessage());
			return;
		}
		int pageNumber = number(page, 1);
		int size = number(pageSize, 25);
		JsonObject answer = object("page", pageNumber, "pageSize", size, "total", found.size());
		answer.add("items", toArray(slice(found, pageNumber, size).stream().map(this::itemJson)
				.collect(Collectors.toList())));
		exchange.json(200, answer);
	}

	/**
	 * A query: conditions {@code field = 'value'}, {@code field LIKE '%value%'} and {@code field IS NULL}, joined by
	 * AND and OR, in parentheses, then {@code order by <field> [asc|desc]}. Fields are {@code tracker.id},
	 * {@code project.id}, {@code id}, {@code parentId}, {@code summary}, a field's id or an item property.
	 */
	private final class Query {
		private final List<String> tokens = new ArrayList<>();
		private int next;

		Query(String text) {
			java.util.regex.Matcher matcher = Pattern
					.compile("\\s*('(?:\\\\.|[^'\\\\])*'|\\(|\\)|!=|=|[^\\s()=!']+)").matcher(text);
			int end = 0;
			while (matcher.find() && matcher.start() == end) {
				tokens.add(matcher.group(1));
				end = matcher.end();
			}
			if (!text.substring(end).trim().isEmpty()) {
				throw new IllegalArgumentException("unexpected " + text.substring(end).trim());
			}
		}

		List<Item> select(java.util.Collection<Item> candidates) {
			Predicate<Item> condition = peekKeyword("order") || next >= tokens.size() ? item -> true : expression();
			Comparator<Item> order = Comparator.comparingLong(item -> item.id);
			if (acceptKeyword("order")) {
				expectKeyword("by");
				String field = take();
				order = Comparator.comparing(item -> sortKey(item, field));
				if (acceptKeyword("desc")) {
					order = order.reversed();
				} else {
					acceptKeyword("asc");
				}
			}
			if (next < tokens.size()) {
				throw new IllegalArgumentException("unexpected " + tokens.get(next));
			}
			return candidates.stream().filter(condition).sorted(order).collect(Collectors.toList());
		}

		private Predicate<Item> expression() {
			Predicate<Item> result = conjunction();
			while (acceptKeyword("or")) {
				result = result.or(conjunction());
			}
			return result;
		}

		private Predicate<Item> conjunction() {
			Predicate<Item> result = condition();
			while (acceptKeyword("and")) {
				result = result.and(condition());
			}
			return result;
		}

		private Predicate<Item> condition() {
			if (accept("(")) {
				Predicate<Item> inner = expression();
				if (!accept(")")) {
					throw new IllegalArgumentException("missing )");
				}
				return inner;
			}
			String field = take();
			if (acceptKeyword("is")) {
				boolean not = acceptKeyword("not");
				expectKeyword("null");
				return item -> (value(item, field) == null) != not;
			}
			if (acceptKeyword("like")) {
				Pattern pattern = Pattern.compile(literal(take()).replace("%", "\u0000").replace("_", "\u0001")
						.chars().mapToObj(c -> c == 0 ? ".*" : c == 1 ? "." : Pattern.quote(String.valueOf((char) c)))
						.collect(Collectors.joining()), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				return item -> value(item, field) != null && pattern.matcher(value(item, field)).matches();
			}
			boolean not = accept("!=");
			if (!not && !accept("=")) {
				throw new IllegalArgumentException("expected an operator after " + field);
			}
			String expected = literal(take());
			return item -> expected.equals(value(item, field)) != not;
		}

		private String literal(String token) {
			if (token.startsWith("'")) {
				return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
			}
			return token;
		}

		/**
		 * The field's value as text: a reference by its name, several values joined by commas; null when empty.
		 */
		private String value(Item item, String field) {
			switch (field.toLowerCase(Locale.ROOT)) {
			case "tracker.id":
				return String.valueOf(item.tracker.id);
			case "project.id":
				return item.tracker.project.get("id").getAsString();
			case "id":
				return String.valueOf(item.id);
			case "parentid":
				return item.parent == null ? null : String.valueOf(item.parent);
			case "summary":
				return item.name();
			default:
				break;
			}
			JsonElement value;
			if (NUMBER.matcher(field).matches() && item.tracker.fields.containsKey(Integer.parseInt(field))) {
				TrackerField trackerField = item.tracker.fields.get(Integer.parseInt(field));
				JsonObject custom = item.customFields.get(trackerField.id());
				value = trackerField.property != null ? item.properties.get(trackerField.property)
						: custom == null ? null : custom.has("value") ? custom.get("value") : custom.get("values");
			} else if (item.tracker.fields.values().stream().anyMatch(known -> field.equals(known.property))) {
				value = item.properties.get(field);
			} else {
				throw new IllegalArgumentException("unknown field " + field);
			}
			return text(value);
		}

		private String sortKey(Item item, String field) {
			switch (field) {
			case "modifiedAt":
				return String.format("%020d", item.modifiedAt.toEpochMilli());
			case "createdAt":
				return String.format("%020d", item.createdAt.toEpochMilli());
			case "id":
				return String.format("%020d", item.id);
			default:
				return Objects.toString(value(item, field), "");
			}
		}

		private boolean accept(String token) {
			if (next < tokens.size() && tokens.get(next).equals(token)) {
				next++;
				return true;
			}
			return false;
		}

		private boolean peekKeyword(String keyword) {
			return next < tokens.size() && tokens.get(next).equalsIgnoreCase(keyword);
		}

		private boolean acceptKeyword(String keyword) {
			if (peekKeyword(keyword)) {
				next++;
				return true;
			}
			return false;
		}

		private void expectKeyword(String keyword) {
			if (!acceptKeyword(keyword)) {
				throw new IllegalArgumentException("expected " + keyword);
			}
		}

		private String take() {
			if (next >= tokens.size()) {
				throw new IllegalArgumentException("unexpected end");
			}
			return tokens.get(next++);
		}
	}

	private static String text(JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return null;
		}
		if (value.isJsonArray()) {
			List<String> texts = new ArrayList<>();
			value.getAsJsonArray().forEach(element -> texts.add(text(element)));
			return texts.isEmpty() ? null : String.join(",", texts);
		}
		if (value.isJsonObject()) {
			return text(value.getAsJsonObject(), "name");
		}
		JsonPrimitive primitive = value.getAsJsonPrimitive();
		if (primitive.isNumber() && primitive.getAsDouble() == Math.rint(primitive.getAsDouble())) {
			return String.valueOf(primitive.getAsLong());
		}
		return primitive.getAsString();
	}

	// helpers

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Long id(String text) {
		return text != null && NUMBER.matcher(text).matches() ? Long.valueOf(text) : null;
	}

	private static int number(String text, int fallback) {
		Long value = id(text);
		return value == null ? fallback : (int) Math.min(Integer.MAX_VALUE, value);
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = (int) Math.min(all.size(), Math.max(0L, (long) (page - 1) * Math.max(size, 1)));
		return all.subList(from, Math.min(all.size(), from + Math.max(size, 1)));
	}

	private static JsonObject reference(long id, String name, String type) {
		return object("id", id, "name", name, "type", type);
	}

	private static JsonArray toArray(List<? extends JsonElement> elements) {
		JsonArray array = new JsonArray();
		elements.forEach(array::add);
		return array;
	}

	/**
	 * A JSON object of the name and value pairs given in turn.
	 */
	protected static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String name = (String) namesAndValues[i];
			Object value = namesAndValues[i + 1];
			if (value == null) {
				object.add(name, JsonNull.INSTANCE);
			} else if (value instanceof JsonElement) {
				object.add(name, (JsonElement) value);
			} else if (value instanceof Number) {
				object.addProperty(name, (Number) value);
			} else if (value instanceof Boolean) {
				object.addProperty(name, (Boolean) value);
			} else {
				object.addProperty(name, value.toString());
			}
		}
		return object;
	}
}
