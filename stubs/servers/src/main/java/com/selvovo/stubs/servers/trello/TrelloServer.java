// Stand-in for Trello's REST API (/1), as the Trello connector (098) calls it: the member, boards, lists, labels,
// custom fields, plugins and organizations it lists; cards created, read, updated, deleted and searched by board;
// custom field items, comment actions, attachments (uploads, web links and card links) and the batch call.
package com.selvovo.stubs.servers.trello;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for Trello's REST API as the Trello connector calls it. Every request must carry the header
 * {@code Authorization: OAuth oauth_consumer_key="<user>", oauth_token="<secret>"}, the API key and token it was
 * started with; otherwise it answers Trello's 401 refusal in plain text. Errors are Trello's plain-text answers
 * ({@code invalid id}, {@code invalid value for idList}, ...). Cards, their custom field items, comment actions and
 * attachments are kept in memory; the member, boards, lists, labels, custom fields, plugins and organization are a
 * seed made at start.
 */
public class TrelloServer extends StandIn {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	private static final Pattern ID = Pattern.compile("[0-9a-f]{24}");
	private static final Pattern SHORT_LINK = Pattern.compile("[A-Za-z0-9]{8}");
	private static final Pattern OAUTH_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final String NOT_FOUND = "The requested resource was not found.";
	private static final String CARD_URL_BASE = "https://trello.com/c/";
	private static final String HELLO_EPICS = "https://powerup.helloepics.com/manifest.json";
	private static final double POSITION_STEP = 16384;

	private final Map<String, JsonObject> members = new LinkedHashMap<>();
	private final Map<String, JsonObject> organizations = new LinkedHashMap<>();
	private final Map<String, JsonObject> boards = new LinkedHashMap<>();
	private final Map<String, List<String>> boardMembers = new HashMap<>();
	private final Map<String, JsonArray> boardPlugins = new HashMap<>();
	private final Map<String, List<String>> organizationMembers = new HashMap<>();
	private final Map<String, JsonObject> lists = new LinkedHashMap<>();
	private final Map<String, JsonObject> labels = new LinkedHashMap<>();
	private final Map<String, JsonObject> customFields = new LinkedHashMap<>();
	private final Map<String, JsonObject> cards = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> customFieldItems = new HashMap<>();
	private final Map<String, List<JsonObject>> attachments = new HashMap<>();
	private final Map<String, byte[]> attachmentContents = new HashMap<>();
	private final List<JsonObject> actions = new ArrayList<>();
	private final Map<String, Integer> lastIdShort = new HashMap<>();
	private final String me;

	public TrelloServer(String user, String secret) {
		super(user, secret);
		me = member("hubuser", "Hub User");
		String alice = member("alice", "Alice Archer");
		String bob = member("bob", "Bob Baker");
		String organization = newId();
		organizations.put(organization, object("id", organization, "name", "selvovoteam", "displayName",
				"Selvovo Team"));
		organizationMembers.put(organization, List.of(me, alice, bob));

		String development = board("Development", List.of(me, alice, bob), plugin("Hello Epics", HELLO_EPICS));
		list(development, "To Do", false);
		list(development, "Doing", false);
		list(development, "Done", false);
		list(development, "Old ideas", true);
		label(development, "Bug", "red");
		label(development, "Feature", "green");
		label(development, "", "blue");
		customField(development, "Customer", "text");
		customField(development, "Estimate", "number");
		customField(development, "Approved", "checkbox");
		customField(development, "Deadline", "date");
		JsonObject priority = customField(development, "Priority", "list");
		JsonArray options = new JsonArray();
		for (String text : new String[] { "High", "Low" }) {
			JsonObject value = new JsonObject();
			value.addProperty("text", text);
			options.add(object("id", newId(), "idCustomField", priority.get("id").getAsString(), "value", value));
		}
		priority.add("options", options);

		String operations = board("Operations", List.of(me));
		list(operations, "Inbox", false);
		label(operations, "Urgent", "orange");
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	/**
	 * Only the Authorization header is read here. Trello also accepts the key and token as query
	 * parameters, but this stub refuses a request that sends them that way.
	 */
	@Override
	protected boolean authorize(Exchange exchange) {
		Map<String, String> oauth = oauth(exchange);
		return user.equals(oauth.get("oauth_consumer_key")) && secret.equals(oauth.get("oauth_token"));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		Map<String, String> oauth = oauth(exchange);
		if (!user.equals(oauth.get("oauth_consumer_key"))) {
			exchange.text(401, "invalid key");
		} else if (oauth.get("oauth_token") == null) {
			exchange.text(401, "unauthorized permission requested");
		} else {
			exchange.text(401, "invalid token");
		}
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.text(404, "Cannot " + exchange.method() + " " + exchange.path());
	}

	@Override
	protected void routes() {
		route("GET", "/1/members/me", exchange -> exchange.json(200, members.get(me)));
		route("GET", "/1/members/me/boards", exchange -> exchange.json(200, filter(boards.values(),
				board -> boardMembers.get(board.get("id").getAsString()).contains(me), exchange.query("fields"))));
		route("GET", "/1/members/me/organizations", exchange -> exchange.json(200, filter(organizations.values(),
				organization -> organizationMembers.get(organization.get("id").getAsString()).contains(me),
				exchange.query("fields"))));
		route("GET", "/1/organizations/{id}/members", this::listOrganizationMembers);
		route("GET", "/1/boards/{id}/lists/all", exchange -> boardItems(exchange, lists, "idBoard"));
		route("GET", "/1/boards/{id}/labels", exchange -> boardItems(exchange, labels, "idBoard"));
		route("GET", "/1/boards/{id}/customFields", exchange -> boardItems(exchange, customFields, "idModel"));
		route("GET", "/1/boards/{id}/plugins", this::plugins);
		route("GET", "/1/boards/{id}/cards/{card}", this::boardCard);
		route("GET", "/1/search", this::search);
		route("GET", "/1/batch", this::batch);
		route("POST", "/1/cards", this::createCard);
		route("GET", "/1/cards/{id}", this::getCard);
		route("PUT", "/1/cards/{id}", this::updateCard);
		route("DELETE", "/1/cards/{id}", this::deleteCard);
		route("PUT", "/1/card/{id}/customField/{field}/item", this::putCustomFieldItem);
		route("POST", "/1/cards/{id}/actions/comments", this::addComment);
		route("GET", "/1/cards/{id}/actions", this::cardActions);
		route("GET", "/1/cards/{id}/attachments", this::listAttachments);
		route("POST", "/1/cards/{id}/attachments", this::addAttachment);
		route("DELETE", "/1/cards/{id}/attachments/{attachment}", this::deleteAttachment);
		route("GET", "/1/cards/{id}/attachments/{attachment}/download/{name}", this::download);
	}

	// members, boards and their metadata

	private void listOrganizationMembers(Exchange exchange) throws IOException {
		JsonObject organization = organizations.get(exchange.pathVariable("id"));
		if (organization == null) {
			exchange.text(404, NOT_FOUND);
			return;
		}
		exchange.json(200, toArray(organizationMembers.get(organization.get("id").getAsString()).stream()
				.map(members::get).collect(Collectors.toList())));
	}

	private void boardItems(Exchange exchange, Map<String, JsonObject> items, String boardKey) throws IOException {
		JsonObject board = board(exchange);
		if (board != null) {
			String id = board.get("id").getAsString();
			exchange.json(200, filter(items.values(), item -> item.get(boardKey).getAsString().equals(id),
					exchange.query("fields")));
		}
	}

	private void plugins(Exchange exchange) throws IOException {
		JsonObject board = board(exchange);
		if (board != null) {
			// the seed holds only the board's enabled power-ups, which is what filter=enabled asks for
			exchange.json(200, boardPlugins.get(board.get("id").getAsString()));
		}
	}

	private JsonObject board(Exchange exchange) throws IOException {
		String id = exchange.pathVariable("id");
		if (!isId(id)) {
			exchange.text(400, "invalid id");
			return null;
		}
		JsonObject board = boards.values().stream().filter(b -> matches(b, id)).findFirst().orElse(null);
		if (board == null) {
			exchange.text(404, NOT_FOUND);
		}
		return board;
	}

	// cards

	private void boardCard(Exchange exchange) throws IOException {
		JsonObject board = board(exchange);
		if (board == null) {
			return;
		}
		String idCard = exchange.pathVariable("card");
		String idBoard = board.get("id").getAsString();
		JsonObject card = cardsSnapshot().stream()
				.filter(c -> c.get("idBoard").getAsString().equals(idBoard))
				.filter(c -> idCard.equals(c.get("idShort").getAsString()) || matches(c, idCard))
				.findFirst().orElse(null);
		if (card == null) {
			exchange.text(404, NOT_FOUND);
		} else {
			exchange.json(200, project(card, exchange.query("fields")));
		}
	}

	private void getCard(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card != null) {
			JsonObject answer = project(card, exchange.query("fields"));
			if ("true".equals(exchange.query("customFieldItems"))) {
				answer.add("customFieldItems", toArray(items(customFieldItems, card)));
			}
			exchange.json(200, answer);
		}
	}

	private void createCard(Exchange exchange) throws IOException {
		Map<String, String> values = parameters(exchange);
		JsonObject list = lists.get(values.get("idList"));
		if (list == null) {
			exchange.text(400, "invalid value for idList");
			return;
		}
		String idBoard = list.get("idBoard").getAsString();
		JsonObject card = new JsonObject();
		String id = newId();
		card.addProperty("id", id);
		card.addProperty("idBoard", idBoard);
		card.addProperty("idList", list.get("id").getAsString());
		card.addProperty("name", "");
		card.addProperty("desc", "");
		card.add("due", JsonNull.INSTANCE);
		card.addProperty("dueComplete", false);
		card.addProperty("closed", false);
		card.addProperty("subscribed", false);
		card.add("idMembers", new JsonArray());
		card.add("idLabels", new JsonArray());
		card.add("labels", new JsonArray());
		card.addProperty("pos", position(list.get("id").getAsString(), "bottom"));
		String shortLink = shortLink();
		card.addProperty("shortLink", shortLink);
		card.addProperty("shortUrl", CARD_URL_BASE + shortLink);
		String error = apply(card, values);
		if (error != null) {
			exchange.text(400, error);
			return;
		}
		synchronized (this) {
			card.addProperty("idShort", lastIdShort.merge(card.get("idBoard").getAsString(), 1, Integer::sum));
			touch(card);
			cards.put(id, card);
		}
		exchange.json(200, card);
	}

	private void updateCard(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		Map<String, String> values = parameters(exchange);
		synchronized (this) {
			JsonObject changed = card.deepCopy();
			String error = apply(changed, values);
			if (error != null) {
				exchange.text(400, error);
				return;
			}
			changed.entrySet().forEach(entry -> card.add(entry.getKey(), entry.getValue()));
			touch(card);
		}
		exchange.json(200, card);
	}

	private void deleteCard(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card != null) {
			synchronized (this) {
				cards.remove(card.get("id").getAsString());
			}
			exchange.json(200, object("limits", new JsonObject()));
		}
	}

	/**
	 * Sets the card's values from the form of a create or update; the Trello error text of the first wrong value,
	 * else null.
	 */
	private String apply(JsonObject card, Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			switch (name) {
			case "name":
			case "desc":
				card.addProperty(name, value);
				break;
			case "closed":
			case "dueComplete":
			case "subscribed":
				if (!value.equals("true") && !value.equals("false")) {
					return "invalid value for " + name;
				}
				card.addProperty(name, Boolean.parseBoolean(value));
				break;
			case "due":
				if (value.isEmpty() || value.equals("null")) {
					card.add("due", JsonNull.INSTANCE);
				} else {
					Instant due = parseDate(value);
					if (due == null) {
						return "invalid value for due";
					}
					card.addProperty("due", DATE.format(due));
				}
				break;
			case "idList":
				JsonObject list = lists.get(value);
				if (list == null) {
					return "invalid value for idList";
				}
				card.addProperty("idList", value);
				card.addProperty("idBoard", list.get("idBoard").getAsString());
				break;
			case "idBoard":
				if (!boards.containsKey(value)) {
					return "invalid value for idBoard";
				}
				break;
			case "pos":
				Double pos = value.equals("top") || value.equals("bottom")
						? position(card.get("idList").getAsString(), value)
						: parseDouble(value);
				if (pos == null || pos <= 0) {
					return "invalid value for pos";
				}
				card.addProperty("pos", pos);
				break;
			case "idMembers":
				JsonArray idMembers = new JsonArray();
				for (String id : split(value)) {
					if (!boardMembers.get(card.get("idBoard").getAsString()).contains(id)) {
						return "invalid value for idMembers";
					}
					idMembers.add(id);
				}
				card.add("idMembers", idMembers);
				break;
			case "idLabels":
				JsonArray idLabels = new JsonArray();
				JsonArray cardLabels = new JsonArray();
				for (String id : split(value)) {
					JsonObject label = labels.get(id);
					if (label == null || !label.get("idBoard").equals(card.get("idBoard"))) {
						return "invalid value for idLabels";
					}
					idLabels.add(id);
					cardLabels.add(label.deepCopy());
				}
				card.add("idLabels", idLabels);
				card.add("labels", cardLabels);
				break;
			default:
				// Trello ignores parameters it doesn't know
			}
		}
		String idBoard = values.get("idBoard");
		if (idBoard != null && !idBoard.equals(card.get("idBoard").getAsString())) {
			return "invalid value for idList";
		}
		return null;
	}

	// search and batch

	private void search(Exchange exchange) throws IOException {
		String query = exchange.query("query");
		if (query == null || query.isBlank()) {
			exchange.text(400, "invalid value for query");
			return;
		}
		List<String> terms = new ArrayList<>();
		String sort = null;
		for (String term : query.trim().split("\\s+")) {
			if (term.startsWith("sort:")) {
				sort = term.substring(5);
			} else {
				terms.add(term.toLowerCase(Locale.ROOT));
			}
		}
		int limit = parseInt(exchange.query("cards_limit"), 10);
		int page = parseInt(exchange.query("cards_page"), 0);
		if (limit < 1 || limit > 1000 || page < 0 || page > 100) {
			exchange.text(400, "invalid value for " + (limit < 1 || limit > 1000 ? "cards_limit" : "cards_page"));
			return;
		}
		// Search operators such as board:, label: or is: are not parsed here; each one is treated
		// as a plain term, matched against the board id, the card id, or a substring of the name
		// or description. Only sort:edited and sort:created reorder the result; any other sort
		// value leaves cards in creation order.
		List<JsonObject> found = cardsSnapshot().stream()
				.filter(card -> terms.stream().allMatch(term -> matchesTerm(card, term)))
				.collect(Collectors.toList());
		if ("edited".equals(sort)) {
			found.sort(Comparator.comparing((JsonObject card) -> card.get("dateLastActivity").getAsString())
					.reversed());
		} else if ("created".equals(sort)) {
			found.sort(Comparator.comparing((JsonObject card) -> card.get("id").getAsString()).reversed());
		}
		JsonObject result = new JsonObject();
		String modelTypes = exchange.query("modelTypes");
		// This stub only ever answers the cards key. Trello also returns boards, members,
		// organizations and actions for those model types, together with an options object.
		if (modelTypes == null || modelTypes.equals("all") || split(modelTypes).contains("cards")) {
			String fields = exchange.query("card_fields");
			result.add("cards", toArray(found.stream().skip((long) page * limit).limit(limit)
					.map(card -> project(card, fields)).collect(Collectors.toList())));
		}
		exchange.json(200, result);
	}

	private boolean matchesTerm(JsonObject card, String term) {
		return card.get("idBoard").getAsString().equals(term) || card.get("id").getAsString().equals(term)
				|| card.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term)
				|| card.get("desc").getAsString().toLowerCase(Locale.ROOT).contains(term);
	}

	private void batch(Exchange exchange) throws IOException {
		String urls = exchange.query("urls");
		List<String> routes = urls == null ? List.of() : split(urls);
		if (routes.isEmpty() || routes.size() > 10) {
			exchange.text(400, "invalid value for urls");
			return;
		}
		JsonArray result = new JsonArray();
		for (String route : routes) {
			String path = route.startsWith("/1/") ? route.substring(2) : route;
			// Only /cards/{id} with no query string is resolved. Trello runs any GET route inside
			// a batch, but here every other URL gets a NotFound entry.
			Matcher matcher = Pattern.compile("/cards/([^/?]+)").matcher(path);
			JsonObject card = matcher.matches() ? findCard(matcher.group(1)) : null;
			if (card != null) {
				result.add(object("200", card));
			} else {
				result.add(object("name", "NotFound", "message", NOT_FOUND, "statusCode", 404));
			}
		}
		exchange.json(200, result);
	}

	// custom field items

	private void putCustomFieldItem(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		JsonObject field = customFields.get(exchange.pathVariable("field"));
		if (field == null || !field.get("idModel").equals(card.get("idBoard"))) {
			exchange.text(404, NOT_FOUND);
			return;
		}
		JsonObject body = exchange.jsonObject();
		String type = field.get("type").getAsString();
		String idField = field.get("id").getAsString();
		JsonObject item = object("id", newId(), "idCustomField", idField, "idModel", card.get("id").getAsString(),
				"modelType", "card");
		boolean clear;
		if (type.equals("list")) {
			String idValue = body.has("idValue") && !body.get("idValue").isJsonNull()
					? body.get("idValue").getAsString()
					: "";
			clear = idValue.isEmpty();
			boolean known = false;
			for (JsonElement option : field.getAsJsonArray("options")) {
				known |= option.getAsJsonObject().get("id").getAsString().equals(idValue);
			}
			if (!clear && !known) {
				exchange.text(400, "Invalid custom field item value.");
				return;
			}
			item.addProperty("idValue", idValue);
		} else {
			JsonElement value = body.get("value");
			clear = value == null || value.isJsonNull() || value.isJsonPrimitive() && value.getAsString().isEmpty();
			if (!clear) {
				String key = Map.of("text", "text", "number", "number", "checkbox", "checked", "date", "date")
						.get(type);
				JsonElement typed = value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
				String error = typed == null || !typed.isJsonPrimitive() ? "Invalid custom field item value."
						: checkTyped(type, typed.getAsString());
				if (error != null) {
					exchange.text(400, error);
					return;
				}
				String text = typed.getAsString();
				item.add("value", object(key, type.equals("date") ? DATE.format(parseDate(text)) : text));
			}
		}
		synchronized (this) {
			List<JsonObject> items = customFieldItems.computeIfAbsent(card.get("id").getAsString(),
					id -> new ArrayList<>());
			items.removeIf(existing -> existing.get("idCustomField").getAsString().equals(idField));
			if (!clear) {
				items.add(item);
			}
			touch(card);
		}
		exchange.json(200, item);
	}

	private String checkTyped(String type, String value) {
		switch (type) {
		case "number":
			return parseDouble(value) == null ? "Invalid custom field item value." : null;
		case "checkbox":
			return value.equals("true") || value.equals("false") ? null : "Invalid custom field item value.";
		case "date":
			return parseDate(value) == null ? "Invalid custom field item value." : null;
		default:
			return null;
		}
	}

	// comments

	private void addComment(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		String text = parameters(exchange).get("text");
		if (text == null || text.isEmpty()) {
			exchange.text(400, "invalid value for text");
			return;
		}
		JsonObject action = new JsonObject();
		action.addProperty("id", newId());
		action.addProperty("idMemberCreator", me);
		action.addProperty("type", "commentCard");
		action.addProperty("date", DATE.format(now()));
		action.add("data", object("text", text, "card", object("id", card.get("id").getAsString(), "name",
				card.get("name").getAsString(), "idShort", card.get("idShort").getAsInt(), "shortLink",
				card.get("shortLink").getAsString()), "board", object("id", card.get("idBoard").getAsString())));
		action.add("memberCreator", members.get(me));
		synchronized (this) {
			actions.add(action);
			touch(card);
		}
		exchange.json(200, action);
	}

	private void cardActions(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		// Comments are the only actions this stub ever records, so filter=all returns just
		// commentCard actions. Trello would also list actions such as createCard and updateCard.
		List<String> filter = split(exchange.query("filter") == null ? "commentCard" : exchange.query("filter"));
		int limit = parseInt(exchange.query("limit"), 50);
		int page = parseInt(exchange.query("page"), 0);
		if (limit < 0 || limit > 1000 || page < 0) {
			exchange.text(400, "invalid value for " + (limit < 0 || limit > 1000 ? "limit" : "page"));
			return;
		}
		String id = card.get("id").getAsString();
		List<JsonObject> found;
		synchronized (this) {
			found = new ArrayList<>(actions);
		}
		// newest first, as Trello lists actions
		List<JsonObject> answer = found.stream()
				.filter(action -> action.getAsJsonObject("data").getAsJsonObject("card").get("id").getAsString()
						.equals(id))
				.filter(action -> filter.contains("all") || filter.contains(action.get("type").getAsString()))
				.sorted(Comparator.comparing((JsonObject action) -> action.get("date").getAsString()).reversed())
				.skip((long) page * limit).limit(limit)
				.collect(Collectors.toList());
		exchange.json(200, toArray(answer));
	}

	// attachments

	private void listAttachments(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card != null) {
			exchange.json(200, toArray(items(attachments, card)));
		}
	}

	private void addAttachment(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		String cardId = card.get("id").getAsString();
		JsonObject attachment = new JsonObject();
		String id = newId();
		attachment.addProperty("id", id);
		attachment.addProperty("date", DATE.format(now()));
		attachment.addProperty("idMember", me);
		String contentType = exchange.header("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			Exchange.Part file = exchange.multipart().stream().filter(part -> "file".equals(part.name)).findFirst()
					.orElse(null);
			if (file == null) {
				exchange.text(400, "invalid value for file");
				return;
			}
			String name = file.fileName == null ? "upload" : file.fileName;
			attachment.addProperty("name", name);
			attachment.addProperty("bytes", file.content.length);
			attachment.addProperty("isUpload", true);
			attachment.addProperty("mimeType", file.contentType == null ? "" : file.contentType);
			attachment.addProperty("url", url() + "/1/cards/" + cardId + "/attachments/" + id + "/download/"
					+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
			synchronized (this) {
				attachmentContents.put(id, file.content);
			}
		} else {
			Map<String, String> values = parameters(exchange);
			String url = values.get("url");
			if (url == null || !url.matches("https?://\\S+")) {
				exchange.text(400, "invalid value for url");
				return;
			}
			String name = values.get("name");
			attachment.addProperty("name", name == null || name.isEmpty() ? url : name);
			attachment.add("bytes", JsonNull.INSTANCE);
			attachment.addProperty("isUpload", false);
			attachment.addProperty("mimeType", "");
			attachment.addProperty("url", url);
		}
		synchronized (this) {
			attachments.computeIfAbsent(cardId, key -> new ArrayList<>()).add(attachment);
			touch(card);
		}
		exchange.json(200, attachment);
	}

	private void deleteAttachment(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		String id = exchange.pathVariable("attachment");
		boolean removed;
		synchronized (this) {
			removed = attachments.getOrDefault(card.get("id").getAsString(), new ArrayList<>())
					.removeIf(attachment -> attachment.get("id").getAsString().equals(id));
			if (removed) {
				attachmentContents.remove(id);
				touch(card);
			}
		}
		if (removed) {
			exchange.json(200, object("limits", new JsonObject()));
		} else {
			exchange.text(404, NOT_FOUND);
		}
	}

	private void download(Exchange exchange) throws IOException {
		JsonObject card = card(exchange);
		if (card == null) {
			return;
		}
		String id = exchange.pathVariable("attachment");
		JsonObject attachment = items(attachments, card).stream()
				.filter(a -> a.get("id").getAsString().equals(id) && a.get("isUpload").getAsBoolean())
				.findFirst().orElse(null);
		byte[] content;
		synchronized (this) {
			content = attachmentContents.get(id);
		}
		if (attachment == null || content == null) {
			exchange.text(404, NOT_FOUND);
			return;
		}
		String mimeType = attachment.get("mimeType").getAsString();
		exchange.respond(200, mimeType.isEmpty() ? "application/octet-stream" : mimeType, content);
	}

	// helpers

	/**
	 * The card of the path's {@code id} (its id or short link); answers {@code invalid id} or not found otherwise.
	 */
	private JsonObject card(Exchange exchange) throws IOException {
		String id = exchange.pathVariable("id");
		if (!isId(id)) {
			exchange.text(400, "invalid id");
			return null;
		}
		JsonObject card = findCard(id);
		if (card == null) {
			exchange.text(404, NOT_FOUND);
		}
		return card;
	}

	private synchronized JsonObject findCard(String id) {
		return cards.values().stream().filter(card -> matches(card, id)).findFirst().orElse(null);
	}

	private synchronized List<JsonObject> cardsSnapshot() {
		return new ArrayList<>(cards.values());
	}

	private synchronized List<JsonObject> items(Map<String, List<JsonObject>> byCard, JsonObject card) {
		return new ArrayList<>(byCard.getOrDefault(card.get("id").getAsString(), List.of()));
	}

	private static boolean isId(String id) {
		return ID.matcher(id).matches() || SHORT_LINK.matcher(id).matches();
	}

	private static boolean matches(JsonObject item, String id) {
		return id.equals(item.get("id").getAsString())
				|| item.has("shortLink") && id.equals(item.get("shortLink").getAsString());
	}

	/**
	 * Marks the card changed now; its URL follows its name.
	 */
	private void touch(JsonObject card) {
		card.addProperty("url", card.get("shortUrl").getAsString() + "/" + card.get("idShort").getAsInt() + "-"
				+ slug(card.get("name").getAsString()));
		card.addProperty("dateLastActivity", DATE.format(now()));
	}

	private synchronized double position(String idList, String where) {
		List<Double> positions = cards.values().stream()
				.filter(card -> card.get("idList").getAsString().equals(idList))
				.map(card -> card.get("pos").getAsDouble()).collect(Collectors.toList());
		if (where.equals("top")) {
			return positions.stream().min(Double::compare).map(min -> min / 2).orElse(POSITION_STEP);
		}
		return positions.stream().max(Double::compare).orElse(0d) + POSITION_STEP;
	}

	/**
	 * The parameters of the request: its query, and its form body when it has one.
	 */
	private static Map<String, String> parameters(Exchange exchange) {
		Map<String, String> values = new LinkedHashMap<>();
		exchange.queries().forEach((name, list) -> values.put(name, list.get(0)));
		String contentType = exchange.header("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			exchange.form().forEach((name, list) -> values.put(name, list.get(0)));
		}
		return values;
	}

	/**
	 * The item with only the fields asked for (and its id); all of it for no fields or {@code all}.
	 */
	private static JsonObject project(JsonObject item, String fields) {
		if (fields == null || fields.equals("all")) {
			return item.deepCopy();
		}
		JsonObject result = new JsonObject();
		result.add("id", item.get("id"));
		for (String field : split(fields)) {
			if (item.has(field)) {
				result.add(field, item.get(field).deepCopy());
			}
		}
		return result;
	}

	private JsonArray filter(Collection<JsonObject> items, Predicate<JsonObject> test,
			String fields) {
		return toArray(items.stream().filter(test).map(item -> project(item, fields)).collect(Collectors.toList()));
	}

	private static Map<String, String> oauth(Exchange exchange) {
		Map<String, String> parameters = new HashMap<>();
		String authorization = exchange.header("Authorization");
		if (authorization != null && authorization.regionMatches(true, 0, "OAuth ", 0, 6)) {
			Matcher matcher = OAUTH_PARAMETER.matcher(authorization);
			while (matcher.find()) {
				parameters.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static Instant parseDate(String value) {
		try {
			return OffsetDateTime.parse(value).toInstant();
		} catch (DateTimeParseException e) {
			try {
				return Instant.parse(value);
			} catch (DateTimeParseException e2) {
				return null;
			}
		}
	}

	private static Double parseDouble(String value) {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int parseInt(String value, int otherwise) {
		try {
			return value == null ? otherwise : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static List<String> split(String value) {
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty())
				.collect(Collectors.toList());
	}

	private static String slug(String name) {
		String slug = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
		return slug.isEmpty() ? "card" : slug;
	}

	private String newId() {
		return String.format("%024x", nextId());
	}

	private String shortLink() {
		String digits = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder result = new StringBuilder();
		for (long n = nextId() * 104729L; result.length() < 8; n /= digits.length()) {
			result.append(digits.charAt((int) (n % digits.length())));
		}
		return result.toString();
	}

	private static JsonArray toArray(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return array;
	}

	private static JsonArray array(JsonObject... values) {
		JsonArray array = new JsonArray();
		Arrays.stream(values).forEach(array::add);
		return array;
	}

	/**
	 * An object of the names and values, in pairs.
	 */
	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String name = (String) namesAndValues[i];
			Object value = namesAndValues[i + 1];
			if (value instanceof JsonElement) {
				object.add(name, (JsonElement) value);
			} else if (value instanceof Number) {
				object.addProperty(name, (Number) value);
			} else if (value instanceof Boolean) {
				object.addProperty(name, (Boolean) value);
			} else {
				object.addProperty(name, (String) value);
			}
		}
		return object;
	}

	// seed

	private String member(String username, String fullName) {
		String id = newId();
		members.put(id, object("id", id, "username", username, "fullName", fullName, "initials",
				Arrays.stream(fullName.split(" ")).map(part -> part.substring(0, 1)).collect(Collectors.joining())));
		return id;
	}

	private String board(String name, List<String> idMembers, JsonObject... enabledPlugins) {
		String id = newId();
		String shortLink = shortLink();
		boards.put(id, object("id", id, "name", name, "closed", false, "shortLink", shortLink, "url",
				"https://trello.com/b/" + shortLink + "/" + slug(name)));
		boardMembers.put(id, idMembers);
		boardPlugins.put(id, array(enabledPlugins));
		return id;
	}

	private JsonObject plugin(String name, String url) {
		return object("id", newId(), "name", name, "url", url);
	}

	private void list(String idBoard, String name, boolean closed) {
		String id = newId();
		lists.put(id, object("id", id, "idBoard", idBoard, "name", name, "closed", closed, "pos",
				POSITION_STEP * (lists.size() + 1)));
	}

	private void label(String idBoard, String name, String color) {
		String id = newId();
		labels.put(id, object("id", id, "idBoard", idBoard, "name", name, "color", color));
	}

	private JsonObject customField(String idBoard, String name, String type) {
		String id = newId();
		JsonObject field = object("id", id, "idModel", idBoard, "modelType", "board", "name", name, "type", type);
		customFields.put(id, field);
		return field;
	}
}
