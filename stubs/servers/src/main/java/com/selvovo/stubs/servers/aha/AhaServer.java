/*
 * Stand-in for Aha!'s REST API (/api/v1), as the Aha! connector (062) calls it: the API user, users, products
 * (workspaces) with their releases, idea categories, workflows and custom field definitions, features and ideas
 * (create, get, update, delete, list per product), and record links between them. Every call carries the API key as
 * a bearer token.
 */
package com.selvovo.stubs.servers.aha;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for Aha!'s REST API under {@code /api/v1}: features and ideas, their record links, and the users,
 * products, releases, categories, workflows and custom fields seeded at start, all kept in memory. Requests must
 * carry {@code Authorization: Bearer <secret>}; the user it was started with is the API user ({@code /me}) and
 * the creator of what is created.
 */
public class AhaServer extends StandIn {

	private static final String API = "/api/v1";

	private static final String[] TYPES = { "feature", "idea" };

	/**
	 * Record link types by the id that a link is written with.
	 */
	private static final Map<String, String> LINK_TYPES = Map.of("10", "Relates to", "20", "Depends on", "30",
			"Duplicates", "40", "Contains", "50", "Impacts", "60", "Blocks");

	/**
	 * Idea visibility: the key an idea is written with, and the label it is answered with.
	 */
	private static final Map<String, String> VISIBILITIES = Map.of("aha", "Not visible in portals", "creator",
			"Visible to creator", "employee", "Visible to employees", "employee_or_creator",
			"Visible to creator and employees", "public", "Visible to all ideas portal users");

	private static final List<String> PROGRESS_SOURCES = List.of("progress_from_remaining_estimate",
			"progress_from_requirements", "progress_from_todos", "progress_manual");

	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> workflows = new LinkedHashMap<>();
	private final Map<String, JsonObject> products = new LinkedHashMap<>();
	private final Map<String, JsonObject> releases = new LinkedHashMap<>();
	private final Map<String, JsonObject> categories = new LinkedHashMap<>();
	private final Map<String, JsonObject> customFields = new LinkedHashMap<>();
	private final Map<String, Map<String, JsonObject>> items = Map.of("feature", new LinkedHashMap<>(), "idea",
			new LinkedHashMap<>());
	private final Map<String, JsonObject> recordLinks = new LinkedHashMap<>();
	private final Map<String, Integer> referenceNumbers = new HashMap<>();
	private final JsonObject me;

	public AhaServer(String user, String secret) {
		super(user, secret);
		me = addUser(user, user.contains("@") ? user : user + "@example.com");
		addUser("Ada Lovelace", "ada@example.com");
		addUser("Grace Hopper", "grace@example.com");
		JsonObject featureWorkflow = addWorkflow("Feature workflow",
				List.of("Under consideration", "Ready to develop", "In development", "Shipped"),
				List.of("New", "Improvement", "Bug fix"));
		JsonObject ideaWorkflow = addWorkflow("Idea workflow",
				List.of("Needs review", "Future consideration", "Shipped"), List.of());
		JsonObject product = addProduct("PRJ1", "Stand-in product", "product_workspace", featureWorkflow,
				ideaWorkflow);
		addProduct("MKT", "Marketing plan", "marketing_workspace", featureWorkflow, ideaWorkflow);
		addRelease(product, "2024.1");
		addRelease(product, "2024.2");
		addCategory(product, "Usability");
		addCategory(product, "Performance");
		addCustomField(product, "risk_note", "Risk note", "CustomFieldDefinitions::TextField");
		addCustomField(product, "priority", "Priority", "CustomFieldDefinitions::SelectConstant", "High", "Medium",
				"Low");
	}

	@Override
	protected void routes() {
		route("GET", API + "/me", ex -> ex.json(200, wrap("user", me)));
		route("GET", API + "/users", this::listUsers);
		route("GET", API + "/users/{id}", ex -> answer(ex, "user", users, "id"));
		route("GET", API + "/products", this::listProducts);
		route("GET", API + "/products/{product}", ex -> answer(ex, "product", products, "product"));
		route("GET", API + "/products/{product}/releases", ex -> listOfProduct(ex, "releases", releases));
		route("GET", API + "/products/{product}/idea_categories", ex -> listOfProduct(ex, "idea_categories", categories));
		route("GET", API + "/products/{product}/custom_field_definitions", this::listCustomFields);
		route("GET", API + "/custom_field_definitions/{id}/options", this::listCustomFieldOptions);
		route("GET", API + "/workflows/{id}", ex -> answer(ex, "workflow", workflows, "id"));
		route("POST", API + "/releases/{release}/features", this::createFeature);
		route("POST", API + "/products/{product}/ideas", this::createIdea);
		for (String type : TYPES) {
			route("GET", API + "/products/{product}/" + type + "s", ex -> search(ex, type));
			route("GET", API + "/" + type + "s/{id}", ex -> answer(ex, type, items.get(type), "id"));
			route("PUT", API + "/" + type + "s/{id}", ex -> update(ex, type));
			route("DELETE", API + "/" + type + "s/{id}", ex -> delete(ex, type));
			route("GET", API + "/" + type + "s/{id}/record_links", ex -> listRecordLinks(ex, type));
			route("POST", API + "/" + type + "s/{id}/record_links", ex -> createRecordLink(ex, type));
		}
		route("DELETE", API + "/record_links/{id}", this::deleteRecordLink);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		// Only a bearer token equal to the secret is accepted here; Aha! also takes HTTP basic
		// authentication, which this stub answers with 401.
		return secret.equals(exchange.bearer());
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, error("Unauthorized", null));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, error("Not found", exchange.method() + " " + exchange.path()));
	}

	private synchronized void listUsers(Exchange ex) throws IOException {
		String email = ex.query("email");
		List<JsonObject> found = users.values().stream()
				.filter(u -> email == null || u.get("email").getAsString().equalsIgnoreCase(email))
				.collect(Collectors.toList());
		ex.json(200, page(ex, "users", found));
	}

	private synchronized void listProducts(Exchange ex) throws IOException {
		ex.json(200, page(ex, "products", new ArrayList<>(products.values())));
	}

	private synchronized void listOfProduct(Exchange ex, String key, Map<String, JsonObject> store) throws IOException {
		String product = ex.pathVariable("product");
		if (!products.containsKey(product)) {
			recordNotFound(ex);
			return;
		}
		ex.json(200, page(ex, key, ofProduct(store, product)));
	}

	private synchronized void listCustomFields(Exchange ex) throws IOException {
		String product = ex.pathVariable("product");
		if (!products.containsKey(product)) {
			recordNotFound(ex);
			return;
		}
		JsonArray definitions = new JsonArray();
		for (JsonObject definition : ofProduct(customFields, product)) {
			JsonObject copy = definition.deepCopy();
			copy.remove("options");
			definitions.add(copy);
		}
		ex.json(200, wrap("custom_field_definitions", definitions));
	}

	private synchronized void listCustomFieldOptions(Exchange ex) throws IOException {
		JsonObject definition = customFields.get(ex.pathVariable("id"));
		if (definition == null) {
			recordNotFound(ex);
			return;
		}
		ex.json(200, wrap("options", definition.get("options")));
	}

	private synchronized void createFeature(Exchange ex) throws IOException {
		JsonObject release = releases.get(ex.pathVariable("release"));
		if (release == null) {
			recordNotFound(ex);
			return;
		}
		create(ex, "feature", products.get(release.get("product_id").getAsString()), release);
	}

	private synchronized void createIdea(Exchange ex) throws IOException {
		JsonObject product = products.get(ex.pathVariable("product"));
		if (product == null) {
			recordNotFound(ex);
			return;
		}
		create(ex, "idea", product, null);
	}

	private void create(Exchange ex, String type, JsonObject product, JsonObject release) throws IOException {
		JsonObject fields = body(ex, type);
		if (fields == null) {
			return;
		}
		String id = String.valueOf(nextId());
		String at = now().toString();
		String prefix = product.get("reference_prefix").getAsString();
		int number = referenceNumbers.merge(prefix + "/" + type, 1, Integer::sum);
		String reference = prefix + ("feature".equals(type) ? "-" : "-I-") + number;
		JsonObject workflow = workflowOf(product, type);
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("reference_num", reference);
		item.add("name", JsonNull.INSTANCE);
		item.addProperty("product_id", product.get("id").getAsString());
		item.addProperty("created_at", at);
		item.addProperty("updated_at", at);
		item.addProperty("url", url() + "/" + type + "s/" + reference);
		item.add("description", description(null));
		item.add("workflow_status", reference(workflow.getAsJsonArray("workflow_statuses").get(0).getAsJsonObject()));
		item.add("created_by_user", reference(me));
		item.add("tags", new JsonArray());
		item.add("custom_fields", new JsonArray());
		if ("feature".equals(type)) {
			JsonArray kinds = workflow.getAsJsonArray("workflow_kinds");
			item.add("release", reference(release));
			item.add("workflow_kind", kinds.size() == 0 ? JsonNull.INSTANCE : reference(kinds.get(0).getAsJsonObject()));
			item.add("assigned_to_user", JsonNull.INSTANCE);
			item.add("start_date", JsonNull.INSTANCE);
			item.add("due_date", JsonNull.INSTANCE);
			item.addProperty("progress", 0);
			item.addProperty("progress_source", "progress_manual");
			item.add("feature_only_original_estimate", JsonNull.INSTANCE);
			item.add("feature_only_remaining_estimate", JsonNull.INSTANCE);
			item.add("feature_only_work_done", JsonNull.INSTANCE);
		} else {
			item.addProperty("visibility", VISIBILITIES.get("employee"));
			item.add("categories", new JsonArray());
			item.addProperty("votes", 0);
			item.add("feature", JsonNull.INSTANCE);
		}
		String problem = apply(item, fields, type, product);
		if (problem == null && item.get("name").isJsonNull()) {
			problem = "Name can't be blank";
		}
		if (problem != null) {
			ex.json(400, error("Bad Request", problem));
			return;
		}
		items.get(type).put(id, item);
		ex.json(200, wrap(type, item));
	}

	private synchronized void update(Exchange ex, String type) throws IOException {
		JsonObject stored = items.get(type).get(ex.pathVariable("id"));
		if (stored == null) {
			recordNotFound(ex);
			return;
		}
		JsonObject fields = body(ex, type);
		if (fields == null) {
			return;
		}
		JsonObject item = stored.deepCopy();
		String problem = apply(item, fields, type, products.get(item.get("product_id").getAsString()));
		if (problem != null) {
			ex.json(400, error("Bad Request", problem));
			return;
		}
		item.addProperty("updated_at", now().toString());
		items.get(type).put(item.get("id").getAsString(), item);
		ex.json(200, wrap(type, item));
	}

	private synchronized void delete(Exchange ex, String type) throws IOException {
		String id = ex.pathVariable("id");
		if (items.get(type).remove(id) == null) {
			recordNotFound(ex);
			return;
		}
		recordLinks.values().removeIf(link -> isEnd(link, "parent", type, id) || isEnd(link, "child", type, id));
		ex.empty(204);
	}

	/**
	 * The features or ideas of a product in the order they were created, a page of them as per_page and page say,
	 * each with only the attributes that fields names.
	 */
	private synchronized void search(Exchange ex, String type) throws IOException {
		// Query filters other than page, per_page and fields are never read, so a search by text
		// or update time answers every feature or idea of the product; Aha! narrows the list by
		// such filters.
		String product = ex.pathVariable("product");
		if (!products.containsKey(product)) {
			recordNotFound(ex);
			return;
		}
		ex.json(200, page(ex, type + "s", ofProduct(items.get(type), product)));
	}

	private synchronized void listRecordLinks(Exchange ex, String type) throws IOException {
		String id = ex.pathVariable("id");
		if (!items.get(type).containsKey(id)) {
			recordNotFound(ex);
			return;
		}
		JsonArray links = new JsonArray();
		recordLinks.values().stream()
				.filter(link -> isEnd(link, "parent", type, id) || isEnd(link, "child", type, id))
				.forEach(links::add);
		ex.json(200, wrap("record_links", links));
	}

	/**
	 * Links the item of the path (the parent) to the record of the body (the child).
	 */
	private synchronized void createRecordLink(Exchange ex, String type) throws IOException {
		String id = ex.pathVariable("id");
		if (!items.get(type).containsKey(id)) {
			recordNotFound(ex);
			return;
		}
		JsonObject fields = body(ex, "record_link");
		if (fields == null) {
			return;
		}
		String recordType = text(fields.get("record_type"));
		String recordId = text(fields.get("record_id"));
		String linkType = text(fields.get("link_type"));
		if (!LINK_TYPES.containsKey(linkType)) {
			ex.json(400, error("Bad Request", "Invalid link type: " + linkType));
			return;
		}
		Map<String, JsonObject> records = recordType == null ? null : items.get(recordType);
		if (records == null || !records.containsKey(recordId) || (recordType.equals(type) && recordId.equals(id))) {
			ex.json(400, error("Bad Request", "Unable to find " + recordType + " for: " + recordId));
			return;
		}
		JsonObject link = new JsonObject();
		link.addProperty("id", String.valueOf(nextId()));
		link.addProperty("link_type", LINK_TYPES.get(linkType));
		link.addProperty("link_type_id", Integer.parseInt(linkType));
		link.addProperty("created_at", now().toString());
		link.addProperty("parent_record_id", id);
		link.addProperty("parent_record_type", type);
		link.addProperty("child_record_id", recordId);
		link.addProperty("child_record_type", recordType);
		recordLinks.put(link.get("id").getAsString(), link);
		ex.json(200, wrap("record_link", link));
	}

	private synchronized void deleteRecordLink(Exchange ex) throws IOException {
		if (recordLinks.remove(ex.pathVariable("id")) == null) {
			recordNotFound(ex);
			return;
		}
		ex.empty(204);
	}

	/**
	 * Sets the attributes that a create or update writes on the item; the problem with a value, or null. Attributes
	 * that can't be written (id, product_id, reference_num, ...) are left as they are.
	 */
	private String apply(JsonObject item, JsonObject fields, String type, JsonObject product) {
		boolean feature = "feature".equals(type);
		JsonObject workflow = workflowOf(product, type);
		for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
			String key = field.getKey();
			JsonElement value = field.getValue();
			String text = text(value);
			if ("name".equals(key)) {
				if (text == null || text.isBlank()) {
					return "Name can't be blank";
				}
				item.addProperty(key, text);
			} else if ("description".equals(key)) {
				item.add(key, description(text));
			} else if ("workflow_status".equals(key) || (feature && "workflow_kind".equals(key))) {
				JsonObject option = find(
						workflow.getAsJsonArray("workflow_status".equals(key) ? "workflow_statuses" : "workflow_kinds"), text);
				if (option == null && !("workflow_kind".equals(key) && text == null)) {
					return "Unknown " + key.replace('_', ' ') + ": " + text;
				}
				item.add(key, option == null ? JsonNull.INSTANCE : reference(option));
			} else if (feature && "release".equals(key)) {
				JsonObject release = releases.get(text);
				if (release == null || !release.get("product_id").equals(product.get("id"))) {
					return "Unknown release: " + text;
				}
				item.add(key, reference(release));
			} else if (feature && "assigned_to_user".equals(key)) {
				JsonObject assignee = text == null ? null : findUser(text);
				if (text != null && assignee == null) {
					return "Unknown user: " + text;
				}
				item.add(key, assignee == null ? JsonNull.INSTANCE : reference(assignee));
			} else if (feature && ("start_date".equals(key) || "due_date".equals(key))) {
				try {
					item.add(key, text == null ? JsonNull.INSTANCE : new JsonPrimitive(LocalDate.parse(text).toString()));
				} catch (DateTimeParseException e) {
					return "Invalid date for " + key + ": " + text;
				}
			} else if (feature && ("progress".equals(key) || "original_estimate".equals(key)
					|| "remaining_estimate".equals(key) || "work_done".equals(key))) {
				String attribute = "progress".equals(key) ? key : "feature_only_" + key;
				try {
					item.add(attribute, text == null ? JsonNull.INSTANCE
							: new JsonPrimitive(Long.parseLong(text.trim())));
				} catch (NumberFormatException e) {
					return "Invalid number for " + key + ": " + text;
				}
			} else if (feature && "progress_source".equals(key)) {
				if (!PROGRESS_SOURCES.contains(text)) {
					return "Unknown progress source: " + text;
				}
				item.addProperty(key, text);
			} else if (!feature && "visibility".equals(key)) {
				String label = VISIBILITIES.containsKey(text) ? VISIBILITIES.get(text)
						: VISIBILITIES.containsValue(text) ? text : null;
				if (label == null) {
					return "Unknown visibility: " + text;
				}
				item.addProperty(key, label);
			} else if ("tags".equals(key)) {
				JsonArray tags = new JsonArray();
				for (String tag : texts(value)) {
					tags.add(tag);
				}
				item.add(key, tags);
			} else if (!feature && "categories".equals(key)) {
				JsonArray chosen = new JsonArray();
				for (String name : texts(value)) {
					JsonObject category = find(ofProduct(categories, product.get("id").getAsString()), name);
					if (category == null) {
						return "Unknown category: " + name;
					}
					chosen.add(reference(category));
				}
				item.add(key, chosen);
			} else if ("custom_fields".equals(key)) {
				if (!value.isJsonObject()) {
					return "custom_fields must be an object";
				}
				for (Map.Entry<String, JsonElement> custom : value.getAsJsonObject().entrySet()) {
					String problem = applyCustomField(item, product, custom.getKey(), custom.getValue());
					if (problem != null) {
						return problem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sets the value of one custom field, kept in the item's custom_fields list under the field's key.
	 */
	private String applyCustomField(JsonObject item, JsonObject product, String key, JsonElement value) {
		JsonObject definition = ofProduct(customFields, product.get("id").getAsString()).stream()
				.filter(d -> d.get("key").getAsString().equals(key)).findFirst().orElse(null);
		if (definition == null) {
			return "Unknown custom field: " + key;
		}
		String text = text(value);
		if (definition.get("type").getAsString().endsWith("SelectConstant") && text != null
				&& find(definition.getAsJsonArray("options"), text) == null) {
			return "Unknown option of " + key + ": " + text;
		}
		JsonArray values = item.getAsJsonArray("custom_fields");
		for (int i = values.size() - 1; i >= 0; i--) {
			if (values.get(i).getAsJsonObject().get("key").getAsString().equals(key)) {
				values.remove(i);
			}
		}
		JsonObject custom = new JsonObject();
		custom.addProperty("id", definition.get("id").getAsString());
		custom.addProperty("key", key);
		custom.addProperty("name", definition.get("name").getAsString());
		custom.add("value", value);
		values.add(custom);
		return null;
	}

	private JsonObject addUser(String name, String email) {
		JsonObject user = new JsonObject();
		user.addProperty("id", String.valueOf(nextId()));
		user.addProperty("name", name);
		user.addProperty("email", email);
		user.addProperty("created_at", now().toString());
		users.put(user.get("id").getAsString(), user);
		return user;
	}

	private JsonObject addWorkflow(String name, List<String> statuses, List<String> kinds) {
		JsonObject workflow = new JsonObject();
		workflow.addProperty("id", String.valueOf(nextId()));
		workflow.addProperty("name", name);
		workflow.add("workflow_statuses", named(statuses));
		workflow.add("workflow_kinds", named(kinds));
		workflows.put(workflow.get("id").getAsString(), workflow);
		return workflow;
	}

	private JsonObject addProduct(String prefix, String name, String workspaceType, JsonObject featureWorkflow,
			JsonObject ideaWorkflow) {
		JsonObject product = new JsonObject();
		product.addProperty("id", String.valueOf(nextId()));
		product.addProperty("reference_prefix", prefix);
		product.addProperty("name", name);
		product.addProperty("workspace_type", workspaceType);
		product.addProperty("created_at", now().toString());
		product.add("feature_workflow", reference(featureWorkflow));
		product.add("idea_workflow", reference(ideaWorkflow));
		products.put(product.get("id").getAsString(), product);
		return product;
	}

	private void addRelease(JsonObject product, String name) {
		JsonObject release = new JsonObject();
		release.addProperty("id", String.valueOf(nextId()));
		release.addProperty("reference_num", product.get("reference_prefix").getAsString() + "-R-" + (releases.size() + 1));
		release.addProperty("name", name);
		release.addProperty("product_id", product.get("id").getAsString());
		releases.put(release.get("id").getAsString(), release);
	}

	private void addCategory(JsonObject product, String name) {
		JsonObject category = new JsonObject();
		category.addProperty("id", String.valueOf(nextId()));
		category.addProperty("name", name);
		category.addProperty("product_id", product.get("id").getAsString());
		categories.put(category.get("id").getAsString(), category);
	}

	private void addCustomField(JsonObject product, String key, String name, String type, String... options) {
		JsonObject definition = new JsonObject();
		definition.addProperty("id", String.valueOf(nextId()));
		definition.addProperty("key", key);
		definition.addProperty("name", name);
		definition.addProperty("type", type);
		definition.addProperty("product_id", product.get("id").getAsString());
		JsonArray texts = new JsonArray();
		for (String option : options) {
			JsonObject entry = new JsonObject();
			entry.addProperty("id", String.valueOf(nextId()));
			entry.addProperty("text", option);
			texts.add(entry);
		}
		definition.add("options", texts);
		customFields.put(definition.get("id").getAsString(), definition);
	}

	private JsonArray named(List<String> names) {
		JsonArray array = new JsonArray();
		for (int i = 0; i < names.size(); i++) {
			JsonObject entry = new JsonObject();
			entry.addProperty("id", String.valueOf(nextId()));
			entry.addProperty("name", names.get(i));
			entry.addProperty("position", i + 1);
			array.add(entry);
		}
		return array;
	}

	private JsonObject workflowOf(JsonObject product, String type) {
		return workflows.get(product.getAsJsonObject(type + "_workflow").get("id").getAsString());
	}

	private JsonObject findUser(String idOrEmail) {
		return users.values().stream().filter(u -> u.get("id").getAsString().equals(idOrEmail)
				|| u.get("email").getAsString().equalsIgnoreCase(idOrEmail)).findFirst().orElse(null);
	}

	/**
	 * The entry whose id, name or text is the given value, or null.
	 */
	private static JsonObject find(Iterable<?> entries, String idOrName) {
		for (Object entry : entries) {
			JsonObject object = (JsonObject) entry;
			for (String key : new String[] { "id", "name", "text" }) {
				if (object.has(key) && object.get(key).getAsString().equals(idOrName)) {
					return object;
				}
			}
		}
		return null;
	}

	private static List<JsonObject> ofProduct(Map<String, JsonObject> store, String product) {
		return store.values().stream().filter(o -> o.get("product_id").getAsString().equals(product))
				.collect(Collectors.toList());
	}

	private static boolean isEnd(JsonObject link, String end, String type, String id) {
		return link.get(end + "_record_type").getAsString().equals(type)
				&& link.get(end + "_record_id").getAsString().equals(id);
	}

	/**
	 * The id and name (and reference number and email, where there are) of a user, release, status or workflow, as
	 * items refer to them.
	 */
	private static JsonObject reference(JsonObject of) {
		JsonObject reference = new JsonObject();
		for (String key : new String[] { "id", "reference_num", "name", "email" }) {
			if (of.has(key)) {
				reference.add(key, of.get(key));
			}
		}
		return reference;
	}

	private static JsonObject description(String body) {
		JsonObject description = new JsonObject();
		description.addProperty("body", body);
		return description;
	}

	/**
	 * One page of the list, as the query's page and per_page say, with the pagination the tool answers; each entry
	 * with only the attributes named in the query's fields, when it names them.
	 */
	private static JsonObject page(Exchange ex, String key, List<JsonObject> all) {
		int perPage = Math.max(1, Math.min(200, number(ex.query("per_page"), 30)));
		int page = Math.max(1, number(ex.query("page"), 1));
		int from = Math.min(all.size(), (page - 1) * perPage);
		String fields = ex.query("fields");
		JsonArray entries = new JsonArray();
		for (JsonObject entry : all.subList(from, Math.min(all.size(), from + perPage))) {
			// Without fields each entry is the whole stored record, while Aha! lists give a short
			// form of each record (id, reference number, name, url and a few more) unless fields
			// asks for more.
			if (fields == null) {
				entries.add(entry);
			} else {
				JsonObject projected = new JsonObject();
				for (String name : fields.split(",")) {
					if (entry.has(name.trim())) {
						projected.add(name.trim(), entry.get(name.trim()));
					}
				}
				entries.add(projected);
			}
		}
		JsonObject pagination = new JsonObject();
		pagination.addProperty("total_records", all.size());
		pagination.addProperty("total_pages", Math.max(1, (all.size() + perPage - 1) / perPage));
		pagination.addProperty("current_page", page);
		JsonObject result = wrap(key, entries);
		result.add("pagination", pagination);
		return result;
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * The object under the key of the request's body; null after answering 400 when there is none.
	 */
	private static JsonObject body(Exchange ex, String key) throws IOException {
		try {
			JsonElement root = ex.json();
			if (root.isJsonObject() && root.getAsJsonObject().has(key) && root.getAsJsonObject().get(key).isJsonObject()) {
				return root.getAsJsonObject().getAsJsonObject(key);
			}
		} catch (RuntimeException e) {
			// not JSON: answered below
		}
		ex.json(400, error("Bad Request", "The body needs a " + key + " object"));
		return null;
	}

	private static String text(JsonElement value) {
		return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
	}

	private static List<String> texts(JsonElement value) {
		List<String> texts = new ArrayList<>();
		if (value != null && value.isJsonArray()) {
			value.getAsJsonArray().forEach(element -> texts.add(element.getAsString()));
		} else if (text(value) != null) {
			for (String part : text(value).split(",")) {
				if (!part.isBlank()) {
					texts.add(part.trim());
				}
			}
		}
		return texts;
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject wrapper = new JsonObject();
		wrapper.add(key, value);
		return wrapper;
	}

	/**
	 * The stored entry that the path variable names, under the key, or the tool's not-found.
	 */
	private synchronized void answer(Exchange ex, String key, Map<String, JsonObject> store, String variable)
			throws IOException {
		JsonObject value = store.get(ex.pathVariable(variable));
		if (value == null) {
			recordNotFound(ex);
		} else {
			ex.json(200, wrap(key, value));
		}
	}

	private static void recordNotFound(Exchange ex) throws IOException {
		ex.json(404, error("Record not found", null));
	}

	/**
	 * The tool's error body: an error, and the message of the errors when there is one.
	 */
	private static JsonObject error(String error, String message) {
		JsonObject body = new JsonObject();
		body.addProperty("error", error);
		if (message != null) {
			JsonObject errors = new JsonObject();
			errors.addProperty("message", message);
			body.add("errors", errors);
		}
		return body;
	}
}
