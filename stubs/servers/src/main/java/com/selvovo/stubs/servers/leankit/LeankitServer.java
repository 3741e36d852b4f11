/*
 * Stand-in for the LeanKit (AgilePlace) REST API under /io, as the LeanKit connector (080) calls it: the account and
 * users, boards with their lanes, card types, priorities, tags, planning series and custom fields, cards (create, get,
 * JSON Patch update, delete, search of a board in order of activity), comments, attachments, parent and child
 * connections. Every request carries "Authorization: bearer <token>".
 */
package com.selvovo.stubs.servers.leankit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in of the LeanKit REST API: the token of the secret it was started with is the only one it accepts, and the
 * user it was started with is the one the token belongs to. Boards, users and planning series are a seed made at
 * start; cards, comments, attachments and connections are kept in memory.
 */
public class LeankitServer extends StandIn {

	private static final int PAGE_SIZE = 100;

	private final JsonObject me = new JsonObject();
	private final String accountId = String.valueOf(nextId());
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> boards = new LinkedHashMap<>();
	private final Map<String, JsonArray> customFields = new LinkedHashMap<>();
	private final Map<String, JsonArray> increments = new LinkedHashMap<>();
	private final Map<String, JsonObject> cards = new LinkedHashMap<>();
	private final Map<String, byte[]> attachmentContents = new LinkedHashMap<>();

	public LeankitServer(String user, String secret) {
		super(user, secret);
		addUser(me, user, "Sam", "Rivera", "America/Toronto");
		addUser(new JsonObject(), "avery", "Avery", "Lane", "Europe/Berlin");
		seedBoard("Development", "DEV-", true);
		seedBoard("Operations", "OPS-", false);
	}

	private void addUser(JsonObject person, String username, String firstName, String lastName, String timeZone) {
		person.addProperty("id", String.valueOf(nextId()));
		person.addProperty("username", username);
		person.addProperty("firstName", firstName);
		person.addProperty("lastName", lastName);
		person.addProperty("fullName", firstName + " " + lastName);
		person.addProperty("emailAddress", username + "@example.com");
		person.addProperty("timeZone", timeZone);
		users.put(person.get("id").getAsString(), person);
	}

	/**
	 * A board with lanes (one parent lane with two children), card types, priorities, tags, and, when asked, custom
	 * fields and a planning series with its increments.
	 */
	private void seedBoard(String title, String prefix, boolean full) {
		JsonObject board = new JsonObject();
		String boardId = String.valueOf(nextId());
		board.addProperty("id", boardId);
		board.addProperty("title", title);
		board.addProperty("cardIdPrefix", prefix);
		JsonArray lanes = new JsonArray();
		lanes.add(lane("Backlog", null, "backlog"));
		JsonObject doing = lane("Doing", null, "active");
		lanes.add(doing);
		lanes.add(lane("Coding", doing.get("id").getAsString(), "active"));
		lanes.add(lane("Review", doing.get("id").getAsString(), "active"));
		lanes.add(lane("Done", null, "archive"));
		board.add("lanes", lanes);
		JsonArray cardTypes = new JsonArray();
		for (String name : new String[] { "Feature", "Defect", "Subtask" }) {
			JsonObject type = new JsonObject();
			type.addProperty("id", String.valueOf(nextId()));
			type.addProperty("name", name);
			type.addProperty("isCardType", !name.equals("Subtask"));
			type.addProperty("isTaskType", name.equals("Subtask"));
			cardTypes.add(type);
		}
		board.add("cardTypes", cardTypes);
		JsonArray priorities = new JsonArray();
		for (String name : new String[] { "low", "normal", "high", "critical" }) {
			JsonObject priority = new JsonObject();
			priority.addProperty("name", name);
			priorities.add(priority);
		}
		board.add("priorities", priorities);
		JsonArray tags = new JsonArray();
		tags.add("backend");
		tags.add("ui");
		board.add("tags", tags);
		JsonArray series = new JsonArray();
		JsonArray fields = new JsonArray();
		if (full) {
			series.add(seedSeries("Releases"));
			fields.add(customField("Risk", "choice", "How likely the work goes wrong", "Low", "Medium", "High"));
			fields.add(customField("Estimate", "number", null));
			fields.add(customField("Customer", "text", null));
			fields.add(customField("Due", "date", null));
		}
		board.add("planningSeries", series);
		boards.put(boardId, board);
		customFields.put(boardId, fields);
	}

	private JsonObject lane(String name, String parentLaneId, String laneClassType) {
		JsonObject lane = new JsonObject();
		lane.addProperty("id", String.valueOf(nextId()));
		lane.addProperty("name", name);
		lane.addProperty("parentLaneId", parentLaneId);
		lane.addProperty("laneClassType", laneClassType);
		return lane;
	}

	private JsonObject seedSeries(String label) {
		JsonObject series = new JsonObject();
		String seriesId = String.valueOf(nextId());
		series.addProperty("id", seriesId);
		series.addProperty("label", label);
		JsonArray topLevel = new JsonArray();
		for (String quarter : new String[] { "Q1", "Q2" }) {
			JsonObject increment = new JsonObject();
			increment.addProperty("id", String.valueOf(nextId()));
			increment.addProperty("label", quarter);
			JsonArray subLevel = new JsonArray();
			for (int sprint = 1; sprint <= 2; sprint++) {
				JsonObject sub = new JsonObject();
				sub.addProperty("id", String.valueOf(nextId()));
				sub.addProperty("label", quarter + " Sprint " + sprint);
				subLevel.add(sub);
			}
			increment.add("increments", subLevel);
			topLevel.add(increment);
		}
		increments.put(seriesId, topLevel);
		return series;
	}

	private JsonObject customField(String label, String type, String helpText, String... choices) {
		JsonObject field = new JsonObject();
		field.addProperty("id", String.valueOf(nextId()));
		field.addProperty("label", label);
		field.addProperty("type", type);
		field.addProperty("helpText", helpText);
		if (choices.length > 0) {
			JsonObject configuration = new JsonObject();
			JsonArray values = new JsonArray();
			for (String choice : choices) {
				values.add(choice);
			}
			configuration.add("choices", values);
			field.add("choiceConfiguration", configuration);
		}
		return field;
	}

	@Override
	protected void routes() {
		on("GET", "/io/account", this::account);
		on("GET", "/io/user/me", exchange -> exchange.json(200, me));
		on("GET", "/io/user", this::listUsers);
		on("GET", "/io/board", this::listBoards);
		on("GET", "/io/board/{boardId}", exchange -> exchange.json(200, board(exchange.pathVariable("boardId"))));
		on("GET", "/io/board/{boardId}/customfield", this::listCustomFields);
		on("GET", "/io/series/{seriesId}/increment", this::listIncrements);
		on("GET", "/io/card", this::searchCards);
		on("POST", "/io/card", this::createCard);
		on("POST", "/io/card/connections", exchange -> connect(exchange, true));
		on("DELETE", "/io/card/connections", exchange -> connect(exchange, false));
		on("GET", "/io/card/{id}", exchange -> exchange.json(200, view(card(exchange.pathVariable("id")))));
		on("PATCH", "/io/card/{id}", this::updateCard);
		on("DELETE", "/io/card/{id}", this::deleteCard);
		on("POST", "/io/card/{id}/comment", this::addComment);
		on("POST", "/io/card/{id}/attachment", this::addAttachment);
		on("GET", "/io/card/{id}/attachment/{attachmentId}/content", this::attachmentContent);
		on("DELETE", "/io/card/{id}/attachment/{attachmentId}", this::deleteAttachment);
		on("GET", "/io/card/{id}/connection/children/ids", this::childIds);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return secret.equals(exchange.bearer());
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, error(401, "Unauthorized"));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, error(404, "Not Found"));
	}

	private static JsonObject error(int status, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("statusCode", status);
		error.addProperty("message", message);
		return error;
	}

	/**
	 * Thrown to answer the tool's error of the status.
	 */
	private static final class Failure extends RuntimeException {
		final int status;
		final JsonObject body;

		Failure(int status, String message) {
			this(status, error(status, message));
		}

		Failure(int status, JsonObject body) {
			super(body.get("message").getAsString());
			this.status = status;
			this.body = body;
		}
	}

	/**
	 * Registers the handler, run one request at a time, answering its failure as the tool's error.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			try {
				synchronized (this) {
					handler.handle(exchange);
				}
			} catch (Failure failure) {
				exchange.json(failure.status, failure.body);
			} catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
				exchange.json(400, error(400, "Invalid request body: " + e.getMessage()));
			}
		});
	}

	// account and users

	private void account(Exchange exchange) throws IOException {
		JsonObject account = new JsonObject();
		account.addProperty("id", accountId);
		account.addProperty("title", "Stand-in account");
		exchange.json(200, account);
	}

	private void listUsers(Exchange exchange) throws IOException {
		JsonObject page = page(exchange, new ArrayList<>(users.values()), "users");
		exchange.json(200, page);
	}

	private JsonObject userRef(JsonObject person) {
		JsonObject ref = new JsonObject();
		ref.add("id", person.get("id"));
		ref.add("fullName", person.get("fullName"));
		ref.add("emailAddress", person.get("emailAddress"));
		return ref;
	}

	/**
	 * One page of the items, from the query's offset and limit, with its page meta.
	 */
	private static JsonObject page(Exchange exchange, List<? extends JsonElement> items, String name) {
		int offset = exchange.query("offset") == null ? 0 : Integer.parseInt(exchange.query("offset"));
		int limit = exchange.query("limit") == null ? PAGE_SIZE : Integer.parseInt(exchange.query("limit"));
		int end = Math.min(items.size(), offset + limit);
		JsonArray slice = new JsonArray();
		for (int i = offset; i < end; i++) {
			slice.add(items.get(i));
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("totalRecords", items.size());
		meta.addProperty("offset", offset);
		meta.addProperty("limit", limit);
		meta.addProperty("startRow", Math.min(offset + 1, end));
		meta.addProperty("endRow", end);
		JsonObject page = new JsonObject();
		page.add("pageMeta", meta);
		page.add(name, slice);
		return page;
	}

	// boards

	private JsonObject board(String boardId) {
		JsonObject board = boards.get(boardId);
		if (board == null) {
			throw new Failure(404, "Not Found");
		}
		return board;
	}

	private void listBoards(Exchange exchange) throws IOException {
		List<JsonObject> summaries = new ArrayList<>();
		for (JsonObject board : boards.values()) {
			JsonObject summary = new JsonObject();
			summary.add("id", board.get("id"));
			summary.add("title", board.get("title"));
			summaries.add(summary);
		}
		exchange.json(200, page(exchange, summaries, "boards"));
	}

	private void listCustomFields(Exchange exchange) throws IOException {
		String boardId = board(exchange.pathVariable("boardId")).get("id").getAsString();
		JsonObject result = new JsonObject();
		result.add("customFields", customFields.get(boardId));
		exchange.json(200, result);
	}

	private void listIncrements(Exchange exchange) throws IOException {
		JsonArray topLevel = increments.get(exchange.pathVariable("seriesId"));
		if (topLevel == null) {
			throw new Failure(404, "Not Found");
		}
		List<JsonElement> items = new ArrayList<>();
		topLevel.forEach(items::add);
		exchange.json(200, page(exchange, items, "increments"));
	}

	private static JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement item : items) {
			JsonElement found = item.getAsJsonObject().get(key);
			if (found != null && !found.isJsonNull() && found.getAsString().equals(value)) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject lane(JsonObject board, String laneId) {
		return find(board.getAsJsonArray("lanes"), "id", laneId);
	}

	// cards

	private JsonObject card(String id) {
		JsonObject card = cards.get(id);
		if (card == null) {
			throw new Failure(404, "Not Found");
		}
		return card;
	}

	private void createCard(Exchange exchange) throws IOException {
		JsonObject body = exchange.jsonObject();
		JsonElement boardId = body.get("boardId");
		if (boardId == null || boardId.isJsonNull() || !boards.containsKey(boardId.getAsString())) {
			throw new Failure(422, "A valid boardId is required");
		}
		if (!body.has("title") || body.get("title").isJsonNull()) {
			throw new Failure(422, "title is required");
		}
		JsonObject board = boards.get(boardId.getAsString());
		String id = String.valueOf(nextId());
		String now = now().toString();
		JsonObject card = new JsonObject();
		card.addProperty("id", id);
		card.addProperty("boardId", board.get("id").getAsString());
		card.addProperty("version", "1");
		card.addProperty("createdOn", now);
		card.addProperty("createdBy", me.get("id").getAsString());
		card.addProperty("laneId", defaultLane(board).get("id").getAsString());
		card.addProperty("typeId", board.getAsJsonArray("cardTypes").get(0).getAsJsonObject().get("id").getAsString());
		card.addProperty("priority", "normal");
		card.addProperty("size", 0);
		card.add("tags", new JsonArray());
		card.add("assignedUserIds", new JsonArray());
		card.add("customFields", new JsonArray());
		card.add("planningIncrementIds", new JsonArray());
		card.add("comments", new JsonArray());
		card.add("attachments", new JsonArray());
		card.add("parentIds", new JsonArray());
		card.addProperty("isBlocked", false);
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			if (!entry.getKey().equals("boardId")) {
				set(card, entry.getKey(), entry.getValue());
			}
		}
		card.addProperty("index", cards.values().stream()
				.filter(other -> other.get("laneId").equals(card.get("laneId"))).count());
		card.addProperty("movedOn", now);
		card.addProperty("updatedOn", now);
		card.addProperty("updatedBy", me.get("id").getAsString());
		cards.put(id, card);
		exchange.json(201, view(card));
	}

	private static JsonObject defaultLane(JsonObject board) {
		for (JsonElement lane : board.getAsJsonArray("lanes")) {
			if (lane.getAsJsonObject().get("laneClassType").getAsString().equals("backlog")) {
				return lane.getAsJsonObject();
			}
		}
		return board.getAsJsonArray("lanes").get(0).getAsJsonObject();
	}

	/**
	 * Applies the JSON Patch operations, all or none, and answers the card.
	 */
	private void updateCard(Exchange exchange) throws IOException {
		JsonObject stored = card(exchange.pathVariable("id"));
		JsonArray operations = exchange.json().getAsJsonArray();
		if (operations.size() == 0) {
			exchange.json(200, view(stored));
			return;
		}
		JsonObject card = stored.deepCopy();
		JsonArray failed = new JsonArray();
		for (JsonElement element : operations) {
			JsonObject operation = element.getAsJsonObject();
			String op = operation.get("op").getAsString();
			// The path is taken as a whole property name, so JSON Patch paths into arrays, such as
			// "/tags/-" to append, fall to the unknown-property refusal here instead of addressing
			// an element.
			String path = operation.get("path").getAsString().substring(1);
			JsonElement value = op.equals("remove") ? JsonNull.INSTANCE : operation.get("value");
			try {
				// JSON Patch also defines move, copy and test; this stub refuses them with 422.
				if (!op.equals("add") && !op.equals("replace") && !op.equals("remove")) {
					throw new Failure(422, "Unsupported operation " + op);
				}
				set(card, path, value == null ? JsonNull.INSTANCE : value);
			} catch (Failure failure) {
				JsonObject echo = operation.deepCopy();
				echo.addProperty("error", failure.getMessage());
				failed.add(echo);
			}
		}
		if (failed.size() > 0) {
			JsonObject body = error(422, "Some operations failed");
			JsonObject data = new JsonObject();
			data.add("operations", failed);
			body.add("data", data);
			throw new Failure(422, body);
		}
		String now = now().toString();
		if (!card.get("laneId").equals(stored.get("laneId"))) {
			card.addProperty("movedOn", now);
		}
		card.addProperty("version", String.valueOf(stored.get("version").getAsLong() + 1));
		card.addProperty("updatedOn", now);
		card.addProperty("updatedBy", me.get("id").getAsString());
		card.remove("wipOverrideComment");
		cards.put(card.get("id").getAsString(), card);
		exchange.json(200, view(card));
	}

	/**
	 * Sets one writable property of the card, checked against the card's board.
	 */
	private void set(JsonObject card, String path, JsonElement value) {
		JsonObject board = boards.get(card.get("boardId").getAsString());
		boolean empty = value.isJsonNull();
		switch (path) {
		case "title":
			if (empty || value.getAsString().isEmpty()) {
				throw new Failure(422, "title is required");
			}
			card.add(path, value);
			break;
		case "description":
		case "plannedStart":
		case "plannedFinish":
		case "blockReason":
		case "customId":
		case "wipOverrideComment":
			card.add(path, value);
			break;
		case "size":
			card.addProperty(path, empty ? 0 : value.getAsLong());
			break;
		case "isBlocked":
			card.addProperty(path, !empty && value.getAsBoolean());
			break;
		case "laneId":
			if (empty || lane(board, value.getAsString()) == null) {
				throw new Failure(422, "No lane " + value + " on the board");
			}
			card.add(path, value);
			break;
		case "typeId":
			if (empty || find(board.getAsJsonArray("cardTypes"), "id", value.getAsString()) == null) {
				throw new Failure(422, "No card type " + value + " on the board");
			}
			card.add(path, value);
			break;
		case "priority":
			if (empty || find(board.getAsJsonArray("priorities"), "name", value.getAsString()) == null) {
				throw new Failure(422, "No priority " + value);
			}
			card.add(path, value);
			break;
		case "tags":
			card.add(path, empty ? new JsonArray() : value.getAsJsonArray());
			break;
		case "assignedUserIds":
			JsonArray userIds = empty ? new JsonArray() : value.getAsJsonArray();
			for (JsonElement userId : userIds) {
				if (!users.containsKey(userId.getAsString())) {
					throw new Failure(422, "No user " + userId);
				}
			}
			card.add(path, userIds);
			break;
		case "planningIncrementIds":
			JsonArray incrementIds = empty ? new JsonArray() : value.getAsJsonArray();
			for (JsonElement incrementId : incrementIds) {
				if (increment(board, incrementId.getAsString()) == null) {
					throw new Failure(422, "No planning increment " + incrementId);
				}
			}
			card.add(path, incrementIds);
			break;
		case "customFields":
			card.add(path, customFieldValues(board, card.getAsJsonArray(path),
					empty ? new JsonArray() : value.getAsJsonArray()));
			break;
		case "externalLink/label":
		case "externalLink/url":
			JsonObject link = card.has("externalLink") ? card.getAsJsonObject("externalLink") : new JsonObject();
			link.add(path.substring("externalLink/".length()), value);
			card.add("externalLink", link);
			break;
		default:
			throw new Failure(422, "Unknown or read-only property " + path);
		}
	}

	/**
	 * The card's custom field values with the given ones set; a null value clears the field.
	 */
	private JsonArray customFieldValues(JsonObject board, JsonArray current, JsonArray changes) {
		JsonArray fields = customFields.get(board.get("id").getAsString());
		Map<String, JsonElement> values = new LinkedHashMap<>();
		current.forEach(value -> values.put(value.getAsJsonObject().get("fieldId").getAsString(),
				value.getAsJsonObject().get("value")));
		for (JsonElement change : changes) {
			String fieldId = change.getAsJsonObject().get("fieldId").getAsString();
			JsonObject field = find(fields, "id", fieldId);
			if (field == null) {
				throw new Failure(422, "No custom field " + fieldId + " on the board");
			}
			JsonElement value = change.getAsJsonObject().get("value");
			if (value == null || value.isJsonNull()) {
				values.remove(fieldId);
			} else if (field.get("type").getAsString().equals("number")) {
				values.put(fieldId, new JsonPrimitive(value.getAsDouble()));
			} else if (field.has("choiceConfiguration") && !field.getAsJsonObject("choiceConfiguration")
					.getAsJsonArray("choices").contains(value)) {
				throw new Failure(422, "Not a choice of " + field.get("label").getAsString() + ": " + value);
			} else {
				values.put(fieldId, value);
			}
		}
		JsonArray result = new JsonArray();
		for (JsonElement field : fields) {
			String fieldId = field.getAsJsonObject().get("id").getAsString();
			if (values.containsKey(fieldId)) {
				JsonObject value = new JsonObject();
				value.addProperty("fieldId", fieldId);
				value.add("type", field.getAsJsonObject().get("type"));
				value.add("label", field.getAsJsonObject().get("label"));
				value.add("value", values.get(fieldId));
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * The planning increment of a series of the board, as a card shows it: with its series and, for a sub-level one,
	 * its parent.
	 */
	private JsonObject increment(JsonObject board, String incrementId) {
		for (JsonElement seriesElement : board.getAsJsonArray("planningSeries")) {
			JsonObject series = seriesElement.getAsJsonObject();
			for (JsonElement topElement : increments.get(series.get("id").getAsString())) {
				JsonObject top = topElement.getAsJsonObject();
				JsonObject sub = find(top.getAsJsonArray("increments"), "id", incrementId);
				if (top.get("id").getAsString().equals(incrementId) || sub != null) {
					JsonObject found = new JsonObject();
					found.add("id", (sub == null ? top : sub).get("id"));
					found.add("label", (sub == null ? top : sub).get("label"));
					found.add("series", series);
					if (sub != null) {
						JsonObject parent = new JsonObject();
						parent.add("id", top.get("id"));
						parent.add("label", top.get("label"));
						found.add("parent", parent);
					}
					return found;
				}
			}
		}
		return null;
	}

	private void deleteCard(Exchange exchange) throws IOException {
		JsonObject card = card(exchange.pathVariable("id"));
		String id = card.get("id").getAsString();
		cards.remove(id);
		for (JsonObject other : cards.values()) {
			other.getAsJsonArray("parentIds").remove(new JsonPrimitive(id));
		}
		exchange.empty(204);
	}

	/**
	 * The card as the API answers it: the stored properties with their references resolved, the lane's class
	 * deciding the actual start and finish, and the statistics of the connected child cards.
	 */
	private JsonObject view(JsonObject card) {
		JsonObject board = boards.get(card.get("boardId").getAsString());
		JsonObject view = new JsonObject();
		for (String key : new String[] { "id", "version", "title", "description", "priority", "size", "tags",
				"plannedStart", "plannedFinish", "createdOn", "updatedOn", "movedOn", "index", "comments",
				"attachments" }) {
			view.add(key, card.has(key) ? card.get(key) : JsonNull.INSTANCE);
		}
		JsonObject boardRef = new JsonObject();
		boardRef.add("id", board.get("id"));
		boardRef.add("title", board.get("title"));
		view.add("board", boardRef);
		JsonObject lane = lane(board, card.get("laneId").getAsString());
		JsonObject laneRef = new JsonObject();
		laneRef.add("id", lane.get("id"));
		laneRef.add("title", lane.get("name"));
		laneRef.add("laneClassType", lane.get("laneClassType"));
		view.add("lane", laneRef);
		JsonObject type = find(board.getAsJsonArray("cardTypes"), "id", card.get("typeId").getAsString());
		JsonObject typeRef = new JsonObject();
		typeRef.add("id", type.get("id"));
		typeRef.add("title", type.get("name"));
		view.add("type", typeRef);
		view.add("createdBy", userRef(users.get(card.get("createdBy").getAsString())));
		view.add("updatedBy", userRef(users.get(card.get("updatedBy").getAsString())));
		JsonArray assigned = new JsonArray();
		card.getAsJsonArray("assignedUserIds").forEach(userId -> assigned.add(userRef(users.get(userId.getAsString()))));
		view.add("assignedUsers", assigned);
		JsonObject blocked = new JsonObject();
		blocked.add("isBlocked", card.get("isBlocked"));
		blocked.add("reason", card.has("blockReason") ? card.get("blockReason") : JsonNull.INSTANCE);
		view.add("blockedStatus", blocked);
		JsonObject customId = new JsonObject();
		customId.add("value", card.has("customId") ? card.get("customId") : JsonNull.INSTANCE);
		customId.add("prefix", board.get("cardIdPrefix"));
		customId.add("url", JsonNull.INSTANCE);
		view.add("customId", customId);
		JsonArray links = new JsonArray();
		JsonObject link = card.getAsJsonObject("externalLink");
		if (link != null && (isSet(link.get("url")) || isSet(link.get("label")))) {
			links.add(link);
		}
		view.add("externalLinks", links);
		view.add("customFields", card.get("customFields"));
		JsonArray planningIncrements = new JsonArray();
		card.getAsJsonArray("planningIncrementIds")
				.forEach(incrementId -> planningIncrements.add(increment(board, incrementId.getAsString())));
		view.add("planningIncrements", planningIncrements);
		JsonArray parents = new JsonArray();
		for (JsonElement parentId : card.getAsJsonArray("parentIds")) {
			JsonObject parent = new JsonObject();
			parent.add("cardId", parentId);
			parent.add("boardId", cards.get(parentId.getAsString()).get("boardId"));
			parents.add(parent);
		}
		view.add("parentCards", parents);
		String laneClass = lane.get("laneClassType").getAsString();
		view.addProperty("actualStart", laneClass.equals("backlog") ? null : card.get("movedOn").getAsString());
		view.addProperty("actualFinish", laneClass.equals("archive") ? card.get("movedOn").getAsString() : null);
		view.add("connectedCardStats", connectedCardStats(card));
		return view;
	}

	private static boolean isSet(JsonElement value) {
		return value != null && !value.isJsonNull();
	}

	/**
	 * Counts and sizes of the card's children by the class of their lanes, and their dates.
	 */
	private JsonObject connectedCardStats(JsonObject card) {
		List<JsonObject> children = children(card.get("id").getAsString());
		JsonObject stats = new JsonObject();
		long[] counts = new long[3];
		long[] sizes = new long[3];
		long blocked = 0;
		long pastDue = 0;
		String plannedStart = null;
		String plannedFinish = null;
		String today = LocalDate.now(ZoneOffset.UTC).toString();
		for (JsonObject child : children) {
			JsonObject lane = lane(boards.get(child.get("boardId").getAsString()), child.get("laneId").getAsString());
			int laneClass = List.of("backlog", "active", "archive").indexOf(lane.get("laneClassType").getAsString());
			counts[laneClass]++;
			sizes[laneClass] += child.get("size").getAsLong();
			blocked += child.get("isBlocked").getAsBoolean() ? 1 : 0;
			String start = isSet(child.get("plannedStart")) ? child.get("plannedStart").getAsString() : null;
			String finish = isSet(child.get("plannedFinish")) ? child.get("plannedFinish").getAsString() : null;
			plannedStart = start != null && (plannedStart == null || start.compareTo(plannedStart) < 0) ? start
					: plannedStart;
			plannedFinish = finish != null && (plannedFinish == null || finish.compareTo(plannedFinish) > 0) ? finish
					: plannedFinish;
			pastDue += finish != null && laneClass < 2 && finish.compareTo(today) < 0 ? 1 : 0;
		}
		stats.addProperty("notStartedCount", counts[0]);
		stats.addProperty("notStartedSize", sizes[0]);
		stats.addProperty("startedCount", counts[1]);
		stats.addProperty("startedSize", sizes[1]);
		stats.addProperty("completedCount", counts[2]);
		stats.addProperty("completedSize", sizes[2]);
		stats.addProperty("blockedCount", blocked);
		stats.addProperty("totalCount", children.size());
		stats.addProperty("totalSize", sizes[0] + sizes[1] + sizes[2]);
		stats.addProperty("plannedStart", plannedStart);
		stats.addProperty("plannedFinish", plannedFinish);
		stats.addProperty("pastDueCount", pastDue);
		stats.addProperty("projectedLateCount", pastDue);
		return stats;
	}

	private List<JsonObject> children(String cardId) {
		return cards.values().stream()
				.filter(other -> other.getAsJsonArray("parentIds").contains(new JsonPrimitive(cardId)))
				.collect(Collectors.toList());
	}

	/**
	 * Cards of the board, of the type if given, the most recently active first, with only the asked properties.
	 */
	private void searchCards(Exchange exchange) throws IOException {
		String boardId = exchange.query("board");
		String type = exchange.query("type");
		List<JsonObject> found = cards.values().stream()
				.filter(card -> boardId == null || card.get("boardId").getAsString().equals(boardId))
				.filter(card -> type == null || card.get("typeId").getAsString().equals(type))
				.sorted(Comparator.comparing((JsonObject card) -> Instant.parse(card.get("updatedOn").getAsString()))
						.reversed())
				.map(this::view).collect(Collectors.toList());
		String only = exchange.query("only");
		if (only != null) {
			List<JsonObject> projected = new ArrayList<>();
			for (JsonObject card : found) {
				JsonObject projection = new JsonObject();
				for (String name : only.split(",")) {
					if (card.has(name)) {
						projection.add(name, card.get(name));
					}
				}
				projected.add(projection);
			}
			found = projected;
		}
		exchange.json(200, page(exchange, found, "cards"));
	}

	// comments and attachments

	private void addComment(Exchange exchange) throws IOException {
		JsonObject card = card(exchange.pathVariable("id"));
		JsonElement text = exchange.jsonObject().get("text");
		if (!isSet(text) || text.getAsString().isEmpty()) {
			throw new Failure(422, "text is required");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", String.valueOf(nextId()));
		comment.add("text", text);
		comment.addProperty("createdOn", now().toString());
		comment.add("createdBy", userRef(me));
		card.getAsJsonArray("comments").add(comment);
		exchange.json(201, comment);
	}

	private void addAttachment(Exchange exchange) throws IOException {
		JsonObject card = card(exchange.pathVariable("id"));
		String description = "";
		Exchange.Part file = null;
		for (Exchange.Part part : exchange.multipart()) {
			if ("description".equals(part.name)) {
				description = part.text();
			} else if ("file".equals(part.name)) {
				file = part;
			}
		}
		if (file == null || file.fileName == null) {
			throw new Failure(422, "A file is required");
		}
		JsonObject attachment = new JsonObject();
		String id = String.valueOf(nextId());
		attachment.addProperty("id", id);
		attachment.addProperty("name", file.fileName);
		attachment.addProperty("description", description);
		attachment.addProperty("attachmentSize", file.content.length);
		attachment.addProperty("createdOn", now().toString());
		attachment.add("createdBy", userRef(me));
		card.getAsJsonArray("attachments").add(attachment);
		attachmentContents.put(id, file.content);
		exchange.json(201, attachment);
	}

	private JsonObject attachment(JsonObject card, String attachmentId) {
		JsonObject attachment = find(card.getAsJsonArray("attachments"), "id", attachmentId);
		if (attachment == null) {
			throw new Failure(404, "Not Found");
		}
		return attachment;
	}

	private void attachmentContent(Exchange exchange) throws IOException {
		JsonObject attachment = attachment(card(exchange.pathVariable("id")), exchange.pathVariable("attachmentId"));
		exchange.responseHeader("Content-Disposition",
				"attachment; filename=\"" + attachment.get("name").getAsString() + "\"");
		exchange.respond(200, "application/octet-stream", attachmentContents.get(attachment.get("id").getAsString()));
	}

	private void deleteAttachment(Exchange exchange) throws IOException {
		JsonObject card = card(exchange.pathVariable("id"));
		JsonObject attachment = attachment(card, exchange.pathVariable("attachmentId"));
		card.getAsJsonArray("attachments").remove(attachment);
		attachmentContents.remove(attachment.get("id").getAsString());
		exchange.empty(204);
	}

	// connections

	private void childIds(Exchange exchange) throws IOException {
		String id = card(exchange.pathVariable("id")).get("id").getAsString();
		List<JsonPrimitive> ids = children(id).stream().map(child -> child.getAsJsonPrimitive("id"))
				.collect(Collectors.toList());
		exchange.json(200, page(exchange, ids, "ids"));
	}

	/**
	 * Connects (or disconnects) each of the cards with the given parents and children; unknown cards and cycles are
	 * refused before anything changes.
	 */
	private void connect(Exchange exchange, boolean add) throws IOException {
		JsonObject body = exchange.jsonObject();
		JsonObject connections = body.getAsJsonObject("connections");
		List<String[]> links = new ArrayList<>();
		for (JsonElement cardId : body.getAsJsonArray("cardIds")) {
			for (String side : new String[] { "parents", "children" }) {
				JsonArray others = connections == null ? null : connections.getAsJsonArray(side);
				for (JsonElement other : others == null ? new JsonArray() : others) {
					links.add(side.equals("parents") ? new String[] { other.getAsString(), cardId.getAsString() }
							: new String[] { cardId.getAsString(), other.getAsString() });
				}
			}
		}
		JsonArray unknown = new JsonArray();
		for (String[] link : links) {
			for (String id : link) {
				if (!cards.containsKey(id) && !unknown.contains(new JsonPrimitive(id))) {
					unknown.add(id);
				}
			}
		}
		if (unknown.size() > 0) {
			JsonObject error = error(422, "Invalid card id");
			JsonObject data = new JsonObject();
			data.add("cardIds", unknown);
			error.add("data", data);
			throw new Failure(422, error);
		}
		for (String[] link : links) {
			if (add && isAncestor(link[1], link[0])) {
				throw new Failure(422, "Operation would create a circular reference.");
			}
		}
		for (String[] link : links) {
			JsonArray parentIds = cards.get(link[1]).getAsJsonArray("parentIds");
			JsonPrimitive parentId = new JsonPrimitive(link[0]);
			if (!add) {
				parentIds.remove(parentId);
			} else if (!parentIds.contains(parentId)) {
				parentIds.add(parentId);
			}
		}
		exchange.empty(204);
	}

	/**
	 * Whether the card is the other card or one of its ancestors.
	 */
	private boolean isAncestor(String cardId, String otherId) {
		if (cardId.equals(otherId)) {
			return true;
		}
		for (JsonElement parentId : cards.get(otherId).getAsJsonArray("parentIds")) {
			if (isAncestor(cardId, parentId.getAsString())) {
				return true;
			}
		}
		return false;
	}
}
