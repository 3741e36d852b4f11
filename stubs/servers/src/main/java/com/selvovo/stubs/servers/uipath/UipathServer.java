// Stand-in for UiPath Test Manager's REST API (/api, /api/v2) and its identity server's token endpoint, as the
// UiPath Test Manager connector (100) calls them: the configuration, server info, users and projects; requirements,
// test cases, test sets, test executions (started from a test set), test case logs and defects created, read,
// patched, deleted, listed by last update and found by key; their labels, custom field values, attachments, test
// steps, step logs and the links between them.
package com.selvovo.stubs.servers.uipath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for UiPath Test Manager's REST API as the UiPath Test Manager connector calls it, served under
 * {@code /<organization>/<tenant>/testmanager_} (the repository location), with the identity server at
 * {@code /identity_}. A token comes from {@code POST /identity_/connect/token} with the client credentials grant of
 * the user (client id) and secret it was started with, else the identity server's 400 {@code invalid_client}; every
 * API call but the configuration must carry it as a bearer token, else 401. Errors are Test Manager's JSON
 * ({@code errorCode}/{@code errorMessage}, or {@code errors} by property). Ids are GUIDs; keys are
 * {@code <project prefix>:<number>}. Items, links, labels, custom field values, attachments, steps and step logs are
 * kept in memory; users, projects, labels and custom field definitions are a seed made at start.
 */
public class UipathServer extends StandIn {

	private static final String API = "/{organization}/{tenant}/testmanager_/api";
	private static final String V2 = API + "/v2/{projectId}";
	private static final Pattern GUID = Pattern
			.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	private static final long TOKEN_SECONDS = 3600;
	private static final int DEFAULT_PAGE_SIZE = 10;
	private static final Map<String, String> COLLECTIONS = Map.of("requirements", "requirement", "testcases",
			"testCase", "testsets", "testSet", "testexecutions", "testExecution", "testcaselogs", "testCaseLog",
			"defects", "defect");
	/**
	 * The attributes a patch may replace, by type; the others are the server's own.
	 */
	private static final Map<String, Set<String>> WRITABLE = Map.of("requirement", Set.of("name", "description"),
			"testCase", Set.of("name", "description", "version", "inputParams"), "testSet",
			Set.of("name", "description"), "defect", Set.of("priority", "status", "link", "linkLabel"));

	/**
	 * An item of a project: its type and its JSON as answered.
	 */
	private static final class Item {
		final String type;
		final JsonObject json;

		Item(String type, JsonObject json) {
			this.type = type;
			this.json = json;
		}

		String id() {
			return json.get("id").getAsString();
		}

		String project() {
			return json.get("projectId").getAsString();
		}

		String text(String name) {
			JsonElement value = json.get(name);
			return value == null || value.isJsonNull() ? null : value.getAsString();
		}
	}

	/**
	 * An attachment of an item, with its content.
	 */
	private static final class Attachment {
		final String objectId;
		final JsonObject json;
		final byte[] content;

		Attachment(String objectId, JsonObject json, byte[] content) {
			this.objectId = objectId;
			this.json = json;
			this.content = content;
		}
	}

	/**
	 * An answer other than success: Test Manager's error JSON with its status.
	 */
	private static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final JsonObject body;

		ApiError(int status, JsonObject body) {
			super(body.toString());
			this.status = status;
			this.body = body;
		}
	}

	private final Map<String, Instant> tokens = new HashMap<>();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> projects = new LinkedHashMap<>();
	private final Map<String, Integer> lastKeys = new HashMap<>();
	private final Map<String, Set<String>> projectLabels = new HashMap<>();
	private final List<JsonObject> customFieldDefinitions = new ArrayList<>();
	private final List<JsonObject> customFieldValues = new ArrayList<>();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, Set<String>> objectLabels = new HashMap<>();
	private final Map<String, Set<String>> requirementTestCases = new HashMap<>();
	private final Map<String, Set<String>> testSetTestCases = new HashMap<>();
	private final Map<String, List<JsonObject>> testSteps = new HashMap<>();
	private final Map<String, List<JsonObject>> testStepLogs = new HashMap<>();
	private final Map<String, Attachment> attachments = new LinkedHashMap<>();
	private final String clientUserId;

	public UipathServer(String user, String secret) {
		super(user, secret);
		clientUserId = user(user, "Integration", "Client");
		user("alice", "Alice", "Archer");
		user("bob", "Bob", "Baker");
		user("carol", "Carol", "Cooper");
		for (int i = 1; i <= 9; i++) {
			user("tester0" + i, "Tester", "No. " + i);
		}
		String shop = project("Web Shop", "SHOP", "regression", "smoke", "ui");
		customFieldDefinition(shop, "requirement", "Risk", "Low,Medium,High");
		customFieldDefinition(shop, "requirement", "Risk Owner", null);
		customFieldDefinition(shop, "testCase", "Risk", "Low,Medium,High");
		customFieldDefinition(shop, "testCase", "Component", "Cart,Checkout,Search");
		customFieldDefinition(shop, "testSet", "Environment", "Staging,Production");
		String mobile = project("Mobile App", "MOB", "android", "ios");
		customFieldDefinition(mobile, "requirement", "Platform", "Android,iOS");
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected synchronized boolean authorize(Exchange exchange) {
		String path = exchange.path();
		if (path.equals("/identity_/connect/token") || path.endsWith("/testmanager_/api/configuration")) {
			return true;
		}
		Instant expiry = exchange.bearer() == null ? null : tokens.get(exchange.bearer());
		return expiry != null && expiry.isAfter(Instant.now());
	}

	@Override
	protected synchronized void refuse(Exchange exchange) throws IOException {
		boolean expired = exchange.bearer() != null && tokens.containsKey(exchange.bearer());
		exchange.responseHeader("WWW-Authenticate", expired
				? "Bearer error=\"invalid_token\", error_description=\"The token expired at '"
						+ DATE.format(tokens.get(exchange.bearer())) + "'\""
				: "Bearer error=\"invalid_token\"");
		exchange.empty(401);
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.empty(404);
	}

	@Override
	protected void routes() {
		on("POST", "/identity_/connect/token", this::token);
		on("GET", API + "/configuration", this::configuration);
		// Always answers the same version string, while a real Test Manager reports the version it
		// actually runs.
		on("GET", API + "/serverinfo", exchange -> exchange.json(200, object("version", "23.10.1.7140")));
		on("GET", API + "/users", exchange -> page(exchange, new ArrayList<>(users.values())));
		on("GET", API + "/v2/projects", exchange -> page(exchange, new ArrayList<>(projects.values())));

		on("GET", V2 + "/customFieldDefinitions", this::listCustomFieldDefinitions);
		on("GET", V2 + "/customFieldValues", this::listCustomFieldValues);
		on("PUT", V2 + "/customFieldValues", exchange -> writeCustomFieldValue(exchange, false));
		on("POST", V2 + "/customFieldValues", exchange -> writeCustomFieldValue(exchange, true));

		on("GET", V2 + "/objectlabels/all", exchange -> exchange.json(200,
				strings(projectLabels.get(project(exchange).get("id").getAsString()))));
		on("GET", V2 + "/objectlabels/object/{id}/all", this::listObjectLabels);
		on("POST", V2 + "/objectlabels/object/{id}/assign", exchange -> label(exchange, true));
		on("POST", V2 + "/objectlabels/object/{id}/unassign", exchange -> label(exchange, false));

		on("POST", V2 + "/attachments/{type}/{id}/upload", this::uploadAttachment);
		on("GET", V2 + "/attachments/{type}/{id}/all", this::listAttachments);
		on("GET", V2 + "/attachments/{type}/{id}/download", this::downloadAttachment);
		on("DELETE", V2 + "/attachments/{type}/{id}", this::deleteAttachment);

		on("GET", V2 + "/teststeps/testcase/{id}", this::listTestSteps);
		on("POST", V2 + "/teststeps", this::createTestStep);
		on("PATCH", V2 + "/teststeps/{id}", this::patchTestStep);
		on("DELETE", V2 + "/teststeps/{id}", this::deleteTestStep);
		on("POST", V2 + "/teststeps/{id}/setposition", this::moveTestStep);
		on("GET", V2 + "/teststeplogs", this::listTestStepLogs);

		on("GET", V2 + "/testcaselogs/testcase/{id}/paged", exchange -> listLogs(exchange, "testCaseId", "testCase"));
		on("GET", V2 + "/testcaselogs/testexecution/{id}/paged",
				exchange -> listLogs(exchange, "testExecutionId", "testExecution"));
		on("GET", V2 + "/testcaselogs/testexecution/{id}", this::findLog);
		on("POST", V2 + "/testsets/{id}/startexecute", this::startExecution);
		on("POST", V2 + "/{collection}/{id}/assigntestcases", exchange -> assignTestCases(exchange, true));
		on("POST", V2 + "/{collection}/{id}/unassigntestcases", exchange -> assignTestCases(exchange, false));
		on("GET", V2 + "/defects/{id}/attachments", this::listDefectAttachments);
		on("GET", V2 + "/defects/{id}/attachments/{attachment}/download", this::downloadDefectAttachment);
		on("GET", V2 + "/{collection}/objkey/{key}", this::getByKey);
		on("GET", V2 + "/{collection}/{id}/{relation}", this::related);

		on("GET", V2 + "/{collection}", this::listItems);
		on("POST", V2 + "/{collection}", this::createItem);
		on("GET", V2 + "/{collection}/{id}", this::getItem);
		on("PATCH", V2 + "/{collection}/{id}", this::patchItem);
		on("DELETE", V2 + "/{collection}/{id}", this::deleteItem);
	}

	/**
	 * Registers a handler that answers Test Manager's error JSON for an {@link ApiError}; one request at a time.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			synchronized (this) {
				try {
					handler.handle(exchange);
				} catch (ApiError e) {
					exchange.json(e.status, e.body);
				}
			}
		});
	}

	// sign-in, configuration, users and projects

	private void token(Exchange exchange) throws IOException {
		Map<String, List<String>> form = exchange.form();
		if (!"client_credentials".equals(first(form, "grant_type"))) {
			exchange.json(400, object("error", "unsupported_grant_type"));
		} else if (!user.equals(first(form, "client_id")) || !secret.equals(first(form, "client_secret"))) {
			exchange.json(400, object("error", "invalid_client"));
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, Instant.now().plusSeconds(TOKEN_SECONDS));
			exchange.json(200, object("access_token", token, "expires_in", TOKEN_SECONDS, "token_type", "Bearer",
					"scope", "TM.Projects TM.Requirements TM.TestCases TM.TestSets TM.TestExecutions"));
		}
	}

	private void configuration(Exchange exchange) throws IOException {
		exchange.json(200, object("identityServerConfiguration",
				object("authority", "https://" + exchange.header("Host") + "/identity_")));
	}

	private String user(String userName, String firstName, String lastName) {
		String id = newId();
		users.put(id, object("id", id, "userName", userName, "email", userName + "@example.com", "firstName",
				firstName, "lastName", lastName));
		return id;
	}

	private String project(String name, String prefix, String... labels) {
		String id = newId();
		projects.put(id, object("id", id, "name", name, "projectPrefix", prefix));
		projectLabels.put(id, new LinkedHashSet<>(List.of(labels)));
		return id;
	}

	private void customFieldDefinition(String project, String objectType, String name, String valueHints) {
		customFieldDefinitions.add(object("id", newId(), "projectId", project, "objectType", objectType, "name",
				name, "valueHints", valueHints));
	}

	private JsonObject project(Exchange exchange) {
		String id = guid("projectId", exchange.pathVariable("projectId"));
		JsonObject project = projects.get(id);
		if (project == null) {
			throw itemNotFound("Project " + id);
		}
		return project;
	}

	// items

	private void listItems(Exchange exchange) throws IOException {
		String project = project(exchange).get("id").getAsString();
		String type = collection(exchange);
		if (type.equals("testCaseLog")) {
			throw new ApiError(405, object("errorCode", "methodNotAllowed", "errorMessage",
					"Test case logs are listed by test case or test execution."));
		}
		List<JsonObject> found = items.values().stream()
				.filter(item -> item.type.equals(type) && item.project().equals(project)).map(this::view)
				.collect(Collectors.toList());
		if ("updated desc".equalsIgnoreCase(exchange.query("orderby"))) {
			found.sort(Comparator.comparing((JsonObject item) -> item.get("updated").getAsString()).reversed());
		}
		page(exchange, found);
	}

	private void createItem(Exchange exchange) throws IOException {
		String project = project(exchange).get("id").getAsString();
		String type = collection(exchange);
		JsonObject body = exchange.jsonObject();
		JsonObject json;
		switch (type) {
		case "requirement":
		case "testCase":
		case "testSet":
			json = newItem(project, type, required(body, "name"));
			json.add("description", value(body, "description"));
			if (type.equals("testCase")) {
				json.add("automationTestCaseName", JsonNull.INSTANCE);
				json.add("automationProjectName", JsonNull.INSTANCE);
				json.add("inputParams", value(body, "inputParams"));
				json.add("version", value(body, "version"));
			} else if (type.equals("testSet")) {
				json.addProperty("source", "TestManager");
				json.add("sourceDetails", JsonNull.INSTANCE);
				json.add("version", JsonNull.INSTANCE);
			}
			break;
		case "testCaseLog":
			Item testCase = linked(project, body, "testCaseId", "testCase");
			Item execution = linked(project, body, "testExecutionId", "testExecution");
			json = newLog(execution, testCase, value(body, "testCaseVersion"));
			break;
		case "defect":
			json = newDefect(project, body);
			break;
		default:
			throw new ApiError(405, object("errorCode", "methodNotAllowed", "errorMessage",
					"Test executions are started from a test set."));
		}
		exchange.json(201, json);
	}

	private JsonObject newItem(String project, String type, String name) {
		String id = newId();
		String now = DATE.format(now());
		JsonObject json = object("id", id, "projectId", project, "name", name);
		if (!type.equals("testCaseLog")) {
			String prefix = projects.get(project).get("projectPrefix").getAsString();
			json.addProperty("objKey", prefix + ":" + lastKeys.merge(project, 1, Integer::sum));
		}
		json.addProperty("created", now);
		json.addProperty("createdBy", clientUserId);
		json.addProperty("updated", now);
		json.addProperty("updatedBy", clientUserId);
		items.put(id, new Item(type, json));
		return json;
	}

	/**
	 * A log of the test case in the execution, with a step log of each of the test case's steps.
	 */
	private JsonObject newLog(Item execution, Item testCase, JsonElement testCaseVersion) {
		JsonObject json = newItem(execution.project(), "testCaseLog", null);
		json.remove("name");
		json.addProperty("testExecutionId", execution.id());
		json.addProperty("testCaseId", testCase.id());
		json.add("variationId", JsonNull.INSTANCE);
		json.add("testCaseVersion", testCaseVersion.isJsonNull() ? testCase.json.get("version") : testCaseVersion);
		json.addProperty("result", "None");
		json.addProperty("businessResult", "none");
		for (String name : List.of("executedBy", "executionStart", "executionEnd", "hostMachineName", "info",
				"inputArguments", "outputArguments", "robotName", "defectId")) {
			json.add(name, JsonNull.INSTANCE);
		}
		json.addProperty("hasError", false);
		List<JsonObject> stepLogs = new ArrayList<>();
		for (JsonObject step : steps(testCase.id())) {
			stepLogs.add(object("id", newId(), "testCaseLogId", json.get("id").getAsString(), "orderNo",
					step.get("orderNo").getAsInt(), "description", step.get("description"), "expectedResult",
					step.get("expectedResult"), "clipboardData", step.get("clipboardData"), "result", "None",
					"comment", null, "hasError", false));
		}
		testStepLogs.put(json.get("id").getAsString(), stepLogs);
		return json;
	}

	/**
	 * A defect of the test case log named by execution, test case and variation.
	 */
	private JsonObject newDefect(String project, JsonObject body) {
		Item execution = linked(project, body, "testExecutionId", "testExecution");
		Item testCase = linked(project, body, "testCaseId", "testCase");
		Item log = log(execution.id(), testCase.id(), text(body, "variationId"));
		JsonObject json = newItem(project, "defect", testCase.text("name"));
		json.add("description", log.json.get("info"));
		json.addProperty("priority", "Medium");
		json.addProperty("status", "Open");
		json.add("link", JsonNull.INSTANCE);
		json.add("linkLabel", JsonNull.INSTANCE);
		json.addProperty("testCaseLogId", log.id());
		json.addProperty("testCaseId", testCase.id());
		json.addProperty("testExecutionId", execution.id());
		log.json.addProperty("defectId", json.get("id").getAsString());
		touch(log);
		return json;
	}

	private void startExecution(Exchange exchange) throws IOException {
		String project = project(exchange).get("id").getAsString();
		String id = exchange.pathVariable("id");
		Item testSet = GUID.matcher(id).matches() ? items.get(id) : null;
		if (testSet == null || !testSet.type.equals("testSet") || !testSet.project().equals(project)) {
			throw invalid("testSetId", "The test set '" + id + "' does not exist.");
		}
		JsonObject json = newItem(project, "testExecution", testSet.text("name"));
		json.add("description", testSet.json.get("description"));
		json.addProperty("testSetId", testSet.id());
		json.addProperty("status", "pending");
		json.add("executionStart", json.get("created"));
		json.add("executionFinished", JsonNull.INSTANCE);
		json.add("reportingDate", json.get("created"));
		json.addProperty("source", "Manual");
		json.add("sourceDetails", JsonNull.INSTANCE);
		json.addProperty("hasTestsFromMultipleAutomationProjects", false);
		Item execution = items.get(json.get("id").getAsString());
		for (String testCase : testSetTestCases.getOrDefault(testSet.id(), Set.of())) {
			newLog(execution, items.get(testCase), JsonNull.INSTANCE);
		}
		exchange.json(201, json);
	}

	private void getItem(Exchange exchange) throws IOException {
		exchange.json(200, view(item(exchange)));
	}

	private void getByKey(Exchange exchange) throws IOException {
		String project = project(exchange).get("id").getAsString();
		String type = collection(exchange);
		String key = exchange.pathVariable("key");
		exchange.json(200, view(items.values().stream()
				.filter(item -> item.type.equals(type) && item.project().equals(project)
						&& key.equals(item.text("objKey")))
				.findFirst().orElseThrow(() -> itemNotFound("The item with the key " + key))));
	}

	private void patchItem(Exchange exchange) throws IOException {
		Item item = item(exchange);
		List<JsonObject> operations = operations(exchange, WRITABLE.getOrDefault(item.type, Set.of()));
		if (item.json.has("name") && operations.stream().anyMatch(operation -> operation.get("path").getAsString()
				.equals("/name") && Objects.toString(text(operation, "value"), "").isEmpty())) {
			throw invalid("name", "The Name field is required.");
		}
		operations.forEach(operation -> item.json.add(operation.get("path").getAsString().substring(1),
				value(operation, "value")));
		touch(item);
		exchange.empty(204);
	}

	private void deleteItem(Exchange exchange) throws IOException {
		Item item = item(exchange);
		String id = item.id();
		items.remove(id);
		requirementTestCases.remove(id);
		testSetTestCases.remove(id);
		requirementTestCases.values().forEach(testCases -> testCases.remove(id));
		testSetTestCases.values().forEach(testCases -> testCases.remove(id));
		testSteps.remove(id);
		testStepLogs.remove(id);
		objectLabels.remove(id);
		customFieldValues.removeIf(value -> id.equals(value.get("objectId").getAsString()));
		attachments.values().removeIf(attachment -> attachment.objectId.equals(id));
		exchange.empty(204);
	}

	/**
	 * The links of an item: ids of assigned test cases and requirements, assigned test sets, related defects, and
	 * a defect's log, test case, execution and affected requirements.
	 */
	private void related(Exchange exchange) throws IOException {
		Item item = item(exchange);
		String relation = exchange.pathVariable("relation").toLowerCase(Locale.ROOT);
		String id = item.id();
		JsonElement answer;
		switch (item.type + "/" + relation) {
		case "requirement/assignedtestcaseids":
			answer = strings(requirementTestCases.getOrDefault(id, Set.of()));
			break;
		case "testSet/assignedtestcaseids":
			answer = strings(testSetTestCases.getOrDefault(id, Set.of()));
			break;
		case "testCase/assignedrequirementids":
			answer = strings(holders(requirementTestCases, id));
			break;
		case "testCase/assignedtestsets":
			answer = views(holders(testSetTestCases, id));
			break;
		case "requirement/relateddefects":
			Set<String> testCases = requirementTestCases.getOrDefault(id, Set.of());
			answer = views(items.values().stream()
					.filter(defect -> defect.type.equals("defect") && testCases.contains(defect.text("testCaseId")))
					.map(Item::id).collect(Collectors.toList()));
			break;
		case "defect/testcaselog":
		case "defect/testcase":
		case "defect/testexecution":
			String link = item.text(relation.equals("testcaselog") ? "testCaseLogId"
					: relation.equals("testcase") ? "testCaseId" : "testExecutionId");
			if (!items.containsKey(link)) {
				throw itemNotFound("The " + relation + " of the defect " + id);
			}
			answer = view(items.get(link));
			break;
		case "defect/affectedrequirements":
			answer = views(holders(requirementTestCases, item.text("testCaseId")));
			break;
		default:
			throw new ApiError(404, object("errorCode", "routeNotFound", "errorMessage",
					"No route for " + exchange.path()));
		}
		exchange.json(200, answer);
	}

	/**
	 * Assigns test cases to, or unassigns them from, a test set (a list of ids) or a requirement
	 * ({@code testCaseIds}); an id that isn't a test case of the project is refused.
	 */
	private void assignTestCases(Exchange exchange, boolean assign) throws IOException {
		Item item = item(exchange);
		Map<String, Set<String>> links;
		JsonElement body = exchange.json();
		JsonArray ids;
		if (item.type.equals("testSet")) {
			links = testSetTestCases;
			ids = body.getAsJsonArray();
		} else if (item.type.equals("requirement")) {
			links = requirementTestCases;
			ids = body.getAsJsonObject().getAsJsonArray("testCaseIds");
		} else {
			throw itemNotFound("The " + item.type + " " + item.id());
		}
		List<String> testCases = new ArrayList<>();
		for (JsonElement id : ids) {
			Item testCase = items.get(id.getAsString());
			if (testCase == null || !testCase.type.equals("testCase") || !testCase.project().equals(item.project())) {
				throw invalid("testCaseIds", "The test case '" + id.getAsString() + "' does not exist.");
			}
			testCases.add(testCase.id());
		}
		Set<String> assigned = links.computeIfAbsent(item.id(), key -> new LinkedHashSet<>());
		if (assign) {
			assigned.addAll(testCases);
		} else {
			assigned.removeAll(testCases);
		}
		touch(item);
		exchange.empty(204);
	}

	/**
	 * An item as answered: a test set counts its test cases.
	 */
	private JsonObject view(Item item) {
		JsonObject json = item.json.deepCopy();
		if (item.type.equals("testSet")) {
			json.addProperty("numberOfTestCases", testSetTestCases.getOrDefault(item.id(), Set.of()).size());
		}
		return json;
	}

	private JsonArray views(List<String> ids) {
		JsonArray array = new JsonArray();
		ids.stream().map(items::get).filter(Objects::nonNull).map(this::view).forEach(array::add);
		return array;
	}

	/**
	 * The item of the path's collection and id in the path's project; test executions and defects are found by
	 * their key too.
	 */
	private Item item(Exchange exchange) {
		String project = project(exchange).get("id").getAsString();
		String type = collection(exchange);
		String id = exchange.pathVariable("id");
		Predicate<Item> inCollection = item -> item.type.equals(type) && item.project().equals(project);
		if ((type.equals("testExecution") || type.equals("defect")) && !GUID.matcher(id).matches()) {
			return items.values().stream().filter(inCollection.and(item -> id.equals(item.text("objKey"))))
					.findFirst().orElseThrow(() -> itemNotFound("The item with the key " + id));
		}
		Item item = items.get(guid("id", id));
		if (item == null || !inCollection.test(item)) {
			throw itemNotFound("The " + type + " " + id);
		}
		return item;
	}

	/**
	 * An item of the project whose id the body names, which must be a GUID.
	 */
	private Item linked(String project, JsonObject body, String property, String type) {
		String id = text(body, property);
		if (id == null || !GUID.matcher(id).matches()) {
			throw invalid(property, "Error converting value " + (id == null ? "{null}" : "\"" + id + "\"")
					+ " to type 'System.Guid'. Path '" + property + "'.");
		}
		Item item = items.get(id);
		if (item == null || !item.type.equals(type) || !item.project().equals(project)) {
			throw itemNotFound("The " + type + " " + id);
		}
		return item;
	}

	private String collection(Exchange exchange) {
		String type = COLLECTIONS.get(exchange.pathVariable("collection").toLowerCase(Locale.ROOT));
		if (type == null) {
			throw new ApiError(404, object("errorCode", "routeNotFound", "errorMessage",
					"No route for " + exchange.path()));
		}
		return type;
	}

	private static List<String> holders(Map<String, Set<String>> links, String id) {
		return links.entrySet().stream().filter(entry -> entry.getValue().contains(id)).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	private void touch(Item item) {
		item.json.addProperty("updated", DATE.format(now()));
		item.json.addProperty("updatedBy", clientUserId);
	}

	// test case logs

	private void listLogs(Exchange exchange, String property, String type) throws IOException {
		Item item = items.get(guid("id", exchange.pathVariable("id")));
		String project = project(exchange).get("id").getAsString();
		if (item == null || !item.type.equals(type) || !item.project().equals(project)) {
			throw itemNotFound("The " + type + " " + exchange.pathVariable("id"));
		}
		page(exchange, items.values().stream()
				.filter(log -> log.type.equals("testCaseLog") && item.id().equals(log.text(property)))
				.map(this::view).collect(Collectors.toList()));
	}

	private void findLog(Exchange exchange) throws IOException {
		project(exchange);
		exchange.json(200, view(log(guid("testExecutionId", exchange.pathVariable("id")),
				guid("testCaseId", exchange.query("testcaseid")), exchange.query("variationid"))));
	}

	/**
	 * The latest log of the test case in the execution, of the variation (none when empty).
	 */
	private Item log(String execution, String testCase, String variation) {
		String wanted = variation == null || variation.isEmpty() ? null : variation;
		Item found = null;
		for (Item item : items.values()) {
			if (item.type.equals("testCaseLog") && execution.equals(item.text("testExecutionId"))
					&& testCase.equals(item.text("testCaseId")) && Objects.equals(wanted, item.text("variationId"))) {
				found = item;
			}
		}
		if (found == null) {
			throw itemNotFound("The test case log of the test case " + testCase + " in the test execution "
					+ execution);
		}
		return found;
	}

	private void listTestStepLogs(Exchange exchange) throws IOException {
		project(exchange);
		String log = guid("testCaseLogId", exchange.query("testCaseLogId"));
		List<JsonObject> stepLogs = testStepLogs.get(log);
		if (stepLogs == null) {
			throw itemNotFound("The test case log " + log);
		}
		exchange.json(200, array(stepLogs));
	}

	// test steps

	private List<JsonObject> steps(String testCase) {
		List<JsonObject> steps = testSteps.computeIfAbsent(testCase, key -> new ArrayList<>());
		for (int i = 0; i < steps.size(); i++) {
			steps.get(i).addProperty("orderNo", i);
		}
		return steps;
	}

	private void listTestSteps(Exchange exchange) throws IOException {
		project(exchange);
		Item testCase = items.get(guid("id", exchange.pathVariable("id")));
		if (testCase == null || !testCase.type.equals("testCase")) {
			throw itemNotFound("The test case " + exchange.pathVariable("id"));
		}
		exchange.json(200, array(steps(testCase.id())));
	}

	private void createTestStep(Exchange exchange) throws IOException {
		String project = project(exchange).get("id").getAsString();
		JsonObject body = exchange.jsonObject();
		Item testCase = linked(project, body, "testCaseId", "testCase");
		List<JsonObject> steps = steps(testCase.id());
		int position = body.has("orderNo") && !body.get("orderNo").isJsonNull() ? body.get("orderNo").getAsInt()
				: steps.size();
		JsonObject step = object("id", newId(), "testCaseId", testCase.id(), "orderNo", position, "description",
				value(body, "description"), "expectedResult", value(body, "expectedResult"), "clipboardData",
				value(body, "clipboardData"));
		steps.add(Math.max(0, Math.min(position, steps.size())), step);
		steps(testCase.id());
		touch(testCase);
		exchange.json(201, step);
	}

	private void patchTestStep(Exchange exchange) throws IOException {
		JsonObject step = step(exchange);
		for (JsonObject operation : operations(exchange, Set.of("description", "expectedResult", "clipboardData"))) {
			step.add(operation.get("path").getAsString().substring(1), value(operation, "value"));
		}
		touch(items.get(step.get("testCaseId").getAsString()));
		exchange.empty(204);
	}

	private void deleteTestStep(Exchange exchange) throws IOException {
		JsonObject step = step(exchange);
		String testCase = step.get("testCaseId").getAsString();
		steps(testCase).remove(step);
		steps(testCase);
		touch(items.get(testCase));
		exchange.empty(204);
	}

	private void moveTestStep(Exchange exchange) throws IOException {
		JsonObject step = step(exchange);
		String testCase = step.get("testCaseId").getAsString();
		List<JsonObject> steps = steps(testCase);
		steps.remove(step);
		int position = exchange.jsonObject().get("targetPosition").getAsInt();
		steps.add(Math.max(0, Math.min(position, steps.size())), step);
		steps(testCase);
		touch(items.get(testCase));
		exchange.empty(204);
	}

	private JsonObject step(Exchange exchange) {
		project(exchange);
		String id = guid("id", exchange.pathVariable("id"));
		return testSteps.values().stream().flatMap(List::stream)
				.filter(step -> step.get("id").getAsString().equals(id)).findFirst()
				.orElseThrow(() -> itemNotFound("The test step " + id));
	}

	// labels

	private Item labelled(Exchange exchange) {
		String project = project(exchange).get("id").getAsString();
		Item item = items.get(guid("id", exchange.pathVariable("id")));
		if (item == null || !item.project().equals(project)) {
			throw itemNotFound("The object " + exchange.pathVariable("id"));
		}
		return item;
	}

	private void listObjectLabels(Exchange exchange) throws IOException {
		Item item = labelled(exchange);
		JsonArray labels = new JsonArray();
		objectLabels.getOrDefault(item.id(), Set.of()).forEach(label -> labels.add(object("name", label)));
		exchange.json(200, labels);
	}

	private void label(Exchange exchange, boolean assign) throws IOException {
		Item item = labelled(exchange);
		JsonObject body = exchange.jsonObject();
		String label = required(body, "label");
		Set<String> labels = objectLabels.computeIfAbsent(item.id(), key -> new LinkedHashSet<>());
		if (assign) {
			String objectType = text(body, "objectType");
			if (!item.type.equalsIgnoreCase(objectType)) {
				throw invalid("objectType", "The object " + item.id() + " is not a " + objectType + ".");
			}
			projectLabels.get(item.project()).add(label);
			labels.add(label);
		} else if (!labels.remove(label)) {
			throw itemNotFound("The label " + label + " of the object " + item.id());
		}
		touch(item);
		exchange.empty(204);
	}

	// custom fields

	private void listCustomFieldDefinitions(Exchange exchange) throws IOException {
		String project = project(exchange).get("id").getAsString();
		String objectType = exchange.query("objectType");
		String search = Objects.toString(exchange.query("search"), "").toLowerCase(Locale.ROOT);
		page(exchange, customFieldDefinitions.stream()
				.filter(definition -> definition.get("projectId").getAsString().equals(project))
				.filter(definition -> objectType == null
						|| definition.get("objectType").getAsString().equalsIgnoreCase(objectType))
				.filter(definition -> definition.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search))
				.collect(Collectors.toList()));
	}

	private void listCustomFieldValues(Exchange exchange) throws IOException {
		project(exchange);
		String objectId = guid("objectId", exchange.query("objectId"));
		page(exchange, customFieldValues.stream().filter(value -> value.get("objectId").getAsString().equals(objectId))
				.collect(Collectors.toList()));
	}

	/**
	 * Sets the value of a custom field of an object: a PUT changes an existing value, a POST adds one.
	 */
	private void writeCustomFieldValue(Exchange exchange, boolean create) throws IOException {
		String project = project(exchange).get("id").getAsString();
		JsonObject body = exchange.jsonObject();
		String name = required(body, "name");
		Item item = items.get(guid("objectId", text(body, "objectId")));
		if (item == null || !item.project().equals(project)) {
			throw itemNotFound("The object " + text(body, "objectId"));
		}
		if (customFieldDefinitions.stream().noneMatch(definition -> definition.get("projectId").getAsString()
				.equals(project) && definition.get("objectType").getAsString().equals(item.type)
				&& definition.get("name").getAsString().equals(name))) {
			throw itemNotFound("The custom field definition " + name + " of " + item.type);
		}
		JsonObject existing = customFieldValues.stream().filter(value -> value.get("objectId").getAsString()
				.equals(item.id()) && value.get("name").getAsString().equals(name)).findFirst().orElse(null);
		if (create && existing != null) {
			throw new ApiError(409, object("errorCode", "conflict", "errorMessage",
					"Custom field value already exists."));
		} else if (!create && existing == null) {
			throw new ApiError(404, object("errorCode", "itemNotFound", "errorMessage",
					"Custom field value does not exist."));
		}
		JsonObject value = existing != null ? existing
				: object("id", newId(), "name", name, "objectId", item.id(), "objectType", item.type);
		value.add("value", value(body, "value"));
		if (existing == null) {
			customFieldValues.add(value);
		}
		touch(item);
		exchange.json(create ? 201 : 200, value);
	}

	// attachments

	private Item attached(Exchange exchange) {
		String project = project(exchange).get("id").getAsString();
		String type = exchange.pathVariable("type");
		Item item = items.get(guid("id", exchange.pathVariable("id")));
		if (item == null || !item.type.equalsIgnoreCase(type) || !item.project().equals(project)) {
			throw itemNotFound("The " + type + " " + exchange.pathVariable("id"));
		}
		return item;
	}

	private void uploadAttachment(Exchange exchange) throws IOException {
		Item item = attached(exchange);
		Exchange.Part file = null;
		String objectType = null;
		for (Exchange.Part part : exchange.multipart()) {
			if ("file".equals(part.name)) {
				file = part;
			} else if ("objectType".equals(part.name)) {
				objectType = part.text();
			}
		}
		if (file == null || file.fileName == null) {
			throw invalid("file", "The file is required.");
		}
		if (!item.type.equalsIgnoreCase(objectType)) {
			throw invalid("objectType", "The object " + item.id() + " is not a " + objectType + ".");
		}
		String id = newId();
		JsonObject json = object("id", id, "fileName", file.fileName, "fileSize", file.content.length, "created",
				DATE.format(now()), "createdBy", clientUserId);
		attachments.put(id, new Attachment(item.id(), json, file.content));
		touch(item);
		exchange.json(201, json);
	}

	private void listAttachments(Exchange exchange) throws IOException {
		Item item = attached(exchange);
		exchange.json(200, array(attachmentsOf(item.id())));
	}

	private List<JsonObject> attachmentsOf(String objectId) {
		return attachments.values().stream().filter(attachment -> attachment.objectId.equals(objectId))
				.map(attachment -> attachment.json).collect(Collectors.toList());
	}

	private Attachment attachment(Exchange exchange, String variable) {
		String project = project(exchange).get("id").getAsString();
		String id = guid("id", exchange.pathVariable(variable));
		Attachment attachment = attachments.get(id);
		if (attachment == null || !items.get(attachment.objectId).project().equals(project)) {
			throw itemNotFound("The attachment " + id);
		}
		return attachment;
	}

	private void downloadAttachment(Exchange exchange) throws IOException {
		Attachment attachment = attachment(exchange, "id");
		if (!items.get(attachment.objectId).type.equalsIgnoreCase(exchange.pathVariable("type"))) {
			throw itemNotFound("The attachment " + attachment.json.get("id").getAsString());
		}
		exchange.respond(200, "application/octet-stream", attachment.content);
	}

	private void deleteAttachment(Exchange exchange) throws IOException {
		Attachment attachment = attachment(exchange, "id");
		Item item = items.get(attachment.objectId);
		if (!item.type.equalsIgnoreCase(exchange.pathVariable("type"))) {
			throw itemNotFound("The attachment " + attachment.json.get("id").getAsString());
		}
		attachments.remove(attachment.json.get("id").getAsString());
		touch(item);
		exchange.empty(204);
	}

	/**
	 * A defect's attachments: those of its test case log.
	 */
	private void listDefectAttachments(Exchange exchange) throws IOException {
		Item defect = defect(exchange);
		page(exchange, attachmentsOf(defect.text("testCaseLogId")).stream()
				.map(json -> object("id", json.get("id"), "fileName", json.get("fileName")))
				.collect(Collectors.toList()));
	}

	private void downloadDefectAttachment(Exchange exchange) throws IOException {
		Item defect = defect(exchange);
		Attachment attachment = attachment(exchange, "attachment");
		if (!attachment.objectId.equals(defect.text("testCaseLogId"))) {
			throw itemNotFound("The attachment " + attachment.json.get("id").getAsString());
		}
		exchange.respond(200, "application/octet-stream", attachment.content);
	}

	private Item defect(Exchange exchange) {
		String project = project(exchange).get("id").getAsString();
		Item defect = items.get(guid("id", exchange.pathVariable("id")));
		if (defect == null || !defect.type.equals("defect") || !defect.project().equals(project)) {
			throw itemNotFound("The defect " + exchange.pathVariable("id"));
		}
		return defect;
	}

	// JSON, paging and errors

	/**
	 * Answers a page of the list: {@code top} items (10 by default) from {@code skip}, with Test Manager's paging
	 * object whose page numbers start at 1.
	 */
	private void page(Exchange exchange, List<JsonObject> all) throws IOException {
		int top = exchange.query("top") == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(exchange.query("top"));
		int skip = exchange.query("skip") == null ? 0 : Integer.parseInt(exchange.query("skip"));
		List<JsonObject> data = all.subList(Math.min(skip, all.size()), Math.min(skip + top, all.size()));
		JsonObject paging = object("total", all.size(), "page", skip / top + 1, "pages",
				(all.size() + top - 1) / top, "pageSize", top, "returned", data.size(), "nextPage",
				skip + data.size() < all.size());
		exchange.json(200, object("data", array(data), "paging", paging));
	}

	/**
	 * The replace operations of a JSON patch body, each on an attribute that may be written.
	 */
	private static List<JsonObject> operations(Exchange exchange, Set<String> writable) {
		List<JsonObject> operations = new ArrayList<>();
		for (JsonElement element : exchange.json().getAsJsonArray()) {
			JsonObject operation = element.getAsJsonObject();
			String path = Objects.toString(text(operation, "path"), "");
			if (!"replace".equals(text(operation, "op")) || !path.startsWith("/")
					|| !writable.contains(path.substring(1))) {
				throw invalid(path, "The target location specified by path segment '" + path
						+ "' was not found or cannot be replaced.");
			}
			operations.add(operation);
		}
		return operations;
	}

	private String newId() {
		return new UUID(0x7e57_0000_0000_4000L, 0x8000_0000_0000_0000L | nextId()).toString();
	}

	private static String guid(String property, String value) {
		if (value == null || !GUID.matcher(value).matches()) {
			throw invalid(property, "The value '" + value + "' is not valid.");
		}
		return value;
	}

	private static String required(JsonObject body, String property) {
		String value = text(body, property);
		if (value == null || value.trim().isEmpty()) {
			throw invalid(property, "The " + Character.toUpperCase(property.charAt(0)) + property.substring(1)
					+ " field is required.");
		}
		return value;
	}

	private static ApiError invalid(String property, String message) {
		JsonArray errors = new JsonArray();
		errors.add(object("propertyName", property, "errorMessage", message));
		JsonObject body = new JsonObject();
		body.add("errors", errors);
		return new ApiError(400, body);
	}

	private static ApiError itemNotFound(String what) {
		return new ApiError(404, object("errorCode", "itemNotFound", "errorMessage", what + " was not found."));
	}

	private static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonElement value(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null ? JsonNull.INSTANCE : value;
	}

	private static JsonArray strings(Iterable<String> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	private static JsonArray array(List<JsonObject> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			object.add((String) namesAndValues[i], value == null ? JsonNull.INSTANCE
					: value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		}
		return object;
	}
}
