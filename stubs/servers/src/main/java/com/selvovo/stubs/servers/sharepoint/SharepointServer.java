// Stand-in for SharePoint's REST API (/_api, verbose OData JSON), as the SharePoint connector (082) calls it on
// premises with basic authentication: the context info (form digest, version), the search root it validates with,
// the site's lists, their content types and fields, list items created, read, merged and searched ($filter,
// $orderby, $select, $top and __next pages), the parent of a task, item attachments, and the site users.
package com.selvovo.stubs.servers.sharepoint;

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
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SharePoint's REST API as the SharePoint connector calls it. Every request must carry basic
 * credentials of the user and secret it was started with, else it answers SharePoint's 401; writes must also carry
 * an {@code X-RequestDigest} that {@code /_api/contextinfo} issued, else SharePoint's 403 of a security validation.
 * Writes are POSTs whose {@code X-HTTP-Method} says what they do; a MERGE whose {@code If-Match} is not the item's
 * ETag gets SharePoint's 412. The site users, the lists (a task list, and a hidden list, a catalog and a document
 * library that the connector leaves out), their content types and fields are a seed made at start; list items and
 * their attachments are kept in memory.
 */
public class SharepointServer extends StandIn {

	private static final String VERSION = "16.0.10337.12109";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
			.withZone(ZoneOffset.UTC);
	private static final String LIST = "lists\\(guid'([0-9a-f-]+)'\\)";
	private static final String ITEM = LIST + "/items\\((\\d+)\\)";
	private static final Pattern CONTENT_TYPES = pattern(LIST + "/contenttypes");
	private static final Pattern FIELDS = pattern(LIST + "/contenttypes\\('([^']+)'\\)/fields");
	private static final Pattern FIELD = pattern(LIST + "/fields\\(guid'([0-9a-f-]+)'\\)");
	private static final Pattern ITEMS = pattern(LIST + "/items");
	private static final Pattern ONE_ITEM = pattern(ITEM);
	private static final Pattern PARENT = pattern(ITEM + "/ParentID");
	private static final Pattern ATTACHMENTS = pattern(ITEM + "/AttachmentFiles");
	private static final Pattern ADD_ATTACHMENT = pattern(ITEM + "/AttachmentFiles/add\\(FileName='(.*)'\\)");
	private static final Pattern ATTACHMENT_CONTENT = pattern(ITEM + "/AttachmentFiles\\('(.*)'\\)/\\$value");
	private static final Pattern FILTER_TERM = Pattern.compile("(\\w+) (eq|ne|gt|ge|lt|le) (.+)");
	private static final Pattern P_ID = Pattern.compile("p_ID=(\\d+)");
	private static final int TASK_LIST = 171;

	/**
	 * A list item: its field values as SharePoint answers them, and what the server keeps beside them.
	 */
	private static final class Item {
		final int id;
		final JsonObject values = new JsonObject();
		final Map<String, byte[]> attachments = new LinkedHashMap<>();
		Instant created;
		Instant modified;
		int version = 1;
		Integer parent;

		Item(int id) {
			this.id = id;
		}
	}

	private final List<JsonObject> users = new ArrayList<>();
	private final Map<String, JsonObject> lists = new LinkedHashMap<>();
	private final Map<String, String> folders = new HashMap<>();
	private final Map<String, List<JsonObject>> contentTypes = new HashMap<>();
	private final Map<String, List<JsonObject>> fields = new HashMap<>();
	private final Map<String, Map<Integer, Item>> items = new HashMap<>();
	private final Map<String, String> digests = new HashMap<>();

	public SharepointServer(String user, String secret) {
		super(user, secret);
		user(7, "Hub Integration", user, "hub.integration@example.com");
		user(9, "Sam Member", "sam", "sam.member@example.com");
		user(12, "Pat Planner", "pat", "pat.planner@example.com");

		String tasks = list("Tasks", "/Lists/Tasks", "SP.Data.TasksListItem", TASK_LIST, false, false);
		contentType(tasks, "0x0108005F1E2D3C4B5A69788796A5B4C3D2E1F0", "Task");
		field(tasks, "Title", "Title", "Text", true, "MaxLength", 255);
		field(tasks, "Body", "Description", "Note", false, "RichText", true);
		field(tasks, "Status", "Task Status", "Choice", false, "Choices",
				choices("Not Started", "In Progress", "Completed", "Deferred"), "FillInChoice", false);
		field(tasks, "Priority", "Priority", "Choice", false, "Choices", choices("(1) High", "(2) Normal", "(3) Low"),
				"FillInChoice", false);
		field(tasks, "StartDate", "Start Date", "DateTime", false);
		field(tasks, "DueDate", "Due Date", "DateTime", false);
		field(tasks, "PercentComplete", "% Complete", "Number", false, "MinimumValue", 0, "MaximumValue", 1);
		field(tasks, "AssignedTo", "Assigned To", "UserMulti", false);
		field(tasks, "Predecessors", "Predecessors", "LookupMulti", false, "LookupList", "{" + tasks + "}");
		field(tasks, "Checkmark", "Checkmark", "Calculated", false, "OutputType", 8, "ReadOnlyField", true);
		field(tasks, "Reference", "Reference", "URL", false);
		field(tasks, "Author", "Created By", "User", false, "ReadOnlyField", true);
		field(tasks, "Editor", "Modified By", "User", false, "ReadOnlyField", true);
		field(tasks, "Created", "Created", "DateTime", false, "ReadOnlyField", true);
		field(tasks, "Modified", "Modified", "DateTime", false, "ReadOnlyField", true);

		list("TaxonomyHiddenList", "/Lists/TaxonomyHiddenList", "SP.Data.TaxonomyHiddenListListItem", 100, true, false);
		list("Master Page Gallery", "/_catalogs/masterpage", "SP.Data.OData__x005f_catalogs_x002f_masterpageItem", 116,
				false, true);
		list("Documents", "/Shared Documents", "SP.Data.Shared_x0020_DocumentsItem", 101, false, false);
	}

	@Override
	protected void routes() {
		route("POST", "/_api/contextinfo", this::contextInfo);
		route("GET", "/_api/search", exchange -> answer(exchange, 200,
				object("__metadata", object("type", "Microsoft.Office.Server.Search.REST.SearchService"))));
		route("GET", "/_api/web/lists", exchange -> answer(exchange, 200, results(new ArrayList<>(lists.values()))));
		route("GET", "/_api/web/siteusers", this::siteUsers);
		route("GET", "/_api/web/{path*}", this::get);
		// the addresses SharePoint answers in metadata name the web "Web"
		route("GET", "/_api/Web/{path*}", this::get);
		route("POST", "/_api/web/{path*}", this::post);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "Basic realm=\"localhost\"");
		error(exchange, 401, "-2147024891, System.UnauthorizedAccessException",
				"Access denied. You do not have permission to perform this action or access this resource.");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
				"The expression \"" + exchange.path() + "\" is not valid.");
	}

	private void contextInfo(Exchange exchange) throws IOException {
		String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + ","
				+ DATE.format(now());
		synchronized (this) {
			digests.put(digest, user);
		}
		answer(exchange, 200, object("GetContextWebInformation", object("__metadata",
				object("type", "SP.ContextWebInformation"), "FormDigestTimeoutSeconds", 1800, "FormDigestValue", digest,
				"LibraryVersion", VERSION, "SiteFullUrl", base(exchange), "WebFullUrl", base(exchange))));
	}

	private synchronized void siteUsers(Exchange exchange) throws IOException {
		List<JsonObject> found = new ArrayList<>();
		try {
			for (JsonObject siteUser : users) {
				if (matches(siteUser, exchange.query("$filter"))) {
					found.add(siteUser);
				}
			}
		} catch (BadRequest e) {
			error(exchange, 400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException", e.getMessage());
			return;
		}
		answer(exchange, 200, results(found));
	}

	private synchronized void get(Exchange exchange) throws IOException {
		String path = exchange.pathVariable("path");
		Matcher matcher;
		Item item;
		if ((matcher = CONTENT_TYPES.matcher(path)).matches()) {
			if (list(exchange, matcher)) {
				answer(exchange, 200, results(contentTypes.get(matcher.group(1))));
			}
		} else if ((matcher = FIELDS.matcher(path)).matches()) {
			String type = matcher.group(2);
			if (!list(exchange, matcher)) {
				return;
			} else if (contentTypes.get(matcher.group(1)).stream()
					.noneMatch(candidate -> candidate.get("StringId").getAsString().equals(type))) {
				error(exchange, 404, "-2146232832, Microsoft.SharePoint.SPException",
						"Content type \"" + type + "\" does not exist.");
			} else {
				List<JsonObject> answered = new ArrayList<>();
				fields.get(matcher.group(1)).forEach(field -> answered.add(withUri(exchange, field)));
				answer(exchange, 200, results(answered));
			}
		} else if ((matcher = FIELD.matcher(path)).matches()) {
			String id = matcher.group(2);
			JsonObject field = fields.getOrDefault(matcher.group(1), List.of()).stream()
					.filter(candidate -> candidate.get("Id").getAsString().equals(id)).findFirst().orElse(null);
			if (!list(exchange, matcher)) {
				return;
			} else if (field == null) {
				error(exchange, 404, "-2147024809, System.ArgumentException", "Invalid field name.");
			} else {
				answer(exchange, 200, withUri(exchange, field));
			}
		} else if ((matcher = ITEMS.matcher(path)).matches()) {
			if (list(exchange, matcher)) {
				search(exchange, matcher.group(1));
			}
		} else if ((matcher = ONE_ITEM.matcher(path)).matches()) {
			if ((item = item(exchange, matcher)) != null) {
				answer(exchange, 200, select(toJson(exchange, matcher.group(1), item), exchange.query("$select")));
			}
		} else if ((matcher = PARENT.matcher(path)).matches()) {
			// a task without a parent answers itself
			if ((item = item(exchange, matcher)) != null) {
				Item parent = item.parent == null ? item : items.get(matcher.group(1)).get(item.parent);
				answer(exchange, 200, toJson(exchange, matcher.group(1), parent));
			}
		} else if ((matcher = ATTACHMENTS.matcher(path)).matches()) {
			if ((item = item(exchange, matcher)) != null) {
				List<JsonObject> files = new ArrayList<>();
				for (String fileName : item.attachments.keySet()) {
					files.add(attachment(exchange, matcher, fileName));
				}
				answer(exchange, 200, results(files));
			}
		} else if ((matcher = ATTACHMENT_CONTENT.matcher(path)).matches()) {
			if ((item = item(exchange, matcher)) != null) {
				byte[] content = item.attachments.get(unquote(matcher.group(3)));
				if (content == null) {
					error(exchange, 404, "-2147024894, System.IO.FileNotFoundException", "File Not Found.");
				} else {
					exchange.respond(200, "application/octet-stream", content);
				}
			}
		} else {
			notFound(exchange);
		}
	}

	private synchronized void post(Exchange exchange) throws IOException {
		if (!user.equals(digests.get(exchange.header("X-RequestDigest")))) {
			error(exchange, 403, "-2130575252, Microsoft.SharePoint.SPException",
					"The security validation for this page is invalid and might be corrupted. Please use your web "
							+ "browser's Back button to try your operation again.");
			return;
		}
		String path = exchange.pathVariable("path");
		String method = exchange.header("X-HTTP-Method") == null ? "POST" : exchange.header("X-HTTP-Method");
		Matcher matcher;
		Item item;
		if ((matcher = ITEMS.matcher(path)).matches() && method.equals("POST")) {
			String list = matcher.group(1);
			if (list(exchange, matcher)) {
				Map<Integer, Item> listItems = items.computeIfAbsent(list, key -> new LinkedHashMap<>());
				item = new Item(listItems.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
				item.values.addProperty("ContentTypeId", contentTypes.get(list).get(0).get("StringId").getAsString());
				item.values.addProperty("AuthorId", signedIn().get("Id").getAsInt());
				if (write(exchange, list, item)) {
					item.created = item.modified;
					listItems.put(item.id, item);
					answer(exchange, 201, toJson(exchange, list, item));
				}
			}
		} else if ((matcher = ONE_ITEM.matcher(path)).matches() && method.equals("MERGE")) {
			if ((item = item(exchange, matcher)) != null) {
				String etag = etag(item);
				String ifMatch = exchange.header("If-Match");
				if (ifMatch != null && !ifMatch.equals("*") && !ifMatch.equals(etag)) {
					error(exchange, 412, "-1, Microsoft.SharePoint.Client.ClientServiceException",
							"The request ETag value '" + ifMatch + "' does not match the object's ETag value '" + etag
									+ "'.");
				} else if (write(exchange, matcher.group(1), item)) {
					item.version++;
					exchange.responseHeader("ETag", etag(item)).empty(204);
				}
			}
		} else if ((matcher = ADD_ATTACHMENT.matcher(path)).matches() && method.equals("POST")) {
			if ((item = item(exchange, matcher)) != null) {
				String fileName = unquote(matcher.group(3));
				// Adding a name that the item already has replaces the old content here.
				// SharePoint refuses to add a second attachment of the same name.
				item.attachments.put(fileName, exchange.body());
				item.modified = now();
				item.version++;
				answer(exchange, 200, attachment(exchange, matcher, fileName));
			}
		} else {
			notFound(exchange);
		}
	}

	/**
	 * Writes the body's values into the item as SharePoint keeps them, and stamps who changed it when; false when
	 * the body was refused (answered here).
	 */
	private boolean write(Exchange exchange, String list, Item item) throws IOException {
		JsonObject body = exchange.jsonObject();
		String type = lists.get(list).get("ListItemEntityTypeFullName").getAsString();
		JsonElement metadata = body.get("__metadata");
		String given = metadata != null && metadata.isJsonObject() && metadata.getAsJsonObject().get("type") != null
				&& !metadata.getAsJsonObject().get("type").isJsonNull()
						? metadata.getAsJsonObject().get("type").getAsString()
						: null;
		if (!type.equals(given)) {
			error(exchange, 400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
					"A type named '" + given + "' could not be resolved by the model. When a model is available, each "
							+ "type name must resolve to a valid type.");
			return false;
		}
		JsonObject changes = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			String property = entry.getKey();
			JsonElement value = entry.getValue();
			if (property.equals("__metadata")) {
				continue;
			} else if (property.equals("ContentTypeId")) {
				// the content type of the item, one of the list's
				if (contentTypes.get(list).stream()
						.noneMatch(candidate -> candidate.get("StringId").equals(value))) {
					error(exchange, 400, "-2146232832, Microsoft.SharePoint.SPException", "Content type '"
							+ value + "' not found in web.");
					return false;
				}
				changes.add(property, value);
				continue;
			}
			JsonObject field = writableField(list, property);
			if (field == null) {
				error(exchange, 400, "-1, Microsoft.SharePoint.Client.InvalidClientQueryException",
						"The property '" + property + "' does not exist on type '" + type
								+ "'. Make sure to only use property names that are defined by the type.");
				return false;
			}
			String kind = field.get("TypeAsString").getAsString();
			if (value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty())) {
				changes.add(property, isCollection(kind) ? collection(new JsonArray()) : JsonNull.INSTANCE);
			} else if (kind.equals("Number") || kind.equals("Currency")) {
				changes.addProperty(property, value.getAsDouble());
			} else if (kind.equals("User") || kind.equals("Lookup")) {
				changes.addProperty(property, value.getAsInt());
			} else if (kind.equals("Boolean")) {
				changes.addProperty(property, value.getAsString().equals("true") || value.getAsString().equals("1"));
			} else if (kind.equals("DateTime")) {
				changes.addProperty(property, DATE.format(Instant.parse(value.getAsString())));
			} else if (isCollection(kind)) {
				changes.add(property, collection(value.getAsJsonObject().getAsJsonArray("results")));
			} else if (kind.equals("URL")) {
				JsonObject link = value.getAsJsonObject();
				JsonElement description = link.get("Description");
				changes.add(property, object("__metadata", object("type", "SP.FieldUrlValue"), "Url",
						link.get("Url").getAsString(), "Description",
						description == null || description.isJsonNull() ? link.get("Url").getAsString()
								: description.getAsString()));
			} else {
				changes.addProperty(property, value.getAsString());
			}
			JsonElement written = changes.get(property);
			if (kind.startsWith("User") && !written.isJsonNull()) {
				for (JsonElement id : written.isJsonObject() ? written.getAsJsonObject().getAsJsonArray("results")
						: array(written)) {
					if (users.stream().noneMatch(candidate -> candidate.get("Id").getAsInt() == id.getAsInt())) {
						error(exchange, 400, "-2146232832, Microsoft.SharePoint.SPException",
								"The user does not exist or is not unique.");
						return false;
					}
				}
			}
		}
		changes.entrySet().forEach(entry -> item.values.add(entry.getKey(), entry.getValue()));
		JsonElement parent = item.values.remove("ParentIDId");
		if (parent != null) {
			item.parent = parent.isJsonNull() ? null : parent.getAsInt();
		}
		// the calculated Checkmark: done once % Complete reaches 1
		JsonElement percent = item.values.get("PercentComplete");
		item.values.addProperty("Checkmark", percent != null && !percent.isJsonNull() && percent.getAsDouble() >= 1);
		item.values.addProperty("EditorId", signedIn().get("Id").getAsInt());
		item.modified = now();
		return true;
	}

	/**
	 * The field that a property of a written item sets: user and lookup fields are written as their name with "Id";
	 * a task list also takes its items' parent ("ParentIDId").
	 */
	private JsonObject writableField(String list, String property) {
		if (property.equals("ParentIDId") && lists.get(list).get("BaseTemplate").getAsInt() == TASK_LIST) {
			return object("TypeAsString", "Lookup");
		}
		for (JsonObject field : fields.get(list)) {
			String name = field.get("EntityPropertyName").getAsString();
			String kind = field.get("TypeAsString").getAsString();
			boolean byId = kind.startsWith("User") || kind.startsWith("Lookup");
			if (!field.get("ReadOnlyField").getAsBoolean() && property.equals(byId ? name + "Id" : name)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * The list's items that match $filter, in the order of $orderby, one page of $top after the $skiptoken's item,
	 * with the link to the next page.
	 */
	private void search(Exchange exchange, String list) throws IOException {
		List<Item> found = new ArrayList<>();
		try {
			for (Item item : items.getOrDefault(list, Map.of()).values()) {
				if (matches(toJson(exchange, list, item), exchange.query("$filter"))) {
					found.add(item);
				}
			}
		} catch (BadRequest e) {
			error(exchange, 400, "-2146232832, Microsoft.SharePoint.SPException", e.getMessage());
			return;
		}
		String orderBy = exchange.query("$orderby");
		if (orderBy != null) {
			String[] order = orderBy.trim().split("\\s+");
			// Columns other than Modified and Created sort by the JSON text of their values, so
			// numbers sort as text ("10.0" before "9.0"). A comma-separated list of columns is
			// taken as one column name. SharePoint sorts by the column's type and accepts several
			// columns.
			Comparator<Item> comparator = order[0].equals("Modified") ? Comparator.comparing(item -> item.modified)
					: order[0].equals("Created") ? Comparator.comparing(item -> item.created)
							: Comparator.comparing(item -> String.valueOf(item.values.get(order[0])));
			found.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? comparator.reversed() : comparator);
		}
		int start = 0;
		Matcher after = P_ID.matcher(exchange.query("$skiptoken") == null ? "" : exchange.query("$skiptoken"));
		if (after.find()) {
			int id = Integer.parseInt(after.group(1));
			while (start < found.size() && found.get(start++).id != id) {
				// skips up to the item the previous page ended with
			}
		}
		int top = exchange.query("$top") == null ? 100 : Integer.parseInt(exchange.query("$top"));
		List<Item> page = found.subList(start, Math.min(found.size(), start + top));
		List<JsonObject> answered = new ArrayList<>();
		page.forEach(item -> answered.add(select(toJson(exchange, list, item), exchange.query("$select"))));
		JsonObject results = results(answered);
		if (start + top < found.size()) {
			StringBuilder next = new StringBuilder(base(exchange)).append(exchange.path()).append('?');
			for (Map.Entry<String, List<String>> parameter : exchange.queries().entrySet()) {
				String value = parameter.getKey().equals("$skiptoken")
						? "Paged=TRUE&p_ID=" + page.get(page.size() - 1).id
						: parameter.getValue().get(0);
				next.append(parameter.getKey()).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8))
						.append('&');
			}
			results.addProperty("__next", next.substring(0, next.length() - 1));
		}
		answer(exchange, 200, results);
	}

	/**
	 * Whether the entity's values meet an OData $filter of comparisons joined by "and", such as
	 * {@code ContentTypeId eq '0x01'}, {@code Id eq 7} or {@code Modified gt datetime'2024-01-02T03:04:05Z'}.
	 */
	private static boolean matches(JsonObject entity, String filter) {
		if (filter == null || filter.isBlank()) {
			return true;
		}
		// Only comparisons joined by "and" are understood. SharePoint also takes "or",
		// parentheses, and functions such as startswith and substringof.
		for (String term : filter.trim().split("(?i)\\s+and\\s+")) {
			Matcher matcher = FILTER_TERM.matcher(term.trim());
			if (!matcher.matches()) {
				throw new BadRequest("The expression \"" + term + "\" is not valid.");
			}
			if (!entity.has(matcher.group(1))) {
				throw new BadRequest("Column '" + matcher.group(1) + "' does not exist. It may have been deleted by "
						+ "another user.");
			}
			JsonElement value = entity.get(matcher.group(1));
			String literal = matcher.group(3).trim();
			int comparison;
			if (value.isJsonNull() || literal.equals("null")) {
				comparison = value.isJsonNull() == literal.equals("null") ? 0 : 1;
			} else if (literal.startsWith("datetime'")) {
				comparison = Instant.parse(value.getAsString())
						.compareTo(Instant.parse(literal.substring(9, literal.length() - 1)));
			} else if (literal.startsWith("'")) {
				comparison = value.getAsString().compareTo(unquote(literal.substring(1, literal.length() - 1)));
			} else if (literal.equals("true") || literal.equals("false")) {
				comparison = Boolean.compare(value.getAsBoolean(), Boolean.parseBoolean(literal));
			} else {
				comparison = Double.compare(value.getAsDouble(), Double.parseDouble(literal));
			}
			String operator = matcher.group(2);
			boolean met = operator.equals("eq") ? comparison == 0
					: operator.equals("ne") ? comparison != 0
							: operator.equals("gt") ? comparison > 0
									: operator.equals("ge") ? comparison >= 0
											: operator.equals("lt") ? comparison < 0 : comparison <= 0;
			if (!met) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A refused query: SharePoint's 400.
	 */
	private static final class BadRequest extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	/**
	 * The item as SharePoint answers it: its metadata, ids, dates, author and editor, content type, folder and
	 * whether it has attachments beside its field values.
	 */
	private JsonObject toJson(Exchange exchange, String list, Item item) {
		String id = "Web/Lists(guid'" + list + "')/Items(" + item.id + ")";
		JsonObject json = object("__metadata", object("id", id, "uri", base(exchange) + "/_api/" + id, "etag",
				etag(item), "type", lists.get(list).get("ListItemEntityTypeFullName").getAsString()));
		json.addProperty("Id", item.id);
		json.addProperty("ID", item.id);
		for (JsonObject field : fields.get(list)) {
			// every field of the list, empty where the item has no value
			String name = field.get("EntityPropertyName").getAsString();
			String kind = field.get("TypeAsString").getAsString();
			json.add(kind.startsWith("User") || kind.startsWith("Lookup") ? name + "Id" : name, isCollection(kind)
					? collection(new JsonArray())
					: JsonNull.INSTANCE);
		}
		item.values.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
		json.addProperty("Created", DATE.format(item.created.truncatedTo(ChronoUnit.SECONDS)));
		json.addProperty("Modified", DATE.format(item.modified.truncatedTo(ChronoUnit.SECONDS)));
		json.addProperty("Attachments", !item.attachments.isEmpty());
		json.addProperty("FileDirRef", folders.get(list));
		return json;
	}

	/**
	 * Only the properties that $select names, with the metadata; "*" names all but FileDirRef, which SharePoint
	 * answers only when named.
	 */
	private static JsonObject select(JsonObject json, String select) {
		if (select == null) {
			return json;
		}
		List<String> names = List.of(select.split(","));
		JsonObject selected = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			String name = entry.getKey();
			if (name.equals("__metadata") || names.contains(name)
					|| (names.contains("*") && !name.equals("FileDirRef"))) {
				selected.add(name, entry.getValue());
			}
		}
		return selected;
	}

	private JsonObject attachment(Exchange exchange, Matcher item, String fileName) {
		String escaped = URLEncoder.encode(fileName.replace("'", "''"), StandardCharsets.UTF_8).replace("+", "%20");
		String uri = base(exchange) + "/_api/Web/Lists(guid'" + item.group(1) + "')/Items(" + item.group(2)
				+ ")/AttachmentFiles('" + escaped + "')";
		return object("__metadata", object("id", uri, "uri", uri, "type", "SP.Attachment"), "FileName", fileName,
				"ServerRelativeUrl",
				folders.get(item.group(1)) + "/Attachments/" + item.group(2) + "/" + fileName);
	}

	/**
	 * Whether the list of the matched path is there; if not, answers SharePoint's 404.
	 */
	private boolean list(Exchange exchange, Matcher matcher) throws IOException {
		if (lists.containsKey(matcher.group(1))) {
			return true;
		}
		error(exchange, 404, "-1, System.ArgumentException",
				"List does not exist.\n\nThe page you selected contains a list that does not exist.  It may have been "
						+ "deleted by another user.");
		return false;
	}

	/**
	 * The item of the matched path, or null when there is none (then answered with SharePoint's 404).
	 */
	private Item item(Exchange exchange, Matcher matcher) throws IOException {
		if (!list(exchange, matcher)) {
			return null;
		}
		Item item = items.getOrDefault(matcher.group(1), Map.of()).get(Integer.parseInt(matcher.group(2)));
		if (item == null) {
			error(exchange, 404, "-2147024809, System.ArgumentException",
					"Item does not exist. It may have been deleted by another user.");
		}
		return item;
	}

	/**
	 * The field with the absolute address of its own resource in its metadata.
	 */
	private JsonObject withUri(Exchange exchange, JsonObject field) {
		JsonObject answered = field.deepCopy();
		JsonObject metadata = answered.getAsJsonObject("__metadata");
		metadata.addProperty("uri", base(exchange) + metadata.get("uri").getAsString());
		return answered;
	}

	private JsonObject signedIn() {
		return users.stream().filter(candidate -> candidate.get("LoginName").getAsString().equals(user)).findFirst()
				.orElseThrow();
	}

	/**
	 * Whether values of the kind of field are collections ({@code {"results": [...]}}).
	 */
	private static boolean isCollection(String kind) {
		return kind.endsWith("Multi") || kind.equals("MultiChoice");
	}

	private static String etag(Item item) {
		return "\"" + item.version + "\"";
	}

	/**
	 * A quoted OData string of the path ({@code it''s}) as the name it stands for ({@code it's}).
	 */
	private static String unquote(String quoted) {
		return quoted.replace("''", "'");
	}

	/**
	 * The stand-in's own address, as the request named it.
	 */
	private static String base(Exchange exchange) {
		return "http://" + exchange.header("Host");
	}

	private void answer(Exchange exchange, int status, JsonObject data) throws IOException {
		exchange.json(status, object("d", data));
	}

	private static void error(Exchange exchange, int status, String code, String message) throws IOException {
		exchange.json(status,
				object("error", object("code", code, "message", object("lang", "en-US", "value", message))));
	}

	// seed

	private void user(int id, String title, String loginName, String email) {
		users.add(object("__metadata", object("type", "SP.User"), "Id", id, "Title", title, "LoginName", loginName,
				"Email", email, "IsSiteAdmin", id == 7));
	}

	private String list(String title, String folder, String entityType, int template, boolean hidden,
			boolean catalog) {
		String id = UUID.nameUUIDFromBytes(title.getBytes(StandardCharsets.UTF_8)).toString();
		lists.put(id, object("__metadata", object("type", "SP.List"), "Id", id, "Title", title, "BaseTemplate",
				template, "Hidden", hidden, "IsCatalog", catalog, "ListItemEntityTypeFullName", entityType));
		folders.put(id, folder);
		contentTypes.put(id, new ArrayList<>());
		fields.put(id, new ArrayList<>());
		return id;
	}

	private void contentType(String list, String id, String name) {
		contentTypes.get(list)
				.add(object("__metadata", object("type", "SP.ContentType"), "StringId", id, "Name", name));
	}

	/**
	 * A field of the list, with the properties SharePoint answers for its kind; more properties in pairs.
	 */
	private void field(String list, String name, String title, String kind, boolean required, Object... more) {
		String id = UUID.nameUUIDFromBytes((list + name).getBytes(StandardCharsets.UTF_8)).toString();
		String uri = "/_api/Web/Lists(guid'" + list + "')/Fields(guid'" + id + "')";
		JsonObject field = object("__metadata", object("type", "SP.Field" + kind, "uri", uri),
				"Id", id, "EntityPropertyName", name, "InternalName", name, "Title", title, "TypeAsString", kind,
				"Required", required, "ReadOnlyField", false, "Hidden", false);
		for (int i = 0; i < more.length; i += 2) {
			field.add((String) more[i], tree(more[i + 1]));
		}
		StringBuilder schemaXml = new StringBuilder("<Field Type=\"" + kind + "\" Name=\"" + name + "\" DisplayName=\""
				+ title + "\" Required=\"" + String.valueOf(required).toUpperCase(Locale.ROOT) + "\"");
		if (kind.equals("Note")) {
			schemaXml.append(" RichText=\"TRUE\" RichTextMode=\"FullHtml\"");
		} else if (name.equals("PercentComplete")) {
			schemaXml.append(" Percentage=\"TRUE\" Min=\"0\" Max=\"1\"");
		}
		field.addProperty("SchemaXml", schemaXml.append(" />").toString());
		fields.get(list).add(field);
	}

	private static JsonObject choices(String... choices) {
		JsonArray array = new JsonArray();
		for (String choice : choices) {
			array.add(choice);
		}
		return collection(array);
	}

	// JSON

	private static JsonObject results(List<JsonObject> entities) {
		JsonArray array = new JsonArray();
		entities.forEach(array::add);
		return object("results", array);
	}

	private static JsonObject collection(JsonArray values) {
		return object("__metadata", object("type", "Collection(Edm.String)"), "results", values);
	}

	private static JsonArray array(JsonElement element) {
		JsonArray array = new JsonArray();
		array.add(element);
		return array;
	}

	private static JsonObject object(Object... pairs) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			object.add((String) pairs[i], tree(pairs[i + 1]));
		}
		return object;
	}

	private static JsonElement tree(Object value) {
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		return value == null ? JsonNull.INSTANCE
				: value instanceof Number ? new JsonPrimitive((Number) value)
						: value instanceof Boolean ? new JsonPrimitive((Boolean) value)
								: new JsonPrimitive(value.toString());
	}

	private static Pattern pattern(String regex) {
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
}
