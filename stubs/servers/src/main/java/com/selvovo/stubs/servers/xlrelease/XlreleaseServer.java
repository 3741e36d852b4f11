// Stand-in for XL Release's REST API (/api/v1) and start page, as the XL Release connector (102) calls it: templates
// and their variables listed, releases created from a template, read, updated (the whole release put back), searched
// by status, title, tags and dates, started, aborted and deleted through the test fixtures path; list-box variables
// added to a release and the possible values of a variable listed.
package com.selvovo.stubs.servers.xlrelease;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for XL Release's REST API as the XL Release connector calls it. Every API request must carry basic
 * credentials of the user and secret it was started with; otherwise it answers the tool's 401 refusal. The start
 * page, which tells the version in the path of its static files, is open to all. Templates with their variables are
 * a seed made at start; releases created from them are kept in memory, with ids under the template's folder
 * ({@code Applications/Folder1001/Release1010}) and variable ids under their release
 * ({@code .../Release1010/Variable1011}).
 */
public class XlreleaseServer extends StandIn {

	/**
	 * The version the start page names.
	 */
	public static final String VERSION = "9.5.3";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
			.withZone(ZoneOffset.UTC);
	private static final int DEFAULT_RESULTS_PER_PAGE = 100;
	private static final Set<String> ACTIVE = Set.of("IN_PROGRESS", "PAUSED", "FAILING", "FAILED");
	private static final Set<String> INACTIVE = Set.of("COMPLETED", "ABORTED");
	private static final String[] STATUS_FLAGS = { "planned", "inProgress", "paused", "failing", "failed",
			"completed", "aborted" };

	private final Map<String, JsonObject> templates = new LinkedHashMap<>();
	private final Map<String, JsonObject> releases = new LinkedHashMap<>();

	public XlreleaseServer(String user, String secret) {
		super(user, secret);
		String folder = "Applications/Folder" + nextId();
		JsonObject website = template(folder, "Website deployment", "Deploys the website to an environment.",
				Duration.ofDays(2), "web");
		variable(website, "xlrelease.StringVariable", "version", "Version", new JsonPrimitive(""), true);
		JsonObject environment = variable(website, "xlrelease.StringVariable", "environment", "Environment",
				new JsonPrimitive("staging"), true);
		JsonObject provider = new JsonObject();
		provider.addProperty("id", environment.get("id").getAsString() + "/valueProvider");
		provider.addProperty("type", "xlrelease.ListOfStringValueProviderConfiguration");
		provider.add("values", strings(List.of("development", "staging", "production")));
		environment.add("valueProvider", provider);
		variable(website, "xlrelease.IntegerVariable", "buildNumber", "Build number", JsonNull.INSTANCE, false);
		variable(website, "xlrelease.BooleanVariable", "smokeTests", "Run smoke tests", new JsonPrimitive(true),
				false);
		variable(website, "xlrelease.DateVariable", "goLive", "Go-live", JsonNull.INSTANCE, false);
		variable(website, "xlrelease.ListStringVariable", "components", "Components", strings(List.of("web", "api")),
				false);
		template(folder, "Database migration", "Migrates the schema.", Duration.ofHours(6), "db");
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.path().equals("/") || exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.text(401, exchange.basicCredentials() == null
				? "Full authentication is required to access this resource"
				: "Bad credentials");
	}

	@Override
	protected void routes() {
		route("GET", "/", this::startPage);
		route("GET", "/api/v1/releases", exchange -> list(exchange, releases));
		route("POST", "/api/v1/releases/search", this::search);
		route("GET", "/api/v1/releases/{id*}", this::getRelease);
		route("PUT", "/api/v1/releases/{id*}", this::updateRelease);
		route("POST", "/api/v1/releases/{path*}", this::releaseAction);
		// Query filters on the template list, such as title or tag, are ignored here, so every
		// template comes back, paged. The tool narrows the list by them.
		route("GET", "/api/v1/templates", exchange -> list(exchange, templates));
		route("GET", "/api/v1/templates/{path*}", this::templatePath);
		route("POST", "/api/v1/templates/{path*}", this::createRelease);
		route("DELETE", "/fixtures/{id*}", this::deleteFixture);
	}

	private void startPage(Exchange exchange) throws IOException {
		String html = "<!DOCTYPE html><html><head><title>Release</title>"
				+ "<link rel=\"stylesheet\" href=\"static/" + VERSION + "/styles/main.css\"></head>"
				+ "<body><script src=\"static/" + VERSION + "/app.js\"></script></body></html>";
		exchange.respond(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void list(Exchange exchange, Map<String, JsonObject> items) throws IOException {
		exchange.json(200, page(exchange, new ArrayList<>(items.values())));
	}

	// releases

	private synchronized void getRelease(Exchange exchange) throws IOException {
		JsonObject release = release(exchange, exchange.pathVariable("id"));
		if (release != null) {
			exchange.json(200, release);
		}
	}

	private synchronized void createRelease(Exchange exchange) throws IOException {
		String path = exchange.pathVariable("path");
		if (!path.endsWith("/create")) {
			notFound(exchange);
			return;
		}
		String templateId = path.substring(0, path.length() - "/create".length());
		JsonObject template = templates.get(templateId);
		if (template == null) {
			entityNotFound(exchange, templateId);
			return;
		}
		JsonObject body = exchange.jsonObject();
		String title = string(body, "releaseTitle");
		if (title == null || title.isBlank()) {
			exchange.text(400, "Release title must be set");
			return;
		}
		Instant start;
		try {
			start = instant(string(body, "scheduledStartDate"));
		} catch (DateTimeParseException e) {
			exchange.text(400, "Cannot parse scheduledStartDate: " + string(body, "scheduledStartDate"));
			return;
		}
		if (start == null) {
			start = now();
		}
		String id = templateId.substring(0, templateId.lastIndexOf('/')) + "/Release" + nextId();
		JsonObject release = new JsonObject();
		release.addProperty("id", id);
		release.addProperty("title", title);
		release.add("description", template.get("description"));
		release.add("flagComment", JsonNull.INSTANCE);
		// A release is always created PLANNED here, and autoStart in the body is ignored. The tool
		// starts the release at once when autoStart is true.
		release.addProperty("status", "PLANNED");
		release.addProperty("originTemplateId", templateId);
		release.addProperty("scheduledStartDate", DATE.format(start));
		Duration duration = Duration.between(instant(string(template, "scheduledStartDate")),
				instant(string(template, "dueDate")));
		release.addProperty("dueDate", DATE.format(start.plus(duration)));
		release.add("tags", template.get("tags").deepCopy());
		// Only the template's description, tags and variables are copied, so releases here never
		// have phases or tasks. The tool also copies the template's phases and tasks into the
		// release.
		release.add("variables", new JsonArray());
		Map<String, JsonElement> values = new LinkedHashMap<>();
		for (String map : new String[] { "releaseVariables", "variables" }) {
			if (body.has(map) && body.get(map).isJsonObject()) {
				body.getAsJsonObject(map).entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue()));
			}
		}
		for (JsonElement element : template.getAsJsonArray("variables")) {
			JsonObject variable = element.getAsJsonObject().deepCopy();
			variable.addProperty("id", id + "/Variable" + nextId());
			String key = variable.get("key").getAsString();
			if (values.containsKey(key)) {
				try {
					variable.add("value", typed(variable.get("type").getAsString(), values.get(key)));
				} catch (RuntimeException e) {
					exchange.text(400, "Cannot set variable " + key + ": " + e.getMessage());
					return;
				}
			}
			release.getAsJsonArray("variables").add(variable);
		}
		releases.put(id, release);
		exchange.json(200, release);
	}

	/**
	 * The whole release put back: its editable properties and variable values are taken; status, template and id
	 * stay the server's.
	 */
	private synchronized void updateRelease(Exchange exchange) throws IOException {
		JsonObject release = release(exchange, exchange.pathVariable("id"));
		if (release == null) {
			return;
		}
		JsonObject body = exchange.jsonObject();
		if (body.has("title") && (string(body, "title") == null || string(body, "title").isBlank())) {
			exchange.text(400, "Release title must be set");
			return;
		}
		JsonObject updated = release.deepCopy();
		try {
			for (String name : new String[] { "title", "description", "flagComment" }) {
				if (body.has(name)) {
					String value = string(body, name);
					updated.add(name, value == null || value.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(value));
				}
			}
			for (String name : new String[] { "scheduledStartDate", "dueDate" }) {
				if (body.has(name)) {
					Instant date = instant(string(body, name));
					updated.add(name, date == null ? JsonNull.INSTANCE : new JsonPrimitive(DATE.format(date)));
				}
			}
			if (body.has("tags") && body.get("tags").isJsonArray()) {
				updated.add("tags", body.get("tags").deepCopy());
			}
			if (body.has("variables") && body.get("variables").isJsonArray()) {
				for (JsonElement element : body.getAsJsonArray("variables")) {
					JsonObject given = element.getAsJsonObject();
					JsonObject variable = findVariable(updated, string(given, "id"), null);
					if (variable == null) {
						variable = findVariable(updated, null, string(given, "key"));
					}
					if (variable == null) {
						addVariable(updated, given);
					} else if (given.has("value")) {
						variable.add("value", typed(variable.get("type").getAsString(), given.get("value")));
					}
				}
			}
		} catch (RuntimeException e) {
			exchange.text(400, "Cannot update release " + release.get("id").getAsString() + ": " + e.getMessage());
			return;
		}
		releases.put(updated.get("id").getAsString(), updated);
		exchange.json(200, updated);
	}

	private synchronized void releaseAction(Exchange exchange) throws IOException {
		String path = exchange.pathVariable("path");
		int slash = path.lastIndexOf('/');
		String action = slash < 0 ? "" : path.substring(slash + 1);
		if (!Set.of("start", "abort", "variables").contains(action)) {
			notFound(exchange);
			return;
		}
		JsonObject release = release(exchange, path.substring(0, slash));
		if (release == null) {
			return;
		}
		String status = release.get("status").getAsString();
		if (action.equals("start")) {
			if (!status.equals("PLANNED")) {
				exchange.text(400, "Release " + release.get("id").getAsString() + " is not planned; it is " + status);
				return;
			}
			// Only the status changes here. The tool also begins the release's first phase and
			// task.
			release.addProperty("status", "IN_PROGRESS");
			exchange.json(200, release);
		} else if (action.equals("abort")) {
			if (INACTIVE.contains(status)) {
				exchange.text(400,
						"Release " + release.get("id").getAsString() + " cannot be aborted; it is " + status);
				return;
			}
			String body = exchange.text();
			if (!body.isBlank()) {
				release.add("abortComment", exchange.jsonObject().get("abortComment"));
			}
			release.addProperty("status", "ABORTED");
			exchange.json(200, release);
		} else {
			JsonObject given = exchange.jsonObject();
			String key = string(given, "key");
			if (key == null || key.isEmpty()) {
				exchange.text(400, "Variable key must be set");
			} else if (findVariable(release, null, key) != null) {
				exchange.text(400, "A variable with key '" + key + "' already exists");
			} else {
				exchange.json(200, addVariable(release, given));
			}
		}
	}

	private synchronized void deleteFixture(Exchange exchange) throws IOException {
		String id = exchange.pathVariable("id");
		if (releases.remove(id) == null && templates.remove(id) == null) {
			entityNotFound(exchange, id);
		} else {
			exchange.empty(204);
		}
	}

	/**
	 * Releases whose status one of the filter's flags covers (any, when none is set), whose title contains the
	 * filter's title, that carry all its tags, that end after {@code from} and start before {@code to}.
	 */
	private synchronized void search(Exchange exchange) throws IOException {
		JsonObject filter = exchange.jsonObject();
		Set<String> statuses = new HashSet<>();
		if (flag(filter, "active")) {
			statuses.addAll(ACTIVE);
		}
		if (flag(filter, "inactive")) {
			statuses.addAll(INACTIVE);
		}
		for (String name : STATUS_FLAGS) {
			if (flag(filter, name)) {
				statuses.add(name.replaceAll("([A-Z])", "_$1").toUpperCase(Locale.ROOT));
			}
		}
		Predicate<JsonObject> matches = release -> statuses.isEmpty()
				|| statuses.contains(release.get("status").getAsString());
		String title = string(filter, "title");
		if (title != null) {
			String part = title.toLowerCase(Locale.ROOT);
			matches = matches
					.and(release -> release.get("title").getAsString().toLowerCase(Locale.ROOT).contains(part));
		}
		if (filter.has("tags") && filter.get("tags").isJsonArray()) {
			JsonArray tags = filter.getAsJsonArray("tags");
			matches = matches.and(release -> {
				JsonArray own = release.getAsJsonArray("tags");
				for (JsonElement tag : tags) {
					if (!own.contains(tag)) {
						return false;
					}
				}
				return true;
			});
		}
		if (filter.has("from") && !filter.get("from").isJsonNull()) {
			long from = filter.get("from").getAsLong();
			matches = matches.and(release -> {
				Instant end = instant(string(release, "dueDate"));
				return end != null && end.toEpochMilli() >= from;
			});
		}
		if (filter.has("to") && !filter.get("to").isJsonNull()) {
			long to = filter.get("to").getAsLong();
			matches = matches.and(release -> {
				Instant start = instant(string(release, "scheduledStartDate"));
				return start != null && start.toEpochMilli() < to;
			});
		}
		exchange.json(200, page(exchange, releases.values().stream().filter(matches).collect(Collectors.toList())));
	}

	// templates, and the items and variables the templates path answers by id

	private synchronized void templatePath(Exchange exchange) throws IOException {
		String path = exchange.pathVariable("path");
		if (path.endsWith("/variables")) {
			String id = path.substring(0, path.length() - "/variables".length());
			JsonObject item = item(id);
			if (item == null) {
				entityNotFound(exchange, id);
			} else {
				exchange.json(200, item.get("variables"));
			}
		} else if (path.endsWith("/possibleValues")) {
			String id = path.substring(0, path.length() - "/possibleValues".length());
			JsonObject variable = variable(id);
			if (variable == null) {
				entityNotFound(exchange, id);
			} else if (!variable.has("valueProvider") || variable.get("valueProvider").isJsonNull()) {
				exchange.text(400, "Variable " + id + " has no value provider");
			} else {
				JsonElement values = variable.getAsJsonObject("valueProvider").get("values");
				exchange.json(200, values == null ? new JsonArray() : values);
			}
		} else {
			JsonObject item = item(path);
			JsonObject found = item != null ? item : variable(path);
			if (found == null) {
				entityNotFound(exchange, path);
			} else {
				exchange.json(200, found);
			}
		}
	}

	private JsonObject item(String id) {
		JsonObject template = templates.get(id);
		return template != null ? template : releases.get(id);
	}

	private JsonObject variable(String id) {
		int slash = id.lastIndexOf('/');
		JsonObject owner = slash < 0 ? null : item(id.substring(0, slash));
		return owner == null ? null : findVariable(owner, id, null);
	}

	// helpers

	private JsonObject release(Exchange exchange, String id) throws IOException {
		JsonObject release = releases.get(id);
		if (release == null) {
			entityNotFound(exchange, id);
		}
		return release;
	}

	private void entityNotFound(Exchange exchange, String id) throws IOException {
		exchange.text(404, "Repository entity [" + id + "] not found");
	}

	private static JsonObject findVariable(JsonObject owner, String id, String key) {
		for (JsonElement element : owner.getAsJsonArray("variables")) {
			JsonObject variable = element.getAsJsonObject();
			if (id != null ? id.equals(string(variable, "id")) : key != null && key.equals(string(variable, "key"))) {
				return variable;
			}
		}
		return null;
	}

	/**
	 * Adds a variable to a release under a new id, its value of the variable's type.
	 */
	private JsonObject addVariable(JsonObject release, JsonObject given) {
		JsonObject variable = given.deepCopy();
		String type = string(given, "type");
		variable.addProperty("id", release.get("id").getAsString() + "/Variable" + nextId());
		if (!variable.has("requiresValue")) {
			variable.addProperty("requiresValue", false);
		}
		variable.add("value", typed(type == null ? "xlrelease.StringVariable" : type,
				given.has("value") ? given.get("value") : JsonNull.INSTANCE));
		if (variable.has("valueProvider") && variable.get("valueProvider").isJsonObject()) {
			JsonObject provider = variable.getAsJsonObject("valueProvider");
			provider.addProperty("id", variable.get("id").getAsString() + "/valueProvider");
			if (!provider.has("values")) {
				provider.add("values", new JsonArray());
			}
		}
		release.getAsJsonArray("variables").add(variable);
		return variable;
	}

	/**
	 * A value as a variable of the type keeps it: numbers, booleans, lists of texts, or text; empty text is no value.
	 */
	private static JsonElement typed(String type, JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return type.endsWith("ListStringVariable") || type.endsWith("SetStringVariable") ? new JsonArray()
					: JsonNull.INSTANCE;
		}
		if (value.isJsonArray()) {
			return value.deepCopy();
		}
		String text = value.getAsString();
		switch (type) {
		case "xlrelease.IntegerVariable":
			return text.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(Long.parseLong(text.trim()));
		case "xlrelease.BooleanVariable":
			return text.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(Boolean.parseBoolean(text.trim()));
		case "xlrelease.DateVariable":
			return text.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(DATE.format(instant(text)));
		default:
			return new JsonPrimitive(text);
		}
	}

	private static JsonArray page(Exchange exchange, List<JsonObject> items) {
		int page = exchange.query("page") == null ? 0 : Integer.parseInt(exchange.query("page"));
		int size = exchange.query("resultsPerPage") == null ? DEFAULT_RESULTS_PER_PAGE
				: Integer.parseInt(exchange.query("resultsPerPage"));
		JsonArray answer = new JsonArray();
		items.stream().skip((long) page * size).limit(size).forEach(answer::add);
		return answer;
	}

	private JsonObject template(String folder, String title, String description, Duration duration, String tag) {
		String id = folder + "/Release" + nextId();
		Instant start = now();
		JsonObject template = new JsonObject();
		template.addProperty("id", id);
		template.addProperty("title", title);
		template.addProperty("description", description);
		template.add("flagComment", JsonNull.INSTANCE);
		template.addProperty("status", "TEMPLATE");
		template.addProperty("scheduledStartDate", DATE.format(start));
		template.addProperty("dueDate", DATE.format(start.plus(duration)));
		template.add("tags", strings(List.of(tag)));
		template.add("variables", new JsonArray());
		templates.put(id, template);
		return template;
	}

	private JsonObject variable(JsonObject template, String type, String key, String label, JsonElement value,
			boolean requiresValue) {
		JsonObject variable = new JsonObject();
		variable.addProperty("id", template.get("id").getAsString() + "/Variable" + nextId());
		variable.addProperty("type", type);
		variable.addProperty("key", key);
		variable.addProperty("label", label);
		variable.add("value", value);
		variable.addProperty("requiresValue", requiresValue);
		template.getAsJsonArray("variables").add(variable);
		return variable;
	}

	private static boolean flag(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value != null && !value.isJsonNull() && value.getAsBoolean();
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Instant instant(String text) {
		return text == null || text.isEmpty() ? null : OffsetDateTime.parse(text).toInstant();
	}

	private static JsonArray strings(List<String> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}
}
