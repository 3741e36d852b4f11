// Stand-in for Clarizen's REST API (/V2.0/services), as the Clarizen connector (069) calls it: sign-in and API key,
// session information and server definition, type metadata and pick-up lists, entity queries (conditions, orders,
// paging), upsert, update, create and delete of objects, state changes and moves of work items, discussions,
// documents with their uploaded files and attachment links, timesheets and users.
package com.selvovo.stubs.servers.clarizen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for Clarizen's REST API as the Clarizen connector calls it. Every call but the sign-in must carry
 * {@code Authorization: ApiKey <secret>} or {@code Authorization: Session <id>} of a session that
 * {@code POST /authentication/login} opened for the user and secret it was started with; otherwise it answers the
 * tool's error (HTTP 500 with {@code errorCode} {@code LoginFailure}, or {@code SessionTimeout} for an unknown
 * session), as it answers every failure. Names of types and fields are taken in any case, as the tool takes them.
 * <p>
 * Objects are kept in memory under their ids {@code /<Type>/<external id>}: a seed of users, states, importances, a
 * program and two projects made at start, and what the connector creates. Field values are answered as the
 * connector reads them: references as {@code {"id": ...}}, dates as {@code yyyy-MM-ddTHH:mm:ss} in UTC and other
 * values (numbers too) as strings. Uploaded files are kept at {@code /storage/<token>}, open to whoever has the
 * token, as the tool's storage links are.
 */
public class ClarizenServer extends StandIn {

	private static final String API = "/V2.0/services";
	private static final String ORGANIZATION = "/Organization/1";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final List<String> STATES = List.of("Draft", "Active", "On Hold", "Completed", "Cancelled");

	/**
	 * An error of the tool: answered with HTTP 500 and the error object.
	 */
	private static final class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}

		static Fault notFound(String type) {
			return new Fault("EntityNotFound", "Entity of type '" + type + "' was not found");
		}
	}

	/**
	 * A type of object: its fields (its base type's too) as describeMetadata tells them, its valid states and the
	 * prefix of its SYSID.
	 */
	private static final class Type {
		final String name;
		final Type base;
		final String prefix;
		final List<String> states;
		final List<JsonObject> fields = new ArrayList<>();

		Type(String name, Type base, String prefix, List<String> states) {
			this.name = name;
			this.base = base;
			this.prefix = prefix;
			this.states = states;
		}

		boolean isA(String other) {
			return name.equalsIgnoreCase(other) || base != null && base.isA(other);
		}

		List<JsonObject> allFields() {
			List<JsonObject> all = base == null ? new ArrayList<>() : base.allFields();
			all.addAll(fields);
			return all;
		}

		JsonObject field(String fieldName) {
			return allFields().stream().filter(f -> f.get("name").getAsString().equalsIgnoreCase(fieldName))
					.findFirst().orElse(null);
		}
	}

	/**
	 * An object of the tool: its type, external id, field values (names in any case) and times.
	 */
	private static final class Item {
		final Type type;
		final String externalId;
		final Map<String, JsonElement> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Instant created;
		Instant modified;
		/** The token of the uploaded file of a document. */
		String file;

		Item(Type type, String externalId) {
			this.type = type;
			this.externalId = externalId;
		}

		String id() {
			return "/" + type.name + "/" + externalId;
		}

		String value(String name) {
			JsonElement value = values.get(name);
			return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : null;
		}
	}

	private final Map<String, Type> types = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** The objects by their ids in lower case, in the order of creation. */
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, Integer> sysIds = new HashMap<>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** Upload tokens handed out, and the file uploaded to each (null until it is). */
	private final Map<String, Exchange.Part> uploads = new HashMap<>();
	private final Item apiUser;

	public ClarizenServer(String user, String secret) {
		super(user, secret);
		Type workItem = type("WorkItem", null, null, STATES,
				field("ExternalID", "External ID", "String", "Text", false),
				field("SYSID", "ID", "String", "Text", false),
				set(field("Name", "Name", "String", "Text", true), "maxLength", 250),
				set(field("Description", "Description", "String", "TextArea", true), "maxLength", 4000),
				field("State", "State", "Entity", "PickList", false, "State"),
				field("Manager", "Manager", "Entity", "ReferenceToObject", true, "User"),
				field("StartDate", "Start Date", "DateTime", "Date", true),
				field("DueDate", "Due Date", "DateTime", "Date", true),
				field("CreatedOn", "Created On", "DateTime", "DateTime", false),
				field("CreatedBy", "Created By", "Entity", "ReferenceToObject", false, "User"),
				field("LastUpdatedBy", "Last Updated By", "Entity", "ReferenceToObject", false, "User"),
				field("LastUpdatedBySystemOn", "Last Updated On", "DateTime", "DateTime", false),
				field("AttachmentsCount", "Attachments", "Integer", "Numeric", false));
		type("Program", workItem, "PRG", STATES);
		// a work item's parent is set when it is created, and changed by moving it
		type("Project", workItem, "P", STATES,
				createOnly(field("Parent", "Parent", "Entity", "ReferenceToObject", false, "WorkItem")),
				field("Program", "Program", "Entity", "ReferenceToObject", false, "Program"));
		type("Task", workItem, "T", STATES,
				createOnly(field("Parent", "Parent", "Entity", "ReferenceToObject", false, "WorkItem")),
				field("Project", "Project", "Entity", "ReferenceToObject", false, "Project"),
				field("Importance", "Importance", "Entity", "PickList", true, "Importance"),
				field("PercentCompleted", "% Completed", "Double", "Percent", true),
				field("Priority", "Priority", "Integer", "Numeric", true),
				field("Billable", "Billable", "Boolean", "CheckBox", true),
				field("Reportable", "Reportable", "Boolean", "CheckBox", true),
				field("C_RelatedTask", "Related Task", "Entity", "ReferenceToObject", true, "Task"),
				field("C_Notes", "Notes", "String", "BasicRichText", true));
		type("Milestone", workItem, "M", STATES,
				set(createOnly(field("Parent", "Parent", "Entity", "ReferenceToObject", false, "WorkItem")), "nullable",
						false),
				field("Project", "Project", "Entity", "ReferenceToObject", false, "Project"));
		type("User", null, null, List.of(), field("ExternalID", "External ID", "String", "Text", false),
				field("UserName", "User Name", "String", "Text", false),
				field("FirstName", "First Name", "String", "Text", false),
				field("LastName", "Last Name", "String", "Text", false),
				field("Email", "Email", "String", "Text", false),
				field("DisplayName", "Display Name", "String", "Text", false));
		for (String pickup : List.of("State", "Importance")) {
			type(pickup, null, null, List.of(), field("ExternalID", "External ID", "String", "Text", false),
					field("Name", "Name", "String", "Text", false));
		}
		type("Document", null, null, List.of(), field("ExternalID", "External ID", "String", "Text", false),
				field("Name", "Name", "String", "Text", true),
				field("Description", "Description", "String", "TextArea", true),
				field("ContentLength", "Content Length", "Integer", "Numeric", false),
				field("FileType", "File Type", "String", "Text", false),
				field("CreatedOn", "Created On", "DateTime", "DateTime", false),
				field("CreatedBy", "Created By", "Entity", "ReferenceToObject", false, "User"));
		Type link = type("AttachmentLink", null, null, List.of(),
				field("ExternalID", "External ID", "String", "Text", false),
				createOnly(field("Document", "Document", "Entity", "ReferenceToObject", false, "Document")),
				createOnly(field("Entity", "Entity", "Entity", "ReferenceToObject", false)),
				field("CreatedOn", "Created On", "DateTime", "DateTime", false),
				field("CreatedBy", "Created By", "Entity", "ReferenceToObject", false, "User"));
		type("WorkItemAttachmentLink", link, null, List.of());
		Type message = type("DiscussionMessage", null, null, List.of(),
				field("ExternalID", "External ID", "String", "Text", false),
				field("Body", "Body", "String", "BasicRichText", true),
				createOnly(field("Container", "Container", "Entity", "ReferenceToObject", false)),
				createOnly(field("Post", "Post", "Entity", "ReferenceToObject", false, "DiscussionPost")),
				field("CreatedOn", "Created On", "DateTime", "DateTime", false),
				field("CreatedBy", "Created By", "Entity", "ReferenceToObject", false, "User"));
		type("DiscussionPost", message, null, List.of());
		type("DiscussionReply", message, null, List.of());
		type("Timesheet", null, null, List.of(), field("ExternalID", "External ID", "String", "Text", false),
				createOnly(field("WorkItem", "Work Item", "Entity", "ReferenceToObject", false, "WorkItem")),
				field("ReportedBy", "Reported By", "Entity", "ReferenceToObject", true, "User"),
				field("Duration", "Duration", "Duration", "Duration", true),
				field("ReportedDate", "Reported Date", "Date", "Date", true),
				field("CreatedOn", "Created On", "DateTime", "DateTime", false),
				field("CreatedBy", "Created By", "Entity", "ReferenceToObject", false, "User"));

		apiUser = seed("User", "UserName", user, "FirstName", "Api", "LastName", "User", "DisplayName", "Api User",
				"Email", user + "@example.com");
		seed("User", "UserName", "alice", "FirstName", "Alice", "LastName", "Adams", "DisplayName", "Alice Adams",
				"Email", "alice@example.com");
		seed("User", "UserName", "bob", "FirstName", "Bob", "LastName", "Brown", "DisplayName", "Bob Brown", "Email",
				"bob@example.com");
		for (String state : STATES) {
			pickup("State", state);
		}
		for (String importance : List.of("Low", "Normal", "High")) {
			pickup("Importance", importance);
		}
		Item program = seed("Program", "Name", "Digital Transformation");
		seed("Project", "Name", "Website Relaunch", "Parent", program.id());
		seed("Project", "Name", "Mobile App");
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected void routes() {
		on("POST", API + "/authentication/login", this::login);
		on("GET", API + "/authentication/getSessionInfo", this::sessionInfo);
		on("POST", API + "/authentication/getServerDefinition", this::serverDefinition);
		on("GET", API + "/metadata/describeMetadata", this::describeMetadata);
		on("GET", API + "/metadata/describeEntities", this::describeEntities);
		// the tool's paths are taken in any case: the connector writes this one both ways
		on("POST", API + "/data/entityQuery", this::entityQuery);
		on("POST", API + "/data/entityquery", this::entityQuery);
		on("POST", API + "/data/upsert", this::upsert);
		on("PUT", API + "/data/objects/{type}", this::createObject);
		on("GET", API + "/data/objects/{type}/{id}", this::retrieveObject);
		on("POST", API + "/data/objects/{type}/{id}", this::updateObject);
		on("DELETE", API + "/data/objects", this::deleteObject);
		on("POST", API + "/data/CreateAndRetrieve", this::createAndRetrieve);
		on("POST", API + "/data/CreateDiscussion", this::createDiscussion);
		on("POST", API + "/data/changeState", this::changeState);
		on("POST", API + "/data/moveWorkItem", this::moveWorkItem);
		on("GET", API + "/files/getUploadUrl", this::uploadUrl);
		on("POST", API + "/files/upload", this::attachUpload);
		on("GET", API + "/files/download", this::download);
		on("POST", "/storage/{token}", this::store);
		on("GET", "/storage/{token}", this::fetch);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		String path = exchange.path();
		if (path.startsWith("/storage/") || path.equals(API + "/authentication/login")) {
			return true;
		}
		String authorization = exchange.header("Authorization");
		if (authorization != null && authorization.startsWith("ApiKey ")) {
			return authorization.substring(7).equals(secret);
		}
		return authorization != null && authorization.startsWith("Session ")
				&& sessions.contains(authorization.substring(8));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		String authorization = exchange.header("Authorization");
		if (authorization != null && authorization.startsWith("Session ")) {
			error(exchange, new Fault("SessionTimeout", "The session has timed out or is not valid"));
		} else {
			error(exchange, new Fault("LoginFailure", "The API key is missing or not valid"));
		}
	}

	/**
	 * Registers a handler that runs alone and answers the tool's errors.
	 */
	private void on(String method, String path, Handler handler) {
		route(method, path, exchange -> {
			synchronized (this) {
				try {
					handler.handle(exchange);
				} catch (Fault fault) {
					error(exchange, fault);
				}
			}
		});
	}

	private void error(Exchange exchange, Fault fault) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("errorCode", fault.code);
		error.addProperty("message", fault.getMessage());
		error.addProperty("referenceId", "R" + nextId());
		exchange.json(500, error);
	}

	// authentication

	private void login(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		if (!user.equals(text(body, "username")) || !secret.equals(text(body, "password"))) {
			throw new Fault("LoginFailure", "Login failed: the user name or password is wrong");
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		JsonObject answer = new JsonObject();
		answer.addProperty("sessionId", session);
		answer.addProperty("userId", apiUser.id());
		answer.addProperty("organizationId", ORGANIZATION);
		exchange.json(200, answer);
	}

	private void sessionInfo(Exchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		String authorization = exchange.header("Authorization");
		answer.addProperty("sessionId", authorization.startsWith("Session ") ? authorization.substring(8) : null);
		answer.addProperty("userId", apiUser.id());
		answer.addProperty("organizationId", ORGANIZATION);
		answer.addProperty("licenseType", "Full");
		exchange.json(200, answer);
	}

	private void serverDefinition(Exchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("serverLocation", baseUrl(exchange) + API);
		answer.addProperty("appLocation", baseUrl(exchange) + "/Clarizen");
		exchange.json(200, answer);
	}

	// metadata

	private void describeMetadata(Exchange exchange) throws IOException {
		boolean withFields = list(exchange.query("flags")).stream().anyMatch("fields"::equalsIgnoreCase);
		JsonArray descriptions = new JsonArray();
		for (String name : list(exchange.query("typeNames"))) {
			Type type = types.get(name);
			if (type != null) {
				JsonObject description = new JsonObject();
				description.addProperty("typeName", type.name);
				description.addProperty("label", type.name);
				description.add("validStates", strings(type.states));
				if (withFields) {
					JsonArray fields = new JsonArray();
					type.allFields().forEach(fields::add);
					description.add("fields", fields);
				}
				descriptions.add(description);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("entityDescriptions", descriptions);
		exchange.json(200, answer);
	}

	private void describeEntities(Exchange exchange) throws IOException {
		JsonArray descriptions = new JsonArray();
		for (String name : list(exchange.query("typeNames"))) {
			Type type = types.get(name);
			if (type != null) {
				JsonArray pickups = new JsonArray();
				items.values().stream().filter(item -> item.type == type).forEach(item -> {
					JsonObject pickup = new JsonObject();
					pickup.addProperty("id", item.id());
					pickup.addProperty("value", item.externalId);
					pickup.addProperty("displayValue", item.value("Name"));
					pickups.add(pickup);
				});
				JsonObject description = new JsonObject();
				description.addProperty("typeName", type.name);
				description.add("pickups", pickups);
				descriptions.add(description);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("entityDescriptions", descriptions);
		exchange.json(200, answer);
	}

	// queries

	private void entityQuery(Exchange exchange) throws IOException {
		JsonObject query = exchange.jsonObject();
		Type type = type(text(query, "typeName"));
		List<String> fields = new ArrayList<>();
		if (present(query.get("fields"))) {
			query.getAsJsonArray("fields").forEach(field -> fields.add(requireField(type, field.getAsString())));
		}
		JsonElement where = query.get("where");
		List<Item> found = items.values().stream().filter(item -> item.type.isA(type.name))
				.filter(item -> !present(where) || matches(type, item, where.getAsJsonObject()))
				.collect(Collectors.toList());
		if (present(query.get("orders"))) {
			Comparator<Item> order = null;
			for (JsonElement element : query.getAsJsonArray("orders")) {
				String field = requireField(type, text(element.getAsJsonObject(), "fieldName"));
				Comparator<Item> byField = (a, b) -> compare(sortKey(a, field), sortKey(b, field));
				if ("descending".equalsIgnoreCase(text(element.getAsJsonObject(), "order"))) {
					byField = byField.reversed();
				}
				order = order == null ? byField : order.thenComparing(byField);
			}
			found.sort(order);
		}
		JsonObject paging = present(query.get("paging")) ? query.getAsJsonObject("paging") : new JsonObject();
		int from = present(paging.get("from")) ? paging.get("from").getAsInt() : 0;
		int limit = present(paging.get("limit")) ? paging.get("limit").getAsInt() : 100;
		List<Item> page = found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()));
		JsonArray entities = new JsonArray();
		page.forEach(item -> entities.add(answer(item, fields)));
		JsonObject nextPaging = new JsonObject();
		nextPaging.addProperty("from", from + page.size());
		nextPaging.addProperty("limit", limit);
		nextPaging.addProperty("hasMore", from + page.size() < found.size());
		JsonObject answer = new JsonObject();
		answer.add("entities", entities);
		answer.add("paging", nextPaging);
		exchange.json(200, answer);
	}

	/**
	 * Whether the object meets a condition ({@code leftExpression}, {@code operator}, {@code rightExpression}) or
	 * all ({@code and}) or any ({@code or}) of a list of them. Comparisons of fields without a value hold only for
	 * {@code Equal} to nothing.
	 */
	private boolean matches(Type type, Item item, JsonObject where) {
		if (where.has("and")) {
			for (JsonElement each : where.getAsJsonArray("and")) {
				if (!matches(type, item, each.getAsJsonObject())) {
					return false;
				}
			}
			return true;
		}
		if (where.has("or")) {
			for (JsonElement each : where.getAsJsonArray("or")) {
				if (matches(type, item, each.getAsJsonObject())) {
					return true;
				}
			}
			return false;
		}
		String field = requireField(type, text(where.getAsJsonObject("leftExpression"), "fieldName"));
		String operator = text(where, "operator");
		JsonObject right = where.getAsJsonObject("rightExpression");
		String actual = raw(item, field);
		if ("In".equalsIgnoreCase(operator)) {
			for (JsonElement value : right.getAsJsonArray("values")) {
				if (same(actual, value.getAsString())) {
					return true;
				}
			}
			return false;
		}
		String value = text(right, "value");
		if ("Equal".equalsIgnoreCase(operator)) {
			return value == null || value.isEmpty() ? actual == null : same(actual, value);
		}
		if (actual == null) {
			return false;
		}
		if ("NotEqual".equalsIgnoreCase(operator)) {
			return !same(actual, value);
		}
		if ("Contains".equalsIgnoreCase(operator)) {
			return actual.toLowerCase(Locale.ROOT).contains(String.valueOf(value).toLowerCase(Locale.ROOT));
		}
		if ("GreaterThan".equalsIgnoreCase(operator)) {
			return compare(actual, value) > 0;
		}
		if ("LessThan".equalsIgnoreCase(operator)) {
			return compare(actual, value) < 0;
		}
		throw new Fault("InvalidOperator", "Operator '" + operator + "' is not supported");
	}

	/**
	 * Whether a value equals the condition's: ignoring case, a reference by its id or external id, numbers and dates
	 * by what they stand for.
	 */
	private static boolean same(String actual, String value) {
		if (actual == null || value == null) {
			return actual == value;
		}
		return actual.equalsIgnoreCase(value) || actual.startsWith("/") && externalId(actual).equalsIgnoreCase(value)
				|| compare(actual, value) == 0;
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Instant) {
			return ((Instant) a).compareTo((Instant) b);
		}
		String x = a.toString();
		String y = b.toString();
		try {
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			// not numbers
		}
		try {
			return dateTime(x).compareTo(dateTime(y));
		} catch (DateTimeParseException e) {
			return x.compareToIgnoreCase(y);
		}
	}

	private Object sortKey(Item item, String field) {
		if (field.equalsIgnoreCase("CreatedOn")) {
			return item.created;
		}
		return field.equalsIgnoreCase("LastUpdatedBySystemOn") ? item.modified : raw(item, field);
	}

	// objects

	private void upsert(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		JsonObject entity = body.has("insertEntity") ? body.getAsJsonObject("insertEntity")
				: body.getAsJsonObject("entity");
		String id = text(entity, "Id");
		Item item = id == null ? null : items.get(id.toLowerCase(Locale.ROOT));
		if (item == null) {
			item = create(entity);
		} else {
			write(item, entity, false);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("id", item.id());
		exchange.json(200, answer);
	}

	private void createObject(Exchange exchange) throws IOException {
		JsonObject entity = exchange.jsonObject();
		entity.addProperty("id", "/" + type(exchange.pathVariable("type")).name);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", create(entity).id());
		exchange.json(200, answer);
	}

	private void retrieveObject(Exchange exchange) throws IOException {
		Type type = type(exchange.pathVariable("type"));
		Item item = find("/" + type.name + "/" + exchange.pathVariable("id"));
		List<String> fields = new ArrayList<>();
		if (exchange.query("fields") == null) {
			type.allFields().forEach(field -> fields.add(field.get("name").getAsString()));
		} else {
			list(exchange.query("fields")).forEach(field -> fields.add(requireField(type, field)));
		}
		exchange.json(200, answer(item, fields));
	}

	private void updateObject(Exchange exchange) throws IOException {
		Type type = type(exchange.pathVariable("type"));
		Item item = find("/" + type.name + "/" + exchange.pathVariable("id"));
		write(item, exchange.jsonObject(), false);
		touch(reference(item, "WorkItem"));
		exchange.json(200, new JsonObject());
	}

	private void deleteObject(Exchange exchange) throws IOException {
		String id = exchange.queries().entrySet().stream().filter(query -> query.getKey().equalsIgnoreCase("id"))
				.map(query -> query.getValue().get(0)).findFirst().orElse(null);
		Item item = find(id);
		items.remove(item.id().toLowerCase(Locale.ROOT));
		// the links of a deleted document or work item go with it; a timesheet's work item is changed
		items.values().removeIf(link -> link.type.isA("AttachmentLink")
				&& (item.id().equals(link.value("Document")) || item.id().equals(link.value("Entity"))));
		touch(reference(item, "WorkItem"));
		exchange.json(200, new JsonObject());
	}

	private void createAndRetrieve(Exchange exchange) throws IOException {
		Item item = create(exchange.jsonObject().getAsJsonObject("entity"));
		JsonObject answer = new JsonObject();
		answer.add("entity", answer(item, item.type.allFields().stream().map(field -> field.get("name").getAsString())
				.collect(Collectors.toList())));
		exchange.json(200, answer);
	}

	private void createDiscussion(Exchange exchange) throws IOException {
		JsonObject entity = exchange.jsonObject().getAsJsonObject("entity");
		if (!type(typeOf(text(entity, "id"))).isA("DiscussionMessage")) {
			throw new Fault("InvalidArgument", "A discussion is a DiscussionPost or a DiscussionReply");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("id", create(entity).id());
		exchange.json(200, answer);
	}

	private void changeState(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		String state = text(body, "state");
		List<Item> changed = new ArrayList<>();
		for (JsonElement id : body.getAsJsonArray("ids")) {
			Item item = find(id.getAsString());
			if (item.type.states.stream().noneMatch(valid -> valid.equalsIgnoreCase(state))) {
				throw new Fault("InvalidArgument", "'" + state + "' is not a state of " + item.type.name);
			}
			changed.add(item);
		}
		for (Item item : changed) {
			item.values.put("State", new JsonPrimitive(find("/State/" + state).id()));
			touch(item);
		}
		exchange.json(200, new JsonObject());
	}

	private void moveWorkItem(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		Item item = find(text(body, "applyOn"));
		String target = text(body, "targetParent");
		if (target == null || target.isEmpty()) {
			item.values.remove("Parent");
		} else {
			Item parent = find(target);
			for (Item ancestor = parent; ancestor != null; ancestor = reference(ancestor, "Parent")) {
				if (ancestor == item) {
					throw new Fault("InvalidArgument", "A work item can't be moved under itself");
				}
			}
			item.values.put("Parent", new JsonPrimitive(parent.id()));
		}
		touch(item);
		exchange.json(200, new JsonObject());
	}

	// files

	private void uploadUrl(Exchange exchange) throws IOException {
		String token = UUID.randomUUID().toString().replace("-", "");
		uploads.put(token, null);
		JsonObject answer = new JsonObject();
		answer.addProperty("uploadUrl", baseUrl(exchange) + "/storage/" + token);
		exchange.json(200, answer);
	}

	private void store(Exchange exchange) throws IOException {
		String token = exchange.pathVariable("token");
		Exchange.Part file = exchange.multipart().stream().filter(part -> "file".equals(part.name)).findFirst()
				.orElse(null);
		if (!uploads.containsKey(token) || file == null) {
			exchange.text(400, "No upload of a file to this link");
			return;
		}
		uploads.put(token, file);
		exchange.empty(200);
	}

	private void attachUpload(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		String uploadUrl = String.valueOf(text(body, "uploadUrl"));
		Exchange.Part file = uploads.get(uploadUrl.substring(uploadUrl.lastIndexOf('/') + 1));
		if (file == null) {
			throw new Fault("FileNotFound", "No file was uploaded to " + uploadUrl);
		}
		Item document = find(text(body, "documentId"));
		JsonObject information = body.getAsJsonObject("fileInformation");
		String fileName = information == null || text(information, "fileName") == null ? file.fileName
				: text(information, "fileName");
		String mediaType = URLConnection.guessContentTypeFromName(fileName);
		document.file = uploadUrl.substring(uploadUrl.lastIndexOf('/') + 1);
		document.values.put("ContentLength", new JsonPrimitive(String.valueOf(file.content.length)));
		document.values.put("FileType", new JsonPrimitive(mediaType != null ? mediaType : file.contentType));
		touch(document);
		exchange.json(200, new JsonObject());
	}

	private void download(Exchange exchange) throws IOException {
		Item document = find(exchange.query("DocumentId"));
		if (document.file == null) {
			throw new Fault("FileNotFound", "The document has no file");
		}
		JsonObject information = new JsonObject();
		information.addProperty("storage", "Server");
		information.addProperty("url", baseUrl(exchange) + "/storage/" + document.file);
		information.addProperty("fileName", document.value("Name"));
		JsonObject answer = new JsonObject();
		answer.add("fileInformation", information);
		exchange.json(200, answer);
	}

	private void fetch(Exchange exchange) throws IOException {
		Exchange.Part file = uploads.get(exchange.pathVariable("token"));
		if (file == null) {
			exchange.text(404, "No such file");
			return;
		}
		exchange.respond(200, "application/octet-stream", file.content);
	}

	// objects and their values

	/**
	 * A new object of the type and external id its {@code id} names (a new external id if it names none), with the
	 * given values.
	 */
	private Item create(JsonObject entity) {
		String id = text(entity, "id");
		Type type = type(typeOf(id));
		String externalId = externalId(id);
		if (externalId.isEmpty()) {
			externalId = UUID.randomUUID().toString().replace("-", "");
		}
		Item item = new Item(type, externalId);
		write(item, entity, true);
		item.created = item.modified;
		item.values.put("CreatedBy", new JsonPrimitive(apiUser.id()));
		if (type.prefix != null) {
			int number = sysIds.merge(type.prefix, 1, Integer::sum);
			item.values.put("SYSID", new JsonPrimitive(String.format("%s-%06d", type.prefix, number)));
		}
		if (!type.states.isEmpty()) {
			item.values.put("State", new JsonPrimitive("/State/" + type.states.get(0)));
		}
		items.put(item.id().toLowerCase(Locale.ROOT), item);
		touch(reference(item, "WorkItem"));
		return item;
	}

	/**
	 * Sets the values of the object (those that may be set now), all or none: references to existing objects, by id
	 * or external id; dates; numbers; text. Null or empty clears a value.
	 */
	private void write(Item item, JsonObject entity, boolean creating) {
		Map<String, JsonElement> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, JsonElement> entry : entity.entrySet()) {
			String name = entry.getKey();
			if (name.equalsIgnoreCase("id")) {
				continue;
			}
			JsonObject field = item.type.field(name);
			if (field == null) {
				throw new Fault("InvalidField", "Field '" + name + "' does not exist on entity type '"
						+ item.type.name + "'");
			}
			if (!field.get("updateable").getAsBoolean() && !(creating && field.get("createOnly").getAsBoolean())) {
				throw new Fault("InvalidField", "Field '" + name + "' of entity type '" + item.type.name
						+ "' can't be set");
			}
			values.put(field.get("name").getAsString(), convert(field, entry.getValue()));
		}
		values.forEach((name, value) -> {
			if (value == null) {
				item.values.remove(name);
			} else {
				item.values.put(name, value);
			}
		});
		touch(item);
	}

	private JsonElement convert(JsonObject field, JsonElement value) {
		String name = field.get("name").getAsString();
		String type = field.get("type").getAsString();
		if (type.equals("Duration")) {
			if (!present(value)) {
				return null;
			}
			JsonObject duration = value.getAsJsonObject();
			if (!List.of("Minutes", "Hours", "Days").contains(text(duration, "unit"))) {
				throw new Fault("InvalidField", "Invalid duration unit for field '" + name + "'");
			}
			JsonObject stored = new JsonObject();
			stored.addProperty("value", duration.get("value").getAsDouble());
			stored.addProperty("unit", text(duration, "unit"));
			return stored;
		}
		String text = present(value) ? value.getAsString().trim() : "";
		if (text.isEmpty()) {
			return null;
		}
		try {
			switch (type) {
			case "Entity":
				return new JsonPrimitive(resolve(text, field.getAsJsonArray("referencedEntities")).id());
			case "Date":
				return new JsonPrimitive(DATE_TIME.format(dateTime(text).toLocalDate().atStartOfDay()));
			case "DateTime":
				return new JsonPrimitive(DATE_TIME.format(dateTime(text)));
			case "Integer":
				return new JsonPrimitive(String.valueOf(Long.parseLong(text)));
			case "Double":
				Double.parseDouble(text);
				return new JsonPrimitive(text);
			case "Boolean":
				if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
					throw new IllegalArgumentException(text);
				}
				return new JsonPrimitive(text.toLowerCase(Locale.ROOT));
			default:
				return new JsonPrimitive(value.getAsString());
			}
		} catch (IllegalArgumentException | DateTimeParseException e) {
			throw new Fault("InvalidField", "Invalid value '" + text + "' for field '" + name + "'");
		}
	}

	/**
	 * The object a reference names: its id, or its external id within one of the referenced types.
	 */
	private Item resolve(String reference, JsonArray referenced) {
		if (reference.startsWith("/")) {
			String type = typeOf(reference);
			for (Item item : items.values()) {
				if (item.type.isA(type) && item.externalId.equalsIgnoreCase(externalId(reference))) {
					return item;
				}
			}
			throw Fault.notFound(type);
		}
		for (JsonElement type : referenced) {
			for (Item item : items.values()) {
				if (item.type.isA(type.getAsString()) && item.externalId.equalsIgnoreCase(reference)) {
					return item;
				}
			}
		}
		throw Fault.notFound(referenced.size() == 0 ? "Entity" : referenced.get(0).getAsString());
	}

	/**
	 * The object of an id, or the tool's error that there is none.
	 */
	private Item find(String id) {
		Item item = id == null ? null : items.get(id.toLowerCase(Locale.ROOT));
		if (item == null) {
			throw Fault.notFound(id == null ? "Entity" : typeOf(id));
		}
		return item;
	}

	/**
	 * Marks the object (a timesheet's or link's work item too) as changed now by the API user.
	 */
	private void touch(Item item) {
		if (item != null) {
			item.modified = now();
			if (item.type.field("LastUpdatedBy") != null) {
				item.values.put("LastUpdatedBy", new JsonPrimitive(apiUser.id()));
			}
		}
	}

	private Item reference(Item item, String field) {
		String id = item.value(field);
		return id == null ? null : items.get(id.toLowerCase(Locale.ROOT));
	}

	/**
	 * The value of a field as text: a reference by its id, a date as {@code yyyy-MM-ddTHH:mm:ss}; the project and
	 * program of a work item and its count of attachments are worked out.
	 */
	private String raw(Item item, String field) {
		switch (field.toLowerCase(Locale.ROOT)) {
		case "id":
			return item.id();
		case "externalid":
			return item.externalId;
		case "createdon":
			return DATE_TIME.format(LocalDateTime.ofInstant(item.created, ZoneOffset.UTC));
		case "lastupdatedbysystemon":
			return DATE_TIME.format(LocalDateTime.ofInstant(item.modified, ZoneOffset.UTC));
		case "project":
			Item project = ancestor(item, "Project", true);
			return project == null ? null : project.id();
		case "program":
			Item program = ancestor(item, "Program", false);
			return program == null ? null : program.id();
		case "attachmentscount":
			return String.valueOf(items.values().stream().filter(link -> link.type.isA("AttachmentLink")
					&& item.id().equals(link.value("Entity"))).count());
		default:
			return item.value(field);
		}
	}

	/**
	 * The first work item of the type up the parents of the object (the object itself too, if so asked).
	 */
	private Item ancestor(Item item, String type, boolean self) {
		for (Item each = self ? item : reference(item, "Parent"); each != null; each = reference(each, "Parent")) {
			if (each.type.isA(type)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * The object with its id and the fields asked for, as the tool answers them.
	 */
	private JsonObject answer(Item item, List<String> fields) {
		JsonObject answer = new JsonObject();
		answer.addProperty("id", item.id());
		for (String name : fields) {
			JsonObject field = item.type.field(name);
			String canonical = field == null ? name : field.get("name").getAsString();
			String type = field == null ? "Entity" : field.get("type").getAsString();
			String raw = raw(item, canonical);
			if (canonical.equalsIgnoreCase("id")) {
				continue;
			} else if (raw == null && !type.equals("Duration")) {
				answer.add(canonical, JsonNull.INSTANCE);
			} else if (type.equals("Entity")) {
				JsonObject reference = new JsonObject();
				reference.addProperty("id", raw);
				answer.add(canonical, reference);
			} else if (type.equals("Duration")) {
				JsonElement stored = item.values.get(canonical);
				JsonObject duration = new JsonObject();
				if (stored != null) {
					duration.addProperty("value", stored.getAsJsonObject().get("value").getAsString());
					duration.addProperty("unit", stored.getAsJsonObject().get("unit").getAsString());
				}
				answer.add(canonical, stored == null ? JsonNull.INSTANCE : duration);
			} else {
				answer.addProperty(canonical, raw);
			}
		}
		return answer;
	}

	/**
	 * The field's name as the type has it; the project, program and parent of any work item too. Otherwise the
	 * tool's error.
	 */
	private static String requireField(Type type, String name) {
		JsonObject field = type.field(name);
		if (field != null) {
			return field.get("name").getAsString();
		}
		for (String known : List.of("id", "Project", "Program", "Parent")) {
			if (known.equalsIgnoreCase(name) && (known.equals("id") || type.isA("WorkItem"))) {
				return known;
			}
		}
		throw new Fault("InvalidField", "Field '" + name + "' does not exist on entity type '" + type.name + "'");
	}

	// seed and helpers

	private Type type(String name, Type base, String prefix, List<String> states, JsonObject... fields) {
		Type type = new Type(name, base, prefix, states);
		type.fields.addAll(Arrays.asList(fields));
		types.put(name, type);
		return type;
	}

	private Type type(String name) {
		Type type = name == null ? null : types.get(name);
		if (type == null) {
			throw new Fault("InvalidType", "Entity type '" + name + "' does not exist");
		}
		return type;
	}

	private static JsonObject field(String name, String label, String type, String presentation,
			boolean updateable, String... referenced) {
		JsonObject field = new JsonObject();
		field.addProperty("name", name);
		field.addProperty("label", label);
		field.addProperty("type", type);
		field.addProperty("presentationType", presentation);
		field.addProperty("createOnly", false);
		field.addProperty("updateable", updateable);
		field.addProperty("internal", false);
		field.addProperty("nullable", true);
		field.add("referencedEntities", strings(Arrays.asList(referenced)));
		return field;
	}

	private static JsonObject set(JsonObject field, String property, Object value) {
		field.add(property, StandIn.GSON.toJsonTree(value));
		return field;
	}

	private static JsonObject createOnly(JsonObject field) {
		return set(field, "createOnly", true);
	}

	/**
	 * A seeded object of the type, with the names and values given in turn.
	 */
	private Item seed(String type, String... namesAndValues) {
		Item item = new Item(types.get(type), UUID.randomUUID().toString().replace("-", ""));
		for (int i = 0; i < namesAndValues.length; i += 2) {
			item.values.put(namesAndValues[i], new JsonPrimitive(namesAndValues[i + 1]));
		}
		item.created = now();
		item.modified = item.created;
		if (apiUser != null && item.type.field("CreatedBy") != null) {
			item.values.put("CreatedBy", new JsonPrimitive(apiUser.id()));
		}
		if (item.type.prefix != null) {
			int number = sysIds.merge(item.type.prefix, 1, Integer::sum);
			item.values.put("SYSID", new JsonPrimitive(String.format("%s-%06d", item.type.prefix, number)));
			item.values.put("State", new JsonPrimitive("/State/Active"));
		}
		items.put(item.id().toLowerCase(Locale.ROOT), item);
		return item;
	}

	private void pickup(String type, String value) {
		Item item = new Item(types.get(type), value);
		item.values.put("Name", new JsonPrimitive(value));
		item.created = now();
		item.modified = item.created;
		items.put(item.id().toLowerCase(Locale.ROOT), item);
	}

	private String baseUrl(Exchange exchange) {
		return (isHttps() ? "https://" : "http://") + exchange.header("Host");
	}

	private static LocalDateTime dateTime(String text) {
		try {
			return LocalDate.parse(text).atStartOfDay();
		} catch (DateTimeParseException e) {
			// not a date alone
		}
		try {
			return LocalDateTime.parse(text);
		} catch (DateTimeParseException e) {
			return OffsetDateTime.parse(text).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
		}
	}

	/**
	 * The type of an id {@code /<Type>/<external id>}.
	 */
	private static String typeOf(String id) {
		String[] parts = String.valueOf(id).split("/", 3);
		return parts.length > 1 ? parts[1] : "";
	}

	private static String externalId(String id) {
		String[] parts = String.valueOf(id).split("/", 3);
		return parts.length > 2 ? parts[2] : "";
	}

	private static boolean present(JsonElement element) {
		return element != null && !element.isJsonNull();
	}

	private static String text(JsonObject object, String name) {
		if (object == null) {
			return null;
		}
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return present(entry.getValue()) ? entry.getValue().getAsString() : null;
			}
		}
		return null;
	}

	private static List<String> list(String commaSeparated) {
		return commaSeparated == null ? List.of()
				: Arrays.stream(commaSeparated.split(",")).map(String::trim).filter(s -> !s.isEmpty())
						.collect(Collectors.toList());
	}

	private static JsonArray strings(List<String> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}
}
