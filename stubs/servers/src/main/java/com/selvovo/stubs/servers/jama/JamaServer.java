// Stand-in for Jama Connect's REST API (/rest/v1) and its OAuth token endpoint, as the Jama connector (079) calls it:
// projects, item types and their fields, pick list options, releases, relationship types, users and filters it
// lists; items created, read, patched, put, moved, searched and deleted, with their versions, children, comments,
// relationships, web links, tags, attachments and workflow transitions; the login page it reads the version from.
package com.selvovo.stubs.servers.jama;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for Jama Connect's REST API as the Jama connector calls it. A client signs in with
 * {@code POST /rest/oauth/token} (grant type client_credentials, basic credentials of the client id and secret it
 * was started with) and sends the token it gets as a bearer token with every other call; otherwise it answers
 * Jama's 401 refusal. Answers are Jama's envelopes: {@code meta} (status, timestamp, the location of what a POST
 * made, and the page info of lists) and {@code data}; errors carry their message in {@code meta.message}. Lists come
 * in pages sliced by {@code startAt} and {@code maxResults} (at most 50). Items, comments, relationships, web links,
 * tags and attachments are kept in memory; users, projects, item types with their fields, pick lists, releases,
 * relationship types, filters, the requirements' workflow and a few sets, a folder, a requirement and a test case are
 * a seed made at start. An item's fields are named as its type names them (custom fields end in {@code $} and the
 * type's id, as {@code priority$1009}); a write may name a field without that ending. The login page ({@code
 * /login.req}) shows the version; {@code /rest} answers the build date.
 */
public class JamaServer extends StandIn {

	private static final String API = "/rest/v1";
	private static final int DEFAULT_PAGE = 20;
	private static final int MAX_PAGE = 50;
	private static final int MAX_STRING = 255;
	private static final String VERSION = "Jama Connect 9.6.1";
	private static final String BUILD_DATE = "2024-06-18T09:30:00.000+0000";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.withZone(ZoneOffset.UTC);
	private static final String NOT_FOUND = "The requested resource does not exist.";
	private static final String NOT_AN_INTEGER = "The provided value is not an integer or exceeds the limit for 32-bit "
			+ "integers.";
	/** Item types whose items may stand anywhere, not only in a set of their type. */
	private static final Set<String> FREE_TYPES = Set.of("SET", "CMP", "FLD", "TXT");

	/**
	 * A refusal of the request with Jama's error envelope.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Set<String> tokens = new LinkedHashSet<>();
	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	private final Map<Long, JsonObject> itemTypes = new LinkedHashMap<>();
	private final Map<Long, List<JsonObject>> pickLists = new HashMap<>();
	private final List<JsonObject> releases = new ArrayList<>();
	private final List<JsonObject> relationshipTypes = new ArrayList<>();
	private final Map<Long, JsonObject> filters = new LinkedHashMap<>();
	private final Map<Long, Predicate<JsonObject>> filterQueries = new HashMap<>();
	/** Transitions of the workflow of an item type: id, action, fromStatus and toStatus. */
	private final Map<Long, List<JsonObject>> workflows = new HashMap<>();
	private final Map<Long, JsonObject> items = new LinkedHashMap<>();
	private final Map<Long, List<JsonObject>> versions = new HashMap<>();
	private final Map<Long, JsonObject> comments = new LinkedHashMap<>();
	private final Map<Long, JsonObject> relationships = new LinkedHashMap<>();
	private final Map<Long, JsonObject> links = new LinkedHashMap<>();
	private final Map<Long, JsonObject> tags = new LinkedHashMap<>();
	private final Map<Long, Set<Long>> itemTags = new HashMap<>();
	private final Map<Long, JsonObject> attachments = new LinkedHashMap<>();
	private final Map<Long, byte[]> files = new HashMap<>();
	private final Map<Long, Set<Long>> itemAttachments = new HashMap<>();
	/** The last number of the document keys of a project and item type, keyed "project/type". */
	private final Map<String, Integer> keyNumbers = new HashMap<>();
	private final long me;
	private final long core;
	private long sortOrders;

	public JamaServer(String user, String secret) {
		super(user, secret);
		me = user(user, "Hub", "Integration", "hub.integration@example.com", true);
		user("alice", "Alice", "Archer", "alice@example.com", true);
		user("bob", "Bob", "Baker", "bob@example.com", false);

		long webShop = project("WEB", "Web Shop", false);
		long mobileApp = project("MOB", "Mobile App", false);
		project(null, "Archive", true);

		long status = pickList("Draft", "In Review", "Approved");
		long priority = pickList("Low", "Medium", "High");
		long risk = pickList("Safety", "Security", "Cost");

		core = itemType("CORE", "Core", "CORE");
		field(core, "documentKey", "ID", "STRING", true);
		field(core, "globalId", "Global ID", "STRING", true);
		field(core, "name", "Name", "STRING", false);
		field(core, "description", "Description", "TEXT", false).addProperty("textType", "RICHTEXT");
		field(core, "sequence", "Sequence", "STRING", true);
		field(core, "itemPath", "Item Path", "STRING", true);
		field(core, "tags", "Tags", "STRING", false);
		field(core, "createdDate", "Created Date", "DATE", true);
		field(core, "modifiedDate", "Modified Date", "DATE", true);
		field(core, "lastActivityDate", "Last Activity Date", "DATE", true);
		field(core, "createdBy", "Created By", "USER", true);
		field(core, "modifiedBy", "Modified By", "USER", true);
		field(core, "locked", "Locked", "BOOLEAN", true);
		field(core, "lockedBy", "Locked By", "USER", true);
		field(core, "lockedDate", "Locked Date", "DATE", true);
		field(core, "assignedTo", "Assigned To", "USER", false);
		field(core, "commentsCount", "Comment Count", "INTEGER", true);
		field(core, "upstreamRelationshipCount", "Upstream Relationships", "INTEGER", true);
		field(core, "downstreamRelationshipCount", "Downstream Relationships", "INTEGER", true);

		long requirement = itemType("REQ", "Requirement", null);
		field(requirement, "status$" + requirement, "Status", "LOOKUP", false).addProperty("pickList", status);
		field(requirement, "priority$" + requirement, "Priority", "LOOKUP", false).addProperty("pickList", priority);
		field(requirement, "risk$" + requirement, "Risk", "MULTI_LOOKUP", false).addProperty("pickList", risk);
		field(requirement, "release$" + requirement, "Release", "RELEASE", false);
		field(requirement, "estimate$" + requirement, "Estimate", "INTEGER", false);
		field(requirement, "dueDate$" + requirement, "Due Date", "DATE", false);
		field(requirement, "reviewed$" + requirement, "Reviewed", "BOOLEAN", false);
		field(requirement, "rationale$" + requirement, "Rationale", "TEXT", false).addProperty("textType",
				"RICHTEXT");
		field(requirement, "reference$" + requirement, "Reference", "STRING", false);
		field(requirement, "score$" + requirement, "Score", "CALCULATED", true);
		long testCase = itemType("TC", "Test Case", "TEST_CASE");
		field(requirement, "verifiedBy$" + requirement, "Verified By", "DOCUMENT_TYPE_ITEM_LOOKUP", false)
				.addProperty("itemType", testCase);
		field(testCase, "status$" + testCase, "Status", "LOOKUP", false).addProperty("pickList", status);
		field(testCase, "testCaseSteps", "Steps", "STEPS", false).addProperty("textType", "RICHTEXT");
		long folder = itemType("FLD", "Folder", "SECTION");
		itemType("TXT", "Text", "TEXT");
		long set = itemType("SET", "Set", null);
		field(set, "setKey$" + set, "Set Key", "STRING", false);
		itemType("CMP", "Component", null);

		String draft = option(status, "Draft");
		String inReview = option(status, "In Review");
		String approved = option(status, "Approved");
		workflows.put(requirement, new ArrayList<>(List.of(transition("Submit for review", draft, inReview),
				transition("Approve", inReview, approved), transition("Rework", inReview, draft),
				transition("Reopen", approved, draft))));

		release(webShop, "1.0", true);
		release(webShop, "0.9", false);
		release(mobileApp, "2.0", true);
		relationshipType("Verifies", true);
		relationshipType("Related to", false);
		tag(webShop, "payment");

		long requirements = seedItem(webShop, set, null, "Web requirements", fields("setKey", "WREQ"), requirement);
		long checkout = seedItem(webShop, folder, requirements, "Checkout", fields(), null);
		long cases = seedItem(webShop, set, null, "Web test cases", fields("setKey", "WTC"), testCase);
		JsonArray steps = new JsonArray();
		steps.add(object("action", "Choose the saved card", "expectedResult", "The card is selected"));
		steps.add(object("action", "Pay", "expectedResult", "The order is paid", "notes", "Use the test shop"));
		long payWithCard = seedItem(webShop, testCase, cases, "Pay with a saved card",
				fields("testCaseSteps", steps), null);
		seedItem(webShop, requirement, checkout, "Pay by card", fields("priority", new JsonPrimitive(
				Long.parseLong(option(priority, "High"))), "verifiedBy", new JsonPrimitive(payWithCard)), null);

		filter("Open requirements", "CURRENT", item -> number(item, "itemType") == requirement
				&& !approved.equals(text(item.getAsJsonObject("fields"), "status$" + requirement)));
		filter("All test cases", "ALL", item -> number(item, "itemType") == testCase);
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected void routes() {
		on("POST", "/rest/oauth/token", this::token);
		on("GET", "/login.req", this::loginPage);
		on("HEAD", "/rest", this::system);
		on("GET", "/rest", this::system);
		on("GET", API, this::system);
		on("GET", API + "/projects", exchange -> page(exchange, new ArrayList<>(projects.values())));
		on("GET", API + "/projects/{id}/itemtypes", this::projectItemTypes);
		on("POST", API + "/projects/{id}/attachments", this::createAttachment);
		on("GET", API + "/itemtypes", exchange -> page(exchange, new ArrayList<>(itemTypes.values())));
		on("GET", API + "/itemtypes/{id}", exchange -> data(exchange, found(itemTypes, exchange, "id")));
		on("GET", API + "/picklists/{id}/options", this::pickListOptions);
		on("GET", API + "/releases", this::releases);
		on("GET", API + "/relationshiptypes", exchange -> page(exchange, relationshipTypes));
		on("GET", API + "/users", this::users);
		on("GET", API + "/users/{id}", exchange -> data(exchange, found(users, exchange, "id")));
		on("GET", API + "/filters", this::filters);
		on("GET", API + "/filters/{id}/results", this::filterResults);
		on("GET", API + "/abstractitems", this::abstractItems);
		on("GET", API + "/items", this::items);
		on("POST", API + "/items", this::createItem);
		on("GET", API + "/items/{id}", exchange -> data(exchange, answer(item(exchange))));
		on("PUT", API + "/items/{id}", this::putItem);
		on("PATCH", API + "/items/{id}", this::patchItem);
		on("DELETE", API + "/items/{id}", this::deleteItem);
		on("GET", API + "/items/{id}/versions", this::versions);
		on("GET", API + "/items/{id}/children", this::children);
		on("GET", API + "/items/{id}/comments", this::itemComments);
		on("POST", API + "/comments", this::createComment);
		on("GET", API + "/items/{id}/downstreamrelationships", exchange -> itemRelationships(exchange, "fromItem"));
		on("GET", API + "/items/{id}/upstreamrelationships", exchange -> itemRelationships(exchange, "toItem"));
		on("POST", API + "/relationships", this::createRelationship);
		on("DELETE", API + "/relationships/{id}", this::deleteRelationship);
		on("GET", API + "/items/{id}/links", this::itemLinks);
		on("POST", API + "/items/{id}/links", this::createLink);
		on("DELETE", API + "/items/{id}/links/{linkId}", this::deleteLink);
		on("GET", API + "/tags", this::tags);
		on("POST", API + "/tags", this::createTag);
		on("GET", API + "/items/{id}/tags", this::itemTags);
		on("POST", API + "/items/{id}/tags", this::addItemTag);
		on("DELETE", API + "/items/{id}/tags/{tagId}", this::removeItemTag);
		on("GET", API + "/items/{id}/attachments", this::itemAttachments);
		on("POST", API + "/items/{id}/attachments", this::addItemAttachment);
		on("DELETE", API + "/items/{id}/attachments/{attachmentId}", this::removeItemAttachment);
		on("PUT", API + "/attachments/{id}/file", this::uploadFile);
		on("GET", API + "/attachments/{id}/file", this::downloadFile);
		on("GET", API + "/items/{id}/workflowtransitionoptions", this::transitionOptions);
		on("POST", API + "/items/{id}/workflowtransitions", this::performTransition);
	}

	/**
	 * Registers a route whose refusals ({@link Failure}) are answered with Jama's error envelope; one request at a
	 * time.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			synchronized (this) {
				try {
					handler.handle(exchange);
				} catch (Failure failure) {
					error(exchange, failure.status, failure.getMessage());
				}
			}
		});
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if ("/rest/oauth/token".equals(exchange.path())) {
			return exchange.hasBasic(user, secret);
		}
		if ("/login.req".equals(exchange.path())) {
			return true;
		}
		synchronized (this) {
			return exchange.bearer() != null && tokens.contains(exchange.bearer());
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, "/rest/oauth/token".equals(exchange.path()) ? "Bad client credentials"
				: "Full authentication is required to access this resource");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, NOT_FOUND);
	}

	// sign-in, system

	private void token(Exchange exchange) throws IOException {
		if (!"client_credentials".equals(first(exchange.form().get("grant_type")))) {
			throw new Failure(400, "Unsupported grant type");
		}
		String token = UUID.randomUUID().toString();
		// Tokens stay valid for as long as the stub runs, although the answer says they expire
		// after 3600 seconds; a Jama server refuses a token once that lifetime is over, so a
		// client never has to sign in again here.
		tokens.add(token);
		exchange.json(200, object("access_token", token, "token_type", "bearer", "expires_in", 3600, "scope",
				"token_information"));
	}

	private void loginPage(Exchange exchange) throws IOException {
		String page = "<!DOCTYPE html><html><head><title>Jama Connect</title></head><body>"
				+ "<form method=\"post\" action=\"j_acegi_security_check\"><input name=\"j_username\">"
				+ "<input type=\"password\" name=\"j_password\"></form><div class=\"j-login-footer\">"
				+ "<span class=\"j-login-version-number\">" + VERSION + "</span></div></body></html>";
		exchange.respond(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private void system(Exchange exchange) throws IOException {
		JsonArray apiVersions = new JsonArray();
		apiVersions.add(object("uriSegment", "v1"));
		data(exchange, object("apiVersions", apiVersions, "buildDate", BUILD_DATE, "version", VERSION));
	}

	// metadata

	private void projectItemTypes(Exchange exchange) throws IOException {
		found(projects, exchange, "id");
		page(exchange, itemTypes.values().stream().filter(type -> number(type, "id") != core)
				.collect(Collectors.toList()));
	}

	private void pickListOptions(Exchange exchange) throws IOException {
		List<JsonObject> options = pickLists.get(id(exchange.pathVariable("id")));
		if (options == null) {
			throw new Failure(404, NOT_FOUND);
		}
		page(exchange, options);
	}

	private void releases(Exchange exchange) throws IOException {
		long project = number(found(projects, required(exchange, "project")), "id");
		page(exchange, releases.stream().filter(release -> number(release, "project") == project)
				.collect(Collectors.toList()));
	}

	private void users(Exchange exchange) throws IOException {
		boolean inactive = "true".equals(exchange.query("includeInactive"));
		page(exchange, users.values().stream()
				.filter(user -> inactive || user.get("active").getAsBoolean())
				.filter(user -> matches(exchange, user, "username") && matches(exchange, user, "email")
						&& matches(exchange, user, "firstName") && matches(exchange, user, "lastName"))
				.collect(Collectors.toList()));
	}

	/**
	 * Whether the user's property is the query parameter of its name, ignoring case (quotes may come escaped with a
	 * backslash); true without the parameter.
	 */
	private static boolean matches(Exchange exchange, JsonObject user, String name) {
		String wanted = exchange.query(name);
		return wanted == null || wanted.replace("\\\"", "\"").equalsIgnoreCase(text(user, name));
	}

	private void filters(Exchange exchange) throws IOException {
		long project = number(found(projects, required(exchange, "project")), "id");
		page(exchange, filters.values().stream().filter(filter -> "ALL".equals(text(filter, "projectScope"))
				|| number(filter, "project") == project).collect(Collectors.toList()));
	}

	private void filterResults(Exchange exchange) throws IOException {
		JsonObject filter = found(filters, exchange, "id");
		Predicate<JsonObject> query = filterQueries.get(number(filter, "id"));
		Long project = null;
		if ("CURRENT".equals(text(filter, "projectScope"))) {
			project = number(found(projects, required(exchange, "project")), "id");
		}
		Long inProject = project;
		page(exchange, items.values().stream()
				.filter(item -> inProject == null || number(item, "project") == inProject).filter(query)
				.map(this::answer).collect(Collectors.toList()));
	}

	// items: search and lists

	/**
	 * Items of the projects and item types asked for, that contain the text asked for (in the document key, name
	 * or description), sorted as asked ({@code sortBy=lastActivityDate.desc}, ...).
	 */
	private void abstractItems(Exchange exchange) throws IOException {
		Set<Long> inProjects = ids(exchange, "project");
		Set<Long> ofTypes = ids(exchange, "itemType");
		List<String> contains = exchange.queries().getOrDefault("contains", List.of());
		Comparator<JsonObject> order = Comparator.comparing(item -> 0);
		for (String sortBy : exchange.queries().getOrDefault("sortBy", List.of())) {
			order = order.thenComparing(sorting(sortBy));
		}
		page(exchange, items.values().stream()
				.filter(item -> inProjects.isEmpty() || inProjects.contains(number(item, "project")))
				.filter(item -> ofTypes.isEmpty() || ofTypes.contains(number(item, "itemType")))
				.filter(item -> contains.stream().allMatch(text -> containsText(item, text))).sorted(order)
				.map(this::answer).collect(Collectors.toList()));
	}

	private static Comparator<JsonObject> sorting(String sortBy) {
		int dot = sortBy.lastIndexOf('.');
		String property = dot < 0 ? sortBy : sortBy.substring(0, dot);
		Comparator<JsonObject> order;
		switch (property) {
		case "id":
			order = Comparator.comparingLong(item -> number(item, "id"));
			break;
		case "name":
			order = Comparator.comparing(item -> text(item.getAsJsonObject("fields"), "name"));
			break;
		case "documentKey":
		case "createdDate":
		case "modifiedDate":
		case "lastActivityDate":
			// the dates are all written in UTC with the same pattern, so their text sorts as they do
			order = Comparator.comparing(item -> text(item, property));
			break;
		default:
			throw new Failure(400, "Cannot sort by " + property);
		}
		return dot >= 0 && "desc".equalsIgnoreCase(sortBy.substring(dot + 1)) ? order.reversed() : order;
	}

	private static boolean containsText(JsonObject item, String text) {
		String wanted = text.toLowerCase();
		JsonObject fields = item.getAsJsonObject("fields");
		return String.valueOf(text(item, "documentKey")).toLowerCase().contains(wanted)
				|| String.valueOf(text(fields, "name")).toLowerCase().contains(wanted)
				|| String.valueOf(text(fields, "description")).toLowerCase().contains(wanted);
	}

	/**
	 * The items of a project, or only those at its root ({@code rootOnly=true}).
	 */
	private void items(Exchange exchange) throws IOException {
		long project = number(found(projects, required(exchange, "project")), "id");
		boolean rootOnly = "true".equals(exchange.query("rootOnly"));
		page(exchange, items.values().stream().filter(item -> number(item, "project") == project)
				.filter(item -> !rootOnly || parentOf(item) == null).sorted(bySortOrder()).map(this::answer)
				.collect(Collectors.toList()));
	}

	private void children(Exchange exchange) throws IOException {
		long parent = number(item(exchange), "id");
		page(exchange, items.values().stream().filter(item -> Objects.equals(parentOf(item), parent))
				.sorted(bySortOrder()).map(this::answer).collect(Collectors.toList()));
	}

	private void versions(Exchange exchange) throws IOException {
		long item = number(item(exchange), "id");
		List<JsonObject> newestFirst = new ArrayList<>(versions.get(item));
		newestFirst.sort(Comparator.comparingLong((JsonObject version) -> number(version, "versionNumber"))
				.reversed());
		page(exchange, newestFirst);
	}

	// items: create, change, delete

	private void createItem(Exchange exchange) throws IOException {
		JsonObject body = body(exchange);
		JsonObject project = projects.get(longOf(body.get("project"), "project"));
		if (project == null || project.get("isFolder").getAsBoolean()) {
			throw new Failure(400, "Project " + body.get("project") + " does not exist");
		}
		JsonObject type = itemTypes.get(longOf(body.get("itemType"), "itemType"));
		if (type == null || number(type, "id") == core) {
			throw new Failure(400, "Item type " + body.get("itemType") + " does not exist");
		}
		Long childItemType = null;
		if ("SET".equals(text(type, "typeKey"))) {
			JsonElement child = body.get("childItemType");
			if (child == null || child.isJsonNull() || !itemTypes.containsKey(longOf(child, "childItemType"))) {
				throw new Failure(400, "A set needs the item type of its items (childItemType)");
			}
			childItemType = longOf(child, "childItemType");
		}
		if (!body.has("fields") || !body.get("fields").isJsonObject()) {
			throw new Failure(400, "The item has no fields");
		}
		JsonObject fields = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("fields").entrySet()) {
			write(fields, type, entry.getKey(), entry.getValue());
		}
		long id = create(number(project, "id"), number(type, "id"), parentIn(body.get("location"),
				number(project, "id")), fields, childItemType);
		created(exchange, API + "/items/" + id, id);
	}

	/**
	 * A new item, checked and stored, with its first version.
	 */
	private long create(long project, long type, JsonObject parent, JsonObject fields, Long childItemType) {
		JsonObject itemType = itemTypes.get(type);
		if (text(fields, "name") == null || text(fields, "name").isBlank()) {
			throw new Failure(400, "Field name is required");
		}
		String status = statusField(itemType);
		if (status != null && !fields.has(status)) {
			// the first state of the item type's workflow
			fields.addProperty(status, Long.parseLong(text(workflows.get(type).get(0), "fromStatus")));
		}
		long id = nextId();
		String projectKey = text(projects.get(project), "projectKey");
		int number = keyNumbers.merge(project + "/" + type, 1, Integer::sum);
		String documentKey = projectKey + "-" + text(itemType, "typeKey") + "-" + number;
		String now = date(now());
		fields.addProperty("documentKey", documentKey);
		fields.addProperty("globalId", "GID-" + id);
		JsonObject item = object("id", id, "documentKey", documentKey, "globalId", "GID-" + id, "project", project,
				"itemType", type, "createdDate", now, "modifiedDate", now, "lastActivityDate", now, "createdBy", me,
				"modifiedBy", me, "fields", fields, "location", object("sortOrder", ++sortOrders, "parent", parent),
				"lock", object("locked", false), "type", "items");
		if (childItemType != null) {
			item.addProperty("childItemType", childItemType);
		}
		checkLocation(item);
		items.put(id, item);
		versions.put(id, new ArrayList<>());
		addVersion(item);
		return id;
	}

	/**
	 * Applies the operations of a JSON patch, {@code /fields/<name>} or {@code /location}; all or none.
	 */
	private void patchItem(Exchange exchange) throws IOException {
		JsonObject stored = item(exchange);
		JsonElement body = exchange.json();
		List<JsonObject> operations = new ArrayList<>();
		if (body.isJsonArray()) {
			body.getAsJsonArray().forEach(operation -> operations.add(operation.getAsJsonObject()));
		} else if (body.isJsonObject()) {
			operations.add(body.getAsJsonObject());
		} else {
			throw new Failure(400, "The patch is not a list of operations");
		}
		JsonObject item = stored.deepCopy();
		JsonObject type = itemTypes.get(number(item, "itemType"));
		for (JsonObject operation : operations) {
			String op = String.valueOf(text(operation, "op")).toLowerCase();
			String path = String.valueOf(text(operation, "path"));
			JsonElement value = operation.has("value") ? operation.get("value") : JsonNull.INSTANCE;
			if (!Set.of("add", "replace", "remove").contains(op)) {
				throw new Failure(400, "Unsupported patch operation " + text(operation, "op"));
			}
			if ("/location".equals(path)) {
				if ("remove".equals(op) || !value.isJsonObject()) {
					throw new Failure(400, "An item needs a location");
				}
				move(item, parentIn(value, number(item, "project")));
			} else if (path.startsWith("/fields/")) {
				write(item.getAsJsonObject("fields"), type, path.substring("/fields/".length()),
						"remove".equals(op) ? JsonNull.INSTANCE : value);
			} else {
				throw new Failure(400, "Cannot patch " + path);
			}
		}
		changed(stored, item);
		meta(exchange, 200, "OK");
	}

	/**
	 * Replaces the item's fields (keeping the read-only ones) and, where given, its location and the item type of a
	 * set's items.
	 */
	private void putItem(Exchange exchange) throws IOException {
		JsonObject stored = item(exchange);
		JsonObject body = body(exchange);
		JsonObject item = stored.deepCopy();
		JsonObject type = itemTypes.get(number(item, "itemType"));
		if (!body.has("fields") || !body.get("fields").isJsonObject()) {
			throw new Failure(400, "The item has no fields");
		}
		JsonObject fields = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : item.getAsJsonObject("fields").entrySet()) {
			JsonObject field = fieldOf(type, entry.getKey());
			if (field == null || isReadOnly(field)) {
				fields.add(entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("fields").entrySet()) {
			write(fields, type, entry.getKey(), entry.getValue());
		}
		item.add("fields", fields);
		JsonElement location = body.get("location");
		if (location != null && location.isJsonObject()) {
			move(item, parentIn(location, number(item, "project")));
		}
		JsonElement childItemType = body.get("childItemType");
		if (item.has("childItemType") && childItemType != null && !childItemType.isJsonNull()) {
			item.addProperty("childItemType", longOf(childItemType, "childItemType"));
		}
		changed(stored, item);
		meta(exchange, 200, "OK");
	}

	/**
	 * Stores the changed copy of an item after checking it, as a new version.
	 */
	private void changed(JsonObject stored, JsonObject item) {
		if (text(item.getAsJsonObject("fields"), "name") == null) {
			throw new Failure(400, "Field name is required");
		}
		checkLocation(item);
		String now = date(now());
		item.addProperty("modifiedDate", now);
		item.addProperty("lastActivityDate", now);
		item.addProperty("modifiedBy", me);
		items.put(number(stored, "id"), item);
		addVersion(item);
	}

	private void deleteItem(Exchange exchange) throws IOException {
		delete(number(item(exchange), "id"));
		exchange.empty(204);
	}

	private void delete(long id) {
		for (JsonObject child : new ArrayList<>(items.values())) {
			if (Objects.equals(parentOf(child), id)) {
				delete(number(child, "id"));
			}
		}
		items.remove(id);
		versions.remove(id);
		comments.values().removeIf(comment -> number(comment.getAsJsonObject("location"), "item") == id);
		relationships.values().removeIf(relationship -> number(relationship, "fromItem") == id
				|| number(relationship, "toItem") == id);
		links.values().removeIf(link -> number(link, "item") == id);
		itemTags.remove(id);
		itemAttachments.remove(id);
	}

	private void addVersion(JsonObject item) {
		List<JsonObject> itemVersions = versions.get(number(item, "id"));
		itemVersions.add(object("id", nextId(), "versionNumber", itemVersions.size() + 1, "item", number(item, "id"),
				"createdDate", text(item, "modifiedDate"), "createdBy", me, "type", "versions"));
	}

	// fields of items

	/**
	 * Writes a field's value, as its type takes it, under the name the item type gives the field; a null value
	 * clears it. Read-only fields are left as they are, and names that are no field of the item type are passed
	 * over (the connector sends its own, such as child_item_type of a set).
	 */
	private void write(JsonObject fields, JsonObject type, String name, JsonElement value) {
		JsonObject field = fieldOf(type, name);
		if (field == null || isReadOnly(field)) {
			return;
		}
		String fieldName = text(field, "name");
		JsonElement converted = convert(field, value);
		if (converted == null) {
			fields.remove(fieldName);
		} else {
			fields.add(fieldName, converted);
		}
	}

	/**
	 * The value as the field's type keeps it, or null for no value; throws for a value the field doesn't take.
	 */
	private JsonElement convert(JsonObject field, JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return null;
		}
		String name = text(field, "name");
		switch (text(field, "fieldType")) {
		case "STRING":
		case "URL_STRING":
		case "TEXT": {
			String text = primitive(value, name).getAsString();
			if ("STRING".equals(text(field, "fieldType")) && text.length() > MAX_STRING) {
				throw new Failure(400, "Field " + name + " takes at most " + MAX_STRING + " characters");
			}
			return new JsonPrimitive(text);
		}
		case "INTEGER":
			return new JsonPrimitive(longOf(value, name));
		case "BOOLEAN": {
			String text = primitive(value, name).getAsString();
			if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
				throw new Failure(400, "Field " + name + " takes true or false, not " + text);
			}
			return new JsonPrimitive(Boolean.parseBoolean(text.toLowerCase()));
		}
		case "DATE": {
			String text = primitive(value, name).getAsString();
			try {
				return new JsonPrimitive(LocalDate.parse(text).toString());
			} catch (DateTimeParseException e) {
				throw new Failure(400, "Field " + name + " takes a date (yyyy-MM-dd), not " + text);
			}
		}
		case "LOOKUP":
			return new JsonPrimitive(option(field, longOf(value, name)));
		case "MULTI_LOOKUP": {
			if (!value.isJsonArray()) {
				throw new Failure(400, "Field " + name + " takes a list of options");
			}
			JsonArray options = new JsonArray();
			for (JsonElement element : value.getAsJsonArray()) {
				options.add(option(field, longOf(element, name)));
			}
			return options.size() == 0 ? null : options;
		}
		case "USER": {
			long user = longOf(value, name);
			if (!users.containsKey(user)) {
				throw new Failure(400, "User " + user + " does not exist");
			}
			return new JsonPrimitive(user);
		}
		case "RELEASE": {
			long release = longOf(value, name);
			if (releases.stream().noneMatch(candidate -> number(candidate, "id") == release)) {
				throw new Failure(400, "Release " + release + " does not exist");
			}
			return new JsonPrimitive(release);
		}
		case "DOCUMENT_TYPE_ITEM_LOOKUP": {
			JsonObject item = items.get(longOf(value, name));
			if (item == null || number(item, "itemType") != number(field, "itemType")) {
				throw new Failure(400, "Field " + name + " takes an item of the type " + text(field, "itemType"));
			}
			return new JsonPrimitive(number(item, "id"));
		}
		case "STEPS": {
			if (!value.isJsonArray()) {
				throw new Failure(400, "Field " + name + " takes a list of steps");
			}
			JsonArray steps = new JsonArray();
			for (JsonElement element : value.getAsJsonArray()) {
				JsonObject step = new JsonObject();
				for (String part : List.of("action", "expectedResult", "notes")) {
					JsonElement text = element.getAsJsonObject().get(part);
					if (text != null && !text.isJsonNull()) {
						step.addProperty(part, text.getAsString());
					}
				}
				steps.add(step);
			}
			return steps;
		}
		default:
			throw new Failure(400, "Field " + name + " cannot be written");
		}
	}

	private long option(JsonObject field, long option) {
		List<JsonObject> options = pickLists.get(number(field, "pickList"));
		if (options.stream().noneMatch(candidate -> number(candidate, "id") == option)) {
			throw new Failure(400, option + " is not an option of the field " + text(field, "name"));
		}
		return option;
	}

	/**
	 * The field of the item type or of CORE named so, or so with the ending {@code $<item type id>}.
	 */
	private JsonObject fieldOf(JsonObject type, String name) {
		for (JsonObject owner : List.of(type, itemTypes.get(core))) {
			for (JsonElement element : owner.getAsJsonArray("fields")) {
				String fieldName = text(element.getAsJsonObject(), "name");
				if (fieldName.equals(name) || fieldName.equals(name + "$" + number(type, "id"))) {
					return element.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static boolean isReadOnly(JsonObject field) {
		return field.get("readOnly").getAsBoolean() && !field.get("readOnlyAllowApiOverwrite").getAsBoolean();
	}

	private String statusField(JsonObject type) {
		return workflows.containsKey(number(type, "id")) ? "status$" + number(type, "id") : null;
	}

	// locations

	/**
	 * The parent of a location, {@code {"parent": {"item": 12}}} or {@code {"parent": {"project": 3}}}; the
	 * project's root without a location.
	 */
	private JsonObject parentIn(JsonElement location, long project) {
		JsonElement parent = location == null || !location.isJsonObject() ? null
				: location.getAsJsonObject().get("parent");
		if (parent != null && parent.isJsonObject()) {
			JsonElement item = parent.getAsJsonObject().get("item");
			if (item != null && !item.isJsonNull()) {
				return object("item", longOf(item, "item"));
			}
			JsonElement inProject = parent.getAsJsonObject().get("project");
			if (inProject != null && !inProject.isJsonNull() && longOf(inProject, "project") != project) {
				throw new Failure(400, "Project " + inProject + " is an invalid location for an item of project "
						+ project);
			}
		}
		return object("project", project);
	}

	private void move(JsonObject item, JsonObject parent) {
		JsonObject location = item.getAsJsonObject("location");
		if (!parent.equals(location.get("parent"))) {
			location.add("parent", parent);
			location.addProperty("sortOrder", ++sortOrders);
		}
	}

	/**
	 * Refuses a location outside the item's project, under itself, or in a set of items of another type (only
	 * sets, components, folders and texts stand outside the sets of their type).
	 */
	private void checkLocation(JsonObject item) {
		String typeKey = text(itemTypes.get(number(item, "itemType")), "typeKey");
		JsonObject set = null;
		Long parent = parentOf(item);
		while (parent != null) {
			JsonObject ancestor = items.get(parent);
			if (ancestor == null || number(ancestor, "project") != number(item, "project")
					|| parent == number(item, "id")) {
				throw new Failure(400, "Item " + parent + " is an invalid location for item "
						+ text(item, "documentKey"));
			}
			if (set == null && ancestor.has("childItemType")) {
				set = ancestor;
			}
			parent = parentOf(ancestor);
		}
		if (!FREE_TYPES.contains(typeKey)
				&& (set == null || number(set, "childItemType") != number(item, "itemType"))) {
			throw new Failure(400, "Set " + (set == null ? "(none)" : text(set, "documentKey"))
					+ " is an invalid location for an item of the type "
					+ text(itemTypes.get(number(item, "itemType")), "display"));
		}
	}

	private static Long parentOf(JsonObject item) {
		JsonObject parent = item.getAsJsonObject("location").getAsJsonObject("parent");
		return parent.has("item") ? parent.get("item").getAsLong() : null;
	}

	private static Comparator<JsonObject> bySortOrder() {
		return Comparator.comparingLong(item -> number(item.getAsJsonObject("location"), "sortOrder"));
	}

	/**
	 * The item as Jama answers it: its location with the sequence of its place in the project's tree, such as
	 * {@code 1.2}.
	 */
	private JsonObject answer(JsonObject item) {
		JsonObject answer = item.deepCopy();
		answer.getAsJsonObject("location").addProperty("sequence", sequence(item));
		return answer;
	}

	private String sequence(JsonObject item) {
		Long parent = parentOf(item);
		List<JsonObject> siblings = items.values().stream()
				.filter(other -> number(other, "project") == number(item, "project")
						&& Objects.equals(parentOf(other), parent))
				.sorted(bySortOrder()).collect(Collectors.toList());
		String place = String.valueOf(siblings.indexOf(item) + 1);
		return parent == null ? place : sequence(items.get(parent)) + "." + place;
	}

	// comments

	private void itemComments(Exchange exchange) throws IOException {
		long item = number(item(exchange), "id");
		page(exchange, comments.values().stream()
				.filter(comment -> number(comment.getAsJsonObject("location"), "item") == item)
				.collect(Collectors.toList()));
	}

	/**
	 * A comment on an item; a reply starts with Jama's tag of the item replied on.
	 */
	private void createComment(Exchange exchange) throws IOException {
		JsonObject body = body(exchange);
		JsonObject location = body.has("location") && body.get("location").isJsonObject()
				? body.getAsJsonObject("location")
				: new JsonObject();
		JsonObject item = items.get(longOf(location.get("item"), "location.item"));
		if (item == null) {
			throw new Failure(404, NOT_FOUND);
		}
		JsonElement text = body.has("body") && body.get("body").isJsonObject()
				? body.getAsJsonObject("body").get("text")
				: null;
		if (text == null || text.isJsonNull() || text.getAsString().isBlank()) {
			throw new Failure(400, "A comment needs a text (body.text)");
		}
		String content = text.getAsString();
		JsonElement inReplyTo = body.get("inReplyTo");
		Long replied = null;
		if (inReplyTo != null && !inReplyTo.isJsonNull()) {
			JsonObject parent = comments.get(longOf(inReplyTo, "inReplyTo"));
			if (parent == null || number(parent.getAsJsonObject("location"), "item") != number(item, "id")) {
				throw new Failure(400, "Comment " + inReplyTo.getAsString() + " is not a comment of the item");
			}
			replied = number(parent, "id");
			content = "<span data-j-autotag=\"1\">Re: <span data-j-object=\"ContourItem:" + number(item, "id")
					+ "\"></span></span>" + content;
		}
		long id = nextId();
		String now = date(now());
		comments.put(id, object("id", id, "body", object("text", content), "createdBy", me, "createdDate", now,
				"location", object("item", number(item, "id")), "inReplyTo", replied, "commentType", "GENERAL",
				"status", "OPEN", "type", "comments"));
		activity(item);
		created(exchange, API + "/comments/" + id, id);
	}

	// relationships

	private void itemRelationships(Exchange exchange, String end) throws IOException {
		long item = number(item(exchange), "id");
		page(exchange, relationships.values().stream().filter(relationship -> number(relationship, end) == item)
				.collect(Collectors.toList()));
	}

	private void createRelationship(Exchange exchange) throws IOException {
		JsonObject body = body(exchange);
		JsonObject from = items.get(longOf(body.get("fromItem"), "fromItem"));
		JsonObject to = items.get(longOf(body.get("toItem"), "toItem"));
		if (from == null || to == null) {
			throw new Failure(404, NOT_FOUND);
		}
		long type = longOf(body.get("relationshipType"), "relationshipType");
		if (relationshipTypes.stream().noneMatch(candidate -> number(candidate, "id") == type)) {
			throw new Failure(400, "Relationship type " + type + " does not exist");
		}
		long id = nextId();
		relationships.put(id, object("id", id, "fromItem", number(from, "id"), "toItem", number(to, "id"),
				"relationshipType", type, "suspect", false, "type", "relationships"));
		activity(from);
		activity(to);
		created(exchange, API + "/relationships/" + id, id);
	}

	private void deleteRelationship(Exchange exchange) throws IOException {
		JsonObject relationship = found(relationships, exchange, "id");
		relationships.remove(number(relationship, "id"));
		activity(items.get(number(relationship, "fromItem")));
		activity(items.get(number(relationship, "toItem")));
		exchange.empty(204);
	}

	// web links

	private void itemLinks(Exchange exchange) throws IOException {
		long item = number(item(exchange), "id");
		page(exchange, links.values().stream().filter(link -> number(link, "item") == item)
				.collect(Collectors.toList()));
	}

	private void createLink(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		JsonObject body = body(exchange);
		String url = text(body, "url");
		if (url == null || url.isBlank()) {
			throw new Failure(400, "A link needs a url");
		}
		long id = nextId();
		links.put(id, object("id", id, "url", url, "description", text(body, "description"), "item",
				number(item, "id"), "type", "links"));
		activity(item);
		created(exchange, API + "/items/" + number(item, "id") + "/links/" + id, id);
	}

	private void deleteLink(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		JsonObject link = found(links, exchange, "linkId");
		if (number(link, "item") != number(item, "id")) {
			throw new Failure(404, NOT_FOUND);
		}
		links.remove(number(link, "id"));
		activity(item);
		exchange.empty(204);
	}

	// tags

	private void tags(Exchange exchange) throws IOException {
		long project = number(found(projects, required(exchange, "project")), "id");
		page(exchange, tags.values().stream().filter(tag -> number(tag, "project") == project)
				.collect(Collectors.toList()));
	}

	private void createTag(Exchange exchange) throws IOException {
		JsonObject body = body(exchange);
		String name = text(body, "name");
		JsonObject project = projects.get(longOf(body.get("project"), "project"));
		if (project == null || name == null || name.isBlank()) {
			throw new Failure(400, "A tag needs a name and a project");
		}
		for (JsonObject tag : tags.values()) {
			if (number(tag, "project") == number(project, "id") && text(tag, "name").equalsIgnoreCase(name)) {
				throw new Failure(400, "A tag with the ID " + number(tag, "id") + " already exists with the name "
						+ text(tag, "name"));
			}
		}
		long id = tag(number(project, "id"), name);
		created(exchange, API + "/tags/" + id, id);
	}

	private void itemTags(Exchange exchange) throws IOException {
		long item = number(item(exchange), "id");
		page(exchange, itemTags.getOrDefault(item, Set.of()).stream().map(tags::get).collect(Collectors.toList()));
	}

	private void addItemTag(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		JsonObject tag = tags.get(longOf(body(exchange).get("tag"), "tag"));
		if (tag == null || number(tag, "project") != number(item, "project")) {
			throw new Failure(400, "The tag is not a tag of the item's project");
		}
		itemTags.computeIfAbsent(number(item, "id"), key -> new LinkedHashSet<>()).add(number(tag, "id"));
		activity(item);
		created(exchange, API + "/items/" + number(item, "id") + "/tags/" + number(tag, "id"), number(tag, "id"));
	}

	private void removeItemTag(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		long tag = id(exchange.pathVariable("tagId"));
		if (!itemTags.getOrDefault(number(item, "id"), Set.of()).remove(tag)) {
			throw new Failure(404, NOT_FOUND);
		}
		activity(item);
		exchange.empty(204);
	}

	// attachments

	/**
	 * An attachment of the project, with its name and description ({@code {"fields": {...}}}); its file comes
	 * with {@code PUT /attachments/<id>/file}.
	 */
	private void createAttachment(Exchange exchange) throws IOException {
		JsonObject project = found(projects, exchange, "id");
		JsonObject body = body(exchange);
		JsonObject fields = body.has("fields") && body.get("fields").isJsonObject() ? body.getAsJsonObject("fields")
				: new JsonObject();
		String name = text(fields, "name");
		if (name == null || name.isBlank()) {
			throw new Failure(400, "Field name is required");
		}
		long id = nextId();
		JsonObject metadata = object("name", name);
		if (text(fields, "description") != null) {
			metadata.addProperty("description", text(fields, "description"));
		}
		attachments.put(id, object("id", id, "project", number(project, "id"), "fields", metadata, "createdDate",
				date(now()), "createdBy", me, "type", "attachments"));
		created(exchange, API + "/attachments/" + id, id);
	}

	private void uploadFile(Exchange exchange) throws IOException {
		JsonObject attachment = found(attachments, exchange, "id");
		Exchange.Part file = exchange.multipart().stream().filter(part -> "file".equals(part.name)).findFirst()
				.orElseThrow(() -> new Failure(400, "The request has no file part"));
		String fileName = file.fileName == null ? text(attachment.getAsJsonObject("fields"), "name") : file.fileName;
		String mimeType = URLConnection.guessContentTypeFromName(fileName);
		attachment.addProperty("fileName", fileName);
		attachment.addProperty("mimeType", mimeType != null ? mimeType
				: file.contentType != null ? file.contentType : "application/octet-stream");
		attachment.addProperty("fileSize", file.content.length);
		files.put(number(attachment, "id"), file.content);
		meta(exchange, 200, "OK");
	}

	private void downloadFile(Exchange exchange) throws IOException {
		JsonObject attachment = found(attachments, exchange, "id");
		byte[] content = files.get(number(attachment, "id"));
		if (content == null) {
			throw new Failure(404, NOT_FOUND);
		}
		exchange.respond(200, text(attachment, "mimeType"), content);
	}

	private void itemAttachments(Exchange exchange) throws IOException {
		long item = number(item(exchange), "id");
		page(exchange, itemAttachments.getOrDefault(item, Set.of()).stream().map(attachments::get)
				.collect(Collectors.toList()));
	}

	private void addItemAttachment(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		JsonObject attachment = attachments.get(longOf(body(exchange).get("attachment"), "attachment"));
		if (attachment == null) {
			throw new Failure(404, NOT_FOUND);
		}
		if (number(attachment, "project") != number(item, "project")) {
			throw new Failure(400, "Attachment is not part of project");
		}
		itemAttachments.computeIfAbsent(number(item, "id"), key -> new LinkedHashSet<>())
				.add(number(attachment, "id"));
		activity(item);
		created(exchange, API + "/items/" + number(item, "id") + "/attachments/" + number(attachment, "id"),
				number(attachment, "id"));
	}

	private void removeItemAttachment(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		long attachment = id(exchange.pathVariable("attachmentId"));
		if (!itemAttachments.getOrDefault(number(item, "id"), Set.of()).remove(attachment)) {
			throw new Failure(404, NOT_FOUND);
		}
		activity(item);
		exchange.empty(204);
	}

	// workflow

	/**
	 * The transitions from the item's status; an item type without workflow has none to offer (404).
	 */
	private void transitionOptions(Exchange exchange) throws IOException {
		JsonObject item = item(exchange);
		List<JsonObject> transitions = workflows.get(number(item, "itemType"));
		if (transitions == null) {
			throw new Failure(404, "No workflow is defined for the item type "
					+ text(itemTypes.get(number(item, "itemType")), "display"));
		}
		String status = text(item.getAsJsonObject("fields"), statusField(itemTypes.get(number(item, "itemType"))));
		page(exchange, transitions.stream().filter(transition -> text(transition, "fromStatus").equals(status))
				.collect(Collectors.toList()));
	}

	private void performTransition(Exchange exchange) throws IOException {
		JsonObject stored = item(exchange);
		String transitionId = text(body(exchange), "transitionId");
		JsonObject type = itemTypes.get(number(stored, "itemType"));
		String statusField = statusField(type);
		String status = statusField == null ? null : text(stored.getAsJsonObject("fields"), statusField);
		JsonObject transition = workflows.getOrDefault(number(type, "id"), List.of()).stream()
				.filter(candidate -> text(candidate, "id").equals(transitionId)
						&& text(candidate, "fromStatus").equals(status))
				.findFirst().orElseThrow(() -> new Failure(400, "Transition " + transitionId
						+ " is not available for item " + text(stored, "documentKey")));
		JsonObject item = stored.deepCopy();
		item.getAsJsonObject("fields").addProperty(statusField, Long.parseLong(text(transition, "toStatus")));
		changed(stored, item);
		meta(exchange, 200, "OK");
	}

	// answers

	private static void data(Exchange exchange, JsonObject data) throws IOException {
		JsonObject answer = object("meta", object("status", "OK", "timestamp", date(Instant.now())));
		answer.add("data", data);
		exchange.json(200, answer);
	}

	/**
	 * A page of the list, sliced by {@code startAt} and {@code maxResults}, with Jama's page info.
	 */
	private static void page(Exchange exchange, List<JsonObject> all) throws IOException {
		int startAt = exchange.query("startAt") == null ? 0 : (int) id(exchange.query("startAt"));
		int maxResults = exchange.query("maxResults") == null ? DEFAULT_PAGE
				: Math.min(MAX_PAGE, Math.max(1, (int) id(exchange.query("maxResults"))));
		List<JsonObject> page = all.subList(Math.min(startAt, all.size()), Math.min(startAt + maxResults,
				all.size()));
		JsonArray data = new JsonArray();
		page.forEach(data::add);
		JsonObject answer = object("meta", object("status", "OK", "timestamp", date(Instant.now()), "pageInfo",
				object("startIndex", startAt, "resultCount", page.size(), "totalResults", all.size())));
		answer.add("data", data);
		exchange.json(200, answer);
	}

	private void created(Exchange exchange, String path, long id) throws IOException {
		exchange.json(201, object("meta", object("status", "Created", "timestamp", date(Instant.now()), "location",
				url() + path, "id", id)));
	}

	private static void meta(Exchange exchange, int status, String text) throws IOException {
		exchange.json(status, object("meta", object("status", text, "timestamp", date(Instant.now()))));
	}

	private static void error(Exchange exchange, int status, String message) throws IOException {
		String text = status == 400 ? "Bad Request" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found"
				: "Error";
		exchange.json(status, object("meta", object("status", text, "timestamp", date(Instant.now()), "message",
				message)));
	}

	// requests

	private JsonObject item(Exchange exchange) {
		return found(items, exchange, "id");
	}

	private static JsonObject found(Map<Long, JsonObject> store, Exchange exchange, String variable) {
		return found(store, exchange.pathVariable(variable));
	}

	private static JsonObject found(Map<Long, JsonObject> store, String id) {
		JsonObject found = store.get(id(id));
		if (found == null) {
			throw new Failure(404, NOT_FOUND);
		}
		return found;
	}

	private static String required(Exchange exchange, String parameter) {
		String value = exchange.query(parameter);
		if (value == null) {
			throw new Failure(400, "The parameter " + parameter + " is required");
		}
		return value;
	}

	private static Set<Long> ids(Exchange exchange, String parameter) {
		return exchange.queries().getOrDefault(parameter, List.of()).stream().map(JamaServer::id)
				.collect(Collectors.toSet());
	}

	private static JsonObject body(Exchange exchange) {
		JsonElement body = exchange.json();
		if (!body.isJsonObject()) {
			throw new Failure(400, "The body is not a JSON object");
		}
		return body.getAsJsonObject();
	}

	/**
	 * An id of the path or query; Jama's ids are 32-bit integers.
	 */
	private static long id(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Failure(400, NOT_AN_INTEGER);
		}
	}

	/**
	 * A number of the body, written as number or as text.
	 */
	private static long longOf(JsonElement value, String name) {
		try {
			return Long.parseLong(primitive(value, name).getAsString().trim());
		} catch (NumberFormatException e) {
			throw new Failure(400, "Field " + name + " takes a number, not " + value);
		}
	}

	private static JsonPrimitive primitive(JsonElement value, String name) {
		if (value == null || !value.isJsonPrimitive()) {
			throw new Failure(400, "Field " + name + " takes a single value, not " + value);
		}
		return value.getAsJsonPrimitive();
	}

	private static String first(List<String> values) {
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	// the seed and what the seed and requests make

	private long user(String username, String firstName, String lastName, String email, boolean active) {
		long id = nextId();
		users.put(id, object("id", id, "username", username, "firstName", firstName, "lastName", lastName, "email",
				email, "active", active, "licenseType", "CREATOR", "type", "users"));
		return id;
	}

	private long project(String key, String name, boolean isFolder) {
		long id = nextId();
		String now = date(now());
		JsonObject project = object("id", id, "isFolder", isFolder, "createdDate", now, "modifiedDate", now,
				"createdBy", me, "modifiedBy", me, "fields", object("name", name), "type", "projects");
		if (key != null) {
			project.addProperty("projectKey", key);
		}
		projects.put(id, project);
		return id;
	}

	private long itemType(String typeKey, String display, String category) {
		long id = nextId();
		JsonObject type = object("id", id, "typeKey", typeKey, "display", display, "displayPlural", display + "s",
				"fields", new JsonArray(), "type", "itemtypes");
		if (category != null) {
			type.addProperty("category", category);
		}
		itemTypes.put(id, type);
		return id;
	}

	private JsonObject field(long type, String name, String label, String fieldType, boolean readOnly) {
		JsonObject field = object("id", nextId(), "name", name, "label", label, "fieldType", fieldType, "readOnly",
				readOnly, "readOnlyAllowApiOverwrite", false, "required", "name".equals(name), "triggerSuspect",
				false, "synchronize", false, "type", "itemtypefields");
		itemTypes.get(type).getAsJsonArray("fields").add(field);
		return field;
	}

	private long pickList(String... names) {
		long id = nextId();
		List<JsonObject> options = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			options.add(object("id", nextId(), "name", names[i], "value", names[i].toUpperCase(), "active", true,
					"archived", false, "default", i == 0, "sortOrder", i, "pickList", id, "type",
					"picklistoptions"));
		}
		pickLists.put(id, options);
		return id;
	}

	private String option(long pickList, String name) {
		return pickLists.get(pickList).stream().filter(option -> name.equals(text(option, "name"))).findFirst()
				.map(option -> text(option, "id")).orElseThrow();
	}

	private JsonObject transition(String action, String from, String to) {
		return object("id", String.valueOf(nextId()), "action", action, "fromStatus", from, "toStatus", to, "type",
				"workflowtransitions");
	}

	private void release(long project, String name, boolean active) {
		releases.add(object("id", nextId(), "name", name, "project", project, "active", active, "archived", !active,
				"type", "releases"));
	}

	private void relationshipType(String name, boolean isDefault) {
		relationshipTypes.add(object("id", nextId(), "name", name, "isDefault", isDefault, "type",
				"relationshiptypes"));
	}

	private long tag(long project, String name) {
		long id = nextId();
		tags.put(id, object("id", id, "name", name, "project", project, "type", "tags"));
		return id;
	}

	private void filter(String name, String projectScope, Predicate<JsonObject> query) {
		long id = nextId();
		JsonObject filter = object("id", id, "name", name, "author", me, "projectScope", projectScope, "type",
				"filters");
		if ("CURRENT".equals(projectScope)) {
			filter.addProperty("project", projects.keySet().iterator().next());
		}
		filters.put(id, filter);
		filterQueries.put(id, query);
	}

	private long seedItem(long project, long type, Long parent, String name, JsonObject values, Long childItemType) {
		JsonObject fields = new JsonObject();
		fields.addProperty("name", name);
		for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
			write(fields, itemTypes.get(type), entry.getKey(), entry.getValue());
		}
		return create(project, type, parent == null ? object("project", project) : object("item", parent), fields,
				childItemType);
	}

	private static JsonObject fields(Object... namesAndValues) {
		return object(namesAndValues);
	}

	/**
	 * Another activity on the item, such as a comment, a link or a tag: its last activity date moves on.
	 */
	private void activity(JsonObject item) {
		if (item != null) {
			item.addProperty("lastActivityDate", date(now()));
		}
	}

	// JSON

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			String name = (String) namesAndValues[i];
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

	private static String text(JsonObject object, String name) {
		JsonElement value = object == null || name == null ? null : object.get(name);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString()
				: value.toString();
	}

	private static long number(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? -1 : value.getAsLong();
	}

	private static String date(Instant instant) {
		return DATE_TIME.format(instant);
	}
}
