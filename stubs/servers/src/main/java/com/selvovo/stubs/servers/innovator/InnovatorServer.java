// Stand-in for Aras Innovator's web services, as the Innovator connector (063) calls them under a web alias: the OData
// REST API (item types, lists, users, items with their relationships, life cycles, locks, promotion and file
// content), the SOAP service InnovatorServer.aspx (ValidateUser, generateNewGUIDEx) and the vault's upload transaction.
package com.selvovo.stubs.servers.innovator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;
import com.selvovo.stubs.servers.innovator.InnovatorQuery.BadSyntaxException;
import com.selvovo.stubs.servers.innovator.InnovatorQuery.Comparison;
import com.selvovo.stubs.servers.innovator.InnovatorQuery.Options;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for Aras Innovator, as the Innovator connector (063) calls it: the OData REST API under
 * {@code /<web alias>/server/odata} (item types with their properties, relationship types and life cycles, lists,
 * variables, users, items and their relationships, locks, promotion and the content of files), the SOAP service
 * {@code /<web alias>/server/InnovatorServer.aspx} (ValidateUser, generateNewGUIDEx) and the vault under
 * {@code /<web alias>/vault/odata} (a transaction that uploads a file and commits its File item). Every request
 * carries the database, the user and the MD5 hash of the password in the DATABASE, AUTHUSER and AUTHPASSWORD headers.
 * Items are kept in memory by item type; relationships are items whose {@code source_id} is the item they belong to.
 */
public class InnovatorServer extends StandIn {

	/** The database the stand-in serves. */
	public static final String DATABASE = "InnovatorSolutions";

	/** Stands for the server's own URL (with the web alias) in stored values, such as the vault's URL. */
	private static final String SERVER = "$[HTTP_SERVER]";

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
			.withZone(ZoneOffset.UTC);
	private static final Pattern SEGMENT = Pattern.compile("(.+?)(?:\\('([^']*)'\\))?");
	private static final Pattern ID = Pattern.compile("[0-9A-F]{32}");
	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(-?\\d+)/(\\d+)");

	/**
	 * A property that holds another item.
	 */
	private static final class Ref {
		final String type;
		final String id;

		Ref(String type, String id) {
			this.type = type;
			this.id = id;
		}
	}

	/**
	 * An error that the server answers with its JSON error body.
	 */
	private static final class ODataException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		ODataException(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Items by item type name and id. */
	private final Map<String, Map<String, Map<String, Object>>> items = new LinkedHashMap<>();
	/** The content of File items by id. */
	private final Map<String, byte[]> contents = new HashMap<>();
	/** Vault transactions by id: the content uploaded in each, by file id. */
	private final Map<String, Map<String, byte[]>> transactions = new HashMap<>();
	private Map<String, Object> signedIn;

	public InnovatorServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	@Override
	protected void routes() {
		for (String method : new String[] { "GET", "POST", "PATCH", "DELETE" }) {
			route(method, "/{alias}/server/odata/{path*}", this::odata);
		}
		route("POST", "/{alias}/server/InnovatorServer.aspx", this::soap);
		route("POST", "/{alias}/vault/odata/{method}", this::vault);
	}

	@Override
	protected boolean authorize(Exchange exchange) throws Exception {
		String password = exchange.header("AUTHPASSWORD");
		return DATABASE.equals(exchange.header("DATABASE")) && user.equals(exchange.header("AUTHUSER"))
				&& password != null && password.equalsIgnoreCase(md5(secret));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		String message = "Authentication failed for " + exchange.header("AUTHUSER");
		if (exchange.path().endsWith("InnovatorServer.aspx")) {
			exchange.xml(500, envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server.Authentication</faultcode>"
					+ "<faultstring>" + message + "</faultstring></SOAP-ENV:Fault>"));
		} else {
			error(exchange, 400, "SOAP-ENV:Server.Authentication", message);
		}
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "NotFound", "No resource at " + exchange.path());
	}

	// OData

	private synchronized void odata(Exchange exchange) throws Exception {
		try {
			String[] segments = exchange.pathVariable("path").split("/");
			if (segments.length == 1 && segments[0].startsWith("method.")) {
				method(exchange, segments[0].substring("method.".length()));
				return;
			}
			Matcher first = segment(segments[0]);
			String type = typeChecked(first.group(1));
			String key = first.group(2);
			if (segments.length == 1 && key == null) {
				if ("GET".equals(exchange.method())) {
					list(exchange, type, new ArrayList<>(store(type).values()));
				} else if ("POST".equals(exchange.method())) {
					Map<String, Object> created = create(type, exchange.jsonObject(), null);
					exchange.json(201, render(exchange, type, created, InnovatorQuery.options(null, null)));
				} else {
					notFound(exchange);
				}
				return;
			}
			Map<String, Object> item = item(type, key);
			if (segments.length == 1) {
				itemRequest(exchange, type, item);
				return;
			}
			Matcher second = segment(segments[1]);
			Object property = item.get(second.group(1));
			if (property instanceof Ref && second.group(2) == null) {
				// a property that holds an item: that item, or the content of that file
				Ref ref = (Ref) property;
				Map<String, Object> target = item(ref.type, ref.id);
				if (segments.length == 3 && "$value".equals(segments[2]) && "File".equals(ref.type)) {
					exchange.respond(200, "application/octet-stream", contents.getOrDefault(ref.id, new byte[0]));
				} else if (segments.length == 2 && "GET".equals(exchange.method())) {
					exchange.json(200, render(exchange, ref.type, target, queryOptions(exchange)));
				} else {
					notFound(exchange);
				}
				return;
			}
			String relationship = typeChecked(second.group(1));
			if (segments.length > 2) {
				notFound(exchange);
			} else if (second.group(2) != null) {
				Map<String, Object> child = item(relationship, second.group(2));
				if (!isSource(item, child)) {
					throw noItems(relationship);
				}
				itemRequest(exchange, relationship, child);
			} else if ("GET".equals(exchange.method())) {
				list(exchange, relationship, children(relationship, item));
			} else if ("POST".equals(exchange.method())) {
				Map<String, Object> created = create(relationship, exchange.jsonObject(), item);
				exchange.json(201, render(exchange, relationship, created, InnovatorQuery.options(null, null)));
			} else {
				notFound(exchange);
			}
		} catch (ODataException e) {
			error(exchange, e.status, String.valueOf(e.status), e.getMessage());
		} catch (BadSyntaxException e) {
			error(exchange, 400, "400", e.getMessage());
		}
	}

	/**
	 * A segment of the path: a name, with {@code ('key')} where it names one item.
	 */
	private static Matcher segment(String segment) {
		Matcher matcher = SEGMENT.matcher(segment);
		if (!matcher.matches()) {
			throw new BadSyntaxException(segment);
		}
		return matcher;
	}

	private void itemRequest(Exchange exchange, String type, Map<String, Object> item) throws IOException {
		switch (exchange.method()) {
		case "GET":
			exchange.json(200, render(exchange, type, item, queryOptions(exchange)));
			break;
		case "PATCH":
			edit(type, item, exchange.jsonObject());
			exchange.json(200, render(exchange, type, item, InnovatorQuery.options(null, null)));
			break;
		case "DELETE":
			delete(type, item);
			exchange.empty(204);
			break;
		default:
			notFound(exchange);
		}
	}

	/**
	 * Answers the items that pass the filter, in the requested order, a page at a time when the client prefers a
	 * page size: the next page is linked by {@code @odata.nextLink}.
	 */
	private void list(Exchange exchange, String type, List<Map<String, Object>> candidates) throws IOException {
		List<List<Comparison>> filter = InnovatorQuery.filter(exchange.query("$filter"));
		for (List<Comparison> comparisons : filter) {
			for (Comparison comparison : comparisons) {
				if (isIdProperty(comparison.property)) {
					checkId(comparison.value);
				}
			}
		}
		List<Map<String, Object>> found = candidates.stream()
				.filter(item -> InnovatorQuery.matches(filter, property -> text(item.get(property))))
				.collect(Collectors.toList());
		// Only the first word names the sort property, so a comma-separated list of several, which
		// OData allows, is taken here as a single property name.
		String orderBy = exchange.query("$orderby");
		if (orderBy != null) {
			String[] order = orderBy.trim().split("\\s+");
			Comparator<Map<String, Object>> comparator = (a, b) -> compare(sortKey(a.get(order[0])),
					sortKey(b.get(order[0])));
			found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
		}
		// $top is not read, so every item from $skip on is answered, a page at a time where a page
		// size is preferred. OData would answer at most $top items.
		int skip = exchange.query("$skip") == null ? 0 : Integer.parseInt(exchange.query("$skip"));
		int size = pageSize(exchange.header("Prefer"));
		int end = Math.min(found.size(), size > 0 ? skip + size : found.size());
		Options options = queryOptions(exchange);
		JsonArray values = new JsonArray();
		for (Map<String, Object> item : found.subList(Math.min(skip, end), end)) {
			values.add(render(exchange, type, item, options));
		}
		JsonObject page = new JsonObject();
		page.add("value", values);
		if (end < found.size()) {
			page.addProperty("@odata.nextLink", nextLink(exchange, end));
		}
		exchange.json(200, page);
	}

	/**
	 * The URL of the page from the given item on: the request's own with $skip, spaces in the query left as they are.
	 */
	private String nextLink(Exchange exchange, int skip) {
		StringBuilder link = new StringBuilder(base(exchange)).append(exchange.path().replace(" ", "%20"))
				.append('?');
		exchange.queries().forEach((name, values) -> {
			if (!"$skip".equals(name)) {
				for (String value : values) {
					link.append(encode(name)).append('=').append(encode(value)).append('&');
				}
			}
		});
		return link.append("$skip=").append(skip).toString();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", " ").replace("%24", "$")
				.replace("%27", "'").replace("%2C", ",");
	}

	private static int pageSize(String prefer) {
		Matcher matcher = prefer == null ? null : Pattern.compile("odata\\.maxpagesize=(\\d+)").matcher(prefer);
		return matcher != null && matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	private static Comparable<?> sortKey(Object value) {
		return value instanceof Ref ? ((Ref) value).id : value instanceof Comparable ? (Comparable<?>) value : null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Comparable a, Comparable b) {
		return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
	}

	private Options queryOptions(Exchange exchange) {
		return InnovatorQuery.options(exchange.query("$select"), exchange.query("$expand"));
	}

	/**
	 * The item as JSON: its selected properties (an item held by a property as its id and keyed name, or the item
	 * itself where expanded) and the expanded relationships.
	 */
	private JsonObject render(Exchange exchange, String type, Map<String, Object> item, Options options) {
		JsonObject json = new JsonObject();
		item.forEach((name, value) -> {
			if (!options.selects(name)) {
				return;
			}
			Options expanded = options.expand.get(name);
			if (value instanceof Ref) {
				Ref ref = (Ref) value;
				Map<String, Object> target = store(ref.type).get(ref.id);
				if (expanded != null) {
					json.add(name, target == null ? JsonNull.INSTANCE : render(exchange, ref.type, target, expanded));
				} else {
					json.addProperty(name + "@aras.id", ref.id);
					json.addProperty(name + "@aras.keyed_name", target == null ? null : (String) target.get("keyed_name"));
				}
			} else if (value == null) {
				json.add(name, JsonNull.INSTANCE);
			} else {
				json.add(name, primitive(exchange, value));
			}
		});
		options.expand.forEach((name, expanded) -> {
			if (item.containsKey(name)) {
				return;
			}
			String relationship = type(name);
			if (relationship == null) {
				throw new BadSyntaxException(name);
			}
			JsonArray children = new JsonArray();
			for (Map<String, Object> child : children(relationship, item)) {
				children.add(render(exchange, relationship, child, expanded));
			}
			json.add(name, children);
		});
		return json;
	}

	private JsonElement primitive(Exchange exchange, Object value) {
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Instant) {
			return new JsonPrimitive(DATE_TIME.format((Instant) value));
		}
		return new JsonPrimitive(value.toString().replace(SERVER, base(exchange) + "/" + exchange.pathVariable("alias")));
	}

	/**
	 * A new item of the type from the body's properties; a relationship belongs to the given item.
	 */
	private Map<String, Object> create(String type, JsonObject body, Map<String, Object> source) {
		Map<String, Object> item = newItem(type);
		if (source != null) {
			item.put("source_id", new Ref(typeOf(source), (String) source.get("id")));
		}
		apply(type, item, body);
		for (Map<String, Object> property : properties(type)) {
			if ("1".equals(property.get("is_required")) && item.get(property.get("name")) == null) {
				throw new ODataException(400, "The required property '" + property.get("name") + "' of "
						+ type + " has no value");
			}
		}
		Map<String, Object> lifeCycle = lifeCycleMap(type);
		if (lifeCycle != null) {
			Ref start = (Ref) lifeCycle.get("start_state");
			item.put("state", store(start.type).get(start.id).get("name"));
		}
		keyedName(type, item);
		store(type).put((String) item.get("id"), item);
		return item;
	}

	/**
	 * A lock or an unlock ({@code @aras.action}), else changes the properties of the body and the modified time.
	 */
	private void edit(String type, Map<String, Object> item, JsonObject body) {
		JsonElement action = body.remove("@aras.action");
		if (action != null && "lock".equals(action.getAsString())) {
			if (item.get("locked_by_id") != null) {
				throw new ODataException(500, "Aras.Server.Core.ItemIsAlreadyLockedException: The item "
						+ item.get("keyed_name") + " is already locked");
			}
			item.put("locked_by_id", ref(signedIn));
		} else if (action != null && "unlock".equals(action.getAsString())) {
			if (item.get("locked_by_id") == null) {
				throw new ODataException(500, "Aras.Server.Core.ItemIsNotLockedException: The item "
						+ item.get("keyed_name") + " is not locked");
			}
			item.put("locked_by_id", null);
		} else {
			apply(type, item, body);
			item.put("modified_on", now());
			item.put("modified_by_id", ref(signedIn));
			keyedName(type, item);
		}
	}

	private void delete(String type, Map<String, Object> item) {
		store(type).remove(item.get("id"));
		contents.remove(item.get("id"));
		for (Map<String, Map<String, Object>> store : items.values()) {
			store.values().removeIf(child -> isSource(item, child));
		}
	}

	/**
	 * Sets the properties of the body on the item, each as the type's property takes it: an item by its id (it
	 * must exist), a number, or text.
	 */
	private void apply(String type, Map<String, Object> item, JsonObject body) {
		List<Map<String, Object>> properties = properties(type);
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			String name = entry.getKey();
			JsonElement value = entry.getValue();
			Map<String, Object> property = properties.stream().filter(p -> name.equals(p.get("name"))).findFirst()
					.orElse(null);
			String targetType = "related_id".equals(name) ? relatedType(type) : null;
			if (property == null && targetType == null && !properties.isEmpty()) {
				throw new ODataException(400, "The property '" + name + "' does not exist on " + type);
			}
			if (value.isJsonNull()) {
				item.put(name, null);
			} else if (targetType != null || property != null && "item".equals(property.get("data_type"))) {
				String target = targetType != null ? targetType
						: (String) item((Ref) property.get("data_source")).get("name");
				item.put(name, new Ref(target, (String) item(target, value.getAsString()).get("id")));
			} else if (property != null && "integer".equals(property.get("data_type"))) {
				item.put(name, number(name, value).longValue());
			} else if (property != null && ("float".equals(property.get("data_type"))
					|| "decimal".equals(property.get("data_type")))) {
				item.put(name, number(name, value).doubleValue());
			} else {
				item.put(name, value.getAsJsonPrimitive().isNumber() ? value.getAsNumber() : value.getAsString());
			}
		}
	}

	private static Number number(String name, JsonElement value) {
		try {
			return Double.valueOf(value.getAsString().trim());
		} catch (NumberFormatException e) {
			throw new ODataException(400, "The value '" + value.getAsString() + "' of " + name + " is no number");
		}
	}

	private void method(Exchange exchange, String name) throws IOException {
		if ("Confirm User Password".equals(name) && "POST".equals(exchange.method())) {
			JsonObject result = new JsonObject();
			result.addProperty("login_name", (String) signedIn.get("login_name"));
			exchange.json(200, result);
		} else if ("promoteItem".equals(name) && "POST".equals(exchange.method())) {
			JsonObject body = exchange.jsonObject();
			String type = typeChecked(body.get("@odata.type").getAsString().replaceFirst("^#", ""));
			Map<String, Object> item = item(type, body.get("@id").getAsString());
			promote(type, item, body.get("state").getAsString());
			exchange.json(200, render(exchange, type, item, InnovatorQuery.options(null, null)));
		} else {
			throw new ODataException(404, "The method '" + name + "' does not exist");
		}
	}

	/**
	 * Moves the item to the state along a transition of its type's life cycle from its current state.
	 */
	private void promote(String type, Map<String, Object> item, String state) {
		Map<String, Object> lifeCycle = lifeCycleMap(type);
		boolean allowed = lifeCycle != null && children("Life Cycle Transition", lifeCycle).stream()
				.anyMatch(transition -> Objects.equals(item.get("state"), item((Ref) transition.get("from_state"))
						.get("name")) && state.equals(item((Ref) transition.get("to_state")).get("name")));
		if (!allowed) {
			throw new ODataException(500, "Cannot promote " + item.get("keyed_name") + " from " + item.get("state")
					+ " to " + state);
		}
		item.put("state", state);
		item.put("modified_on", now());
		item.put("modified_by_id", ref(signedIn));
	}

	// SOAP

	private synchronized void soap(Exchange exchange) throws Exception {
		String action = String.valueOf(exchange.header("SOAPAction")).replace("\"", "");
		Element body = firstElement(exchange.xml().getDocumentElement(), "Body");
		Element request = body == null ? null : firstElement(body, null);
		if ("ValidateUser".equals(action)) {
			exchange.xml(200, envelope("<Result><id>" + signedIn.get("id") + "</id><login_name>"
					+ signedIn.get("login_name") + "</login_name><database>" + DATABASE + "</database></Result>"));
		} else if ("generateNewGUIDEx".equalsIgnoreCase(action) && request != null) {
			int quantity = Integer.parseInt(request.getAttribute("quantity").isEmpty() ? "1"
					: request.getAttribute("quantity"));
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < quantity; i++) {
				ids.add(newId());
			}
			exchange.xml(200, envelope("<Result><ids>" + String.join(",", ids) + "</ids></Result>"));
		} else {
			exchange.xml(500, envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
					+ "The action '" + action + "' is not supported</faultstring></SOAP-ENV:Fault>"));
		}
	}

	private static Element firstElement(Node parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String envelope(String body) {
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	// vault

	private synchronized void vault(Exchange exchange) throws Exception {
		try {
			switch (exchange.pathVariable("method")) {
			case "vault.BeginTransaction":
				String transactionId = newId();
				transactions.put(transactionId, new HashMap<>());
				JsonObject transaction = new JsonObject();
				transaction.addProperty("transactionId", transactionId);
				exchange.json(200, transaction);
				break;
			case "vault.UploadFile":
				upload(exchange);
				exchange.empty(200);
				break;
			case "vault.CommitTransaction":
				exchange.respond(200, "multipart/mixed; boundary=batchresponse", commit(exchange)
						.getBytes(StandardCharsets.UTF_8));
				break;
			default:
				notFound(exchange);
			}
		} catch (ODataException e) {
			error(exchange, e.status, String.valueOf(e.status), e.getMessage());
		}
	}

	/**
	 * Keeps the content of a file in the transaction; one range holds all of it.
	 */
	private void upload(Exchange exchange) {
		Map<String, byte[]> transaction = transaction(exchange.header("transactionId"));
		String fileId = exchange.query("fileId");
		Matcher range = CONTENT_RANGE.matcher(String.valueOf(exchange.header("Content-Range")));
		byte[] content = exchange.body();
		if (fileId == null || !range.matches() || Long.parseLong(range.group(1)) != 0
				|| Long.parseLong(range.group(2)) + 1 != content.length
				|| Long.parseLong(range.group(3)) != content.length) {
			throw new ODataException(400, "The upload of file " + fileId + " does not match its Content-Range "
					+ exchange.header("Content-Range"));
		}
		transaction.put(fileId, content);
	}

	/**
	 * Creates the File items that the batch of the transaction posts, with the content uploaded for them, and answers
	 * the batch's responses.
	 */
	private String commit(Exchange exchange) {
		Map<String, byte[]> transaction = transaction(exchange.header("transactionid"));
		String contentType = String.valueOf(exchange.header("Content-Type"));
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			throw new ODataException(400, "The batch has no boundary");
		}
		String boundary = contentType.substring(at + "boundary=".length()).trim();
		StringBuilder responses = new StringBuilder();
		for (String part : exchange.text().split("--" + Pattern.quote(boundary))) {
			int request = part.indexOf("POST ");
			int json = part.indexOf('{');
			int line = part.indexOf('\n', request);
			if (request < 0 || json < 0 || line < 0 || !part.substring(request, line).contains("/server/odata/File ")) {
				continue;
			}
			JsonObject file = JsonParser.parseString(part.substring(json, part.lastIndexOf('}') + 1))
					.getAsJsonObject();
			String id = file.get("id").getAsString();
			byte[] content = transaction.get(id);
			if (content == null || file.get("file_size").getAsLong() != content.length) {
				throw new ODataException(400, "The content uploaded for file " + id + " does not match its size");
			}
			Map<String, Object> item = newItem("File");
			item.put("id", id);
			item.put("config_id", new Ref("File", id));
			item.put("filename", file.get("filename").getAsString());
			item.put("file_size", (long) content.length);
			item.put("comments", file.has("comments") ? file.get("comments").getAsString() : null);
			keyedName("File", item);
			store("File").put(id, item);
			contents.put(id, content);
			for (JsonElement located : file.getAsJsonArray("Located")) {
				Map<String, Object> location = newItem("Located");
				location.put("source_id", new Ref("File", id));
				location.put("related_id", ref(item("Vault", located.getAsJsonObject().get("related_id").getAsString())));
				location.put("file_version", located.getAsJsonObject().get("file_version").getAsLong());
				store("Located").put((String) location.get("id"), location);
			}
			responses.append("--batchresponse\r\nContent-Type: application/http\r\n\r\nHTTP/1.1 201 Created\r\n"
					+ "Content-Type: application/json\r\n\r\n").append(GSON.toJson(render(exchange, "File", item,
							InnovatorQuery.options(null, null)))).append("\r\n");
		}
		transactions.remove(exchange.header("transactionid"));
		return responses.append("--batchresponse--").toString();
	}

	private Map<String, byte[]> transaction(String id) {
		Map<String, byte[]> transaction = transactions.get(id);
		if (transaction == null) {
			throw new ODataException(400, "The vault transaction " + id + " is not open");
		}
		return transaction;
	}

	// items

	private Map<String, Map<String, Object>> store(String type) {
		return items.computeIfAbsent(type, key -> new LinkedHashMap<>());
	}

	private String typeOf(Map<String, Object> item) {
		return items.entrySet().stream().filter(entry -> entry.getValue().get(item.get("id")) == item)
				.map(Map.Entry::getKey).findFirst().orElseThrow();
	}

	/**
	 * The name of the item type, whatever the case it is written in; null when there is none.
	 */
	private String type(String name) {
		return store("ItemType").values().stream().map(type -> (String) type.get("name"))
				.filter(typeName -> typeName.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private String typeChecked(String name) {
		String type = type(name);
		if (type == null) {
			throw new ODataException(404, "The ItemType '" + name + "' does not exist");
		}
		return type;
	}

	private Map<String, Object> item(String type, String id) {
		if (id == null) {
			throw new ODataException(404, "No items of type " + type + " found.");
		}
		checkId(id);
		Map<String, Object> item = store(type).get(id);
		if (item == null) {
			throw noItems(type);
		}
		return item;
	}

	private Map<String, Object> item(Ref ref) {
		return item(ref.type, ref.id);
	}

	private static ODataException noItems(String type) {
		return new ODataException(404, "No items of type " + type + " found.");
	}

	private static void checkId(String id) {
		if (!ID.matcher(id).matches()) {
			throw new ODataException(500, "'" + id + "' is not a valid id");
		}
	}

	private static boolean isIdProperty(String property) {
		return "id".equals(property) || "config_id".equals(property) || "source_id".equals(property)
				|| "related_id".equals(property);
	}

	/**
	 * The relationships of the type that belong to the item.
	 */
	private List<Map<String, Object>> children(String relationship, Map<String, Object> item) {
		return store(relationship).values().stream().filter(child -> isSource(item, child))
				.collect(Collectors.toList());
	}

	private static boolean isSource(Map<String, Object> item, Map<String, Object> child) {
		Object source = child.get("source_id");
		return source instanceof Ref && ((Ref) source).id.equals(item.get("id"));
	}

	/**
	 * The properties that the item type declares ({@code Property} items).
	 */
	private List<Map<String, Object>> properties(String type) {
		Map<String, Object> itemType = itemType(type);
		return itemType == null ? List.of() : children("Property", itemType);
	}

	private Map<String, Object> itemType(String type) {
		return store("ItemType").values().stream().filter(itemType -> type.equals(itemType.get("name")))
				.findFirst().orElse(null);
	}

	/**
	 * The item type that a relationship type relates its items to.
	 */
	private String relatedType(String relationship) {
		return store("RelationshipType").values().stream()
				.filter(relationshipType -> relationship.equals(item((Ref) relationshipType.get("relationship_id"))
						.get("name")))
				.map(relationshipType -> (String) item((Ref) relationshipType.get("related_id")).get("name"))
				.findFirst().orElse(null);
	}

	private Map<String, Object> lifeCycleMap(String type) {
		Map<String, Object> itemType = itemType(type);
		return itemType == null ? null : children("ItemType Life Cycle", itemType).stream()
				.map(lifeCycle -> item((Ref) lifeCycle.get("related_id"))).findFirst().orElse(null);
	}

	/**
	 * A new item of the type with an id, as its own configuration, and the creation's time and user; the type's
	 * properties without a value yet.
	 */
	private Map<String, Object> newItem(String type) {
		Map<String, Object> item = new LinkedHashMap<>();
		for (Map<String, Object> property : properties(type)) {
			item.put((String) property.get("name"), null);
		}
		String id = newId();
		Instant now = now();
		item.put("id", id);
		item.put("config_id", new Ref(type, id));
		item.put("created_on", now);
		item.put("modified_on", now);
		if (signedIn != null) {
			item.put("created_by_id", ref(signedIn));
			item.put("modified_by_id", ref(signedIn));
		}
		item.put("keyed_name", id);
		return item;
	}

	/**
	 * Sets the name that the item is known by, which depends on its type.
	 */
	private static void keyedName(String type, Map<String, Object> item) {
		Object name;
		switch (type) {
		case "User":
			name = item.get("first_name") + " " + item.get("last_name");
			break;
		case "Part":
		case "PR":
			name = item.get("item_number");
			break;
		case "File":
			name = item.get("filename");
			break;
		default:
			name = item.containsKey("name") ? item.get("name") : item.get("id");
		}
		item.put("keyed_name", name);
	}

	private Map<String, Object> add(String type, Object... properties) {
		Map<String, Object> item = newItem(type);
		for (int i = 0; i < properties.length; i += 2) {
			item.put((String) properties[i], properties[i + 1]);
		}
		keyedName(type, item);
		store(type).put((String) item.get("id"), item);
		return item;
	}

	private Ref ref(Map<String, Object> item) {
		return new Ref(typeOf(item), (String) item.get("id"));
	}

	private String newId() {
		return String.format("%032X", nextId());
	}

	private static String text(Object value) {
		return value == null ? null : value instanceof Ref ? ((Ref) value).id
				: value instanceof Instant ? DATE_TIME.format((Instant) value) : value.toString();
	}

	private String base(Exchange exchange) {
		return (isHttps() ? "https" : "http") + "://" + exchange.header("Host");
	}

	private static void error(Exchange exchange, int status, String code, String message) throws IOException {
		JsonObject detail = new JsonObject();
		detail.addProperty("code", code);
		detail.addProperty("message", message);
		JsonObject error = new JsonObject();
		error.add("error", detail);
		exchange.json(status, error);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	// seed

	/**
	 * The item types Part and PR (problem report) with their properties, relationships and life cycles, the lists
	 * their properties take values from, the server's variables, three users and the vault.
	 */
	private void seed() {
		Map<String, Map<String, Object>> types = new LinkedHashMap<>();
		for (String type : new String[] { "ItemType", "Property", "RelationshipType", "ItemType Life Cycle", "List",
				"Value", "Filter Value", "Variable", "User", "Vault", "File", "Located", "Life Cycle Map",
				"Life Cycle State", "Life Cycle Transition", "Part", "Part BOM", "Part File", "Part Reviewer", "PR" }) {
			types.put(type, add("ItemType", "name", type));
		}
		Map<String, Object> vault = add("Vault", "name", "Default", "vault_url", SERVER + "/vault/vaultserver.aspx");
		signedIn = add("User", "login_name", user, "first_name", "Innovator", "last_name", "Admin", "email",
				user + "@example.com", "default_vault", ref(vault));
		for (Map<String, Map<String, Object>> store : items.values()) {
			for (Map<String, Object> item : store.values()) {
				item.put("created_by_id", ref(signedIn));
				item.put("modified_by_id", ref(signedIn));
			}
		}
		add("User", "login_name", "alice", "first_name", "Alice", "last_name", "Archer", "email", "alice@example.com",
				"default_vault", ref(vault));
		add("User", "login_name", "bob", "first_name", "Bob", "last_name", "Baker", "email", "bob@example.com",
				"default_vault", ref(vault));
		String[][] variables = { { "VersionMajor", "12" }, { "VersionMinor", "0" }, { "VersionServicePack", "SP9" },
				{ "VersionBuild", "1234" }, { "MSBuildNumber", "12.0.9.1234" }, { "CorporateTimeZone", "UTC" },
				{ "DefaultLanguage", "en" }, { "DefaultLocale", "en-US" } };
		for (String[] variable : variables) {
			add("Variable", "name", variable[0], "value", variable[1]);
		}
		Map<String, Object> makeBuy = list("Part Make Buy", "Make", "Make", "Buy", "Buy");
		Map<String, Object> priority = list("PR Priority", "1", "High", "2", "Medium", "3", "Low");

		Map<String, Object> part = types.get("Part");
		systemProperties(part, "Part Number", types.get("User"));
		property(part, "name", "string", "Name", "stored_length", 128);
		property(part, "description", "text", "Description");
		property(part, "classification", "string", "Classification", "stored_length", 512);
		property(part, "major_rev", "string", "Revision", "readonly", "1", "stored_length", 8);
		property(part, "make_buy", "list", "Make/Buy", "data_source", ref(makeBuy));
		property(part, "cost", "decimal", "Cost", "prec", 10, "scale", 2);
		property(part, "weight", "float", "Weight");
		property(part, "is_standard", "boolean", "Standard Part");
		property(part, "effective_date", "date", "Effective Date", "pattern", "short_date");
		property(part, "owned_by_id", "item", "Owner", "data_source", ref(types.get("User")));
		relationshipType(part, types.get("Part BOM"), part, "BOM");
		relationshipType(part, types.get("Part File"), types.get("File"), "Files");
		relationshipType(part, types.get("Part Reviewer"), types.get("User"), "Reviewers");
		lifeCycle(part, "Part", "Preliminary", "In Review", "Released");

		Map<String, Object> pr = types.get("PR");
		systemProperties(pr, "PR Number", types.get("User"));
		property(pr, "title", "string", "Title", "stored_length", 128);
		property(pr, "description", "text", "Description");
		property(pr, "priority", "list", "Priority", "data_source", ref(priority));
		property(pr, "part_id", "item", "Part", "data_source", ref(part));
		lifeCycle(pr, "PR", "New", "In Work", "Closed");
	}

	private void systemProperties(Map<String, Object> type, String numberLabel, Map<String, Object> userType) {
		property(type, "id", "string", "ID", "is_required", "1", "readonly", "1", "stored_length", 32);
		property(type, "config_id", "item", "Config ID", "is_required", "1", "readonly", "1", "data_source",
				ref(type));
		property(type, "keyed_name", "string", "Keyed Name", "readonly", "1", "stored_length", 128);
		property(type, "item_number", "string", numberLabel, "is_required", "1", "stored_length", 32);
		property(type, "state", "string", "State", "readonly", "1", "stored_length", 32);
		property(type, "created_on", "date", "Created On", "readonly", "1");
		property(type, "created_by_id", "item", null, "readonly", "1", "data_source", ref(userType));
		property(type, "modified_on", "date", "Modified On", "readonly", "1");
		property(type, "modified_by_id", "item", null, "readonly", "1", "data_source", ref(userType));
		property(type, "locked_by_id", "item", "Locked By", "readonly", "1", "data_source", ref(userType));
	}

	private void property(Map<String, Object> type, String name, String dataType, String label, Object... more) {
		Map<String, Object> property = add("Property", "source_id", ref(type), "name", name, "label", label,
				"data_type", dataType, "is_required", "0", "readonly", "0", "prec", null, "scale", null,
				"stored_length", null, "pattern", null, "data_source", null);
		for (int i = 0; i < more.length; i += 2) {
			property.put((String) more[i], more[i + 1]);
		}
	}

	private void relationshipType(Map<String, Object> source, Map<String, Object> relationship,
			Map<String, Object> related, String label) {
		add("RelationshipType", "name", relationship.get("name"), "label", label, "source_id", ref(source),
				"related_id", ref(related), "relationship_id", ref(relationship));
	}

	/**
	 * A list of values and labels, in pairs.
	 */
	private Map<String, Object> list(String name, String... valuesAndLabels) {
		Map<String, Object> list = add("List", "name", name);
		for (int i = 0; i < valuesAndLabels.length; i += 2) {
			add("Value", "source_id", ref(list), "value", valuesAndLabels[i], "label", valuesAndLabels[i + 1]);
		}
		return list;
	}

	/**
	 * A life cycle of states one after the other, the first the start state, each promotable to the next.
	 */
	private void lifeCycle(Map<String, Object> type, String name, String... states) {
		Map<String, Object> map = add("Life Cycle Map", "name", name);
		Map<String, Object> previous = null;
		for (String state : states) {
			Map<String, Object> current = add("Life Cycle State", "source_id", ref(map), "name", state);
			if (previous == null) {
				map.put("start_state", ref(current));
			} else {
				add("Life Cycle Transition", "source_id", ref(map), "from_state", ref(previous), "to_state",
						ref(current));
			}
			previous = current;
		}
		add("ItemType Life Cycle", "source_id", ref(type), "related_id", ref(map));
	}
}
