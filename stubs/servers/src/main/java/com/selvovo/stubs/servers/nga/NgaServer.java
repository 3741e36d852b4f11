// Stand-in for ALM Octane's REST API, as the Octane connector (073) calls it: sign-in with an API key or a user and
// password (session cookie), the server version, shared spaces, workspaces and their backlog and requirement roots,
// field metadata, phases, transitions, list nodes, releases, sprints, application modules, user tags and workspace
// users; work items created, read, updated (optimistic locking, phase transitions) and searched; comments,
// attachments and history logs.
package com.selvovo.stubs.servers.nga;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for ALM Octane's REST API as the Octane connector calls it. {@code POST /authentication/sign_in} takes
 * {@code client_id} and {@code client_secret} (API access) or {@code user} and {@code password}, which must be the
 * user and secret it was started with, and sets the session cookie {@code LWSSO_COOKIE_KEY}; every other request
 * must carry that cookie, else Octane's 401 refusal comes back. Errors are Octane's JSON errors ({@code error_code},
 * {@code description}). Work items, comments, attachments, created user tags and history logs are kept in memory;
 * shared spaces, workspaces, roots, field metadata, phases, transitions, list nodes, releases, sprints, application
 * modules, user tags and users are a seed made at start.
 */
public class NgaServer extends StandIn {

	/**
	 * A fixed version is answered whatever server is meant, while Octane reports its own.
	 */
	private static final String VERSION = "16.2.100.31";
	private static final String SESSION_COOKIE = "LWSSO_COOKIE_KEY";
	private static final String CSRF_COOKIE = "HPSSO_COOKIE_CSRF";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
			.withZone(ZoneOffset.UTC);
	private static final int DEFAULT_LIMIT = 100;
	private static final String PREFIX = "/api/shared_spaces/{ss}/workspaces/{ws}";

	/** The collections that entities are created in. */
	private static final Set<String> CREATABLE = Set.of("work_items", "comments", "user_tags");

	/** The collection (base type, plural) of each entity type that is kept by workspace. */
	private static final Map<String, String> COLLECTIONS = new HashMap<>();

	static {
		for (String type : List.of("defect", "story", "feature", "epic", "quality_story")) {
			COLLECTIONS.put(type, "work_items");
		}
		for (String type : List.of("requirement_root", "requirement_folder", "requirement_document")) {
			COLLECTIONS.put(type, "requirements");
		}
	}

	/** Every entity by id: seed and stored items; ids are unique across types. */
	private final Map<String, JsonObject> entities = new LinkedHashMap<>();
	private final Map<String, byte[]> attachmentContents = new HashMap<>();
	private final List<JsonObject> fieldMetadata = new ArrayList<>();
	/**
	 * Sessions are never dropped or expired here, unlike Octane, whose sessions time out. A 401
	 * refusal therefore comes only for a missing or unknown cookie.
	 */
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** The workspace user that signs in with the user and secret. */
	private final String me = "300";

	public NgaServer(String user, String secret) {
		super(user, secret);
		seed(null, "300", "workspace_user", "name", user, "full_name", "Hub Integration", "first_name", "Hub",
				"last_name", "Integration", "email", "hub@example.com");
		seed(null, "301", "workspace_user", "name", "alice", "full_name", "Alice Archer", "first_name", "Alice",
				"last_name", "Archer", "email", "alice@example.com");
		seed(null, "302", "workspace_user", "name", "bob", "full_name", "Bob Baker", "first_name", "Bob",
				"last_name", "Baker", "email", "bob@example.com");
		seed(null, "303", "workspace_user", "name", "carol", "email", "carol@example.com");
		// more users than a page of 50 holds
		for (int i = 1; i <= 55; i++) {
			String name = String.format("tester%02d", i);
			seed(null, String.valueOf(310 + i), "workspace_user", "name", name, "full_name", "Tester " + i, "email",
					name + "@example.com");
		}

		seed(null, "101", "shared_space", "name", "Default Shared Space").add("site_users_activated_for_shared_space",
				references("site_user", "300", "301", "302", "303"));
		seed(null, "102", "shared_space", "name", "Archive").add("site_users_activated_for_shared_space",
				references("site_user", "301"));
		seed(null, "201", "workspace", "name", "Default Workspace", "_shared_space", "101");
		seed(null, "202", "workspace", "name", "Mobile", "_shared_space", "101");
		seed(null, "203", "workspace", "name", "Old Projects", "_shared_space", "102");
		for (String[] root : new String[][] { { "201", "401", "411" }, { "202", "402", "412" },
				{ "203", "403", "413" } }) {
			seed(root[0], root[1], "work_item_root", "name", "Backlog");
			seed(root[0], root[2], "requirement_root", "name", "Requirements", "subtype", "requirement_root");
		}

		String[][] phases = { { "501", "defect", "New" }, { "502", "defect", "Opened" }, { "503", "defect", "Fixed" },
				{ "504", "defect", "Closed" }, { "511", "story", "New" }, { "512", "story", "In Progress" },
				{ "513", "story", "Done" }, { "521", "feature", "New" }, { "522", "feature", "In Progress" },
				{ "523", "feature", "Done" } };
		for (int i = 0; i < phases.length; i++) {
			seed(null, phases[i][0], "phase", "name", phases[i][2], "entity", phases[i][1], "logical_name",
					"phase." + phases[i][1] + "." + phases[i][2].toLowerCase().replace(' ', '_'), "index", i);
		}
		String[][] transitions = { { "551", "defect", "501", "502" }, { "552", "defect", "502", "503" },
				{ "553", "defect", "503", "504" }, { "554", "defect", "502", "504" },
				{ "555", "story", "511", "512" }, { "556", "story", "512", "513" },
				{ "557", "feature", "521", "522" }, { "558", "feature", "522", "523" } };
		for (String[] transition : transitions) {
			JsonObject entity = seed(null, transition[0], "transition", "entity", transition[1]);
			entity.add("source_phase", reference("phase", transition[2]));
			entity.add("target_phase", reference("phase", transition[3]));
		}

		listNodes("600", "list_node.severity", "Severity", "Low", "Medium", "High", "Very High", "Urgent");
		listNodes("610", "list_node.priority", "Priority", "Low", "Medium", "High");
		seed(null, "701", "release", "name", "Release 1");
		seed(null, "702", "release", "name", "Release 2");
		seed(null, "711", "sprint", "name", "Sprint 1").add("release", reference("release", "701"));
		seed(null, "712", "sprint", "name", "Sprint 2").add("release", reference("release", "701"));
		seed(null, "713", "sprint", "name", "Sprint 3").add("release", reference("release", "702"));
		seed(null, "901", "product_area", "name", "Web");
		seed(null, "902", "product_area", "name", "Checkout").add("parent", reference("product_area", "901"));
		seed(null, "903", "product_area", "name", "Search").add("parent", reference("product_area", "901"));
		seed(null, "801", "user_tag", "name", "ui");
		seed(null, "802", "user_tag", "name", "backend");

		for (String type : List.of("defect", "story", "feature")) {
			workItemMetadata(type);
		}
		for (String entity : List.of("epic", "phase", "list_node", "release", "sprint", "product_area",
				"user_tag", "workspace_user", "work_item_root", "requirement_folder")) {
			fieldMetadata.add(field(entity, "name", "Name", "string", true, true));
		}
	}

	// seed

	private JsonObject seed(String workspace, String id, String type, Object... properties) {
		JsonObject entity = new JsonObject();
		entity.addProperty("type", type);
		entity.addProperty("id", id);
		for (int i = 0; i < properties.length; i += 2) {
			Object value = properties[i + 1];
			if (value instanceof Number) {
				entity.addProperty((String) properties[i], (Number) value);
			} else {
				entity.addProperty((String) properties[i], (String) value);
			}
		}
		if (workspace != null) {
			entity.addProperty("_workspace", workspace);
		}
		long time = now().toEpochMilli();
		entity.addProperty("_created", time);
		entity.addProperty("_modified", time);
		entities.put(id, entity);
		return entity;
	}

	private void listNodes(String rootId, String logicalName, String label, String... names) {
		seed(null, rootId, "list_node", "name", label, "logical_name", logicalName);
		for (int i = 0; i < names.length; i++) {
			String id = String.valueOf(Long.parseLong(rootId) + i + 1);
			seed(null, id, "list_node", "name", names[i], "logical_name",
					logicalName + "." + names[i].toLowerCase().replace(' ', '_'), "index", i).add("list_root",
							reference("list_node", rootId));
		}
	}

	/**
	 * The fields of a work item type, as the metadata of the REST API gives them.
	 */
	private void workItemMetadata(String type) {
		fieldMetadata.add(field(type, "id", "ID", "string", false, false));
		JsonObject name = field(type, "name", "Name", "string", true, true);
		name.addProperty("max_length", 255);
		fieldMetadata.add(name);
		JsonObject description = field(type, "description", "Description", "memo", true, false);
		description.addProperty("sanitization", "HTML");
		fieldMetadata.add(description);
		fieldMetadata.add(field(type, "version_stamp", "Version Stamp", "integer", false, false));
		JsonObject lockStamp = field(type, "client_lock_stamp", "Client Lock Stamp", "integer", true, false);
		lockStamp.addProperty("access_level", "PRIVATE");
		fieldMetadata.add(lockStamp);
		fieldMetadata.add(field(type, "creation_time", "Creation Time", "date_time", false, false));
		fieldMetadata.add(field(type, "last_modified", "Last Modified", "date_time", false, false));
		fieldMetadata.add(field(type, "has_attachments", "Has Attachments", "boolean", false, false));
		fieldMetadata.add(field(type, "has_comments", "Has Comments", "boolean", false, false));
		fieldMetadata.add(referenceField(type, "author", "Author", false, false, false, "workspace_user"));
		fieldMetadata.add(referenceField(type, "owner", "Owner", true, false, false, "workspace_user"));
		fieldMetadata.add(referenceField(type, "phase", "Phase", true, true, false, "phase"));
		fieldMetadata.add(referenceField(type, "parent", "Backlog Item Parent", true, true, false, "work_item_root",
				"feature".equals(type) ? "epic" : "feature"));
		fieldMetadata.add(referenceField(type, "attachments", "Attachments", false, false, true, "attachment"));
		fieldMetadata.add(referenceField(type, "comments", "Comments", false, false, true, "comment"));
		fieldMetadata.add(referenceField(type, "user_tags", "Tags", true, false, true, "user_tag"));
		fieldMetadata.add(referenceField(type, "product_areas", "Application Modules", true, false, true,
				"product_area"));
		fieldMetadata.add(referenceField(type, "release", "Release", true, false, false, "release"));
		if (!"feature".equals(type)) {
			fieldMetadata.add(referenceField(type, "sprint", "Sprint", true, false, false, "sprint"));
			fieldMetadata.add(field(type, "story_points", "Story Points", "integer", true, false));
		}
		if ("defect".equals(type)) {
			fieldMetadata.add(referenceField(type, "severity", "Severity", true, true, false,
					"list_node:list_node.severity"));
			fieldMetadata.add(referenceField(type, "priority", "Priority", true, false, false,
					"list_node:list_node.priority"));
			fieldMetadata.add(field(type, "blocked_reason", "Blocked Reason", "string", true, false));
			fieldMetadata.add(field(type, "blocked", "Blocked", "boolean", true, false));
		}
	}

	private static JsonObject field(String entity, String name, String label, String fieldType, boolean editable,
			boolean required) {
		JsonObject field = new JsonObject();
		field.addProperty("type", "field_metadata");
		field.addProperty("entity_name", entity);
		field.addProperty("name", name);
		field.addProperty("label", label);
		field.addProperty("field_type", fieldType);
		field.addProperty("editable", editable);
		field.addProperty("required", required);
		field.addProperty("final", false);
		field.addProperty("access_level", "PUBLIC");
		return field;
	}

	/**
	 * A reference field; a target {@code list_node:<logical name>} is a list of the list root of that name.
	 */
	private static JsonObject referenceField(String entity, String name, String label, boolean editable,
			boolean required, boolean multiple, String... targets) {
		JsonObject field = field(entity, name, label, "reference", editable, required);
		JsonObject typeData = new JsonObject();
		JsonArray targetArray = new JsonArray();
		for (String target : targets) {
			JsonObject targetObject = new JsonObject();
			String[] parts = target.split(":");
			targetObject.addProperty("type", parts[0]);
			if (parts.length > 1) {
				targetObject.addProperty("logical_name", parts[1]);
			}
			targetArray.add(targetObject);
		}
		typeData.add("targets", targetArray);
		typeData.addProperty("multiple", multiple);
		field.add("field_type_data", typeData);
		return field;
	}

	private static JsonObject reference(String type, String id) {
		JsonObject reference = new JsonObject();
		reference.addProperty("type", type);
		reference.addProperty("id", id);
		return reference;
	}

	private static JsonObject references(String type, String... ids) {
		JsonArray data = new JsonArray();
		for (String id : ids) {
			data.add(reference(type, id));
		}
		JsonObject collection = new JsonObject();
		collection.addProperty("total_count", ids.length);
		collection.add("data", data);
		return collection;
	}

	// authentication and errors

	@Override
	protected boolean authorize(Exchange exchange) {
		if ("/authentication/sign_in".equals(exchange.path())) {
			return true;
		}
		String session = exchange.cookie(SESSION_COOKIE);
		return session != null && sessions.contains(session);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, "platform.authentication_failure", "Authentication failed: the session is missing or"
				+ " has expired; sign in again.");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "platform.web_application", "HTTP 404 Not Found: " + exchange.method() + " "
				+ exchange.path());
	}

	private static void error(Exchange exchange, int status, String code, String description) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("error_code", code);
		error.addProperty("correlation_id", UUID.randomUUID().toString());
		error.addProperty("description", description);
		error.addProperty("description_translated", description);
		error.add("properties", new JsonObject());
		error.addProperty("business_error", status < 500);
		exchange.json(status, error);
	}

	private void signIn(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		boolean apiKey = body.has("client_id");
		String name = text(body, apiKey ? "client_id" : "user");
		String password = text(body, apiKey ? "client_secret" : "password");
		if (!user.equals(name) || !secret.equals(password)) {
			error(exchange, 401, "platform.authentication_failure", apiKey
					? "Authentication failed: invalid client id or client secret"
					: "Authentication failed: invalid user name or password");
			return;
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.add(session);
		exchange.responseHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
		if (body.has("enable_csrf") && body.get("enable_csrf").getAsBoolean()) {
			exchange.responseHeader("Set-Cookie", CSRF_COOKIE + "=" + UUID.randomUUID() + "; Path=/");
		}
		exchange.empty(200);
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	// routes

	@Override
	protected void routes() {
		route("POST", "/authentication/sign_in", this::signIn);
		route("GET", "/admin/server/version", exchange -> {
			JsonObject version = new JsonObject();
			version.addProperty("version", VERSION);
			exchange.json(200, version);
		});
		route("GET", "/api/shared_spaces", this::listSharedSpaces);
		route("GET", "/api/shared_spaces/{ss}/workspaces", this::listWorkspaces);
		route("GET", "/api/shared_spaces/{ss}/{collection}/{id}", this::getSharedSpaceDefect);
		route("PUT", "/api/shared_spaces/{ss}/{collection}/{id}", this::updateSharedSpaceDefect);
		route("GET", PREFIX + "/metadata/fields", this::listFieldMetadata);
		route("POST", PREFIX + "/attachments", this::createAttachment);
		route("GET", PREFIX + "/attachments/{id}/{name}", this::downloadAttachment);
		route("GET", PREFIX + "/{collection}", this::list);
		route("GET", PREFIX + "/{collection}/{id}", this::get);
		route("POST", PREFIX + "/{collection}", this::create);
		route("PUT", PREFIX + "/{collection}/{id}", this::update);
	}

	// shared spaces, workspaces and metadata

	private synchronized void listSharedSpaces(Exchange exchange) throws IOException {
		answerCollection(exchange, entities.values().stream().filter(entity -> "shared_space".equals(typeOf(entity)))
				.collect(Collectors.toList()));
	}

	private synchronized void listWorkspaces(Exchange exchange) throws IOException {
		JsonObject sharedSpace = sharedSpace(exchange);
		if (sharedSpace == null) {
			return;
		}
		String id = sharedSpace.get("id").getAsString();
		answerCollection(exchange, entities.values().stream().filter(entity -> "workspace".equals(typeOf(entity))
				&& id.equals(text(entity, "_shared_space"))).collect(Collectors.toList()));
	}

	private synchronized void listFieldMetadata(Exchange exchange) throws IOException {
		if (workspace(exchange) != null) {
			answerCollection(exchange, fieldMetadata);
		}
	}

	/**
	 * The shared space of the path, if it exists and the user is activated in it; otherwise answers the refusal.
	 */
	private JsonObject sharedSpace(Exchange exchange) throws IOException {
		JsonObject sharedSpace = entities.get(exchange.pathVariable("ss"));
		if (sharedSpace == null || !"shared_space".equals(typeOf(sharedSpace))) {
			error(exchange, 404, "platform.entity_not_found", "The entity by id " + exchange.pathVariable("ss")
					+ " of type shared_space does not exist");
			return null;
		}
		boolean activated = false;
		for (JsonElement user : sharedSpace.getAsJsonObject("site_users_activated_for_shared_space")
				.getAsJsonArray("data")) {
			activated |= me.equals(user.getAsJsonObject().get("id").getAsString());
		}
		if (!activated) {
			error(exchange, 400, "platform.sharedspace_not_active", "The shared space "
					+ sharedSpace.get("id").getAsString() + " is not active for the user");
			return null;
		}
		return sharedSpace;
	}

	/**
	 * The workspace of the path, in the shared space of the path; otherwise answers the not-found error.
	 */
	private JsonObject workspace(Exchange exchange) throws IOException {
		JsonObject sharedSpace = sharedSpace(exchange);
		if (sharedSpace == null) {
			return null;
		}
		JsonObject workspace = entities.get(exchange.pathVariable("ws"));
		if (workspace == null || !"workspace".equals(typeOf(workspace))
				|| !sharedSpace.get("id").getAsString().equals(text(workspace, "_shared_space"))) {
			error(exchange, 404, "platform.entity_not_found", "The entity by id " + exchange.pathVariable("ws")
					+ " of type workspace does not exist");
			return null;
		}
		return workspace;
	}

	// collections of a workspace

	private synchronized void list(Exchange exchange) throws IOException {
		JsonObject workspace = workspace(exchange);
		if (workspace != null) {
			answerCollection(exchange, inCollection(workspace, exchange.pathVariable("collection")));
		}
	}

	private synchronized void get(Exchange exchange) throws IOException {
		JsonObject workspace = workspace(exchange);
		if (workspace == null) {
			return;
		}
		String collection = exchange.pathVariable("collection");
		JsonObject entity = entityOf(workspace, collection, exchange.pathVariable("id"));
		if (entity == null) {
			entityNotFound(exchange, collection, exchange.pathVariable("id"));
			return;
		}
		exchange.json(200, render(entity, fieldsOf(exchange)));
	}

	private synchronized void create(Exchange exchange) throws IOException {
		JsonObject workspace = workspace(exchange);
		if (workspace == null) {
			return;
		}
		String collection = exchange.pathVariable("collection");
		if (!CREATABLE.contains(collection)) {
			notFound(exchange);
			return;
		}
		String workspaceId = workspace.get("id").getAsString();
		List<JsonObject> created = new ArrayList<>();
		for (JsonElement element : exchange.jsonObject().getAsJsonArray("data")) {
			JsonObject body = element.getAsJsonObject();
			String type = typeToCreate(collection, body);
			if (type == null) {
				error(exchange, 400, "platform.missing_required_field", "Field 'subtype' must be provided.");
				return;
			}
			if ("user_tag".equals(type)) {
				String name = text(body, "name");
				if (inCollection(workspace, "user_tags").stream().anyMatch(tag -> tag.get("name").getAsString()
						.equals(name))) {
					error(exchange, 409, "platform.duplicate_entity_error", "A user_tag with the name '" + name
							+ "' already exists");
					return;
				}
			}
			JsonObject entity = new JsonObject();
			entity.addProperty("type", type);
			entity.addProperty("id", String.valueOf(nextId()));
			entity.addProperty("_workspace", workspaceId);
			String problem = apply(entity, body, true);
			if (problem != null) {
				error(exchange, 400, "platform.non_existing_reference", problem);
				return;
			}
			if (COLLECTIONS.containsKey(type) && !entity.has("name")) {
				error(exchange, 400, "platform.missing_required_field", "Missing required field ('name')");
				return;
			}
			long time = now().toEpochMilli();
			if (!entity.has("_created")) {
				entity.addProperty("_created", time);
			}
			entity.addProperty("_modified", time);
			if (COLLECTIONS.containsKey(type) || "comment".equals(type)) {
				if (!entity.has("author")) {
					entity.add("author", reference("workspace_user", me));
				}
			}
			if (COLLECTIONS.containsKey(type)) {
				entity.addProperty("subtype", type);
				entity.addProperty("version_stamp", "1");
				entity.addProperty("client_lock_stamp", 1);
				if (!entity.has("phase")) {
					entity.add("phase", reference("phase", firstPhase(type)));
				}
			}
			entities.put(entity.get("id").getAsString(), entity);
			history(entity, "create", new JsonArray());
			created.add(entity);
		}
		answerCreated(exchange, created);
	}

	private synchronized void update(Exchange exchange) throws IOException {
		JsonObject workspace = workspace(exchange);
		if (workspace == null) {
			return;
		}
		String collection = exchange.pathVariable("collection");
		JsonObject entity = entityOf(workspace, collection, exchange.pathVariable("id"));
		if (entity == null) {
			entityNotFound(exchange, collection, exchange.pathVariable("id"));
			return;
		}
		updateEntity(exchange, entity);
	}

	private synchronized void getSharedSpaceDefect(Exchange exchange) throws IOException {
		JsonObject defect = sharedSpaceDefect(exchange);
		if (defect != null) {
			exchange.json(200, render(defect, fieldsOf(exchange)));
		}
	}

	private synchronized void updateSharedSpaceDefect(Exchange exchange) throws IOException {
		JsonObject defect = sharedSpaceDefect(exchange);
		if (defect != null) {
			updateEntity(exchange, defect);
		}
	}

	/**
	 * The defect of the path in any workspace of the shared space of the path, in the collection of the path
	 * ({@code defects} or {@code work_items}).
	 */
	private JsonObject sharedSpaceDefect(Exchange exchange) throws IOException {
		JsonObject sharedSpace = sharedSpace(exchange);
		if (sharedSpace == null) {
			return null;
		}
		JsonObject entity = entities.get(exchange.pathVariable("id"));
		JsonObject workspace = entity == null || !entity.has("_workspace") ? null
				: entities.get(entity.get("_workspace").getAsString());
		if (entity == null || !"defect".equals(typeOf(entity)) || workspace == null
				|| !collectionsOf(entity).contains(exchange.pathVariable("collection"))
				|| !sharedSpace.get("id").getAsString().equals(text(workspace, "_shared_space"))) {
			entityNotFound(exchange, exchange.pathVariable("collection"), exchange.pathVariable("id"));
			return null;
		}
		return entity;
	}

	/**
	 * Changes the entity as the body says: the client lock stamp must be the stored one, a new phase must be the
	 * target of a transition from the current one; the version stamp, the lock stamp and the modified time move on.
	 */
	private void updateEntity(Exchange exchange, JsonObject entity) throws IOException {
		JsonObject body = exchange.jsonObject();
		JsonElement lockStamp = body.get("client_lock_stamp");
		if (lockStamp != null && !lockStamp.isJsonNull() && entity.has("client_lock_stamp")
				&& lockStamp.getAsLong() != entity.get("client_lock_stamp").getAsLong()) {
			error(exchange, 500, "platform.version_conflict", "The entity " + entity.get("id").getAsString()
					+ " was changed by another user (client_lock_stamp " + lockStamp.getAsLong() + " is not "
					+ entity.get("client_lock_stamp").getAsLong() + ")");
			return;
		}
		JsonElement phase = body.get("phase");
		if (phase != null && phase.isJsonObject() && entity.has("phase")) {
			String from = entity.getAsJsonObject("phase").get("id").getAsString();
			String to = phase.getAsJsonObject().get("id").getAsString();
			boolean allowed = from.equals(to) || entities.values().stream().anyMatch(transition -> "transition"
					.equals(typeOf(transition)) && from.equals(transition.getAsJsonObject("source_phase").get("id")
							.getAsString()) && to.equals(transition.getAsJsonObject("target_phase").get("id")
									.getAsString()));
			if (!allowed) {
				error(exchange, 400, "platform.invalid_transition", "There is no transition from phase " + from
						+ " to phase " + to);
				return;
			}
		}
		JsonObject before = entity.deepCopy();
		String problem = apply(entity, body, false);
		if (problem != null) {
			error(exchange, 400, "platform.non_existing_reference", problem);
			return;
		}
		JsonArray changes = new JsonArray();
		for (String name : body.keySet()) {
			if (!name.equals("client_lock_stamp") && !String.valueOf(before.get(name)).equals(String.valueOf(entity
					.get(name)))) {
				JsonObject change = new JsonObject();
				change.addProperty("field_name", name);
				JsonElement value = entity.get(name);
				change.addProperty("value", value == null || value.isJsonNull() ? null
						: value.isJsonPrimitive() ? value.getAsString() : value.toString());
				changes.add(change);
			}
		}
		touch(entity);
		history(entity, "update", changes);
		exchange.json(200, render(entity, List.of("type", "id")));
	}

	/**
	 * The version stamp, client lock stamp and modified time of a changed entity move on.
	 */
	private void touch(JsonObject entity) {
		entity.addProperty("_modified", now().toEpochMilli());
		if (entity.has("version_stamp")) {
			entity.addProperty("version_stamp", String.valueOf(entity.get("version_stamp").getAsLong() + 1));
		}
		if (entity.has("client_lock_stamp")) {
			entity.addProperty("client_lock_stamp", entity.get("client_lock_stamp").getAsLong() + 1);
		}
	}

	/**
	 * Sets the body's attributes on the entity, references checked to exist.
	 *
	 * @return the problem, or null
	 */
	private String apply(JsonObject entity, JsonObject body, boolean creation) {
		for (Map.Entry<String, JsonElement> attribute : body.entrySet()) {
			String name = attribute.getKey();
			JsonElement value = attribute.getValue();
			if (name.equals("id") || name.equals("type") || name.equals("subtype") || name.equals("client_lock_stamp")
					|| name.equals("version_stamp") || name.equals("last_modified")
					|| (!creation && (name.equals("creation_time") || name.equals("author")))) {
				continue;
			}
			if (value.isJsonNull()) {
				entity.remove(name);
			} else if (value.isJsonObject() && value.getAsJsonObject().has("data")) {
				JsonArray data = new JsonArray();
				for (JsonElement item : value.getAsJsonObject().getAsJsonArray("data")) {
					JsonObject target = target(item.getAsJsonObject());
					if (target == null) {
						return missingReference(item.getAsJsonObject(), name);
					}
					data.add(reference(typeOf(target), target.get("id").getAsString()));
				}
				JsonObject collection = new JsonObject();
				collection.addProperty("total_count", data.size());
				collection.add("data", data);
				entity.add(name, collection);
			} else if (value.isJsonObject()) {
				JsonObject target = target(value.getAsJsonObject());
				if (target == null) {
					return missingReference(value.getAsJsonObject(), name);
				}
				entity.add(name, reference(typeOf(target), target.get("id").getAsString()));
			} else if (name.equals("creation_time")) {
				entity.addProperty("_created", Instant.parse(value.getAsString()).toEpochMilli());
			} else {
				entity.add(name, value);
			}
		}
		return null;
	}

	/**
	 * The stored entity that a reference ({@code type} and {@code id}) points to, or null.
	 */
	private JsonObject target(JsonObject reference) {
		String id = text(reference, "id");
		return id == null ? null : entities.get(id);
	}

	private static String missingReference(JsonObject reference, String field) {
		return "Cannot assign a non-existent entity to field '" + field + "': the entity of type "
				+ text(reference, "type") + " with id " + text(reference, "id") + " does not exist";
	}

	/**
	 * The type of an entity to create in the collection: the subtype of a work item, else the collection's type.
	 */
	private static String typeToCreate(String collection, JsonObject body) {
		if ("work_items".equals(collection)) {
			String subtype = text(body, "subtype");
			return subtype != null && collection.equals(COLLECTIONS.get(subtype)) ? subtype : null;
		}
		return singular(collection);
	}

	private String firstPhase(String type) {
		return entities.values().stream().filter(entity -> "phase".equals(typeOf(entity)) && type.equals(text(entity,
				"entity"))).map(entity -> entity.get("id").getAsString()).findFirst().orElse(null);
	}

	private void history(JsonObject entity, String action, JsonArray changes) {
		if (!COLLECTIONS.containsKey(typeOf(entity))) {
			return;
		}
		JsonObject log = new JsonObject();
		log.addProperty("type", "history_log");
		log.addProperty("id", String.valueOf(nextId()));
		log.addProperty("entity_id", entity.get("id").getAsString());
		log.addProperty("entity_type", typeOf(entity));
		log.addProperty("workspace_id", entity.get("_workspace").getAsString());
		log.addProperty("action", action);
		log.add("change_set", changes);
		log.addProperty("_workspace", entity.get("_workspace").getAsString());
		long time = entity.get("_modified").getAsLong();
		log.addProperty("_created", time);
		log.addProperty("_modified", time);
		entities.put(log.get("id").getAsString(), log);
	}

	// attachments

	private synchronized void createAttachment(Exchange exchange) throws IOException {
		JsonObject workspace = workspace(exchange);
		if (workspace == null) {
			return;
		}
		JsonObject metadata = null;
		Exchange.Part content = null;
		for (Exchange.Part part : exchange.multipart()) {
			if ("entity".equals(part.name)) {
				metadata = JsonParser.parseString(part.text()).getAsJsonObject();
			} else if ("content".equals(part.name)) {
				content = part;
			}
		}
		if (metadata == null || content == null) {
			error(exchange, 400, "platform.missing_required_field", "The parts 'entity' and 'content' are required");
			return;
		}
		JsonObject owner = null;
		for (String name : metadata.keySet()) {
			if (name.startsWith("owner_") && metadata.get(name).isJsonObject()) {
				owner = target(metadata.getAsJsonObject(name));
				if (owner == null || !workspace.get("id").getAsString().equals(text(owner, "_workspace"))) {
					error(exchange, 400, "platform.non_existing_reference", missingReference(metadata
							.getAsJsonObject(name), name));
					return;
				}
			}
		}
		if (owner == null) {
			error(exchange, 400, "platform.missing_required_field", "An attachment needs an owner");
			return;
		}
		JsonObject attachment = new JsonObject();
		attachment.addProperty("type", "attachment");
		attachment.addProperty("id", String.valueOf(nextId()));
		attachment.addProperty("_workspace", workspace.get("id").getAsString());
		String problem = apply(attachment, metadata, true);
		if (problem != null) {
			error(exchange, 400, "platform.non_existing_reference", problem);
			return;
		}
		if (!attachment.has("name")) {
			attachment.addProperty("name", content.fileName);
		}
		if (!attachment.has("author")) {
			attachment.add("author", reference("workspace_user", me));
		}
		long time = now().toEpochMilli();
		if (!attachment.has("_created")) {
			attachment.addProperty("_created", time);
		}
		attachment.addProperty("_modified", time);
		attachment.addProperty("version_stamp", "1");
		attachment.addProperty("size", content.content.length);
		entities.put(attachment.get("id").getAsString(), attachment);
		attachmentContents.put(attachment.get("id").getAsString(), content.content);
		answerCreated(exchange, List.of(attachment));
	}

	private synchronized void downloadAttachment(Exchange exchange) throws IOException {
		JsonObject workspace = workspace(exchange);
		if (workspace == null) {
			return;
		}
		JsonObject attachment = entityOf(workspace, "attachments", exchange.pathVariable("id"));
		if (attachment == null || !attachment.get("name").getAsString().equals(exchange.pathVariable("name"))) {
			entityNotFound(exchange, "attachments", exchange.pathVariable("id"));
			return;
		}
		exchange.respond(200, "application/octet-stream", attachmentContents.get(exchange.pathVariable("id")));
	}

	// reading

	/**
	 * The entities of the collection that the workspace holds (or that all workspaces share), such as
	 * {@code work_items}, {@code defects}, {@code phases} or {@code history_logs}.
	 */
	private List<JsonObject> inCollection(JsonObject workspace, String collection) {
		String workspaceId = workspace.get("id").getAsString();
		return entities.values().stream().filter(entity -> {
			String entityWorkspace = text(entity, "_workspace");
			return (entityWorkspace == null || entityWorkspace.equals(workspaceId)) && collectionsOf(entity)
					.contains(collection);
		}).collect(Collectors.toList());
	}

	private JsonObject entityOf(JsonObject workspace, String collection, String id) {
		JsonObject entity = entities.get(id);
		String entityWorkspace = entity == null ? null : text(entity, "_workspace");
		return entity != null && (entityWorkspace == null || entityWorkspace.equals(workspace.get("id")
				.getAsString())) && collectionsOf(entity).contains(collection) ? entity : null;
	}

	/**
	 * The collections an entity is listed in: that of its base type and that of its own type.
	 */
	private static Set<String> collectionsOf(JsonObject entity) {
		String type = typeOf(entity);
		Set<String> collections = new LinkedHashSet<>();
		if (COLLECTIONS.containsKey(type)) {
			collections.add(COLLECTIONS.get(type));
		}
		collections.add(plural(type));
		return collections;
	}

	private static String plural(String type) {
		return type.endsWith("y") ? type.substring(0, type.length() - 1) + "ies" : type + "s";
	}

	private static String singular(String collection) {
		return collection.endsWith("ies") ? collection.substring(0, collection.length() - 3) + "y"
				: collection.substring(0, collection.length() - 1);
	}

	private static String typeOf(JsonObject entity) {
		return entity.get("type").getAsString();
	}

	/**
	 * Filters the entities on the query (on their fields as answered, times included), orders them
	 * ({@code order_by}) and answers the page of {@code limit} and {@code offset} with the total count, each entity
	 * with the requested {@code fields}.
	 */
	private void answerCollection(Exchange exchange, List<JsonObject> candidates) throws IOException {
		NgaQuery query;
		try {
			query = NgaQuery.parse(exchange.query("query"));
		} catch (IllegalArgumentException e) {
			error(exchange, 400, "platform.query_syntax_error", e.getMessage());
			return;
		}
		List<JsonObject> matches = candidates.stream().filter(entity -> query.matches(render(entity, null),
				id -> entities.containsKey(id) ? render(entities.get(id), null) : null, me))
				.collect(Collectors.toList());
		String orderBy = exchange.query("order_by");
		if (orderBy != null && !orderBy.isEmpty()) {
			Comparator<JsonObject> order = null;
			for (String key : orderBy.split(",")) {
				boolean descending = key.startsWith("-");
				String field = descending ? key.substring(1) : key;
				Comparator<JsonObject> byField = (a, b) -> compare(sortKey(a, field), sortKey(b, field));
				byField = descending ? byField.reversed() : byField;
				order = order == null ? byField : order.thenComparing(byField);
			}
			matches.sort(order);
		}
		int offset = exchange.query("offset") == null ? 0 : Integer.parseInt(exchange.query("offset"));
		int limit = exchange.query("limit") == null ? DEFAULT_LIMIT : Integer.parseInt(exchange.query("limit"));
		List<String> fields = fieldsOf(exchange);
		JsonArray data = new JsonArray();
		matches.stream().skip(offset).limit(limit).forEach(entity -> data.add(render(entity, fields)));
		JsonObject collection = new JsonObject();
		collection.addProperty("total_count", matches.size());
		collection.add("data", data);
		exchange.json(200, collection);
	}

	private static Object sortKey(JsonObject entity, String field) {
		switch (field) {
		case "last_modified":
			return entity.get("_modified").getAsLong();
		case "creation_time":
		case "timestamp":
			return entity.get("_created").getAsLong();
		default:
			JsonElement value = entity.get(field);
			if (value == null || value.isJsonNull()) {
				return null;
			}
			if (value.isJsonObject()) {
				value = value.getAsJsonObject().get("id");
			}
			String text = value.getAsString();
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException e) {
				return text;
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
				: a.toString().compareTo(b.toString());
	}

	private static List<String> fieldsOf(Exchange exchange) {
		String fields = exchange.query("fields");
		return fields == null || fields.isEmpty() ? null : Arrays.asList(fields.split(","));
	}

	/**
	 * The entity as the API answers it: type, id and the requested fields (all when none are requested); references
	 * carry the name of the entity they point to; times are given to the second.
	 */
	private JsonObject render(JsonObject entity, List<String> fields) {
		JsonObject rendered = new JsonObject();
		rendered.add("type", entity.get("type"));
		rendered.add("id", entity.get("id"));
		Map<String, JsonElement> values = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> attribute : entity.entrySet()) {
			if (!attribute.getKey().startsWith("_")) {
				values.put(attribute.getKey(), attribute.getValue());
			}
		}
		if (COLLECTIONS.containsKey(typeOf(entity)) || "comment".equals(typeOf(entity))
				|| "attachment".equals(typeOf(entity)) || "history_log".equals(typeOf(entity))) {
			values.put("creation_time", new JsonPrimitive(DATE.format(Instant.ofEpochMilli(entity.get(
					"_created").getAsLong()))));
			values.put("last_modified", new JsonPrimitive(DATE.format(Instant.ofEpochMilli(entity.get(
					"_modified").getAsLong()))));
		}
		if ("history_log".equals(typeOf(entity))) {
			values.put("timestamp", values.remove("creation_time"));
			values.remove("last_modified");
		}
		if (COLLECTIONS.containsKey(typeOf(entity))) {
			String id = entity.get("id").getAsString();
			values.put("has_attachments", new JsonPrimitive(entities.values().stream().anyMatch(
					other -> "attachment".equals(typeOf(other)) && owns(other, id))));
			values.put("has_comments", new JsonPrimitive(entities.values().stream().anyMatch(
					other -> "comment".equals(typeOf(other)) && owns(other, id))));
		}
		for (Map.Entry<String, JsonElement> value : values.entrySet()) {
			if (fields == null || fields.contains(value.getKey())) {
				rendered.add(value.getKey(), withNames(value.getValue()));
			}
		}
		return rendered;
	}

	private static boolean owns(JsonObject item, String ownerId) {
		for (String name : item.keySet()) {
			if (name.startsWith("owner_") && item.get(name).isJsonObject()
					&& ownerId.equals(item.getAsJsonObject(name).get("id").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A reference (or the references of a multi-reference) with the name of the entity each points to.
	 */
	private JsonElement withNames(JsonElement value) {
		if (!value.isJsonObject()) {
			return value;
		}
		JsonObject object = value.getAsJsonObject();
		if (object.has("data") && object.get("data").isJsonArray()) {
			JsonArray data = new JsonArray();
			object.getAsJsonArray("data").forEach(item -> data.add(withNames(item)));
			JsonObject collection = new JsonObject();
			collection.addProperty("total_count", data.size());
			collection.add("data", data);
			return collection;
		}
		if (object.has("type") && object.has("id")) {
			JsonObject target = entities.get(object.get("id").getAsString());
			JsonObject reference = reference(object.get("type").getAsString(), object.get("id").getAsString());
			if (target != null && target.has("name")) {
				reference.add("name", target.get("name"));
			}
			return reference;
		}
		return value;
	}

	private static void answerCreated(Exchange exchange, List<JsonObject> created) throws IOException {
		JsonArray data = new JsonArray();
		for (JsonObject entity : created) {
			JsonObject answer = new JsonObject();
			answer.add("type", entity.get("type"));
			answer.add("id", entity.get("id"));
			data.add(answer);
		}
		JsonObject collection = new JsonObject();
		collection.addProperty("total_count", data.size());
		collection.add("data", data);
		exchange.json(201, collection);
	}

	/**
	 * Octane's answer for an entity that doesn't exist: 404, or 409 when it is the target of an update.
	 */
	private static void entityNotFound(Exchange exchange, String collection, String id) throws IOException {
		error(exchange, "PUT".equals(exchange.method()) ? 409 : 404, "platform.entity_not_found", "The entity by id "
				+ id + " of type " + singular(collection) + " does not exist");
	}
}
