// Stand-in for Bugzilla's REST API (rest.cgi), as the Bugzilla connector (083) calls it: the API key as the api_key
// query parameter of every call; version, timezone, time and parameters; the bug fields, their legal values, keywords
// and the status workflow; products with their components, versions and milestones; users; bugs created, read,
// changed and searched by id, product and last change time, with comments and attachments.
package com.selvovo.stubs.servers.bugzilla;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for Bugzilla's REST API: bugs, comments and attachments kept in memory, the products, users, fields and
 * status workflow seeded at start, and every call checked for the API key that it was started with (the secret; the
 * user is the key's owner, who creates the bugs).
 */
public class BugzillaServer extends StandIn {

	private static final String BASE = "/rest.cgi";

	private final List<JsonObject> users = new ArrayList<>();
	private final List<JsonObject> products = new ArrayList<>();
	private final Map<String, JsonObject> fields = new LinkedHashMap<>();
	private final Map<Long, JsonObject> bugs = new LinkedHashMap<>();
	private final Map<Long, Instant> changed = new LinkedHashMap<>();
	private final Map<Long, List<JsonObject>> comments = new LinkedHashMap<>();
	private final Map<Long, JsonObject> attachments = new LinkedHashMap<>();

	public BugzillaServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	/**
	 * An error of the tool's API: the HTTP status, Bugzilla's error code and its message.
	 */
	private static final class BugzillaError extends Exception {
		final int status;
		final int code;

		BugzillaError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	@Override
	protected void routes() {
		get("/version", ex -> ex.json(200, object("version", "5.0.6")));
		get("/timezone", ex -> ex.json(200, object("timezone", "+0000")));
		get("/time", ex -> {
			String time = format(now());
			JsonObject answer = object("db_time", time);
			answer.addProperty("web_time", time);
			answer.addProperty("tz_name", "UTC");
			ex.json(200, answer);
		});
		get("/parameters", this::parameters);
		get("/field/bug", ex -> ex.json(200, object("fields", array(fields.values()))));
		get("/field/bug/{name}", ex -> ex.json(200, object("fields", array(List.of(field(ex.pathVariable("name")))))));
		get("/field/bug/{name}/values", this::legalValues);
		get("/product", this::products);
		get("/user", ex -> {
			String match = lower(ex.query("match"));
			ex.json(200, object("users", array(users.stream()
					.filter(u -> lower(u.get("name").getAsString()).contains(match)
							|| lower(u.get("real_name").getAsString()).contains(match)
							|| lower(u.get("email").getAsString()).contains(match))
					.collect(Collectors.toList()))));
		});
		get("/user/{name}", ex -> ex.json(200, object("users", array(List.of(user(ex.pathVariable("name")))))));
		get("/bug", this::search);
		on("POST", "/bug", this::createBug);
		get("/bug/attachment/{attachmentId}", this::attachment);
		get("/bug/{id}", ex -> ex.json(200,
				object("bugs", array(List.of(include(bug(ex.pathVariable("id")), ex.query("include_fields")))))));
		on("PUT", "/bug/{id}", this::updateBug);
		get("/bug/{id}/comment", this::comments);
		on("POST", "/bug/{id}/comment", this::addComment);
		get("/bug/{id}/attachment", this::attachments);
		on("POST", "/bug/{id}/attachment", this::addAttachment);
	}

	private void get(String path, Handler handler) {
		on("GET", path, handler);
	}

	/**
	 * Routes a path under rest.cgi, one call at a time, answering the tool's errors in its shape:
	 * {@code {"error": true, "code": ..., "message": ...}}.
	 */
	private void on(String method, String path, Handler handler) {
		route(method, BASE + path, exchange -> {
			try {
				synchronized (this) {
					handler.handle(exchange);
				}
			} catch (BugzillaError e) {
				error(exchange, e.status, e.code, e.getMessage());
			}
		});
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return secret.equals(exchange.query("api_key"));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 400, 306, "The API key you specified is invalid. Please check that you typed it correctly.");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, 32614,
				"A REST API resource was not found for '" + exchange.method() + " " + exchange.path() + "'.");
	}

	private static void error(Exchange exchange, int status, int code, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", true);
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		exchange.json(status, answer);
	}

	// ---- seed -------------------------------------------------------------------------------------------------

	private void seed() {
		users.add(newUser(1, user, "Stand-in User", user.contains("@") ? user : user + "@example.com"));
		users.add(newUser(2, "dana@example.com", "Dana Developer", "dana@example.com"));
		users.add(newUser(3, "quinn@example.com", "Quinn Tester", "quinn@example.com"));

		products.add(newProduct(1, "Hub", true, "---", List.of("Backend", "Frontend"), List.of("unspecified", "1.0"),
				List.of("---", "M1", "M2")));
		products.add(newProduct(2, "Tools", false, "---", List.of("Build"), List.of("unspecified"), List.of("---")));

		addField("bug_status", "Status", 2, false, true, statuses());
		addField("resolution", "Resolution", 2, false, false,
				names("", "FIXED", "INVALID", "WONTFIX", "DUPLICATE", "WORKSFORME"));
		addField("priority", "Priority", 2, false, true, names("---", "Highest", "High", "Normal", "Low", "Lowest"));
		addField("bug_severity", "Severity", 2, false, true,
				names("blocker", "critical", "major", "normal", "minor", "trivial", "enhancement"));
		addField("op_sys", "OS", 2, false, true, names("All", "Windows", "Mac OS", "Linux", "Other"));
		addField("rep_platform", "Hardware", 2, false, true, names("All", "PC", "Macintosh", "Other"));
		JsonArray keywords = new JsonArray();
		keywords.add(keyword("crash", "The program stops or hangs"));
		keywords.add(keyword("regression", "It worked before"));
		addField("keywords", "Keywords", 8, false, false, keywords);
		addField("short_desc", "Summary", 1, false, true, new JsonArray());
		addField("cf_customer", "Customer", 1, true, true, new JsonArray());
		addField("cf_team", "Team", 2, true, true, names("---", "Core", "Apps"));
		addField("cf_shipped", "Shipped On", 9, true, false, new JsonArray());
	}

	private static JsonObject newUser(long id, String login, String realName, String email) {
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("name", login);
		user.addProperty("real_name", realName);
		user.addProperty("email", email);
		user.addProperty("can_login", true);
		return user;
	}

	private static JsonObject newProduct(long id, String name, boolean hasUnconfirmed, String defaultMilestone,
			List<String> components, List<String> versions, List<String> milestones) {
		JsonObject product = new JsonObject();
		product.addProperty("id", id);
		product.addProperty("name", name);
		product.addProperty("is_active", true);
		product.addProperty("has_unconfirmed", hasUnconfirmed);
		product.addProperty("default_milestone", defaultMilestone);
		product.add("components", names(components.toArray(new String[0])));
		product.add("versions", names(versions.toArray(new String[0])));
		product.add("milestones", names(milestones.toArray(new String[0])));
		return product;
	}

	/**
	 * The workflow: the entry without a name lists the statuses a new bug may take.
	 */
	private static JsonArray statuses() {
		JsonArray statuses = new JsonArray();
		statuses.add(status(null, true, "UNCONFIRMED", "CONFIRMED", "IN_PROGRESS"));
		statuses.add(status("UNCONFIRMED", true, "CONFIRMED", "IN_PROGRESS", "RESOLVED"));
		statuses.add(status("CONFIRMED", true, "IN_PROGRESS", "RESOLVED"));
		statuses.add(status("IN_PROGRESS", true, "CONFIRMED", "RESOLVED"));
		statuses.add(status("RESOLVED", false, "UNCONFIRMED", "CONFIRMED", "VERIFIED"));
		statuses.add(status("VERIFIED", false, "UNCONFIRMED", "CONFIRMED", "RESOLVED"));
		return statuses;
	}

	private static JsonObject status(String name, boolean isOpen, String... canChangeTo) {
		JsonObject status = new JsonObject();
		status.add("name", name == null ? JsonNull.INSTANCE : new JsonPrimitive(name));
		status.addProperty("is_open", isOpen);
		JsonArray targets = new JsonArray();
		for (String target : canChangeTo) {
			JsonObject transition = object("name", target);
			transition.addProperty("comment_required", false);
			targets.add(transition);
		}
		status.add("can_change_to", targets);
		return status;
	}

	private static JsonObject keyword(String name, String description) {
		JsonObject keyword = object("name", name);
		keyword.addProperty("description", description);
		return keyword;
	}

	private void addField(String name, String displayName, int type, boolean custom, boolean onBugEntry,
			JsonArray values) {
		JsonObject field = new JsonObject();
		field.addProperty("id", fields.size() + 1);
		field.addProperty("name", name);
		field.addProperty("display_name", displayName);
		field.addProperty("type", type);
		field.addProperty("is_custom", custom);
		field.addProperty("is_mandatory", false);
		field.addProperty("is_on_bug_entry", onBugEntry);
		field.add("values", values);
		fields.put(name, field);
	}

	private static JsonArray names(String... names) {
		JsonArray values = new JsonArray();
		for (String name : names) {
			values.add(object("name", name));
		}
		return values;
	}

	// ---- metadata ---------------------------------------------------------------------------------------------

	private void parameters(Exchange ex) throws IOException {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("letsubmitterchoosemilestone", 1);
		parameters.addProperty("letsubmitterchoosepriority", 1);
		parameters.addProperty("defaultopsys", "");
		parameters.addProperty("defaultplatform", "");
		parameters.addProperty("useclassification", 0);
		parameters.addProperty("musthavemilestoneonaccept", 0);
		parameters.addProperty("useqacontact", 1);
		parameters.addProperty("usetargetmilestone", 1);
		parameters.addProperty("usestatuswhiteboard", 1);
		parameters.addProperty("maxattachmentsize", "1000");
		parameters.addProperty("maxlocalattachment", "0");
		ex.json(200, object("parameters", parameters));
	}

	private JsonObject field(String name) throws BugzillaError {
		JsonObject field = fields.get(fieldName(name));
		if (field == null) {
			throw new BugzillaError(400, 51, "There is no field named '" + name + "'.");
		}
		return field;
	}

	/**
	 * The field names of the bug API that the field list names otherwise.
	 */
	private static String fieldName(String name) {
		switch (name) {
		case "status":
			return "bug_status";
		case "severity":
			return "bug_severity";
		case "platform":
			return "rep_platform";
		case "summary":
			return "short_desc";
		default:
			return name;
		}
	}

	private void legalValues(Exchange ex) throws Exception {
		JsonArray values = new JsonArray();
		for (JsonElement value : field(ex.pathVariable("name")).getAsJsonArray("values")) {
			JsonElement name = value.getAsJsonObject().get("name");
			if (!name.isJsonNull()) {
				values.add(name.getAsString());
			}
		}
		ex.json(200, object("values", values));
	}

	private void products(Exchange ex) throws IOException {
		List<String> ids = list(ex, "ids");
		List<String> names = list(ex, "names");
		List<JsonObject> found = products.stream()
				.filter(p -> ids.isEmpty() || ids.contains(p.get("id").getAsString()))
				.filter(p -> names.isEmpty() || names.contains(p.get("name").getAsString()))
				.map(p -> include(p, ex.query("include_fields")))
				.collect(Collectors.toList());
		ex.json(200, object("products", array(page(ex, found))));
	}

	private JsonObject user(String nameOrId) throws BugzillaError {
		return users.stream()
				.filter(u -> u.get("name").getAsString().equals(nameOrId) || u.get("id").getAsString().equals(nameOrId))
				.findFirst()
				.orElseThrow(() -> new BugzillaError(404, 51, "There is no user named '" + nameOrId
						+ "'. Either you mis-typed the name or that user has not yet registered for a Bugzilla account."));
	}

	private JsonObject product(String name) throws BugzillaError {
		return products.stream().filter(p -> p.get("name").getAsString().equals(name)).findFirst()
				.orElseThrow(() -> new BugzillaError(400, 51, "There is no product named '" + name + "'."));
	}

	// ---- bugs -------------------------------------------------------------------------------------------------

	private JsonObject bug(String id) throws BugzillaError {
		JsonObject bug = id.matches("\\d+") ? bugs.get(Long.parseLong(id)) : null;
		if (bug == null) {
			throw new BugzillaError(404, 101, "Bug #" + id + " does not exist.");
		}
		return bug;
	}

	private void createBug(Exchange ex) throws Exception {
		JsonObject payload = ex.jsonObject();
		for (String required : List.of("product", "component", "version", "summary")) {
			if (text(payload.get(required)).isEmpty()) {
				throw new BugzillaError(400, 50, "You must enter a value for the '" + required + "' field.");
			}
		}
		JsonObject product = product(text(payload.get("product")));
		long id = nextId();
		Instant time = now();
		JsonObject bug = new JsonObject();
		bug.addProperty("id", id);
		bug.add("alias", new JsonArray());
		bug.addProperty("assigned_to", users.get(1).get("name").getAsString());
		bug.add("blocks", new JsonArray());
		bug.add("cc", new JsonArray());
		bug.addProperty("classification", "Unclassified");
		bug.addProperty("component", "");
		bug.addProperty("creation_time", format(time));
		bug.addProperty("creator", user);
		bug.add("deadline", JsonNull.INSTANCE);
		bug.add("depends_on", new JsonArray());
		bug.add("dupe_of", JsonNull.INSTANCE);
		bug.addProperty("estimated_time", 0);
		bug.addProperty("actual_time", 0);
		bug.addProperty("remaining_time", 0);
		bug.add("groups", new JsonArray());
		bug.addProperty("is_cc_accessible", true);
		bug.addProperty("is_creator_accessible", true);
		bug.add("keywords", new JsonArray());
		bug.addProperty("op_sys", "All");
		bug.addProperty("platform", "All");
		bug.addProperty("priority", "---");
		bug.addProperty("product", product.get("name").getAsString());
		bug.addProperty("qa_contact", "");
		bug.addProperty("resolution", "");
		bug.addProperty("severity", "normal");
		bug.add("status", JsonNull.INSTANCE);
		bug.addProperty("summary", "");
		bug.addProperty("target_milestone", product.get("default_milestone").getAsString());
		bug.addProperty("url", "");
		bug.addProperty("version", "");
		bug.addProperty("whiteboard", "");
		for (JsonObject field : fields.values()) {
			if (field.get("is_custom").getAsBoolean()) {
				JsonArray values = field.getAsJsonArray("values");
				bug.add(field.get("name").getAsString(), values.size() > 0 ? values.get(0).getAsJsonObject().get("name")
						: field.get("type").getAsInt() == 1 ? new JsonPrimitive("") : JsonNull.INSTANCE);
			}
		}
		if (!payload.has("status")) {
			payload.addProperty("status", product.get("has_unconfirmed").getAsBoolean() ? "UNCONFIRMED" : "CONFIRMED");
		}
		apply(bug, payload);
		if (!product.get("has_unconfirmed").getAsBoolean() && "UNCONFIRMED".equals(text(bug.get("status")))) {
			throw new BugzillaError(400, 51,
					"Product " + product.get("name").getAsString() + " does not allow the UNCONFIRMED status.");
		}
		List<JsonObject> bugComments = new ArrayList<>();
		bugComments.add(newComment(id, 0, text(payload.get("description")), time,
				flag(payload, "comment_is_private")));
		comments.put(id, bugComments);
		bugs.put(id, bug);
		touch(bug, time);
		linkBack(bug);
		ex.json(201, object("id", id));
	}

	private void updateBug(Exchange ex) throws Exception {
		JsonObject bug = bug(ex.pathVariable("id"));
		long id = bug.get("id").getAsLong();
		JsonObject payload = ex.jsonObject();
		JsonObject copy = bug.deepCopy();
		apply(copy, payload);
		Instant time = now();
		JsonElement comment = payload.get("comment");
		if (comment != null && comment.isJsonObject()) {
			JsonObject body = comment.getAsJsonObject();
			String text = text(body.get("comment"));
			if (!text.isEmpty()) {
				List<JsonObject> bugComments = comments.get(id);
				bugComments.add(newComment(id, bugComments.size(), text, time,
						flag(body, "is_private")));
			}
		}
		copy.entrySet().forEach(e -> bug.add(e.getKey(), e.getValue()));
		touch(bug, time);
		linkBack(bug);
		JsonObject changes = object("id", id);
		changes.addProperty("last_change_time", format(time));
		changes.add("changes", new JsonObject());
		ex.json(200, object("bugs", array(List.of(changes))));
	}

	/**
	 * Sets the payload's values on the bug, as the tool checks them: known products, components, versions,
	 * milestones, users and legal values; the status along the workflow, a resolution only for a closed status
	 * (reopening clears it); links only to bugs that exist; work time added to the actual time.
	 */
	private void apply(JsonObject bug, JsonObject payload) throws BugzillaError {
		if (payload.has("product") && !payload.get("product").isJsonNull()) {
			bug.addProperty("product", product(text(payload.get("product"))).get("name").getAsString());
		}
		JsonObject product = product(text(bug.get("product")));
		for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			switch (key) {
			case "product":
			case "description":
			case "comment_is_private":
			case "comment":
			case "status":
			case "resolution":
				break;
			case "component":
				bug.addProperty(key, named(product, "components", text(value)));
				break;
			case "version":
				bug.addProperty(key, named(product, "versions", text(value)));
				break;
			case "target_milestone":
				bug.addProperty(key, named(product, "milestones", text(value)));
				break;
			case "assigned_to":
			case "qa_contact":
				bug.addProperty(key, text(value).isEmpty() ? "" : user(text(value)).get("name").getAsString());
				break;
			case "work_time":
				bug.addProperty("actual_time", bug.get("actual_time").getAsDouble() + value.getAsDouble());
				break;
			case "estimated_time":
				bug.addProperty(key, value.getAsDouble());
				if (bug.get("actual_time").getAsDouble() == 0) {
					bug.addProperty("remaining_time", value.getAsDouble());
				}
				break;
			case "keywords":
				bug.add(key, legal(key, setOf(bug.get(key), value)));
				break;
			case "alias":
			case "groups":
			case "cc":
				bug.add(key, setOf(bug.get(key), value));
				break;
			case "depends_on":
			case "blocks":
				JsonArray ids = new JsonArray();
				for (JsonElement target : setOf(bug.get(key), value)) {
					ids.add(bug(target.getAsString()).get("id").getAsLong());
				}
				bug.add(key, ids);
				break;
			case "dupe_of":
				bug.add(key, value.isJsonNull() ? JsonNull.INSTANCE : bug(text(value)).get("id"));
				break;
			default:
				if (bug.has(key)) {
					JsonElement legal = value.isJsonPrimitive() ? legal(key, value) : value;
					bug.add(key, legal);
				}
			}
		}
		if (payload.has("status")) {
			String from = text(bug.get("status"));
			String to = text(payload.get("status"));
			JsonObject current = statusNamed(from.isEmpty() ? null : from);
			JsonObject target = statusNamed(to);
			boolean allowed = from.equals(to) || stream(current.getAsJsonArray("can_change_to"))
					.anyMatch(t -> t.getAsJsonObject().get("name").getAsString().equals(to));
			if (target == null || !allowed) {
				throw new BugzillaError(400, 51, "You are not allowed to change the bug status from "
						+ (from.isEmpty() ? "(new)" : from) + " to " + to + ".");
			}
			bug.addProperty("status", to);
			bug.addProperty("is_open", target.get("is_open").getAsBoolean());
			bug.addProperty("is_confirmed", !"UNCONFIRMED".equals(to));
		}
		boolean open = bug.get("is_open").getAsBoolean();
		String resolution = payload.has("resolution") ? text(payload.get("resolution"))
				: open ? "" : text(bug.get("resolution"));
		if (open != resolution.isEmpty()) {
			throw new BugzillaError(400, 51, open ? "A bug with an open status has no resolution."
					: "You must specify a resolution for a bug with a closed status.");
		}
		bug.add("resolution", legal("resolution", new JsonPrimitive(resolution)));
	}

	private JsonObject statusNamed(String name) {
		for (JsonElement status : fields.get("bug_status").getAsJsonArray("values")) {
			JsonElement statusName = status.getAsJsonObject().get("name");
			if (name == null ? statusName.isJsonNull() : !statusName.isJsonNull() && statusName.getAsString().equals(name)) {
				return status.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * A value of a field with legal values, which must be one of them.
	 */
	private JsonElement legal(String key, JsonElement value) throws BugzillaError {
		JsonObject field = fields.get(fieldName(key));
		JsonArray legalValues = field == null ? null : field.getAsJsonArray("values");
		if (legalValues == null || legalValues.size() == 0 || value.isJsonNull()) {
			return value;
		}
		for (JsonElement item : value.isJsonArray() ? value.getAsJsonArray() : array(List.of(value))) {
			if (stream(legalValues).noneMatch(v -> v.getAsJsonObject().get("name").toString()
					.equals(item.toString()))) {
				throw new BugzillaError(400, 51, "There is no " + field.get("display_name").getAsString()
						+ " named '" + text(item) + "'.");
			}
		}
		return value;
	}

	private static String named(JsonObject product, String list, String name) throws BugzillaError {
		for (JsonElement item : product.getAsJsonArray(list)) {
			if (item.getAsJsonObject().get("name").getAsString().equals(name)) {
				return name;
			}
		}
		throw new BugzillaError(400, 51, "There is no " + list.substring(0, list.length() - 1) + " named '" + name
				+ "' in the '" + product.get("name").getAsString() + "' product.");
	}

	/**
	 * A list value as the tool takes it: the whole list, or {@code {"set": [...]}}, or {@code {"add": [...],
	 * "remove": [...]}} against the current list.
	 */
	private static JsonArray setOf(JsonElement current, JsonElement value) {
		if (value.isJsonArray()) {
			return value.getAsJsonArray();
		}
		if (!value.isJsonObject()) {
			return value.isJsonNull() ? new JsonArray() : array(List.of(value));
		}
		JsonObject change = value.getAsJsonObject();
		if (change.has("set")) {
			return change.getAsJsonArray("set");
		}
		Set<String> items = new LinkedHashSet<>();
		current.getAsJsonArray().forEach(item -> items.add(item.getAsString()));
		if (change.has("add")) {
			change.getAsJsonArray("add").forEach(item -> items.add(item.getAsString()));
		}
		if (change.has("remove")) {
			change.getAsJsonArray("remove").forEach(item -> items.remove(item.getAsString()));
		}
		JsonArray result = new JsonArray();
		items.forEach(result::add);
		return result;
	}

	/**
	 * Keeps "depends on" and "blocks" of the other bugs in step with the bug's own.
	 */
	private void linkBack(JsonObject bug) {
		long id = bug.get("id").getAsLong();
		for (JsonObject other : bugs.values()) {
			if (other.get("id").getAsLong() == id) {
				continue;
			}
			for (String[] pair : new String[][] { { "depends_on", "blocks" }, { "blocks", "depends_on" } }) {
				boolean linked = bug.getAsJsonArray(pair[0]).contains(other.get("id"));
				JsonArray back = other.getAsJsonArray(pair[1]);
				if (linked && !back.contains(new JsonPrimitive(id))) {
					back.add(id);
				} else if (!linked) {
					back.remove(new JsonPrimitive(id));
				}
			}
		}
	}

	private void touch(JsonObject bug, Instant time) {
		bug.addProperty("last_change_time", format(time));
		changed.put(bug.get("id").getAsLong(), time);
	}

	/**
	 * The bug search: by id, product and last change time, in the order asked, a page of {@code limit} bugs from
	 * {@code offset}.
	 */
	private void search(Exchange ex) throws Exception {
		List<String> ids = list(ex, "id");
		List<String> productNames = list(ex, "product");
		String since = ex.query("last_change_time");
		Instant sinceTime = since == null ? null : Instant.parse(since);
		Comparator<Long> order = Comparator.naturalOrder();
		String orderBy = lower(ex.query("order"));
		if (orderBy.startsWith("changeddate")) {
			order = Comparator.comparing(changed::get);
		}
		if (orderBy.endsWith(" desc")) {
			order = order.reversed();
		}
		List<JsonObject> found = bugs.keySet().stream()
				.filter(id -> ids.isEmpty() || ids.contains(String.valueOf(id)))
				.filter(id -> productNames.isEmpty() || productNames.contains(bugs.get(id).get("product").getAsString()))
				.filter(id -> sinceTime == null || !changed.get(id).isBefore(sinceTime))
				.sorted(order)
				.map(id -> include(bugs.get(id), ex.query("include_fields")))
				.collect(Collectors.toList());
		ex.json(200, object("bugs", array(page(ex, found))));
	}

	// ---- comments and attachments -----------------------------------------------------------------------------

	private JsonObject newComment(long bugId, int count, String text, Instant time, boolean isPrivate) {
		JsonObject comment = new JsonObject();
		comment.addProperty("id", nextId());
		comment.addProperty("bug_id", bugId);
		comment.addProperty("count", count);
		comment.addProperty("text", text);
		comment.addProperty("creator", user);
		comment.addProperty("creation_time", format(time));
		comment.addProperty("time", format(time));
		comment.addProperty("is_private", isPrivate);
		comment.add("attachment_id", JsonNull.INSTANCE);
		return comment;
	}

	private void comments(Exchange ex) throws Exception {
		JsonObject bug = bug(ex.pathVariable("id"));
		String id = bug.get("id").getAsString();
		List<JsonObject> bugComments = comments.get(bug.get("id").getAsLong()).stream()
				.map(c -> include(c, ex.query("include_fields"))).collect(Collectors.toList());
		JsonObject answer = object("bugs", object(id, object("comments", array(bugComments))));
		answer.add("comments", new JsonObject());
		ex.json(200, answer);
	}

	private void addComment(Exchange ex) throws Exception {
		JsonObject bug = bug(ex.pathVariable("id"));
		JsonObject payload = ex.jsonObject();
		String text = text(payload.get("comment"));
		if (text.trim().isEmpty()) {
			throw new BugzillaError(400, 54, "You must specify a comment.");
		}
		long id = bug.get("id").getAsLong();
		Instant time = now();
		List<JsonObject> bugComments = comments.get(id);
		JsonObject comment = newComment(id, bugComments.size(), text, time,
				flag(payload, "is_private"));
		bugComments.add(comment);
		touch(bug, time);
		ex.json(201, object("id", comment.get("id").getAsLong()));
	}

	private void attachments(Exchange ex) throws Exception {
		JsonObject bug = bug(ex.pathVariable("id"));
		List<JsonObject> found = attachments.values().stream()
				.filter(a -> a.get("bug_id").equals(bug.get("id")))
				.map(a -> include(a, ex.query("include_fields")))
				.collect(Collectors.toList());
		JsonObject answer = object("bugs", object(bug.get("id").getAsString(), array(found)));
		answer.add("attachments", new JsonObject());
		ex.json(200, answer);
	}

	private void attachment(Exchange ex) throws Exception {
		String id = ex.pathVariable("attachmentId");
		JsonObject attachment = id.matches("\\d+") ? attachments.get(Long.parseLong(id)) : null;
		if (attachment == null) {
			throw new BugzillaError(404, 100, "Attachment #" + id + " does not exist.");
		}
		JsonObject answer = object("attachments", object(id, include(attachment, ex.query("include_fields"))));
		answer.add("bugs", new JsonObject());
		ex.json(200, answer);
	}

	private void addAttachment(Exchange ex) throws Exception {
		JsonObject bug = bug(ex.pathVariable("id"));
		JsonObject payload = ex.jsonObject();
		for (String required : List.of("file_name", "summary", "content_type", "data")) {
			if (text(payload.get(required)).isEmpty()) {
				throw new BugzillaError(400, 600, "You must enter a value for the '" + required + "' field.");
			}
		}
		byte[] data = Base64.getDecoder().decode(text(payload.get("data")));
		long bugId = bug.get("id").getAsLong();
		long id = nextId();
		Instant time = now();
		JsonObject attachment = new JsonObject();
		attachment.addProperty("id", id);
		attachment.addProperty("bug_id", bugId);
		attachment.addProperty("file_name", text(payload.get("file_name")));
		attachment.addProperty("summary", text(payload.get("summary")));
		attachment.addProperty("content_type", text(payload.get("content_type")));
		attachment.addProperty("size", data.length);
		attachment.addProperty("creator", user);
		attachment.addProperty("creation_time", format(time));
		attachment.addProperty("last_change_time", format(time));
		attachment.addProperty("is_private", flag(payload, "is_private"));
		attachment.addProperty("is_obsolete", false);
		attachment.addProperty("data", Base64.getEncoder().encodeToString(data));
		attachments.put(id, attachment);
		List<JsonObject> bugComments = comments.get(bugId);
		JsonObject comment = newComment(bugId, bugComments.size(),
				"Created attachment " + id + "\n" + text(payload.get("summary")), time, false);
		comment.addProperty("attachment_id", id);
		bugComments.add(comment);
		touch(bug, time);
		JsonArray ids = new JsonArray();
		ids.add(id);
		ex.json(201, object("ids", ids));
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	/**
	 * The item with only the fields named in include_fields, a name {@code list.field} keeping that field of the
	 * objects of a list; the whole item when none are named.
	 */
	private static JsonObject include(JsonObject item, String includeFields) {
		if (includeFields == null || includeFields.isEmpty()) {
			return item;
		}
		JsonObject result = new JsonObject();
		for (String name : includeFields.split(",")) {
			int dot = name.indexOf('.');
			String key = dot < 0 ? name : name.substring(0, dot);
			JsonElement value = item.get(key);
			if (value == null) {
				continue;
			}
			if (dot < 0 || !value.isJsonArray()) {
				result.add(key, value);
				continue;
			}
			JsonArray kept = result.has(key) ? result.getAsJsonArray(key) : new JsonArray();
			JsonArray items = value.getAsJsonArray();
			for (int i = 0; i < items.size(); i++) {
				JsonObject part = i < kept.size() ? kept.get(i).getAsJsonObject() : new JsonObject();
				JsonElement subValue = items.get(i).getAsJsonObject().get(name.substring(dot + 1));
				if (subValue != null) {
					part.add(name.substring(dot + 1), subValue);
				}
				if (i >= kept.size()) {
					kept.add(part);
				}
			}
			result.add(key, kept);
		}
		return result;
	}

	private static List<JsonObject> page(Exchange ex, List<JsonObject> items) {
		int offset = ex.query("offset") == null ? 0 : Integer.parseInt(ex.query("offset"));
		int limit = ex.query("limit") == null ? items.size() : Integer.parseInt(ex.query("limit"));
		return items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
	}

	/**
	 * The values of a query parameter, given once each or comma-separated.
	 */
	private static List<String> list(Exchange ex, String name) {
		return ex.queries().getOrDefault(name, List.of()).stream()
				.flatMap(value -> Arrays.stream(value.split(",")))
				.filter(value -> !value.isEmpty())
				.collect(Collectors.toList());
	}

	private static JsonObject object(String key, Object value) {
		JsonObject object = new JsonObject();
		object.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		return object;
	}

	private static JsonArray array(java.util.Collection<? extends JsonElement> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return array;
	}

	private static java.util.stream.Stream<JsonElement> stream(JsonArray array) {
		return java.util.stream.StreamSupport.stream(array.spliterator(), false);
	}

	private static boolean flag(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && !value.isJsonNull() && value.getAsBoolean();
	}

	private static String text(JsonElement value) {
		return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	private static String lower(String value) {
		return value == null ? "" : value.toLowerCase(Locale.ROOT);
	}

	/**
	 * Times as the tool answers them: UTC, to the second.
	 */
	private static String format(Instant time) {
		return time.truncatedTo(ChronoUnit.SECONDS).toString();
	}
}
