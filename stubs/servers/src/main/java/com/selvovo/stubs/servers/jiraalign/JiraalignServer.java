/*
 * Stand-in for Jira Align's REST API 2 (/rest/align/api/2), as the Jira Align connector (065) calls it: the current
 * user, server info, users, programs, teams, sprints, releases, release vehicles, products and process flows, and the
 * work items (features, stories, epics, defects, capabilities, themes, tasks: list, create, get, patch) with their
 * acceptance criteria. Lists take $filter, $select, $orderBy, $top and $skip; every call carries the API token as a
 * bearer token.
 */
package com.selvovo.stubs.servers.jiraalign;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for Jira Align's REST API 2 under {@code /rest/align/api/2}: work items of seven types and their
 * acceptance criteria, kept in memory, over a seed made at start (users, programs, teams, sprints, releases, release
 * vehicles, products, process flows, and one item of each type, which the connector reads as its exemplar of the
 * type's fields). Values are answered as strings, as the connector reads them. Requests must carry
 * {@code Authorization: bearer <secret>}; the user it was started with is the current user and the creator of what
 * is created.
 */
public class JiraalignServer extends StandIn {

	private static final String API = "/rest/align/api/2";

	/**
	 * The fields of the items of each type (by the type's path), besides {@code id}: what a create or patch may
	 * write, and what an item is answered with.
	 */
	private static final Map<String, List<String>> FIELDS = new LinkedHashMap<>();

	/**
	 * Fields the tool keeps itself; a create or patch cannot write them.
	 */
	private static final List<String> SYSTEM_FIELDS = List.of("createDate", "createdDate", "createdBy",
			"lastUpdatedDate", "lastUpdatedBy");

	/**
	 * Fields that name another item, and the types (paths) that item may be of.
	 */
	private static final Map<String, List<String>> REFERENCES = Map.of("parentId", List.of("epics", "capabilities"),
			"featureId", List.of("features"), "storyId", List.of("stories"));

	static {
		FIELDS.put("features", List.of("title", "description", "state", "type", "priority", "mmf", "points", "tags",
				"releaseVehicleIds", "ownerId", "releaseId", "programId", "productId", "parentId", "themeId",
				"estimateTshirt", "manWeeks", "isBlocked", "blockedReason", "reportColor", "developmentalStepId",
				"createDate", "createdBy", "lastUpdatedDate", "lastUpdatedBy"));
		FIELDS.put("stories", List.of("title", "description", "state", "featureId", "mmf", "tags", "teamId",
				"iterationId", "releaseVehicleIds", "releaseId", "programId", "ownerId", "automation", "effortPoints",
				"valuePoints", "developmentalStepId", "createDate", "createdBy", "lastUpdatedDate", "lastUpdatedBy"));
		FIELDS.put("epics", List.of("title", "description", "state", "type", "mvp", "releaseIds", "ownerId",
				"programId", "additionalProgramIds", "themeId", "reportColor", "developmentalStepId", "createdDate",
				"createdBy", "lastUpdatedDate", "lastUpdatedBy"));
		FIELDS.put("defects", List.of("title", "description", "priority", "severity", "isStatusOpen", "state",
				"frequency", "assignedTo", "fixedBy", "expectedResults", "actualResults", "fixResults", "foundBuild",
				"fixedBuild", "verifiedBuild", "kanbanStatus", "pointsEstimate", "hoursEstimate", "hoursRemaining",
				"duplicateOf", "isCommercialized", "isPmReviewed", "storyId", "tags", "releaseVehicleIds", "programId",
				"releaseId", "teamId", "iterationId", "isAffectingDoc", "isBlocked", "blockedReason", "category",
				"isDuplicate", "isCustomerIssue", "stepsToReproduce", "detectionDate", "detectedBy", "createDate",
				"createdBy", "lastUpdatedDate", "lastUpdatedBy"));
		FIELDS.put("capabilities", List.of("title", "description", "state", "type", "mvp", "ownerId", "parentId",
				"programId", "additionalProgramIds", "reportColor", "developmentalStepId", "createDate", "createdBy",
				"lastUpdatedDate", "lastUpdatedBy"));
		FIELDS.put("themes", List.of("title", "description", "state", "programIds", "releaseIds", "isActive",
				"plannedBudget", "isMajor", "portfolioAskDate", "startInitiationDate", "targetCompletionDate",
				"reportColor", "developmentalStepId", "createDate", "createdBy", "lastUpdatedDate", "lastUpdatedBy"));
		FIELDS.put("tasks", List.of("title", "description", "state", "task", "isAutomationTask", "isBlocked",
				"effortHours", "notes", "storyId", "ownerId", "createDate", "createdBy", "lastUpdatedDate",
				"lastUpdatedBy"));
	}

	/**
	 * The lists of the seed, by their path.
	 */
	private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
	private final Map<String, Map<String, JsonObject>> items = new LinkedHashMap<>();
	private final Map<String, JsonArray> acceptanceCriteria = new LinkedHashMap<>();
	private final JsonObject me;

	public JiraalignServer(String user, String secret) {
		super(user, secret);
		me = add("users", "uid", "501", "email", user.contains("@") ? user : user + "@example.com", "firstName",
				"Sam", "lastName", "Stand-in", "fullName", "Sam Stand-in");
		add("users", "uid", "502", "email", "ada@example.com", "firstName", "Ada", "lastName", "Lovelace", "fullName",
				"Ada Lovelace");
		add("users", "uid", "503", "email", "grace@example.com", "firstName", "Grace", "lastName", "Hopper",
				"fullName", "Grace Hopper");
		add("programs", "id", "11", "title", "Mobile Program");
		add("programs", "id", "12", "title", "Web Program");
		add("teams", "id", "21", "name", "Rockets", "programId", "11", "type", "1");
		add("teams", "id", "22", "name", "Comets", "programId", "12", "type", "1");
		add("teams", "id", "23", "name", "Portfolio Team", "programId", "11", "type", "2");
		add("iterations", "id", "31", "title", "Sprint 1", "teamId", "21");
		add("iterations", "id", "32", "title", "Sprint 2", "teamId", "21");
		add("iterations", "id", "33", "title", "Comet Sprint", "teamId", "22");
		add("releases", "id", "41", "title", "PI 1", "programIds", List.of("11"));
		add("releases", "id", "42", "title", "PI 2", "programIds", List.of("11", "12"));
		add("releases", "id", "43", "title", "Web PI", "programIds", List.of("12"));
		add("releaseVehicles", "id", "51", "title", "Spring Release");
		add("releaseVehicles", "id", "52", "title", "Autumn Release");
		add("products", "id", "61", "name", "Stand-in Product");
		String[] flows = { "Epic flow", "Feature flow", "Story flow", "Theme flow", "Capability flow" };
		for (int level = 1; level <= flows.length; level++) {
			JsonObject flow = add("valuestreams", "id", "7" + level, "title", flows[level - 1], "level",
					String.valueOf(level), "type", "1", "programIds", List.of("11"), "isActive", "1");
			flow.add("processSteps", array(step("7" + level + "1", "Discovery"), step("7" + level + "2", "Delivery")));
		}
		add("valuestreams", "id", "79", "title", "Retired flow", "level", "2", "type", "1", "programIds",
				List.of("11"), "isActive", "0").add("processSteps", array(step("791", "Retired step")));
		for (String type : FIELDS.keySet()) {
			items.put(type, new LinkedHashMap<>());
		}
		seedItems();
	}

	/**
	 * One item of each type, so that the connector finds an exemplar of each type's fields.
	 */
	private void seedItems() {
		JsonObject epic = seed("epics", "title", "Checkout revamp", "description", "Faster checkout", "state", "2",
				"type", "1", "mvp", "0", "releaseIds", List.of("41"), "ownerId", "502", "programId", "11",
				"additionalProgramIds", List.of(), "themeId", "0", "reportColor", "#3366cc");
		JsonObject capability = seed("capabilities", "title", "One-click payment", "description", "Pay in one click",
				"state", "1", "type", "1", "mvp", "1", "ownerId", "502", "parentId", id(epic), "programId", "11",
				"additionalProgramIds", List.of(), "reportColor", "#3366cc");
		JsonObject feature = seed("features", "title", "Saved cards", "description", "Keep cards on file", "state",
				"1", "type", "1", "priority", "2", "mmf", "0", "points", "8", "tags", "payments", "releaseVehicleIds",
				List.of("51"), "ownerId", "502", "releaseId", "41", "programId", "11", "productId", "61", "parentId",
				id(capability), "estimateTshirt", "1", "manWeeks", "2", "isBlocked", "0", "reportColor", "#3366cc");
		acceptanceCriteria.put(key("features", id(feature)), array(
				criterion("Cards are stored encrypted", "3", "Checked by security"),
				criterion("A stored card can be removed", "1", "")));
		JsonObject story = seed("stories", "title", "Store a card", "description", "<p>Store the card</p>", "state",
				"1", "featureId", id(feature), "mmf", "0", "teamId", "21", "iterationId", "31", "releaseVehicleIds",
				List.of(), "releaseId", "41", "programId", "11", "ownerId", "502", "automation", "1");
		seed("defects", "title", "Card number cut off", "description", "<p>Only 12 digits kept</p>", "priority", "3",
				"severity", "2", "isStatusOpen", "true", "state", "1", "frequency", "Low", "storyId", id(story),
				"programId", "11", "releaseId", "41", "teamId", "21", "iterationId", "31", "category", "1");
		seed("themes", "title", "Payments", "description", "All about paying", "state", "1", "programIds",
				List.of("11"), "releaseIds", List.of("41"), "isActive", "1", "plannedBudget", "1000", "isMajor", "0");
		seed("tasks", "title", "Add card table", "description", "<p>Schema change</p>", "state", "1", "task", "1",
				"isAutomationTask", "0", "isBlocked", "0", "effortHours", "4", "storyId", id(story), "ownerId", "503");
	}

	@Override
	protected void routes() {
		route("GET", API + "/users/whoami", ex -> ex.json(200, me));
		route("GET", API + "/serverInfo", this::serverInfo);
		for (String list : List.of("users", "programs", "teams", "iterations", "releases", "releaseVehicles",
				"products", "valuestreams")) {
			route("GET", API + "/" + list, ex -> answerList(ex, lists.get(list)));
		}
		for (String type : FIELDS.keySet()) {
			route("GET", API + "/" + type, ex -> answerList(ex, items.get(type).values()));
			route("POST", API + "/" + type, ex -> create(ex, type));
			route("GET", API + "/" + type + "/{id}", ex -> get(ex, type));
			route("PATCH", API + "/" + type + "/{id}", ex -> patch(ex, type));
			route("GET", API + "/" + type + "/{id}/acceptanceCriteria", ex -> listAcceptanceCriteria(ex, type));
		}
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return secret.equals(exchange.bearer());
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, message("Authorization has been denied for this request."));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, message("No HTTP resource was found that matches the request URI '" + exchange.path()
				+ "'."));
	}

	private void serverInfo(Exchange ex) throws IOException {
		JsonObject version = new JsonObject();
		version.addProperty("Number", "10.120.2");
		version.addProperty("BuildNumber", "4711");
		JsonObject timezone = new JsonObject();
		timezone.addProperty("StandardName", "Coordinated Universal Time");
		JsonObject info = new JsonObject();
		info.add("Version", version);
		info.add("ServerTimeZone", timezone);
		ex.json(200, info);
	}

	private synchronized void create(Exchange ex, String type) throws IOException {
		JsonObject body = body(ex);
		if (body == null) {
			return;
		}
		String problem = write(type, new JsonObject(), body);
		if (problem == null && text(body.get("title")) == null) {
			problem = "Title is required.";
		}
		if (problem != null) {
			ex.json(400, message(problem));
			return;
		}
		JsonObject item = newItem(type);
		write(type, item, body);
		ex.json(201, item);
	}

	private synchronized void get(Exchange ex, String type) throws IOException {
		JsonObject item = items.get(type).get(ex.pathVariable("id"));
		if (item == null) {
			itemNotFound(ex, type);
			return;
		}
		ex.json(200, select(item, ex.query("$select")));
	}

	/**
	 * A JSON Patch of replace operations, each naming a field by its path ({@code /title}).
	 */
	private synchronized void patch(Exchange ex, String type) throws IOException {
		JsonObject item = items.get(type).get(ex.pathVariable("id"));
		if (item == null) {
			itemNotFound(ex, type);
			return;
		}
		JsonElement body;
		try {
			body = ex.json();
		} catch (JsonParseException e) {
			ex.json(400, message("The request body is not JSON."));
			return;
		}
		if (!body.isJsonArray()) {
			ex.json(400, message("A patch is a list of operations."));
			return;
		}
		JsonObject fields = new JsonObject();
		for (JsonElement element : body.getAsJsonArray()) {
			JsonObject operation = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
			String path = text(operation.get("path"));
			// Only replace operations on a top-level field are applied here. JSON Patch also
			// defines add, remove, move, copy and test, and paths into nested values; this stub
			// answers any of those with 400.
			if (!"replace".equals(text(operation.get("op"))) || path == null || !path.startsWith("/")) {
				ex.json(400, message("Only replace operations on a field path are supported: " + element));
				return;
			}
			// JSON Patch requires a value member in a replace operation, so one without it is an
			// error there. Here it is taken as null and clears the field.
			fields.add(path.substring(1), operation.has("value") ? operation.get("value") : JsonNull.INSTANCE);
		}
		String problem = write(type, item.deepCopy(), fields);
		if (problem != null) {
			ex.json(400, message(problem));
			return;
		}
		write(type, item, fields);
		item.addProperty("lastUpdatedDate", now().toString());
		item.addProperty("lastUpdatedBy", me.get("uid").getAsString());
		ex.empty(204);
	}

	private synchronized void listAcceptanceCriteria(Exchange ex, String type) throws IOException {
		String id = ex.pathVariable("id");
		if (!items.get(type).containsKey(id)) {
			itemNotFound(ex, type);
			return;
		}
		ex.json(200, acceptanceCriteria.getOrDefault(key(type, id), new JsonArray()));
	}

	/**
	 * A new item of the type, stored, with an id, every field of the type (null until written), and the creation
	 * and update times and user.
	 */
	private JsonObject newItem(String type) {
		JsonObject item = new JsonObject();
		item.addProperty("id", String.valueOf(nextId()));
		for (String field : FIELDS.get(type)) {
			item.add(field, JsonNull.INSTANCE);
		}
		String at = now().toString();
		item.addProperty(FIELDS.get(type).contains("createdDate") ? "createdDate" : "createDate", at);
		item.addProperty("createdBy", me.get("uid").getAsString());
		item.addProperty("lastUpdatedDate", at);
		item.addProperty("lastUpdatedBy", me.get("uid").getAsString());
		items.get(type).put(item.get("id").getAsString(), item);
		return item;
	}

	/**
	 * Writes the fields on the item; the problem with one of them, or null. Fields the type doesn't have, the
	 * tool's own fields and references to items that don't exist are refused.
	 */
	private String write(String type, JsonObject item, JsonObject fields) {
		for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
			String name = field.getKey();
			if (!FIELDS.get(type).contains(name) || SYSTEM_FIELDS.contains(name)) {
				return "The field '" + name + "' cannot be written on " + type + ".";
			}
			String reference = text(field.getValue());
			if (REFERENCES.containsKey(name) && reference != null
					&& REFERENCES.get(name).stream().noneMatch(target -> items.get(target).containsKey(reference))) {
				return "The item " + reference + " named by '" + name + "' does not exist.";
			}
			item.add(name, field.getValue());
		}
		return null;
	}

	/**
	 * Answers a list as OData queries it: the items that {@code $filter} takes, ordered by {@code $orderBy}, the page
	 * of {@code $skip} and {@code $top} (100 at most), each with only the fields of {@code $select}.
	 */
	private synchronized void answerList(Exchange ex, Collection<JsonObject> all) throws IOException {
		Predicate<JsonObject> filter;
		try {
			filter = ex.query("$filter") == null ? item -> true : new Filter(ex.query("$filter")).parse();
		} catch (IllegalArgumentException e) {
			ex.json(400, message("Invalid $filter: " + e.getMessage()));
			return;
		}
		List<JsonObject> found = all.stream().filter(filter).collect(Collectors.toList());
		String orderBy = ex.query("$orderBy");
		if (orderBy != null) {
			found.sort(ordering(orderBy));
		}
		int skip = number(ex.query("$skip"), 0);
		int top = Math.min(number(ex.query("$top"), 100), 100);
		JsonArray page = new JsonArray();
		found.stream().skip(skip).limit(top).forEach(item -> page.add(select(item, ex.query("$select"))));
		ex.json(200, page);
	}

	private static Comparator<JsonObject> ordering(String orderBy) {
		Comparator<JsonObject> ordering = (a, b) -> 0;
		for (String term : orderBy.split(",")) {
			String[] parts = term.trim().split("\\s+");
			Comparator<JsonObject> byField = Comparator.comparing(item -> text(item.get(parts[0])),
					Comparator.nullsFirst(JiraalignServer::compareValues));
			ordering = ordering.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1])
					? byField.reversed() : byField);
		}
		return ordering;
	}

	/**
	 * Numbers by their value, other text (such as ISO times) as text.
	 */
	private static int compareValues(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private static JsonObject select(JsonObject item, String select) {
		if (select == null || select.isBlank()) {
			return item.deepCopy();
		}
		JsonObject selected = new JsonObject();
		for (String field : select.split(",")) {
			String name = field.trim();
			selected.add(name, item.has(name) ? item.get(name).deepCopy() : JsonNull.INSTANCE);
		}
		return selected;
	}

	private void itemNotFound(Exchange ex, String type) throws IOException {
		ex.json(404, message("The " + type + " item " + ex.pathVariable("id") + " was not found."));
	}

	private static JsonObject body(Exchange ex) throws IOException {
		try {
			JsonElement body = ex.json();
			if (body.isJsonObject()) {
				return body.getAsJsonObject();
			}
		} catch (JsonParseException e) {
			// answered below
		}
		ex.json(400, message("The request body is not a JSON object."));
		return null;
	}

	private JsonObject seed(String type, Object... fields) {
		JsonObject item = newItem(type);
		String problem = write(type, item, object(fields));
		if (problem != null) {
			throw new IllegalStateException(problem);
		}
		return item;
	}

	private JsonObject add(String list, Object... fields) {
		JsonObject item = object(fields);
		lists.computeIfAbsent(list, key -> new ArrayList<>()).add(item);
		return item;
	}

	/**
	 * An object of names and values, strings or lists of strings.
	 */
	private static JsonObject object(Object... fields) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < fields.length; i += 2) {
			Object value = fields[i + 1];
			if (value instanceof List) {
				JsonArray values = new JsonArray();
				((List<?>) value).forEach(v -> values.add(String.valueOf(v)));
				object.add((String) fields[i], values);
			} else {
				object.addProperty((String) fields[i], (String) value);
			}
		}
		return object;
	}

	private static JsonObject step(String id, String title) {
		return object("id", id, "title", title);
	}

	private static JsonObject criterion(String description, String status, String notes) {
		return object("description", description, "status", status, "notes", notes);
	}

	private static JsonArray array(JsonObject... elements) {
		JsonArray array = new JsonArray();
		Arrays.stream(elements).forEach(array::add);
		return array;
	}

	private static JsonObject message(String text) {
		JsonObject message = new JsonObject();
		message.addProperty("Message", text);
		return message;
	}

	private static String id(JsonObject item) {
		return item.get("id").getAsString();
	}

	private static String key(String type, String id) {
		return type + "/" + id;
	}

	private static String text(JsonElement value) {
		return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Math.max(0, Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * The part of OData's $filter that the connector writes: comparisons {@code field eq value} (the field may be
	 * wrapped in {@code tolower(...)}, the value a number or a quoted string) joined by {@code and} and {@code or}.
	 */
	private static final class Filter {

		private final List<String> tokens = new ArrayList<>();
		private int next;

		Filter(String text) {
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '(' || c == ')') {
					tokens.add(String.valueOf(c));
					i++;
				} else if (c == '\'') {
					StringBuilder quoted = new StringBuilder("'");
					i++;
					while (true) {
						if (i >= text.length()) {
							throw new IllegalArgumentException("unterminated string");
						}
						if (text.charAt(i) == '\'') {
							if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
								quoted.append('\'');
								i += 2;
								continue;
							}
							i++;
							break;
						}
						quoted.append(text.charAt(i++));
					}
					tokens.add(quoted.toString());
				} else {
					int start = i;
					while (i < text.length() && !Character.isWhitespace(text.charAt(i))
							&& "()'".indexOf(text.charAt(i)) < 0) {
						i++;
					}
					tokens.add(text.substring(start, i));
				}
			}
		}

		Predicate<JsonObject> parse() {
			Predicate<JsonObject> predicate = or();
			if (next < tokens.size()) {
				throw new IllegalArgumentException("unexpected '" + tokens.get(next) + "'");
			}
			return predicate;
		}

		private Predicate<JsonObject> or() {
			Predicate<JsonObject> predicate = and();
			while (accept("or")) {
				predicate = predicate.or(and());
			}
			return predicate;
		}

		private Predicate<JsonObject> and() {
			Predicate<JsonObject> predicate = comparison();
			while (accept("and")) {
				predicate = predicate.and(comparison());
			}
			return predicate;
		}

		private Predicate<JsonObject> comparison() {
			if (accept("(")) {
				Predicate<JsonObject> inner = or();
				expect(")");
				return inner;
			}
			boolean lower = accept("tolower");
			if (lower) {
				expect("(");
			}
			String field = take();
			if (lower) {
				expect(")");
			}
			// Only eq is understood here. OData's $filter also has ne, gt, ge, lt, le, not and
			// functions other than tolower; this stub refuses any of them as an invalid filter and
			// answers 400.
			expect("eq");
			String literal = take();
			String value = literal.startsWith("'") ? literal.substring(1) : literal;
			return item -> {
				String actual = text(item.get(field));
				if (actual != null && lower) {
					actual = actual.toLowerCase();
				}
				return "null".equals(literal) ? actual == null : value.equals(actual);
			};
		}

		private boolean accept(String token) {
			if (next < tokens.size() && tokens.get(next).equalsIgnoreCase(token)) {
				next++;
				return true;
			}
			return false;
		}

		private void expect(String token) {
			if (!accept(token)) {
				throw new IllegalArgumentException("expected '" + token + "'");
			}
		}

		private String take() {
			if (next >= tokens.size()) {
				throw new IllegalArgumentException("unexpected end");
			}
			return tokens.get(next++);
		}
	}
}
