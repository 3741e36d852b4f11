/*
 * Stand-in for Targetprocess's REST API v1 (under /api/v1) and its upload and download pages, as the Targetprocess
 * connector (097) calls them: context, metadata (/meta) of the assignables and their types, processes with their
 * practices, entity types, projects, states, priorities, severities, releases, teams, users, relation types and
 * custom fields (a seed made at start), and user stories, tasks, bugs, features, epics and requests kept in memory
 * with their comments, attachments, assignments, team assignments and relations; queries with include, where,
 * order and take/skip paging through "Next" links; basic authentication, refused by a redirect to the login page.
 */
package com.selvovo.stubs.servers.targetprocess;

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
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for Targetprocess's REST API v1, as the Targetprocess connector (097) calls it. Every item is kept as the
 * JSON object the API answers: its own {@code Id} a number, the items it refers to as {@code {ResourceType, Id, Name}}
 * with the {@code Id} as text (the form the connector's converters read), collections as {@code {Items: [...]}}
 * and dates as {@code /Date(millis+0000)/}. Requests must carry basic credentials of the user and secret the
 * stand-in was started with; others are redirected to the login page, as the tool does.
 */
public class TargetprocessServer extends StandIn {

	private static final String API = "/api/v1";

	private static final int PAGE_SIZE = 25;

	/** Collection names of the API and the resource type of their items. */
	private static final String[][] COLLECTIONS = { { "Processes", "Process" }, { "Practices", "Practice" },
			{ "Projects", "Project" }, { "EntityTypes", "EntityType" }, { "EntityStates", "EntityState" },
			{ "Priorities", "Priority" }, { "Severities", "Severity" }, { "Teams", "Team" }, { "Releases", "Release" },
			{ "GeneralUsers", "GeneralUser" }, { "RelationTypes", "RelationType" }, { "Relations", "Relation" },
			{ "CustomFields", "CustomField" }, { "Comments", "Comment" }, { "Attachments", "Attachment" },
			{ "TeamAssignments", "TeamAssignment" }, { "Assignments", "Assignment" }, { "UserStories", "UserStory" },
			{ "Tasks", "Task" }, { "Bugs", "Bug" }, { "Features", "Feature" }, { "Epics", "Epic" },
			{ "Requests", "Request" } };

	private static final List<String> ASSIGNABLE_TYPES = List.of("UserStory", "Task", "Bug", "Feature", "Epic",
			"Request");

	/**
	 * The properties of every assignable, as its /meta lists them: kind (V value, R reference, C collection), name,
	 * type, and whether it can be set and is required.
	 */
	private static final String ASSIGNABLE_PROPERTIES = "V:Id:Int32, V:Name:String:set:required, "
			+ "V:Description:String:set, V:CreateDate:DateTime, V:ModifyDate:DateTime, V:LastCommentDate:DateTime, "
			+ "V:Effort:Double:set, V:NumericPriority:Double:set, V:Tags:String:set, R:EntityType:EntityType, "
			+ "R:Project:Project:set:required, R:EntityState:EntityState:set, R:Priority:Priority:set, "
			+ "R:Owner:GeneralUser:set, R:LastEditor:GeneralUser, C:Comments:Comment:set, "
			+ "C:Attachments:Attachment:set, C:Assignments:Assignment:set, C:AssignedTeams:TeamAssignment:set";

	/** The properties each type has besides those of every assignable. */
	private static final Map<String, String> TYPE_PROPERTIES = Map.of(
			"UserStory", "R:Feature:Feature:set, R:Release:Release:set, C:Tasks:Task:set",
			"Task", "R:UserStory:UserStory:set:required",
			"Bug", "R:Feature:Feature:set, R:UserStory:UserStory:set, R:Severity:Severity:set, R:Release:Release:set",
			"Feature", "R:Epic:Epic:set, R:Release:Release:set, C:UserStories:UserStory:set",
			"Epic", "C:Features:Feature:set",
			"Request", "");

	/** The reference properties of /Assignables/meta. */
	private static final String ASSIGNABLES_REFERENCES = "R:EntityType:EntityType, R:Project:Project, "
			+ "R:EntityState:EntityState, R:Owner:GeneralUser, R:Release:Release";

	/** Collections of an item that are the items of another type referring to it. */
	private static final List<String> CHILD_COLLECTIONS = List.of("Comments", "Attachments", "Tasks", "UserStories",
			"Features", "CustomFields");

	/**
	 * Only eq, ne, in, is null and is not null, joined by and, are understood. Targetprocess also
	 * takes operators such as gt, lt and contains, which make a where clause fail with 400 here.
	 */
	private static final Pattern CONDITION = Pattern.compile(
			"([A-Za-z][\\w.]*)\\s+(eq|ne|in|is)\\s+(not\\s+null|null|'(?:[^']|'')*'|\\([^)]*\\)|[^\\s()]+)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern CONNECTIVES = Pattern.compile("[\\s()]*(and[\\s()]*)*", Pattern.CASE_INSENSITIVE);

	private static final Pattern DATE = Pattern.compile("^/Date\\((-?\\d+)([-+]\\d{4})?\\)/$");

	/** An error the tool answers: status and message. */
	private static final class ToolError extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final int status;

		ToolError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One name of an include list, with the include list of its own items, or null for the default. */
	private static final class Include {

		final String name;

		List<Include> nested;

		Include(String name, List<Include> nested) {
			this.name = name;
			this.nested = nested;
		}
	}

	private final Map<String, Map<Long, JsonObject>> store = new HashMap<>();

	private final Map<Long, byte[]> contents = new HashMap<>();

	private final Map<String, JsonObject> entityTypes = new HashMap<>();

	private JsonObject currentUser;

	public TargetprocessServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	@Override
	protected void routes() {
		route("GET", "/login.aspx", this::loginPage);
		route("POST", "/UploadFile.ashx", guarded(this::upload));
		route("GET", "/Attachment.aspx", guarded(this::download));
		route("GET", API + "/{collection}", guarded(this::query));
		route("GET", API + "/{collection}/{id}", guarded(this::get));
		route("GET", API + "/{collection}/{id}/{field}", guarded(this::queryField));
		route("POST", API + "/{collection}", guarded(this::post));
		route("DELETE", API + "/{collection}/{id}", guarded(this::delete));
		route("DELETE", API + "/{collection}/{id}/{field}", guarded(this::deleteFromField));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return "/login.aspx".equalsIgnoreCase(exchange.path()) || exchange.hasBasic(user, secret);
	}

	/**
	 * The tool sends a request without valid credentials to its login page.
	 */
	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("Location",
				"/login.aspx?ReturnUrl=" + URLEncoder.encode(exchange.path(), StandardCharsets.UTF_8));
		exchange.empty(302);
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "Resource '" + exchange.path() + "' is not found");
	}

	private Handler guarded(Handler handler) {
		return exchange -> {
			try {
				synchronized (this) {
					handler.handle(exchange);
				}
			} catch (ToolError e) {
				error(exchange, e.status, e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				error(exchange, 500, e.toString());
			}
		};
	}

	private static void error(Exchange exchange, int status, String message) throws IOException {
		JsonObject body = new JsonObject();
		String kind = status == 404 ? "NotFound" : status == 400 ? "BadRequest" : "InternalServerError";
		body.addProperty("Status", kind);
		body.addProperty("Message", message);
		body.addProperty("Type", kind);
		exchange.json(status, body);
	}

	// --- the seed

	private void seed() {
		for (String name : List.of("Project", "Program", "Release", "Iteration", "PortfolioEpic", "Epic", "Feature",
				"UserStory", "Task", "Bug", "Request", "TestPlan", "TestPlanRun", "Impediment", "GeneralUser")) {
			entityTypes.put(name, add("EntityType", "Name", name));
		}
		Map<String, JsonObject> practices = new LinkedHashMap<>();
		for (String name : List.of("Planning", "Requirements", "Bug Tracking", "Iterations", "Test Cases")) {
			practices.put(name, add("Practice", "Name", name));
		}
		JsonObject scrum = add("Process", "Name", "Scrum", "Practices", items(practices.get("Planning"),
				practices.get("Requirements"), practices.get("Bug Tracking"), practices.get("Iterations")));
		JsonObject kanban = add("Process", "Name", "Kanban", "Practices",
				items(practices.get("Planning"), practices.get("Bug Tracking")));
		JsonObject mobile = add("Project", "Name", "Mobile App", "Process", ref(scrum), "IsActive", true);
		JsonObject portal = add("Project", "Name", "Web Portal", "Process", ref(scrum), "IsActive", true);
		add("Project", "Name", "Support Desk", "Process", ref(kanban), "IsActive", true);
		for (JsonObject process : List.of(scrum, kanban)) {
			for (String type : ASSIGNABLE_TYPES) {
				add("EntityState", "Name", "Open", "EntityType", ref(entityTypes.get(type)), "Process", ref(process),
						"ParentEntityState", null, "IsInitial", true, "IsFinal", false, "NumericPriority", 1);
				add("EntityState", "Name", "In Progress", "EntityType", ref(entityTypes.get(type)), "Process",
						ref(process), "ParentEntityState", null, "IsInitial", false, "IsFinal", false,
						"NumericPriority", 2);
				add("EntityState", "Name", "Done", "EntityType", ref(entityTypes.get(type)), "Process", ref(process),
						"ParentEntityState", null, "IsInitial", false, "IsFinal", true, "NumericPriority", 3);
			}
		}
		for (String type : ASSIGNABLE_TYPES) {
			add("Priority", "Name", "Must Have", "EntityType", ref(entityTypes.get(type)), "Importance", 1);
			add("Priority", "Name", "Nice To Have", "EntityType", ref(entityTypes.get(type)), "Importance", 2);
		}
		add("Severity", "Name", "Blocking", "Importance", 1);
		add("Severity", "Name", "Normal", "Importance", 2);
		add("Team", "Name", "Alpha", "IsActive", true);
		add("Team", "Name", "Bravo", "IsActive", true);
		add("Release", "Name", "Release 1.0", "Projects", items(mobile, portal));
		add("Release", "Name", "Release 2.0", "Projects", items(mobile));
		currentUser = add("GeneralUser", "FirstName", "Site", "LastName", "Administrator", "Name",
				"Site Administrator", "Email", user + "@example.com", "Login", user, "Kind", "User", "IsActive", true);
		add("GeneralUser", "FirstName", "Anna", "LastName", "Berg", "Name", "Anna Berg", "Email",
				"anna.berg@example.com", "Login", "anna", "Kind", "User", "IsActive", true);
		add("GeneralUser", "FirstName", "Carl", "LastName", "Diaz", "Name", "Carl Diaz", "Email",
				"carl.diaz@example.com", "Login", "carl", "Kind", "Requester", "IsActive", true);
		for (String name : List.of("Dependency", "Blocker", "Relation", "Link", "Duplicate")) {
			add("RelationType", "Name", name);
		}
		add("CustomField", "Name", "Risk", "FieldType", "DropDown", "Value", "Low\r\nMedium\r\nHigh", "Required",
				false, "EntityType", ref(entityTypes.get("UserStory")), "Process", ref(scrum));
		add("CustomField", "Name", "Story Points", "FieldType", "Number", "Value", null, "Required", false,
				"EntityType", ref(entityTypes.get("UserStory")), "Process", ref(scrum));
		add("CustomField", "Name", "Customer", "FieldType", "Text", "Value", null, "Required", false, "EntityType",
				ref(entityTypes.get("UserStory")), "Process", ref(scrum));
		add("CustomField", "Name", "Blocked By", "FieldType", "Entity", "Value", entityTypes.get("UserStory").get("Id")
				.getAsString() + "\r\n" + entityTypes.get("Bug").get("Id").getAsString(), "Required", false, "EntityType",
				ref(entityTypes.get("UserStory")), "Process", ref(scrum));
		add("CustomField", "Name", "Found In", "FieldType", "Text", "Value", null, "Required", false, "EntityType",
				ref(entityTypes.get("Bug")), "Process", ref(scrum));
	}

	private JsonObject add(String type, Object... properties) {
		JsonObject item = new JsonObject();
		item.addProperty("ResourceType", type);
		item.addProperty("Id", nextId());
		for (int i = 0; i < properties.length; i += 2) {
			item.add((String) properties[i], json(properties[i + 1]));
		}
		items(type).put(item.get("Id").getAsLong(), item);
		return item;
	}

	private static JsonElement json(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}

	private static JsonObject items(JsonObject... references) {
		JsonArray array = new JsonArray();
		for (JsonObject reference : references) {
			array.add(ref(reference));
		}
		JsonObject collection = new JsonObject();
		collection.add("Items", array);
		return collection;
	}

	/**
	 * How an item refers to another: its type, its id as text and its name.
	 */
	private static JsonObject ref(JsonObject item) {
		JsonObject ref = new JsonObject();
		ref.addProperty("ResourceType", item.get("ResourceType").getAsString());
		ref.addProperty("Id", item.get("Id").getAsString());
		JsonElement name = item.get("Name");
		ref.add("Name", name == null ? JsonNull.INSTANCE : name);
		return ref;
	}

	private Map<Long, JsonObject> items(String type) {
		return store.computeIfAbsent(type, key -> new LinkedHashMap<>());
	}

	// --- login page, upload and download

	private void loginPage(Exchange exchange) throws IOException {
		exchange.respond(200, "text/html; charset=utf-8", ("<html><head><title>Targetprocess Login</title></head>"
				+ "<body><form method=\"post\"><input name=\"UserName\"/><input name=\"Password\" type=\"password\"/>"
				+ "</form></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private void upload(Exchange exchange) throws IOException {
		List<Exchange.Part> parts = exchange.multipart();
		String generalId = parts.stream().filter(part -> "generalId".equals(part.name)).map(Exchange.Part::text)
				.findFirst().orElseThrow(() -> new ToolError(400, "generalId is required"));
		JsonObject general = assignable(generalId, "General");
		JsonArray uploaded = new JsonArray();
		for (Exchange.Part part : parts) {
			if (part.fileName == null) {
				continue;
			}
			JsonObject attachment = add("Attachment", "Name", part.fileName, "Description", "", "Date", date(now()),
					"Owner", ref(currentUser), "General", ref(general), "Size", part.content.length, "MimeType",
					part.contentType == null ? "application/octet-stream" : part.contentType);
			long id = attachment.get("Id").getAsLong();
			attachment.addProperty("Uri", host(exchange) + "/Attachment.aspx?AttachmentID=" + id);
			attachment.addProperty("ThumbnailUri", host(exchange) + "/GetThumbnail.ashx?AttachmentID=" + id);
			contents.put(id, part.content);
			uploaded.add(project(attachment, null, false));
		}
		JsonObject body = new JsonObject();
		body.add("Items", uploaded);
		exchange.json(200, body);
	}

	private void download(Exchange exchange) throws IOException {
		String id = exchange.query("AttachmentID");
		JsonObject attachment = id == null || !id.matches("\\d+") ? null : items("Attachment").get(Long.valueOf(id));
		if (attachment == null) {
			exchange.respond(404, "text/html; charset=utf-8",
					"<html><head><title>Error</title></head><body>The attachment is not found.</body></html>"
							.getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.respond(200, attachment.get("MimeType").getAsString(), contents.get(attachment.get("Id").getAsLong()));
	}

	// --- reading

	private void query(Exchange exchange) throws IOException {
		String collection = exchange.pathVariable("collection");
		if ("Context".equalsIgnoreCase(collection)) {
			JsonObject context = new JsonObject();
			context.add("LoggedUser", project(currentUser, null, true));
			// The Acid here depends on the user name alone, and no route reads an acid parameter.
			// In Targetprocess it stands for a chosen set of projects and teams that narrows later
			// queries.
			context.addProperty("Acid", Integer.toHexString(user.hashCode()).toUpperCase(Locale.ROOT));
			exchange.json(200, context);
			return;
		}
		answerPage(exchange, collection(collection));
	}

	private void get(Exchange exchange) throws IOException {
		String collection = exchange.pathVariable("collection");
		String id = exchange.pathVariable("id");
		if ("meta".equalsIgnoreCase(id)) {
			exchange.json(200, meta(exchange, collection));
			return;
		}
		exchange.json(200, project(find(collection, id), includes(exchange), false));
	}

	private void queryField(Exchange exchange) throws IOException {
		JsonObject item = find(exchange.pathVariable("collection"), exchange.pathVariable("id"));
		JsonElement field = field(item, exchange.pathVariable("field"));
		if (field == null || !field.isJsonObject() || !field.getAsJsonObject().has("Items")) {
			throw new ToolError(404, "Resource '" + exchange.path() + "' is not found");
		}
		List<JsonObject> list = new ArrayList<>();
		field.getAsJsonObject().getAsJsonArray("Items").forEach(element -> list.add(element.getAsJsonObject()));
		answerPage(exchange, list);
	}

	/**
	 * The items of a collection filtered by the where parameter, ordered and sliced into the page of take and skip,
	 * with a Next link while there are more.
	 */
	private void answerPage(Exchange exchange, List<JsonObject> all) throws IOException {
		Map<String, String> parameters = new HashMap<>();
		exchange.queries().forEach((name, values) -> parameters.put(name.toLowerCase(Locale.ROOT), values.get(0)));
		Predicate<JsonObject> where = where(parameters.get("where"));
		List<JsonObject> found = all.stream().filter(where).collect(Collectors.toList());
		String ascending = parameters.containsKey("orderbyasc") ? parameters.get("orderbyasc") : parameters.get("orderby");
		if (ascending != null && !ascending.isEmpty()) {
			found.sort(Comparator.comparing(item -> sortKey(item, ascending), TargetprocessServer::compareKeys));
		}
		String descending = parameters.get("orderbydesc");
		if (descending != null && !descending.isEmpty()) {
			found.sort(Comparator.comparing((JsonObject item) -> sortKey(item, descending),
					TargetprocessServer::compareKeys).reversed());
		}
		int take = number(parameters.get("take"), PAGE_SIZE);
		int skip = number(parameters.get("skip"), 0);
		List<Include> includes = includes(exchange);
		JsonArray page = new JsonArray();
		found.stream().skip(skip).limit(take).forEach(item -> page.add(project(item, includes, false)));
		JsonObject body = new JsonObject();
		body.add("Items", page);
		// Only a Next link is given. Targetprocess also answers a Prev link once skip is past the
		// first page.
		if (skip + take < found.size()) {
			StringBuilder next = new StringBuilder(host(exchange)).append(exchange.path()).append('?');
			exchange.queries().forEach((name, values) -> {
				if (!name.equalsIgnoreCase("take") && !name.equalsIgnoreCase("skip")) {
					next.append(name).append('=').append(values.get(0)).append('&');
				}
			});
			body.addProperty("Next", next.append("take=").append(take).append("&skip=").append(skip + take).toString());
		}
		exchange.json(200, body);
	}

	private static int number(String value, int otherwise) {
		return value == null || !value.matches("\\d+") ? otherwise : Integer.parseInt(value);
	}

	private List<JsonObject> collection(String collection) {
		if ("Assignables".equalsIgnoreCase(collection)) {
			List<JsonObject> all = new ArrayList<>();
			ASSIGNABLE_TYPES.forEach(type -> all.addAll(items(type).values()));
			return all;
		}
		String type = typeOf(collection);
		if ("TeamAssignment".equals(type)) {
			List<JsonObject> assignments = new ArrayList<>();
			for (String assignableType : ASSIGNABLE_TYPES) {
				for (JsonObject assignable : items(assignableType).values()) {
					for (JsonElement element : assignable.getAsJsonObject("AssignedTeams").getAsJsonArray("Items")) {
						JsonObject assignment = element.getAsJsonObject().deepCopy();
						assignment.add("Assignable", ref(assignable));
						assignments.add(assignment);
					}
				}
			}
			return assignments;
		}
		return new ArrayList<>(items(type).values());
	}

	private static String typeOf(String collection) {
		for (String[] names : COLLECTIONS) {
			if (names[0].equalsIgnoreCase(collection)) {
				return names[1];
			}
		}
		throw new ToolError(404, "Resource '" + collection + "' is not found");
	}

	private JsonObject find(String collection, String id) {
		String type = "Assignables".equalsIgnoreCase(collection) ? "General" : typeOf(collection);
		return type.equals("General") ? assignable(id, type) : find(type, id, type);
	}

	private JsonObject find(String type, String id, String name) {
		JsonObject item = id.matches("\\d+") ? items(type).get(Long.valueOf(id)) : null;
		if (item == null) {
			throw new ToolError(404, name + " with id " + id + " could not be found");
		}
		return item;
	}

	private JsonObject assignable(String id, String name) {
		for (String type : ASSIGNABLE_TYPES) {
			JsonObject item = id.matches("\\d+") ? items(type).get(Long.valueOf(id)) : null;
			if (item != null) {
				return item;
			}
		}
		throw new ToolError(404, name + " with id " + id + " could not be found");
	}

	/**
	 * A property of an item by name, in any case: stored, or the collection of the items that refer to it (comments,
	 * attachments, relations, child items).
	 */
	private JsonElement field(JsonObject item, String name) {
		for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		JsonObject stored = stored(item);
		if (stored == null) {
			return null;
		}
		String id = stored.get("Id").getAsString();
		if (name.equalsIgnoreCase("MasterRelations") || name.equalsIgnoreCase("SlaveRelations")) {
			String side = name.equalsIgnoreCase("MasterRelations") ? "Slave" : "Master";
			return referring(items("Relation").values(), side, id);
		}
		for (String child : CHILD_COLLECTIONS) {
			if (child.equalsIgnoreCase(name)) {
				String owner = List.of("Comments", "Attachments").contains(child) ? "General"
						: stored.get("ResourceType").getAsString();
				return referring(items(typeOf(child)).values(), owner, id);
			}
		}
		return null;
	}

	private static JsonObject referring(Iterable<JsonObject> candidates, String property, String id) {
		JsonArray found = new JsonArray();
		for (JsonObject candidate : candidates) {
			JsonElement reference = candidate.get(property);
			if (reference != null && reference.isJsonObject() && id.equals(reference.getAsJsonObject().get("Id").getAsString())) {
				found.add(candidate);
			}
		}
		JsonObject collection = new JsonObject();
		collection.add("Items", found);
		return collection;
	}

	/**
	 * The stored item that an item or a reference stands for, or null.
	 */
	private JsonObject stored(JsonObject item) {
		JsonElement type = item.get("ResourceType");
		JsonElement id = item.get("Id");
		if (type == null || id == null || id.isJsonNull() || !id.getAsString().matches("\\d+")) {
			return null;
		}
		Map<Long, JsonObject> items = store.get(type.getAsString());
		return items == null ? null : items.get(id.getAsLong());
	}

	/**
	 * The item as answered: with no include list its stored properties, otherwise its type, id and the properties
	 * named, each reference or collection item again with its own include list. Nested items carry their id as text.
	 */
	private JsonObject project(JsonObject item, List<Include> includes, boolean nested) {
		JsonObject answer = new JsonObject();
		answer.add("ResourceType", item.get("ResourceType"));
		JsonElement id = item.get("Id");
		answer.add("Id", nested && id.isJsonPrimitive() ? new JsonPrimitive(id.getAsString()) : id);
		if (includes == null) {
			for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
				if (!answer.has(entry.getKey())) {
					answer.add(entry.getKey(), nestedDefault(entry.getValue()));
				}
			}
			return answer;
		}
		for (Include include : includes) {
			if (include.name.equalsIgnoreCase("Id") || include.name.equalsIgnoreCase("ResourceType")) {
				continue;
			}
			JsonElement value = field(item, include.name);
			if (value == null) {
				JsonObject stored = stored(item);
				value = stored == null || stored == item ? null : field(stored, include.name);
			}
			if (value == null) {
				throw new ToolError(400, "Property '" + include.name + "' is not found in '"
						+ item.get("ResourceType").getAsString() + "'");
			}
			answer.add(propertyName(item, include.name), projectValue(value, include.nested));
		}
		return answer;
	}

	private JsonElement projectValue(JsonElement value, List<Include> includes) {
		if (!value.isJsonObject()) {
			return value;
		}
		JsonObject object = value.getAsJsonObject();
		if (object.has("Items")) {
			JsonArray items = new JsonArray();
			object.getAsJsonArray("Items")
					.forEach(element -> items.add(projectValue(element, includes)));
			JsonObject collection = new JsonObject();
			collection.add("Items", items);
			return collection;
		}
		if (includes == null) {
			return nestedDefault(object);
		}
		JsonObject stored = stored(object);
		return project(stored == null ? object : stored, includes, true);
	}

	/**
	 * A nested value as answered without an include list of its own: a reference as it is, an item of a collection
	 * with its properties, ids as text.
	 */
	private JsonElement nestedDefault(JsonElement value) {
		if (!value.isJsonObject()) {
			return value;
		}
		JsonObject object = value.getAsJsonObject();
		if (object.has("Items")) {
			JsonArray items = new JsonArray();
			object.getAsJsonArray("Items").forEach(element -> items.add(nestedDefault(element)));
			JsonObject collection = new JsonObject();
			collection.add("Items", items);
			return collection;
		}
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			JsonElement entryValue = entry.getValue();
			copy.add(entry.getKey(), entry.getKey().equals("Id") && entryValue.isJsonPrimitive()
					? new JsonPrimitive(entryValue.getAsString())
					: entryValue.isJsonObject() ? nestedDefault(entryValue) : entryValue);
		}
		return copy;
	}

	private static String propertyName(JsonObject item, String name) {
		for (String key : item.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		for (String child : CHILD_COLLECTIONS) {
			if (child.equalsIgnoreCase(name)) {
				return child;
			}
		}
		return name.equalsIgnoreCase("MasterRelations") ? "MasterRelations"
				: name.equalsIgnoreCase("SlaveRelations") ? "SlaveRelations" : name;
	}

	private static List<Include> includes(Exchange exchange) {
		String include = exchange.query("include");
		if (include == null || include.trim().isEmpty()) {
			return null;
		}
		String list = include.trim();
		if (list.startsWith("[") && list.endsWith("]")) {
			list = list.substring(1, list.length() - 1);
		}
		return parseIncludes(list);
	}

	/**
	 * Parses "a,b[c,d[e]]" into its names, joining repeated names (so "Project,Project[Process]" asks for the
	 * project's name and its process).
	 */
	private static List<Include> parseIncludes(String list) {
		Map<String, Include> includes = new LinkedHashMap<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= list.length(); i++) {
			char c = i < list.length() ? list.charAt(i) : ',';
			if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (c == ',' && depth == 0) {
				String part = list.substring(start, i).trim();
				start = i + 1;
				if (part.isEmpty()) {
					continue;
				}
				int bracket = part.indexOf('[');
				String name = bracket < 0 ? part : part.substring(0, bracket).trim();
				List<Include> nested = bracket < 0 ? null
						: parseIncludes(part.substring(bracket + 1, part.lastIndexOf(']')));
				Include known = includes.get(name.toLowerCase(Locale.ROOT));
				if (known == null) {
					includes.put(name.toLowerCase(Locale.ROOT), new Include(name, nested));
				} else if (known.nested == null || nested == null) {
					List<Include> joined = new ArrayList<>(known.nested == null ? List.of() : known.nested);
					joined.addAll(nested == null ? List.of() : nested);
					joined.add(new Include("Name", null));
					known.nested = joined;
				} else {
					known.nested.addAll(nested);
				}
			}
		}
		return new ArrayList<>(includes.values());
	}

	// --- where and order

	/**
	 * The where parameter as a test of items: comparisons "Path eq value", "Path in (a,b)", "Path is null" joined by
	 * "and"; a path follows references into the items they stand for, and collections into their items.
	 */
	private Predicate<JsonObject> where(String where) {
		if (where == null || where.trim().isEmpty()) {
			return item -> true;
		}
		Matcher matcher = CONDITION.matcher(where);
		List<Predicate<JsonObject>> conditions = new ArrayList<>();
		StringBuilder rest = new StringBuilder();
		int end = 0;
		while (matcher.find()) {
			rest.append(where, end, matcher.start());
			end = matcher.end();
			String path = matcher.group(1);
			String operator = matcher.group(2).toLowerCase(Locale.ROOT);
			String operand = matcher.group(3);
			conditions.add(condition(path, operator, operand));
		}
		rest.append(where.substring(end));
		if (conditions.isEmpty() || !CONNECTIVES.matcher(rest).matches()) {
			throw new ToolError(400, "Unable to parse where clause: " + where);
		}
		return item -> conditions.stream().allMatch(condition -> condition.test(item));
	}

	private Predicate<JsonObject> condition(String path, String operator, String operand) {
		if (operator.equals("is")) {
			boolean isNull = operand.equalsIgnoreCase("null");
			return item -> resolve(item, path).stream().allMatch(JsonElement::isJsonNull) == isNull;
		}
		List<String> values = new ArrayList<>();
		if (operator.equals("in")) {
			for (String value : operand.substring(1, operand.length() - 1).split(",")) {
				values.add(unquote(value.trim()));
			}
		} else {
			values.add(unquote(operand));
		}
		boolean negated = operator.equals("ne");
		return item -> resolve(item, path).stream()
				.anyMatch(value -> values.stream().anyMatch(expected -> matches(value, expected))) != negated;
	}

	private static String unquote(String value) {
		return value.startsWith("'") && value.endsWith("'") && value.length() >= 2
				? value.substring(1, value.length() - 1).replace("''", "'")
				: value;
	}

	private static boolean matches(JsonElement value, String expected) {
		if (!value.isJsonPrimitive()) {
			return false;
		}
		String text = value.getAsString();
		if (text.equalsIgnoreCase(expected)) {
			return true;
		}
		try {
			return Double.parseDouble(text) == Double.parseDouble(expected);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The values at the dotted path of the item.
	 */
	private List<JsonElement> resolve(JsonObject item, String path) {
		List<JsonElement> current = List.of(item);
		for (String segment : path.split("\\.")) {
			List<JsonElement> next = new ArrayList<>();
			for (JsonElement element : current) {
				if (!element.isJsonObject()) {
					continue;
				}
				JsonElement value = field(element.getAsJsonObject(), segment);
				if (value == null) {
					JsonObject stored = stored(element.getAsJsonObject());
					value = stored == null ? null : field(stored, segment);
				}
				if (value == null) {
					continue;
				}
				if (value.isJsonObject() && value.getAsJsonObject().has("Items")) {
					value.getAsJsonObject().getAsJsonArray("Items").forEach(next::add);
				} else {
					next.add(value);
				}
			}
			current = next;
		}
		return current.isEmpty() ? List.of(JsonNull.INSTANCE) : current;
	}

	private Comparable<?> sortKey(JsonObject item, String path) {
		JsonElement value = resolve(item, path.trim()).get(0);
		if (!value.isJsonPrimitive()) {
			return null;
		}
		String text = value.getAsString();
		Matcher date = DATE.matcher(text);
		if (date.matches()) {
			return Double.valueOf(date.group(1));
		}
		if (value.getAsJsonPrimitive().isNumber()) {
			return value.getAsDouble();
		}
		return text.toLowerCase(Locale.ROOT);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareKeys(Comparable first, Comparable second) {
		if (first == null || second == null) {
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		if (!first.getClass().equals(second.getClass())) {
			return first.toString().compareTo(second.toString());
		}
		return first.compareTo(second);
	}

	// --- metadata

	private JsonObject meta(Exchange exchange, String collection) {
		boolean assignables = "Assignables".equalsIgnoreCase(collection);
		String type = assignables ? "Assignable" : typeOf(collection);
		if (!assignables && !ASSIGNABLE_TYPES.contains(type)) {
			throw new ToolError(404, "Resource '" + collection + "/meta' is not found");
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("Name", type);
		meta.addProperty("Uri", apiUri(exchange, collection));
		JsonArray derived = new JsonArray();
		if (assignables) {
			for (String name : List.of("UserStory", "Task", "Bug", "Feature", "Epic", "Request", "Impediment")) {
				JsonObject item = new JsonObject();
				item.addProperty("Name", name);
				item.addProperty("Uri", apiUri(exchange, collectionOf(name)));
				derived.add(item);
			}
		}
		JsonObject hierarchy = new JsonObject();
		hierarchy.add("ResourceMetadataDerivedResourceDescription", itemsOf(derived));
		meta.add("ResourceMetadataHierarchyDescription", hierarchy);
		JsonArray values = new JsonArray();
		JsonArray references = new JsonArray();
		JsonArray collections = new JsonArray();
		for (String[] property : properties(assignables ? ASSIGNABLES_REFERENCES : specOf(type))) {
			JsonObject item = new JsonObject();
			item.addProperty("Name", property[1]);
			item.addProperty("Type", property[2]);
			if (!property[0].equals("V")) {
				item.addProperty("Uri", apiUri(exchange, collectionOf(property[2])));
			}
			item.addProperty("CanSet", !property[0].equals("C") && property[3].equals("set"));
			item.addProperty("CanAdd", property[0].equals("C") && property[3].equals("set"));
			item.addProperty("IsRequired", property[4].equals("required"));
			item.addProperty("IsDeprecated", false);
			(property[0].equals("V") ? values : property[0].equals("R") ? references : collections).add(item);
		}
		JsonObject description = new JsonObject();
		description.add("ResourceMetadataPropertiesResourceValuesDescription", itemsOf(values));
		description.add("ResourceMetadataPropertiesResourceReferencesDescription", itemsOf(references));
		description.add("ResourceMetadataPropertiesResourceCollectionsDescription", itemsOf(collections));
		meta.add("ResourceMetadataPropertiesDescription", description);
		return meta;
	}

	private static String apiUri(Exchange exchange, String collection) {
		return host(exchange) + API + "/" + collection + "/meta";
	}

	private static JsonObject itemsOf(JsonArray items) {
		JsonObject object = new JsonObject();
		object.add("Items", items);
		return object;
	}

	private static String collectionOf(String type) {
		for (String[] names : COLLECTIONS) {
			if (names[1].equals(type)) {
				return names[0];
			}
		}
		return type + "s";
	}

	private static String specOf(String type) {
		String own = TYPE_PROPERTIES.get(type);
		return own.isEmpty() ? ASSIGNABLE_PROPERTIES : ASSIGNABLE_PROPERTIES + ", " + own;
	}

	/**
	 * The properties of a list as [kind, name, type, "set" or "", "required" or ""].
	 */
	private static List<String[]> properties(String list) {
		List<String[]> properties = new ArrayList<>();
		for (String entry : list.split(",\\s*")) {
			String[] parts = entry.trim().split(":");
			properties.add(new String[] { parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : "",
					parts.length > 4 ? parts[4] : "" });
		}
		return properties;
	}

	private static String[] property(String type, String name) {
		for (String[] property : properties(specOf(type))) {
			if (property[1].equalsIgnoreCase(name)) {
				return property;
			}
		}
		return null;
	}

	// --- writing

	private void post(Exchange exchange) throws IOException {
		String type = typeOf(exchange.pathVariable("collection"));
		if (type.equals("Comment")) {
			exchange.json(200, project(createComment(exchange.jsonObject()), null, false));
		} else if (type.equals("Relation")) {
			exchange.json(200, project(createRelation(exchange.jsonObject()), null, false));
		} else if (ASSIGNABLE_TYPES.contains(type)) {
			exchange.json(200, project(save(type, exchange.jsonObject()), null, false));
		} else {
			throw new ToolError(400, "Resource '" + type + "' can not be changed");
		}
	}

	/**
	 * Creates an item of the type, or changes the one of the body's Id: the properties of the body that can be set,
	 * references by id, new members of collections and custom field values; then the modify date and last editor.
	 */
	private JsonObject save(String type, JsonObject body) {
		boolean creation = !body.has("Id") || body.get("Id").isJsonNull();
		JsonObject item;
		if (creation) {
			item = new JsonObject();
			item.addProperty("ResourceType", type);
			for (String[] property : properties(specOf(type))) {
				if (!property[0].equals("C")) {
					item.add(property[1], JsonNull.INSTANCE);
				} else if (property[2].equals("Assignment") || property[2].equals("TeamAssignment")) {
					item.add(property[1], itemsOf(new JsonArray()));
				}
			}
			item.addProperty("Id", nextId());
			item.add("EntityType", ref(entityTypes.get(type)));
			item.add("CustomFields", new JsonArray());
		} else {
			item = find(type, body.get("Id").getAsString(), type).deepCopy();
		}
		Instant now = now();
		List<Runnable> childChanges = new ArrayList<>();
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			String name = entry.getKey();
			JsonElement value = entry.getValue();
			if (name.equals("Id") || name.equals("CustomFields")) {
				continue;
			}
			String[] property = property(type, name);
			if (property == null) {
				throw new ToolError(400, "Property '" + name + "' is not found in '" + type + "'");
			}
			boolean settable = property[3].equals("set") || (creation && property[1].equals("CreateDate"));
			if (property[0].equals("V") && settable) {
				item.add(property[1], value(property[2], value));
			} else if (property[0].equals("R") && settable) {
				item.add(property[1], reference(property[2], value));
			} else if (property[0].equals("C") && settable) {
				childChanges.addAll(addToCollection(item, property, value));
			}
		}
		if (creation) {
			defaults(type, item, now);
		}
		if (body.has("CustomFields") && body.get("CustomFields").isJsonArray()) {
			setCustomFields(item, body.getAsJsonArray("CustomFields"));
		}
		item.add("ModifyDate", new JsonPrimitive(date(now)));
		item.add("LastEditor", ref(currentUser));
		items(type).put(item.get("Id").getAsLong(), item);
		childChanges.forEach(Runnable::run);
		return item;
	}

	private void defaults(String type, JsonObject item, Instant now) {
		for (String[] property : properties(specOf(type))) {
			if (property[4].equals("required") && isEmpty(item.get(property[1]))) {
				throw new ToolError(400, "'" + property[1] + "' is required for '" + type + "'");
			}
		}
		item.add("CreateDate", isEmpty(item.get("CreateDate")) ? new JsonPrimitive(date(now)) : item.get("CreateDate"));
		JsonObject project = stored(item.getAsJsonObject("Project"));
		String processId = project.getAsJsonObject("Process").get("Id").getAsString();
		if (isEmpty(item.get("Owner"))) {
			item.add("Owner", ref(currentUser));
		}
		if (isEmpty(item.get("EntityState"))) {
			items("EntityState").values().stream()
					.filter(state -> state.getAsJsonObject("EntityType").get("Name").getAsString().equals(type)
							&& state.getAsJsonObject("Process").get("Id").getAsString().equals(processId)
							&& state.get("IsInitial").getAsBoolean())
					.findFirst().ifPresent(state -> item.add("EntityState", ref(state)));
		}
		if (isEmpty(item.get("Priority"))) {
			items("Priority").values().stream()
					.filter(priority -> priority.getAsJsonObject("EntityType").get("Name").getAsString().equals(type))
					.findFirst().ifPresent(priority -> item.add("Priority", ref(priority)));
		}
		JsonArray customFields = new JsonArray();
		for (JsonObject definition : items("CustomField").values()) {
			if (definition.getAsJsonObject("EntityType").get("Name").getAsString().equals(type)
					&& definition.getAsJsonObject("Process").get("Id").getAsString().equals(processId)) {
				JsonObject customField = new JsonObject();
				customField.add("Name", definition.get("Name"));
				customField.add("Type", definition.get("FieldType"));
				customField.add("Value", JsonNull.INSTANCE);
				customFields.add(customField);
			}
		}
		item.add("CustomFields", customFields);
	}

	private static boolean isEmpty(JsonElement value) {
		return value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty());
	}

	/**
	 * A value sent for a property of the type: numbers and flags as such (also when sent as text), dates in the
	 * tool's form.
	 */
	private static JsonElement value(String type, JsonElement value) {
		if (isEmpty(value)) {
			return JsonNull.INSTANCE;
		}
		try {
			switch (type) {
			case "Int32":
				return new JsonPrimitive(Long.parseLong(value.getAsString().trim()));
			case "Double":
			case "Decimal":
				return new JsonPrimitive(Double.parseDouble(value.getAsString().trim()));
			case "Boolean":
				return new JsonPrimitive(Boolean.parseBoolean(value.getAsString().trim()));
			case "DateTime":
				return new JsonPrimitive(date(parseDate(value.getAsString().trim())));
			default:
				return new JsonPrimitive(value.getAsString());
			}
		} catch (NumberFormatException | DateTimeParseException | IllegalStateException e) {
			throw new ToolError(400, "Value '" + value + "' is not a valid " + type);
		}
	}

	private JsonElement reference(String type, JsonElement value) {
		if (isEmpty(value)) {
			return JsonNull.INSTANCE;
		}
		if (!value.isJsonObject() || isEmpty(value.getAsJsonObject().get("Id"))) {
			throw new ToolError(400, "A reference to '" + type + "' needs an Id");
		}
		String id = value.getAsJsonObject().get("Id").getAsString();
		return ref(type.equals("General") ? assignable(id, type) : find(type, id, type));
	}

	/**
	 * Adds the members sent for a collection: a person or team becomes a new assignment; a child item gets this item
	 * as its parent once it is stored (answered as changes to run then).
	 */
	private List<Runnable> addToCollection(JsonObject item, String[] property, JsonElement value) {
		List<Runnable> changes = new ArrayList<>();
		if (!value.isJsonArray()) {
			throw new ToolError(400, "Property '" + property[1] + "' takes a list");
		}
		for (JsonElement element : value.getAsJsonArray()) {
			JsonObject member = element.getAsJsonObject();
			if (property[2].equals("Assignment") || property[2].equals("TeamAssignment")) {
				String target = property[2].equals("Assignment") ? "GeneralUser" : "Team";
				JsonElement reference = reference(target, member.get(target));
				JsonArray assigned = item.getAsJsonObject(property[1]).getAsJsonArray("Items");
				boolean known = false;
				for (JsonElement existing : assigned) {
					known |= existing.getAsJsonObject().getAsJsonObject(target).get("Id").equals(
							reference.getAsJsonObject().get("Id"));
				}
				if (!known) {
					JsonObject assignment = new JsonObject();
					assignment.addProperty("ResourceType", property[2]);
					assignment.addProperty("Id", nextId());
					assignment.add(target, reference);
					assigned.add(assignment);
				}
			} else if (CHILD_COLLECTIONS.contains(property[1]) && ASSIGNABLE_TYPES.contains(property[2])) {
				JsonObject child = find(property[2], member.get("Id").getAsString(), property[2]);
				changes.add(() -> child.add(item.get("ResourceType").getAsString(), ref(item)));
			}
		}
		return changes;
	}

	private void setCustomFields(JsonObject item, JsonArray values) {
		for (JsonElement element : values) {
			JsonObject sent = element.getAsJsonObject();
			String name = sent.get("Name").getAsString();
			JsonObject customField = null;
			for (JsonElement existing : item.getAsJsonArray("CustomFields")) {
				if (existing.getAsJsonObject().get("Name").getAsString().equalsIgnoreCase(name)) {
					customField = existing.getAsJsonObject();
				}
			}
			if (customField == null) {
				throw new ToolError(400, "Custom field '" + name + "' is not found in '"
						+ item.get("ResourceType").getAsString() + "'");
			}
			String fieldType = customField.get("Type").getAsString();
			JsonElement value = sent.get("Value");
			customField.add("Value", isEmpty(value) ? JsonNull.INSTANCE
					: fieldType.equals("Number") || fieldType.equals("Money") ? value("Double", value)
							: fieldType.equals("CheckBox") ? value("Boolean", value)
									: fieldType.equals("Entity") ? entityValue(value.getAsString())
											: new JsonPrimitive(value.getAsString()));
		}
	}

	/**
	 * The value of an entity custom field, sent as the id of the item: the item's id, kind and name.
	 */
	private JsonObject entityValue(String id) {
		JsonObject target = assignable(id, "General");
		JsonObject value = new JsonObject();
		value.addProperty("Id", id);
		value.add("Kind", target.get("ResourceType"));
		value.add("Name", target.get("Name"));
		return value;
	}

	private JsonObject createComment(JsonObject body) {
		JsonObject general = (JsonObject) reference("General", body.get("General"));
		if (isEmpty(body.get("Description"))) {
			throw new ToolError(400, "'Description' is required for 'Comment'");
		}
		Instant now = now();
		JsonElement owner = body.has("Owner") ? reference("GeneralUser", body.get("Owner")) : ref(currentUser);
		JsonObject comment = add("Comment", "Description", body.get("Description").getAsString(), "CreateDate",
				date(now), "Owner", owner.isJsonNull() ? ref(currentUser) : owner, "General", general, "ParentId",
				value("Int32", body.has("ParentId") ? body.get("ParentId") : JsonNull.INSTANCE));
		stored(general).addProperty("LastCommentDate", date(now));
		return comment;
	}

	private JsonObject createRelation(JsonObject body) {
		JsonElement master = reference("General", body.get("Master"));
		JsonElement slave = reference("General", body.get("Slave"));
		JsonElement relationType = reference("RelationType", body.get("RelationType"));
		return add("Relation", "Master", master, "Slave", slave, "RelationType", relationType);
	}

	private void delete(Exchange exchange) throws IOException {
		String type = typeOf(exchange.pathVariable("collection"));
		JsonObject item = find(type, exchange.pathVariable("id"), type);
		if (!type.equals("Relation") && !ASSIGNABLE_TYPES.contains(type)) {
			throw new ToolError(400, "Resource '" + type + "' can not be deleted");
		}
		items(type).remove(item.get("Id").getAsLong());
		exchange.json(200, project(item, null, false));
	}

	/**
	 * Removes the members of a collection whose ids the body lists: assignments by their own id, child items by
	 * theirs (they lose this item as their parent).
	 */
	private void deleteFromField(Exchange exchange) throws IOException {
		String type = typeOf(exchange.pathVariable("collection"));
		JsonObject item = find(type, exchange.pathVariable("id"), type);
		String[] property = property(type, exchange.pathVariable("field"));
		if (property == null || !property[0].equals("C")) {
			throw new ToolError(404, "Resource '" + exchange.path() + "' is not found");
		}
		List<String> ids = new ArrayList<>();
		exchange.json().getAsJsonArray().forEach(element -> ids.add(element.getAsJsonObject().get("Id").getAsString()));
		JsonElement stored = item.get(property[1]);
		if (stored != null && stored.isJsonObject()) {
			JsonArray kept = new JsonArray();
			stored.getAsJsonObject().getAsJsonArray("Items").forEach(member -> {
				if (!ids.contains(member.getAsJsonObject().get("Id").getAsString())) {
					kept.add(member);
				}
			});
			item.add(property[1], itemsOf(kept));
		} else {
			for (String id : ids) {
				find(property[2], id, property[2]).add(type, JsonNull.INSTANCE);
			}
		}
		item.addProperty("ModifyDate", date(now()));
		exchange.json(200, project(item, null, false));
	}

	// --- dates and addresses

	private static String date(Instant instant) {
		return "/Date(" + instant.toEpochMilli() + "+0000)/";
	}

	/**
	 * A date as the connector sends it: ISO 8601 with or without time and offset, or the tool's own form.
	 */
	private static Instant parseDate(String text) {
		Matcher own = DATE.matcher(text);
		if (own.matches()) {
			return Instant.ofEpochMilli(Long.parseLong(own.group(1)));
		}
		if (text.length() == 10) {
			return LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC);
		}
		try {
			return OffsetDateTime.parse(text).toInstant();
		} catch (DateTimeParseException e) {
			return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX")).toInstant();
		}
	}

	private static String host(Exchange exchange) {
		return "http://" + exchange.header("Host");
	}
}
