// Stand-in for qTest Manager's REST API (api/v3) and its web sign-in, as the qTest connector (090) calls it: OAuth
// tokens issued and revoked; projects, users and field settings it lists; modules, requirements, test cases, test runs,
// test logs and defects created, read, updated, deleted, searched and paged; modules moved; history of an object;
// comments and attachments (blob handles) added, queried and deleted; attachments downloaded through a web session.
package com.selvovo.stubs.servers.qtestmanager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for qTest Manager as the qTest connector calls it. The API ({@code /api/v3/...}) takes the bearer tokens
 * that {@code POST /oauth/token} issues for the user and secret it was started with (grant type password, form
 * encoded); a wrong password gets qTest's {@code 400 {"error": "invalid_grant"}} and an unknown token
 * {@code 401 {"error": "invalid_token"}}. Attachments are downloaded from the web application after a form sign-in
 * ({@code POST /login?redirect=...}) that answers a redirect and a session cookie, or a redirect to the login form
 * with {@code errors=badCredential}.
 * <p>
 * Objects are kept in memory as qTest answers them: {@code id}, {@code name}, {@code pid}, {@code properties} (values
 * of the project's fields by {@code field_id}), {@code links} and the dates and user ids of their type. Projects,
 * users, the fields of each object type and a few modules, a requirement, a test case and its test run are a seed
 * made at start. Searches, test log lists, comment queries and attachment queries answer pages of qTest's form
 * ({@code page}, {@code page_size}, {@code total}, {@code items}), sliced by {@code pageSize} and {@code page}.
 */
public class QtestmanagerServer extends StandIn {

	private static final String API = "/api/v3";
	private static final int DEFAULT_PAGE_SIZE = 100;
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx").withZone(ZoneOffset.UTC);
	/** The form the connector writes dates in, such as {@code 2020-01-02T03:04:05.678+0000}. */
	private static final DateTimeFormatter CONNECTOR_DATE_FORMAT = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private static final Pattern OBJECT_QUERY = Pattern.compile("id\\s*=\\s*(\\d+)");
	private static final String SESSION_COOKIE = "JSESSIONID";

	/** The object types of the API, as they appear in paths, with the prefix of their formatted ids. */
	private static final Map<String, String> TYPES = Map.of("requirements", "RQ", "test-cases", "TC", "test-runs",
			"TR", "test-logs", "TL", "defects", "DF", "modules", "MD");
	/** The names the web application uses for the attachments of each type. */
	private static final Map<String, String> ATTACHMENT_KINDS = Map.of("requirements", "requirement", "test-cases",
			"testcase", "test-logs", "testlog", "defects", "defect");

	/**
	 * One object of a project: its type, the test run it belongs to (test logs) and its JSON as qTest answers it.
	 */
	private static final class Item {
		final long project;
		final String type;
		final Long run;
		final JsonObject json;
		/** Newest first. */
		final List<JsonObject> history = new ArrayList<>();

		Item(long project, String type, Long run, JsonObject json) {
			this.project = project;
			this.type = type;
			this.run = run;
			this.json = json;
		}

		long id() {
			return json.get("id").getAsLong();
		}
	}

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	private final Map<Long, Long> rootModules = new HashMap<>();
	/** Field settings of each object type, the same in every project. */
	private final Map<String, List<JsonObject>> fields = new HashMap<>();
	private final Map<Long, Item> items = new LinkedHashMap<>();
	private final Map<String, Integer> formattedIds = new HashMap<>();
	private final Map<Long, JsonObject> comments = new LinkedHashMap<>();
	private final Map<Long, Item> commentObjects = new HashMap<>();
	private final Map<Long, JsonObject> attachments = new LinkedHashMap<>();
	private final Map<Long, Item> attachmentObjects = new HashMap<>();
	private final Map<Long, byte[]> attachmentContents = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();
	private final Set<String> sessions = new HashSet<>();
	private final long me;

	public QtestmanagerServer(String user, String secret) {
		super(user, secret);
		me = user(11, user, "Hub", "User", user);
		user(12, "alice", "Alice", "Archer", "alice@example.com");
		user(13, "bob", "Bob", "Baker", "bob@example.com");

		JsonArray people = new JsonArray();
		users.values().forEach(person -> people.add(option(person.get("id").getAsLong(),
				person.get("first_name").getAsString() + " " + person.get("last_name").getAsString(), false, 0)));

		fields.put("test-cases", List.of(
				field(101, "Description", "LongText", 6, true, "Description", true, null),
				field(102, "Precondition", "LongText", 6, true, "Precondition", true, null),
				field(103, "Status", "Number", 0, true, "Status", true, options(option(201, "New", true, 0),
						option(202, "Ready for Review", false, 1), option(203, "Approved", false, 2),
						inactive(option(204, "Obsolete", false, 3)))),
				field(104, "Priority", "Number", 0, true, "PriorityTestCase", true, options(option(211, "Low", false,
						0), option(212, "Medium", false, 1), option(213, "High", false, 2))),
				field(105, "Assigned To", "ArrayNumber", 0, true, "Assigned To", true, people),
				field(106, "Browsers", "ArrayNumber", 0, false, "Browsers", true, options(option(221, "Chrome",
						false, 0), option(222, "Firefox", false, 1), inactive(option(223, "Safari", false, 2)))),
				field(107, "Estimated Minutes", "Number", 0, false, "Estimated Minutes", true, null),
				field(108, "Specification", "Url", 0, false, "Specification", true, null),
				field(109, "Review Date", "Date", 0, false, "Review Date", true, null),
				field(110, "Automation Notes", "LongText", 2, false, "Automation Notes", true, null),
				field(111, "Legacy Id", "String", 0, false, "Legacy Id", false, null),
				field(112, "Reviewer", "Number", 0, false, "Reviewer", true, people)));
		fields.put("requirements", List.of(
				field(301, "Description", "LongText", 6, true, "Description", true, null),
				field(302, "Status", "Number", 0, true, "Status", true, options(option(401, "New", true, 0),
						option(402, "Approved", false, 1))),
				field(303, "Priority", "Number", 0, true, "Priority", true, options(option(411, "Low", false, 0),
						option(412, "High", false, 1))),
				field(304, "Assigned To", "ArrayNumber", 0, true, "Assigned To", true, people),
				field(305, "Release", "String", 0, false, "Release", true, null)));
		fields.put("test-runs", List.of(
				field(501, "Status", "Number", 0, true, "StatusTestRun", true, options(option(601, "Passed", false, 0),
						option(602, "Failed", false, 1), option(603, "Incomplete", false, 2),
						option(604, "Blocked", false, 3), option(605, "Unexecuted", true, 4))),
				field(502, "Assigned To", "Number", 0, true, "AssignedToTestRun", true, people),
				field(503, "Planned Start Date", "Date", 0, true, "PlannedStartTestRun", true, null),
				field(504, "Planned End Date", "Date", 0, true, "PlannedEndTestRun", true, null),
				field(505, "Priority", "Number", 0, true, "PriorityTestRun", true, options(option(611, "Low", false,
						0), option(612, "High", false, 1))),
				field(506, "Run Order", "Number", 0, true, "RunOrderTestRun", true, null),
				field(507, "Environment", "Number", 0, true, "EnvironmentTestRun", true, options(option(621,
						"Staging", false, 0), option(622, "Production", false, 1))),
				field(508, "Build", "String", 0, false, "Build", true, null)));
		fields.put("defects", List.of(
				required(field(701, "Summary", "String", 0, true, "Summary", true, null)),
				field(702, "Description", "LongText", 2, true, "Description", true, null),
				field(703, "Status", "Number", 0, true, "Status", true, options(option(801, "New", true, 0),
						option(802, "Closed", false, 1))),
				field(704, "Severity", "Number", 0, true, "Severity", true, options(option(811, "Minor", false, 0),
						option(812, "Major", false, 1))),
				field(705, "Target Date", "Date", 0, true, "Target Date", true, null),
				field(706, "Closed Date", "DateTime", 0, true, "Closed Date", true, null)));
		fields.put("modules", List.of());

		long payments = project("Payments");
		long checkout = module(payments, rootModules.get(payments), "Checkout", "Paying for the cart");
		module(payments, checkout, "Cards", null);
		module(payments, rootModules.get(payments), "Search", null);
		Item payByCard = seed(payments, "requirements", checkout, "Pay by card");
		setProperty(payByCard, 305, "1.0");
		Item savedCard = seed(payments, "test-cases", null, "Pay with a saved card");
		savedCard.json.addProperty("version", 1.0);
		setProperty(savedCard, 103, "203");
		Item run = seed(payments, "test-runs", null, "Pay with a saved card");
		run.json.add("test_case", object("id", savedCard.id()));
		long mobile = project("Mobile App");
		module(mobile, rootModules.get(mobile), "Login", null);
	}

	@Override
	protected void routes() {
		sync("POST", "/oauth/token", this::token);
		sync("POST", "/oauth/revoke", this::revoke);
		sync("POST", "/login", this::login);
		sync("GET", "/logout", this::logout);
		sync("GET", "/p/{project}/portal/attachment/{kind}/attachmentId/{id}", this::download);

		sync("GET", API + "/projects", exchange -> exchange.json(200, list(projects.values())));
		sync("GET", API + "/users", exchange -> exchange.json(200, list(users.values())));
		sync("GET", API + "/users/{id}", this::person);
		sync("GET", API + "/projects/{project}/users", this::projectUsers);
		sync("GET", API + "/projects/{project}/settings/{type}/fields", this::fieldSettings);
		sync("GET", API + "/projects/{project}/modules", this::modules);
		sync("POST", API + "/projects/{project}/search", this::search);
		sync("POST", API + "/projects/{project}/histories", this::histories);
		sync("POST", API + "/projects/{project}/comments", this::queryComments);
		sync("GET", API + "/projects/{project}/attachments", this::queryAttachments);

		sync("POST", API + "/projects/{project}/test-runs/{run}/test-logs", this::createTestLog);
		sync("GET", API + "/projects/{project}/test-runs/{run}/test-logs", this::testLogs);
		sync("GET", API + "/projects/{project}/test-runs/{run}/test-logs/{id}", this::getTestLog);
		sync("PUT", API + "/projects/{project}/test-runs/{run}/test-logs/{id}", this::updateTestLog);
		sync("PUT", API + "/projects/{project}/test-cases/{id}/approve", this::approve);

		sync("POST", API + "/projects/{project}/{type}/{id}/comments", this::addComment);
		sync("DELETE", API + "/projects/{project}/{type}/{id}/comments/{comment}", this::deleteComment);
		sync("POST", API + "/projects/{project}/{type}/{id}/blob-handles", this::addAttachment);
		sync("DELETE", API + "/projects/{project}/{type}/{id}/blob-handles/{attachment}", this::deleteAttachment);

		sync("POST", API + "/projects/{project}/{type}", this::create);
		sync("GET", API + "/projects/{project}/{type}/{id}", this::get);
		sync("PUT", API + "/projects/{project}/{type}/{id}", this::update);
		sync("DELETE", API + "/projects/{project}/{type}/{id}", this::delete);
	}

	/**
	 * Routes a request to a handler that works on the stores alone, one request at a time.
	 */
	private void sync(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			synchronized (this) {
				handler.handle(exchange);
			}
		});
	}

	/**
	 * The API takes the bearer tokens issued here; token, sign-in and download requests check their own credentials.
	 */
	@Override
	protected boolean authorize(Exchange exchange) {
		if (!exchange.path().startsWith(API + "/")) {
			return true;
		}
		synchronized (this) {
			String token = exchange.bearer();
			return token != null && tokens.contains(token);
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, object("error", "invalid_token", "error_description", "Invalid access token: "
				+ exchange.bearer()));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "HTTP 404 Not Found: " + exchange.method() + " " + exchange.path());
	}

	// sign-in

	private void token(Exchange exchange) throws IOException {
		Map<String, List<String>> form = exchange.form();
		if (!"password".equals(first(form, "grant_type"))) {
			exchange.json(400, object("error", "unsupported_grant_type", "error_description",
					"Unsupported grant type: " + first(form, "grant_type")));
			return;
		}
		if (!user.equals(first(form, "username")) || !secret.equals(first(form, "password"))) {
			exchange.json(400, object("error", "invalid_grant", "error_description", "Bad credentials"));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		exchange.json(200, object("access_token", token, "token_type", "bearer", "expires_in", 3600, "scope",
				"read create write delete"));
	}

	private void revoke(Exchange exchange) throws IOException {
		String token = exchange.bearer();
		if (token == null || !tokens.remove(token)) {
			refuse(exchange);
			return;
		}
		exchange.empty(200);
	}

	/**
	 * The web application's form sign-in: a redirect to where the user was going, with a session cookie, or back to
	 * the login form with the error.
	 */
	private void login(Exchange exchange) throws IOException {
		String redirect = exchange.query("redirect");
		Map<String, List<String>> form = exchange.form();
		if (!user.equals(first(form, "j_username")) || !secret.equals(first(form, "j_password"))) {
			exchange.responseHeader("Location", url() + "/loginform?redirect="
					+ URLEncoder.encode(String.valueOf(redirect), StandardCharsets.UTF_8) + "&errors=badCredential");
			exchange.empty(302);
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		exchange.responseHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
		exchange.responseHeader("Location", redirect == null ? url() + "/" : redirect);
		exchange.empty(302);
	}

	private void logout(Exchange exchange) throws IOException {
		sessions.remove(exchange.cookie(SESSION_COOKIE));
		exchange.empty(200);
	}

	private void download(Exchange exchange) throws IOException {
		if (!sessions.contains(exchange.cookie(SESSION_COOKIE))) {
			exchange.text(401, "Sign in to download attachments");
			return;
		}
		JsonObject attachment = attachments.get(parseId(exchange.pathVariable("id")));
		Item object = attachment == null ? null : attachmentObjects.get(attachment.get("id").getAsLong());
		if (object == null || object.project != parseId(exchange.pathVariable("project"))
				|| !exchange.pathVariable("kind").equals(ATTACHMENT_KINDS.get(object.type))) {
			exchange.text(404, "Attachment not found");
			return;
		}
		exchange.respond(200, attachment.get("content_type").getAsString(),
				attachmentContents.get(attachment.get("id").getAsLong()));
	}

	// metadata

	private void person(Exchange exchange) throws IOException {
		JsonObject person = users.get(parseId(exchange.pathVariable("id")));
		if (person == null) {
			error(exchange, 404, "User not found");
			return;
		}
		exchange.json(200, person);
	}

	private void projectUsers(Exchange exchange) throws IOException {
		if (project(exchange) == null) {
			return;
		}
		// Here every user counts as a member of every project. qTest lists only the users assigned
		// to the project.
		exchange.json(200, list(users.values()));
	}

	private void fieldSettings(Exchange exchange) throws IOException {
		if (project(exchange) == null) {
			return;
		}
		List<JsonObject> typeFields = fields.get(exchange.pathVariable("type"));
		if (typeFields == null) {
			error(exchange, 400, "Invalid object type: " + exchange.pathVariable("type"));
			return;
		}
		exchange.json(200, list(typeFields));
	}

	/**
	 * The modules under the one named by {@code parentId}, or the project's first-level modules.
	 */
	private void modules(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		String parentId = exchange.query("parentId");
		long parent = parentId == null ? rootModules.get(project) : parseId(parentId);
		exchange.json(200, list(items.values().stream()
				.filter(item -> item.project == project && item.type.equals("modules")
						&& String.valueOf(parent).equals(string(item.json, "parent_id")))
				.map(this::view).collect(Collectors.toList())));
	}

	// objects

	private void create(Exchange exchange) throws IOException {
		Long project = project(exchange);
		String type = type(exchange);
		if (project == null || type == null) {
			return;
		}
		JsonObject body = exchange.jsonObject();
		String parentId = exchange.query("parentId");
		Long parent = null;
		if (type.equals("requirements") || type.equals("modules")) {
			parent = parentId == null ? (type.equals("modules") ? rootModules.get(project) : null)
					: module(project, parseId(parentId));
			if (parent == null) {
				error(exchange, 400, "Parent module does not exist");
				return;
			}
		}
		Item testCase = type.equals("test-runs") ? testCase(project, body) : null;
		if (type.equals("test-runs") && testCase == null) {
			error(exchange, 400, "Test case not found");
			return;
		}
		Item item = newItem(project, type, null, parent, string(body, "name"));
		if (testCase != null) {
			item.json.add("test_case", object("id", testCase.id()));
		}
		if (!apply(exchange, item, body, true)) {
			items.remove(item.id());
			return;
		}
		exchange.json(200, view(item));
	}

	private void get(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item != null) {
			exchange.json(200, view(item));
		}
	}

	/**
	 * Changes what the body names; a module moves under the module of {@code parentId}.
	 */
	private void update(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		String parentId = exchange.query("parentId");
		if (item.type.equals("modules") && parentId != null) {
			Long parent = module(item.project, parseId(parentId));
			if (parent == null || parent == item.id() || isBelow(parent, item.id())) {
				error(exchange, 400, "Parent module does not exist");
				return;
			}
			setParent(item, parent);
		}
		JsonObject body = exchange.text().isBlank() ? new JsonObject() : exchange.jsonObject();
		if (item.type.equals("requirements") && has(body, "parent_id")) {
			Long parent = module(item.project, parseId(string(body, "parent_id")));
			if (parent == null) {
				error(exchange, 400, "Parent module does not exist");
				return;
			}
			setParent(item, parent);
		}
		if (has(body, "name")) {
			item.json.addProperty("name", body.get("name").getAsString());
		}
		if (apply(exchange, item, body, false)) {
			exchange.json(200, view(item));
		}
	}

	private void delete(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		if (item.type.equals("modules") && items.values().stream()
				.anyMatch(child -> String.valueOf(item.id()).equals(string(child.json, "parent_id")))) {
			error(exchange, 400, "Module is not empty");
			return;
		}
		items.remove(item.id());
		for (Long comment : commentsOf(item)) {
			comments.remove(comment);
			commentObjects.remove(comment);
		}
		for (Long attachment : attachmentsOf(item)) {
			attachments.remove(attachment);
			attachmentObjects.remove(attachment);
			attachmentContents.remove(attachment);
		}
		exchange.empty(200);
	}

	private void approve(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		item.json.addProperty("version", Math.floor(item.json.get("version").getAsDouble()) + 1);
		setProperty(item, 103, "203");
		touch(item);
		exchange.json(200, view(item));
	}

	private void createTestLog(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		Item run = items.get(parseId(exchange.pathVariable("run")));
		if (run == null || run.project != project || !run.type.equals("test-runs")) {
			error(exchange, 404, "Not found test run with id " + exchange.pathVariable("run"));
			return;
		}
		JsonObject body = exchange.jsonObject();
		if (!has(body, "status") || !has(body, "exe_start_date") || !has(body, "exe_end_date")) {
			error(exchange, 400, "Status, execution start date and execution end date are required");
			return;
		}
		Item log = newItem(project, "test-logs", run.id(), null, string(run.json, "name"));
		log.json.add("test_case", run.json.get("test_case"));
		if (!apply(exchange, log, body, true)) {
			items.remove(log.id());
			return;
		}
		// the run takes the status of its latest log
		setProperty(run, 501, String.valueOf(log.json.getAsJsonObject("status").get("id").getAsLong()));
		touch(run);
		exchange.json(200, view(log));
	}

	private void testLogs(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		long run = parseId(exchange.pathVariable("run"));
		exchange.json(200, page(exchange, items.values().stream()
				.filter(item -> item.project == project && item.type.equals("test-logs") && item.run == run)
				.map(this::view).collect(Collectors.toList())));
	}

	private void getTestLog(Exchange exchange) throws IOException {
		Item log = testLog(exchange);
		if (log != null) {
			exchange.json(200, view(log));
		}
	}

	private void updateTestLog(Exchange exchange) throws IOException {
		Item log = testLog(exchange);
		if (log != null && apply(exchange, log, exchange.jsonObject(), false)) {
			exchange.json(200, view(log));
		}
	}

	/**
	 * Objects of the body's {@code object_type}, in the order they were made.
	 */
	private void search(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		// Only object_type is read from the body. Any query in it is ignored, so every object of
		// the type is answered, where qTest would filter by the query.
		String type = string(exchange.jsonObject(), "object_type");
		if (type == null || !TYPES.containsKey(type)) {
			error(exchange, 400, "Invalid object type: " + type);
			return;
		}
		exchange.json(200, page(exchange, items.values().stream()
				.filter(item -> item.project == project && item.type.equals(type)).map(this::view)
				.collect(Collectors.toList())));
	}

	/**
	 * The history of the object that {@code object_query} names ({@code id = 42}), newest first.
	 */
	private void histories(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		JsonObject body = exchange.jsonObject();
		Matcher matcher = OBJECT_QUERY.matcher(String.valueOf(string(body, "object_query")));
		Item item = matcher.find() ? items.get(Long.parseLong(matcher.group(1))) : null;
		List<JsonObject> history = item != null && item.project == project
				&& item.type.equals(string(body, "object_type")) ? item.history : List.of();
		exchange.json(200, page(exchange, history));
	}

	// comments

	/**
	 * The comments on objects of the body's {@code object_type}, of the one named by {@code object} if given.
	 */
	private void queryComments(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		JsonObject body = exchange.jsonObject();
		String type = string(body, "object_type");
		String object = string(body, "object");
		exchange.json(200, page(exchange, comments.values().stream().filter(comment -> {
			Item item = commentObjects.get(comment.get("id").getAsLong());
			return item.project == project && item.type.equals(type)
					&& (object == null || object.equals(String.valueOf(item.id())));
		}).map(this::commentView).collect(Collectors.toList())));
	}

	private void addComment(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		String content = string(exchange.jsonObject(), "content");
		if (content == null || content.isEmpty()) {
			error(exchange, 400, "Comment content is required");
			return;
		}
		long id = nextId();
		JsonObject comment = object("id", id, "content", content, "created", date(now()), "userId", me);
		comments.put(id, comment);
		commentObjects.put(id, item);
		exchange.json(200, commentView(comment));
	}

	private void deleteComment(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		long id = parseId(exchange.pathVariable("comment"));
		if (commentObjects.get(id) != item) {
			error(exchange, 404, "Comment not found");
			return;
		}
		comments.remove(id);
		commentObjects.remove(id);
		exchange.empty(200);
	}

	// attachments

	/**
	 * The attachments of objects of {@code type}, of those in {@code ids} if given.
	 */
	private void queryAttachments(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return;
		}
		String type = exchange.query("type");
		String ids = exchange.query("ids");
		Set<String> wanted = ids == null ? null : Set.of(ids.split(","));
		exchange.json(200, page(exchange, attachments.values().stream().filter(attachment -> {
			Item item = attachmentObjects.get(attachment.get("id").getAsLong());
			return item.project == project && item.type.equals(type)
					&& (wanted == null || wanted.contains(String.valueOf(item.id())));
		}).map(this::attachmentView).collect(Collectors.toList())));
	}

	/**
	 * Stores the body as a file of the object, named by the {@code File-Name} header.
	 */
	private void addAttachment(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		if (!ATTACHMENT_KINDS.containsKey(item.type)) {
			error(exchange, 400, "Attachments are not supported for " + item.type);
			return;
		}
		String name = exchange.header("File-Name");
		if (name == null || name.isEmpty()) {
			error(exchange, 400, "File-Name header is required");
			return;
		}
		long id = nextId();
		String contentType = exchange.header("Content-Type");
		JsonObject attachment = object("id", id, "name", name, "content_type",
				contentType == null ? "application/octet-stream" : contentType, "created_date", date(now()),
				"author", users.get(me), "artifact_id", item.id());
		attachments.put(id, attachment);
		attachmentObjects.put(id, item);
		attachmentContents.put(id, exchange.body());
		exchange.json(201, attachmentView(attachment));
	}

	private void deleteAttachment(Exchange exchange) throws IOException {
		Item item = item(exchange);
		if (item == null) {
			return;
		}
		long id = parseId(exchange.pathVariable("attachment"));
		if (attachmentObjects.get(id) != item) {
			error(exchange, 404, "Attachment not found");
			return;
		}
		attachments.remove(id);
		attachmentObjects.remove(id);
		attachmentContents.remove(id);
		exchange.empty(200);
	}

	// the stores

	/**
	 * A new object with its id, formatted id, dates and links; the history records its creation.
	 */
	private Item newItem(long project, String type, Long run, Long parent, String name) {
		long id = nextId();
		String key = project + "/" + type;
		int number = formattedIds.merge(key, 1, Integer::sum);
		String created = date(now());
		JsonObject json = object("id", id, "name", name, "pid", TYPES.get(type) + "-" + number, "properties",
				new JsonArray());
		if (type.equals("defects")) {
			json.addProperty("submitted_date", created);
			json.addProperty("submitter_id", String.valueOf(me));
		} else {
			json.addProperty("created_date", created);
			json.addProperty("creator_id", String.valueOf(me));
		}
		json.addProperty("last_modified_date", created);
		json.addProperty("last_modified_user_id", String.valueOf(me));
		if (type.equals("test-cases")) {
			json.addProperty("version", 0.1);
		}
		if (parent != null) {
			json.addProperty("parent_id", String.valueOf(parent));
		}
		Item item = new Item(project, type, run, json);
		items.put(id, item);
		item.history.add(0, object("id", nextId(), "created", created, "author_id", me));
		return item;
	}

	/**
	 * Takes the body's description, dates, status and property values (by field id, checked against the type's
	 * fields and their options); a new object's empty select fields take their default, a changed one is recorded.
	 */
	private boolean apply(Exchange exchange, Item item, JsonObject body, boolean creating) throws IOException {
		String fieldsType = item.type.equals("test-logs") ? "test-runs" : item.type;
		Map<Long, JsonObject> typeFields = fields.get(fieldsType).stream()
				.collect(Collectors.toMap(field -> field.get("id").getAsLong(), field -> field));
		if (body.has("properties") && body.get("properties").isJsonArray()) {
			for (JsonElement element : body.getAsJsonArray("properties")) {
				JsonObject property = element.getAsJsonObject();
				long fieldId = property.get("field_id").getAsLong();
				JsonObject field = typeFields.get(fieldId);
				String value = string(property, "field_value");
				if (field == null) {
					error(exchange, 400, "Field with id " + fieldId + " does not exist");
					return false;
				}
				if (value != null && !value.isEmpty() && !isAllowed(field, value)) {
					error(exchange, 400, "Value " + value + " is not allowed for field " + string(field, "label"));
					return false;
				}
				if (value != null && !value.isEmpty() && string(field, "attribute_type").startsWith("Date")) {
					value = date(parseDate(value));
				}
				setProperty(item, fieldId, value);
			}
		}
		if (item.type.equals("modules") && has(body, "description")) {
			item.json.addProperty("description", body.get("description").getAsString());
		}
		if (item.type.equals("test-logs")) {
			if (has(body, "status")) {
				long status = body.getAsJsonObject("status").get("id").getAsLong();
				item.json.add("status", object("id", status));
				setProperty(item, 501, String.valueOf(status));
			}
			for (String date : List.of("exe_start_date", "exe_end_date")) {
				if (has(body, date)) {
					item.json.addProperty(date, date(parseDate(body.get(date).getAsString())));
				}
			}
		}
		if (creating) {
			setDefaults(item, typeFields.values());
		} else {
			touch(item);
		}
		return true;
	}

	/**
	 * Whether the value names options of the field, for fields with options.
	 */
	private static boolean isAllowed(JsonObject field, String value) {
		if (!field.has("allowed_values")) {
			return true;
		}
		Set<String> allowed = new HashSet<>();
		field.getAsJsonArray("allowed_values").forEach(option -> allowed.add(string(option.getAsJsonObject(),
				"value")));
		if ("ArrayNumber".equals(string(field, "attribute_type"))) {
			String list = value.replaceAll("^\\[|\\]$", "");
			return list.isBlank() || allowed.containsAll(List.of(list.split("\\s*,\\s*")));
		}
		return allowed.contains(value);
	}

	/**
	 * The default option of each select field that has no value.
	 */
	private static void setDefaults(Item item, Iterable<JsonObject> typeFields) {
		for (JsonObject field : typeFields) {
			String value = property(item, field.get("id").getAsLong());
			if (field.has("allowed_values") && (value == null || value.isEmpty())) {
				for (JsonElement option : field.getAsJsonArray("allowed_values")) {
					if (option.getAsJsonObject().get("is_default").getAsBoolean()) {
						setProperty(item, field.get("id").getAsLong(), string(option.getAsJsonObject(), "value"));
					}
				}
			}
		}
	}

	private void touch(Item item) {
		String modified = date(now());
		item.json.addProperty("last_modified_date", modified);
		item.json.addProperty("last_modified_user_id", String.valueOf(me));
		item.history.add(0, object("id", nextId(), "created", modified, "author_id", me));
	}

	private static String property(Item item, long fieldId) {
		for (JsonElement element : item.json.getAsJsonArray("properties")) {
			if (element.getAsJsonObject().get("field_id").getAsLong() == fieldId) {
				return string(element.getAsJsonObject(), "field_value");
			}
		}
		return null;
	}

	private static void setProperty(Item item, long fieldId, String value) {
		JsonArray properties = item.json.getAsJsonArray("properties");
		for (JsonElement element : properties) {
			if (element.getAsJsonObject().get("field_id").getAsLong() == fieldId) {
				element.getAsJsonObject().addProperty("field_value", value == null ? "" : value);
				return;
			}
		}
		properties.add(object("field_id", fieldId, "field_value", value == null ? "" : value));
	}

	private static void setParent(Item item, long parent) {
		item.json.addProperty("parent_id", String.valueOf(parent));
	}

	private boolean isBelow(long module, long ancestor) {
		for (Item item = items.get(module); item != null && item.json.has("parent_id"); item = items
				.get(parseId(string(item.json, "parent_id")))) {
			if (parseId(string(item.json, "parent_id")) == ancestor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The id of the module of the project (its root module included), or null.
	 */
	private Long module(long project, long id) {
		Item module = items.get(id);
		return rootModules.get(project) == id
				|| module != null && module.project == project && module.type.equals("modules") ? id : null;
	}

	private Item testCase(long project, JsonObject body) {
		if (!body.has("test_case") || !body.get("test_case").isJsonObject()
				|| !has(body.getAsJsonObject("test_case"), "id")) {
			return null;
		}
		Item testCase = items.get(body.getAsJsonObject("test_case").get("id").getAsLong());
		return testCase != null && testCase.project == project && testCase.type.equals("test-cases") ? testCase
				: null;
	}

	/**
	 * The project of the path, or null after qTest's answer that there is none.
	 */
	private Long project(Exchange exchange) throws IOException {
		long project = parseId(exchange.pathVariable("project"));
		if (!projects.containsKey(project)) {
			error(exchange, 404, "Project not found");
			return null;
		}
		return project;
	}

	private String type(Exchange exchange) throws IOException {
		String type = exchange.pathVariable("type");
		if (!TYPES.containsKey(type) || type.equals("test-logs")) {
			notFound(exchange);
			return null;
		}
		return type;
	}

	/**
	 * The object of the path's project, type and id, or null after qTest's not-found answer.
	 */
	private Item item(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return null;
		}
		String type = exchange.pathVariable("type") == null ? "test-cases" : exchange.pathVariable("type");
		if (!TYPES.containsKey(type)) {
			notFound(exchange);
			return null;
		}
		Item item = items.get(parseId(exchange.pathVariable("id")));
		if (item == null || item.project != project || !item.type.equals(type)) {
			error(exchange, 404, objectKind(type) + " with id " + exchange.pathVariable("id") + " does not exist");
			return null;
		}
		return item;
	}

	private Item testLog(Exchange exchange) throws IOException {
		Long project = project(exchange);
		if (project == null) {
			return null;
		}
		Item log = items.get(parseId(exchange.pathVariable("id")));
		if (log == null || log.project != project || !log.type.equals("test-logs")
				|| log.run != parseId(exchange.pathVariable("run"))) {
			error(exchange, 400, "Test log doesn't exist");
			return null;
		}
		return log;
	}

	/**
	 * A page of the items, by {@code pageSize} and {@code page} (from 1).
	 */
	private static JsonObject page(Exchange exchange, List<JsonObject> all) {
		int pageSize = exchange.query("pageSize") == null ? DEFAULT_PAGE_SIZE
				: Integer.parseInt(exchange.query("pageSize"));
		int page = exchange.query("page") == null ? 1 : Integer.parseInt(exchange.query("page"));
		int from = Math.min(all.size(), (page - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		return object("page", page, "page_size", pageSize, "total", all.size(), "items", list(all.subList(from, to)));
	}

	// the seed

	private long user(long id, String username, String firstName, String lastName, String email) {
		users.put(id, object("id", id, "username", username, "email", email, "first_name", firstName, "last_name",
				lastName));
		return id;
	}

	private long project(String name) {
		long id = nextId();
		projects.put(id, object("id", id, "name", name));
		long root = nextId();
		rootModules.put(id, root);
		return id;
	}

	private long module(long project, long parent, String name, String description) {
		Item module = seed(project, "modules", parent, name);
		if (description != null) {
			module.json.addProperty("description", description);
		}
		return module.id();
	}

	private Item seed(long project, String type, Long parent, String name) {
		Item item = newItem(project, type, null, parent, name);
		setDefaults(item, fields.get(type));
		return item;
	}

	private static JsonObject field(long id, String label, String attributeType, int dataType, boolean system,
			String originalName, boolean active, JsonArray allowedValues) {
		JsonObject field = object("id", id, "label", label, "attribute_type", attributeType, "required", false,
				"system_field", system, "original_name", originalName, "is_active", active);
		if (dataType != 0) {
			field.addProperty("data_type", dataType);
		}
		if (allowedValues != null) {
			field.add("allowed_values", allowedValues);
		}
		return field;
	}

	private static JsonObject required(JsonObject field) {
		field.addProperty("required", true);
		return field;
	}

	private static JsonArray options(JsonObject... options) {
		JsonArray array = new JsonArray();
		for (JsonObject option : options) {
			array.add(option);
		}
		return array;
	}

	private static JsonObject option(long value, String label, boolean isDefault, int order) {
		return object("value", value, "label", label, "is_active", true, "is_default", isDefault, "order", order);
	}

	private static JsonObject inactive(JsonObject option) {
		option.addProperty("is_active", false);
		return option;
	}

	// JSON and the rest

	/**
	 * The object as qTest answers it: with its links (itself, and the module it is in) and its web address.
	 */
	private JsonObject view(Item item) {
		JsonObject json = item.json.deepCopy();
		JsonArray links = new JsonArray();
		links.add(object("rel", "self", "href", url() + API + "/projects/" + item.project
				+ (item.run == null ? "" : "/test-runs/" + item.run) + "/" + item.type + "/" + item.id()));
		if (has(json, "parent_id")) {
			links.add(object("rel", "module", "href", url() + API + "/projects/" + item.project + "/modules/"
					+ string(json, "parent_id")));
		}
		json.add("links", links);
		if (!item.type.equals("modules") && !item.type.equals("test-logs")) {
			json.addProperty("web_url", url() + "/p/" + item.project + "/portal/project#tab=" + tab(item.type)
					+ "&object=" + objectKind(item.type) + "&id=" + item.id());
		}
		return json;
	}

	private JsonObject commentView(JsonObject comment) {
		Item item = commentObjects.get(comment.get("id").getAsLong());
		JsonObject json = comment.deepCopy();
		json.add("links", options(object("rel", "self", "href", url() + API + "/projects/" + item.project + "/"
				+ item.type + "/" + item.id() + "/comments/" + comment.get("id").getAsLong())));
		return json;
	}

	private JsonObject attachmentView(JsonObject attachment) {
		Item item = attachmentObjects.get(attachment.get("id").getAsLong());
		JsonObject json = attachment.deepCopy();
		json.addProperty("web_url", url() + "/p/" + item.project + "/portal/attachment/"
				+ ATTACHMENT_KINDS.get(item.type) + "/attachmentId/" + attachment.get("id").getAsLong());
		return json;
	}

	private List<Long> commentsOf(Item item) {
		return commentObjects.entrySet().stream().filter(entry -> entry.getValue() == item).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	private List<Long> attachmentsOf(Item item) {
		return attachmentObjects.entrySet().stream().filter(entry -> entry.getValue() == item)
				.map(Map.Entry::getKey).collect(Collectors.toList());
	}

	private static String tab(String type) {
		switch (type) {
		case "requirements":
			return "requirements";
		case "defects":
			return "defects";
		case "test-cases":
			return "testdesign";
		default:
			return "testexecution";
		}
	}

	private static String objectKind(String type) {
		switch (type) {
		case "requirements":
			return "Requirement";
		case "test-cases":
			return "TestCase";
		case "test-runs":
			return "TestRun";
		case "test-logs":
			return "TestLog";
		case "defects":
			return "Defect";
		default:
			return "Module";
		}
	}

	private static String date(Instant instant) {
		return DATE_FORMAT.format(instant);
	}

	private static Instant parseDate(String text) {
		try {
			return OffsetDateTime.parse(text, CONNECTOR_DATE_FORMAT).toInstant();
		} catch (DateTimeParseException e) {
			return OffsetDateTime.parse(text).toInstant();
		}
	}

	private static long parseId(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void error(Exchange exchange, int status, String message) throws IOException {
		exchange.json(status, object("message", message));
	}

	private static boolean has(JsonObject object, String name) {
		return object.has(name) && !object.get(name).isJsonNull();
	}

	private static String string(JsonObject object, String name) {
		return has(object, name) ? object.get(name).getAsString() : null;
	}

	private static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static JsonArray list(Iterable<JsonObject> objects) {
		JsonArray array = new JsonArray();
		objects.forEach(array::add);
		return array;
	}

	/**
	 * A JSON object of names and values; null values are left out, as qTest leaves them out.
	 */
	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			String name = (String) namesAndValues[i];
			if (value instanceof JsonElement) {
				object.add(name, (JsonElement) value);
			} else if (value instanceof Number) {
				object.add(name, new JsonPrimitive((Number) value));
			} else if (value instanceof Boolean) {
				object.add(name, new JsonPrimitive((Boolean) value));
			} else if (value != null) {
				object.addProperty(name, value.toString());
			}
		}
		return object;
	}
}
