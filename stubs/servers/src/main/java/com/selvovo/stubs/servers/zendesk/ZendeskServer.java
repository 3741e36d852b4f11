/*
 * Stand-in for Zendesk's REST API v2, as the Zendesk connector (103) calls it: the signed-in user (HEAD and GET of
 * /users/me.json), ticket fields, tickets with their comments, uploads and attachment contents, views and their
 * tickets, tags, organizations and users (get, create, update, list, search), over HTTPS with basic authentication.
 */
package com.selvovo.stubs.servers.zendesk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Zendesk's REST API v2 as the Zendesk connector calls it, under {@code /api/v2}: tickets, their comments and
 * attachments, organizations and users kept in memory; ticket fields, views and a few users seeded at start. Every
 * request must carry the basic credentials of the user and secret the stand-in was started with; the signed-in user
 * is the seeded admin whose email is that user. Lists come in pages of 100 with an absolute {@code next_page} link.
 */
public class ZendeskServer extends StandIn {

	private static final String API = "/api/v2";

	/**
	 * The page size is fixed, and a per_page parameter is ignored. The tool takes per_page, up to
	 * 100.
	 */
	private static final int PAGE_SIZE = 100;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			.withZone(ZoneOffset.UTC);

	/** Writes quotes and angle brackets as they are, as the tool does. */
	private static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static final List<String> STATUSES = List.of("new", "open", "pending", "hold", "solved", "closed");

	private static final List<String> PRIORITIES = List.of("low", "normal", "high", "urgent");

	private static final List<String> TYPES = List.of("question", "incident", "problem", "task");

	private static final List<String> ROLES = List.of("end-user", "agent", "admin");

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();

	private final Map<Long, JsonObject> organizations = new LinkedHashMap<>();

	private final Map<Long, JsonObject> ticketFields = new LinkedHashMap<>();

	private final Map<Long, JsonObject> tickets = new LinkedHashMap<>();

	private final Map<Long, List<JsonObject>> comments = new LinkedHashMap<>();

	private final Map<Long, JsonObject> views = new LinkedHashMap<>();

	private final Map<Long, Predicate<JsonObject>> viewConditions = new LinkedHashMap<>();

	/** Uploaded attachments by their upload token, and their contents. */
	private final Map<String, JsonObject> uploads = new LinkedHashMap<>();

	private final Map<String, byte[]> contents = new LinkedHashMap<>();

	private final long me;

	public ZendeskServer(String user, String secret) {
		super(user, secret);
		me = seedUser("Ada Admin", user, "admin");
		seedUser("Sam Support", "sam.support@example.com", "agent");
		seedUser("Erin Enduser", "erin.enduser@example.com", "end-user");
		JsonObject organization = new JsonObject();
		organization.addProperty("name", "Acme Corp");
		organization.addProperty("notes", "Seeded organization");
		createOrganization(organization);

		seedField("subject", "Subject", true, null);
		seedField("description", "Description", true, null);
		seedField("status", "Status", true, options("Open", "open", "Pending", "pending", "On-hold", "hold",
				"Solved", "solved"));
		seedField("tickettype", "Type", true, options("Question", "question", "Incident", "incident", "Problem",
				"problem", "Task", "task"));
		seedField("priority", "Priority", true, options("Low", "low", "Normal", "normal", "High", "high", "Urgent",
				"urgent"));
		seedField("group", "Group", true, null);
		seedField("assignee", "Assignee", true, null);
		seedField("text", "Product version", true, null);
		seedField("tagger", "Customer tier", true, options("Gold", "tier_gold", "Silver", "tier_silver"));
		seedField("checkbox", "Escalated", true, null);
		seedField("text", "Legacy code", false, null);

		seedView("All unsolved tickets", ticket -> !List.of("solved", "closed").contains(string(ticket, "status")));
		seedView("Urgent tickets", ticket -> "urgent".equals(string(ticket, "priority")));
	}

	@Override
	protected void routes() {
		route("HEAD", API + "/users/me.json", this::getMe);
		route("GET", API + "/users/me.json", this::getMe);
		route("GET", API + "/ticket_fields.json", this::listTicketFields);
		route("GET", API + "/ticket_fields/{id}", this::getTicketField);
		route("POST", API + "/tickets.json", this::postTicket);
		route("GET", API + "/tickets.json", this::listTickets);
		route("GET", API + "/tickets/{id}/comments.json", this::listComments);
		route("GET", API + "/tickets/{id}", this::getTicket);
		route("PUT", API + "/tickets/{id}", this::putTicket);
		route("POST", API + "/uploads.json", this::postUpload);
		route("GET", "/attachments/token/{token}", this::getContent);
		route("GET", API + "/views/active.json", this::listViews);
		route("GET", API + "/views/{id}/tickets.json", this::listViewTickets);
		route("GET", API + "/tags.json", this::listTags);
		route("POST", API + "/organizations.json", this::postOrganization);
		route("GET", API + "/organizations.json", this::listOrganizations);
		route("GET", API + "/organizations/{id}", this::getOrganization);
		route("PUT", API + "/organizations/{id}", this::putOrganization);
		route("POST", API + "/users.json", this::postUser);
		route("GET", API + "/users.json", this::listUsers);
		route("GET", API + "/users/search.json", this::searchUsers);
		route("GET", API + "/users/{id}", this::getUser);
		route("PUT", API + "/users/{id}", this::putUser);
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("error", "Couldn't authenticate you");
		json(exchange, 401, error);
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		json(exchange, 404, error("InvalidEndpoint", "Not found"));
	}

	// seed

	private long seedUser(String name, String email, String role) {
		JsonObject user = new JsonObject();
		user.addProperty("name", name);
		user.addProperty("email", email);
		user.addProperty("role", role);
		return createUser(user).get("id").getAsLong();
	}

	private void seedField(String type, String title, boolean active, JsonArray options) {
		long id = nextId();
		JsonObject field = new JsonObject();
		field.addProperty("id", id);
		field.addProperty("type", type);
		field.addProperty("title", title);
		field.addProperty("description", title + " of the ticket");
		field.addProperty("active", active);
		field.addProperty("required", "subject".equals(type) || "description".equals(type));
		field.add("regexp_for_validation", JsonNull.INSTANCE);
		if (options != null) {
			field.add(isCustom(field) ? "custom_field_options" : "system_field_options", options);
		}
		String time = time();
		field.addProperty("created_at", time);
		field.addProperty("updated_at", time);
		ticketFields.put(id, field);
	}

	private JsonArray options(String... namesAndValues) {
		JsonArray options = new JsonArray();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			JsonObject option = new JsonObject();
			option.addProperty("id", nextId());
			option.addProperty("name", namesAndValues[i]);
			option.addProperty("value", namesAndValues[i + 1]);
			options.add(option);
		}
		return options;
	}

	private void seedView(String title, Predicate<JsonObject> condition) {
		long id = nextId();
		JsonObject view = new JsonObject();
		view.addProperty("id", id);
		view.addProperty("title", title);
		view.addProperty("active", true);
		view.addProperty("position", views.size());
		views.put(id, view);
		viewConditions.put(id, condition);
	}

	// the signed-in user, ticket fields

	private synchronized void getMe(Exchange exchange) throws IOException {
		json(exchange, 200, wrap("user", users.get(me)));
	}

	private synchronized void listTicketFields(Exchange exchange) throws IOException {
		json(exchange, 200, page(exchange, "ticket_fields", new ArrayList<>(ticketFields.values())));
	}

	private synchronized void getTicketField(Exchange exchange) throws IOException {
		JsonObject field = find(ticketFields, exchange, "id");
		if (field == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		json(exchange, 200, wrap("ticket_field", field));
	}

	// tickets

	private synchronized void postTicket(Exchange exchange) throws IOException {
		JsonObject in = member(exchange.jsonObject(), "ticket");
		JsonObject comment = member(in, "comment");
		if (string(comment, "body") == null || string(comment, "body").isBlank()) {
			json(exchange, 422, invalid("description", "Description: cannot be blank"));
			return;
		}
		JsonObject ticket = new JsonObject();
		ticket.addProperty("id", nextId());
		for (String key : List.of("subject", "type", "priority", "assignee_id")) {
			ticket.add(key, JsonNull.INSTANCE);
		}
		ticket.addProperty("status", "new");
		ticket.addProperty("requester_id", me);
		ticket.addProperty("submitter_id", me);
		ticket.add("collaborator_ids", new JsonArray());
		ticket.add("tags", new JsonArray());
		JsonArray customFields = new JsonArray();
		for (JsonObject field : ticketFields.values()) {
			if (isCustom(field)) {
				JsonObject value = new JsonObject();
				value.add("id", field.get("id"));
				value.add("value", "checkbox".equals(string(field, "type")) ? new JsonPrimitive(false) : JsonNull.INSTANCE);
				customFields.add(value);
			}
		}
		ticket.add("custom_fields", customFields);
		JsonObject error = applyTicket(ticket, in);
		if (error == null) {
			error = checkComment(comment);
		}
		if (error != null) {
			json(exchange, 422, error);
			return;
		}
		String time = time();
		ticket.addProperty("description", string(comment, "body"));
		ticket.addProperty("created_at", time);
		ticket.addProperty("updated_at", time);
		tickets.put(ticket.get("id").getAsLong(), ticket);
		comments.put(ticket.get("id").getAsLong(), new ArrayList<>());
		addComment(ticket, comment, time);
		json(exchange, 201, wrap("ticket", ticket));
	}

	private synchronized void getTicket(Exchange exchange) throws IOException {
		JsonObject ticket = find(tickets, exchange, "id");
		if (ticket == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		JsonObject body = wrap("ticket", ticket);
		if (includesUsers(exchange)) {
			List<Long> ids = new ArrayList<>();
			for (String key : List.of("requester_id", "submitter_id", "assignee_id")) {
				if (ticket.has(key) && !ticket.get(key).isJsonNull()) {
					ids.add(ticket.get(key).getAsLong());
				}
			}
			ticket.getAsJsonArray("collaborator_ids").forEach(id -> ids.add(id.getAsLong()));
			body.add("users", usersOf(ids));
		}
		json(exchange, 200, body);
	}

	private synchronized void putTicket(Exchange exchange) throws IOException {
		// A closed ticket still takes changes here. The tool refuses updates to closed tickets.
		JsonObject ticket = find(tickets, exchange, "id");
		if (ticket == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		JsonObject in = member(exchange.jsonObject(), "ticket");
		JsonObject comment = member(in, "comment");
		JsonObject changed = ticket.deepCopy();
		JsonObject error = applyTicket(changed, in);
		if (error == null) {
			error = checkComment(comment);
		}
		if (error != null) {
			json(exchange, 422, error);
			return;
		}
		String time = time();
		changed.addProperty("updated_at", time);
		changed.entrySet().forEach(entry -> ticket.add(entry.getKey(), entry.getValue()));
		addComment(ticket, comment, time);
		json(exchange, 200, wrap("ticket", ticket));
	}

	/**
	 * Sets the ticket's attributes that the request names; an error body for a value the tool refuses.
	 */
	private JsonObject applyTicket(JsonObject ticket, JsonObject in) {
		// Only the attributes named below are kept. Others the tool takes, such as group_id,
		// external_id or due_at, are dropped without an error.
		for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			String text = value.isJsonPrimitive() ? value.getAsString() : null;
			switch (key) {
			case "subject":
				ticket.add(key, value);
				break;
			case "status":
			case "priority":
			case "type":
				List<String> allowed = "status".equals(key) ? STATUSES : "priority".equals(key) ? PRIORITIES : TYPES;
				if (text == null || text.isEmpty()) {
					if ("status".equals(key)) {
						return invalid(key, "Status: cannot be blank");
					}
					ticket.add(key, JsonNull.INSTANCE);
				} else if (allowed.contains(text)) {
					ticket.addProperty(key, text);
				} else {
					return invalid(key, key + ": " + text + " is not valid");
				}
				break;
			case "assignee_id":
			case "requester_id":
				Long id = userId(value);
				if (id == null) {
					if ("assignee_id".equals(key)) {
						ticket.add(key, JsonNull.INSTANCE);
					}
				} else if (!users.containsKey(id)) {
					return invalid(key, key + ": user " + id + " not found");
				} else if ("assignee_id".equals(key) && "end-user".equals(string(users.get(id), "role"))) {
					return invalid(key, "Assignee: is not an agent");
				} else {
					ticket.addProperty(key, id);
				}
				break;
			case "collaborator_ids":
				JsonArray collaborators = new JsonArray();
				for (JsonElement element : value.isJsonArray() ? value.getAsJsonArray() : new JsonArray()) {
					Long collaborator = userId(element);
					if (collaborator != null && !users.containsKey(collaborator)) {
						return invalid(key, "CCs: user " + collaborator + " not found");
					}
					if (collaborator != null) {
						collaborators.add(collaborator);
					}
				}
				ticket.add(key, collaborators);
				break;
			case "tags":
				ticket.add(key, tags(value));
				break;
			case "custom_fields":
				JsonObject error = applyCustomFields(ticket, value.getAsJsonArray());
				if (error != null) {
					return error;
				}
				break;
			default:
				// attributes the tool doesn't take here (such as the comment) are ignored
			}
		}
		return null;
	}

	private JsonObject applyCustomFields(JsonObject ticket, JsonArray values) {
		for (JsonElement element : values) {
			JsonObject value = element.getAsJsonObject();
			JsonObject field = ticketFields.get(Long.parseLong(string(value, "id")));
			if (field == null || !isCustom(field)) {
				continue;
			}
			String text = string(value, "value");
			JsonElement stored;
			String type = string(field, "type");
			if ("checkbox".equals(type)) {
				stored = new JsonPrimitive(Boolean.parseBoolean(text));
			} else if (text == null || text.isEmpty()) {
				stored = JsonNull.INSTANCE;
			} else if ("tagger".equals(type) && !optionValues(field).contains(text)) {
				return invalid("custom_fields", string(field, "title") + ": " + text + " is not a valid option");
			} else {
				stored = new JsonPrimitive(text);
			}
			for (JsonElement current : ticket.getAsJsonArray("custom_fields")) {
				if (current.getAsJsonObject().get("id").getAsLong() == field.get("id").getAsLong()) {
					current.getAsJsonObject().add("value", stored);
				}
			}
		}
		return null;
	}

	private JsonObject checkComment(JsonObject comment) {
		Long author = userId(comment.get("author_id"));
		if (author != null && !users.containsKey(author)) {
			return invalid("author_id", "Author: user " + author + " not found");
		}
		for (JsonElement token : comment.has("uploads") ? comment.getAsJsonArray("uploads") : new JsonArray()) {
			if (!uploads.containsKey(token.getAsString())) {
				return invalid("uploads", "Upload token " + token.getAsString() + " is not valid");
			}
		}
		return null;
	}

	/**
	 * Adds the request's comment, when it has a body or uploads: public unless {@code public} is false, written by
	 * its author or else the signed-in user.
	 */
	private void addComment(JsonObject ticket, JsonObject in, String time) {
		JsonArray uploaded = in.has("uploads") ? in.getAsJsonArray("uploads") : new JsonArray();
		String body = string(in, "body");
		if ((body == null || body.isEmpty()) && uploaded.size() == 0) {
			return;
		}
		// Comments here carry only body. The tool's comments also have html_body and plain_body.
		JsonObject comment = new JsonObject();
		comment.addProperty("id", nextId());
		comment.addProperty("type", "Comment");
		Long author = userId(in.get("author_id"));
		comment.addProperty("author_id", author == null ? me : author);
		comment.addProperty("body", body == null ? "" : body);
		JsonElement isPublic = in.get("public");
		comment.addProperty("public", isPublic == null || isPublic.isJsonNull() || isPublic.getAsBoolean());
		comment.addProperty("created_at", time);
		JsonArray attachments = new JsonArray();
		uploaded.forEach(token -> attachments.add(uploads.get(token.getAsString()).deepCopy()));
		comment.add("attachments", attachments);
		comments.get(ticket.get("id").getAsLong()).add(comment);
	}

	private synchronized void listComments(Exchange exchange) throws IOException {
		JsonObject ticket = find(tickets, exchange, "id");
		if (ticket == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		JsonObject body = page(exchange, "comments", comments.get(ticket.get("id").getAsLong()));
		if (includesUsers(exchange)) {
			List<Long> authors = new ArrayList<>();
			body.getAsJsonArray("comments").forEach(c -> authors.add(c.getAsJsonObject().get("author_id").getAsLong()));
			body.add("users", usersOf(authors));
		}
		json(exchange, 200, body);
	}

	private synchronized void listTickets(Exchange exchange) throws IOException {
		json(exchange, 200, page(exchange, "tickets", sorted(exchange, tickets.values().stream())));
	}

	// uploads and attachments

	private synchronized void postUpload(Exchange exchange) throws IOException {
		String fileName = exchange.query("filename");
		if (fileName == null || fileName.isEmpty()) {
			json(exchange, 422, invalid("filename", "Filename: cannot be blank"));
			return;
		}
		byte[] content = exchange.body();
		String token = "upload" + nextId();
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		JsonObject attachment = new JsonObject();
		attachment.addProperty("id", nextId());
		attachment.addProperty("file_name", fileName);
		attachment.addProperty("content_url", base(exchange) + "/attachments/token/" + token + "/?name="
				+ URLEncoder.encode(fileName, StandardCharsets.UTF_8));
		attachment.addProperty("content_type", contentType == null ? "application/octet-stream" : contentType);
		attachment.addProperty("size", content.length);
		attachment.addProperty("inline", false);
		uploads.put(token, attachment);
		contents.put(token, content);
		JsonObject upload = new JsonObject();
		upload.addProperty("token", token);
		upload.add("attachment", attachment);
		JsonArray attachments = new JsonArray();
		attachments.add(attachment);
		upload.add("attachments", attachments);
		json(exchange, 201, wrap("upload", upload));
	}

	private synchronized void getContent(Exchange exchange) throws IOException {
		String token = exchange.pathVariable("token");
		if (!contents.containsKey(token)) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		exchange.respond(200, string(uploads.get(token), "content_type"), contents.get(token));
	}

	// views and tags

	private synchronized void listViews(Exchange exchange) throws IOException {
		json(exchange, 200, page(exchange, "views", views.values().stream()
				.filter(view -> view.get("active").getAsBoolean()).collect(Collectors.toList())));
	}

	private synchronized void listViewTickets(Exchange exchange) throws IOException {
		JsonObject view = find(views, exchange, "id");
		if (view == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		Predicate<JsonObject> condition = viewConditions.get(view.get("id").getAsLong());
		json(exchange, 200, page(exchange, "tickets", sorted(exchange, tickets.values().stream().filter(condition))));
	}

	private synchronized void listTags(Exchange exchange) throws IOException {
		Map<String, Integer> counts = new TreeMap<>();
		for (JsonObject ticket : tickets.values()) {
			ticket.getAsJsonArray("tags").forEach(tag -> counts.merge(tag.getAsString(), 1, Integer::sum));
		}
		List<JsonObject> tags = new ArrayList<>();
		counts.entrySet().stream().sorted(Map.Entry.<String, Integer> comparingByValue().reversed()).forEach(entry -> {
			JsonObject tag = new JsonObject();
			tag.addProperty("name", entry.getKey());
			tag.addProperty("count", entry.getValue());
			tags.add(tag);
		});
		json(exchange, 200, page(exchange, "tags", tags));
	}

	// organizations

	private synchronized void postOrganization(Exchange exchange) throws IOException {
		JsonObject in = member(exchange.jsonObject(), "organization");
		String name = string(in, "name");
		if (name == null || name.isBlank()) {
			json(exchange, 422, invalid("name", "Name: cannot be blank"));
		} else if (organizations.values().stream().anyMatch(o -> name.equalsIgnoreCase(string(o, "name")))) {
			json(exchange, 422, invalid("name", "Name: " + name + " has already been taken"));
		} else {
			json(exchange, 201, wrap("organization", createOrganization(in)));
		}
	}

	private JsonObject createOrganization(JsonObject in) {
		JsonObject organization = new JsonObject();
		organization.addProperty("id", nextId());
		organization.addProperty("name", string(in, "name"));
		organization.addProperty("notes", string(in, "notes"));
		organization.add("tags", new JsonArray());
		String time = time();
		organization.addProperty("created_at", time);
		organization.addProperty("updated_at", time);
		organizations.put(organization.get("id").getAsLong(), organization);
		return organization;
	}

	private synchronized void getOrganization(Exchange exchange) throws IOException {
		JsonObject organization = find(organizations, exchange, "id");
		if (organization == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		json(exchange, 200, wrap("organization", organization));
	}

	private synchronized void putOrganization(Exchange exchange) throws IOException {
		JsonObject organization = find(organizations, exchange, "id");
		if (organization == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		JsonObject in = member(exchange.jsonObject(), "organization");
		if (in.has("name") && (string(in, "name") == null || string(in, "name").isBlank())) {
			json(exchange, 422, invalid("name", "Name: cannot be blank"));
			return;
		}
		for (String key : List.of("name", "notes")) {
			if (in.has(key)) {
				organization.addProperty(key, string(in, key));
			}
		}
		organization.addProperty("updated_at", time());
		json(exchange, 200, wrap("organization", organization));
	}

	private synchronized void listOrganizations(Exchange exchange) throws IOException {
		json(exchange, 200, page(exchange, "organizations", new ArrayList<>(organizations.values())));
	}

	// users

	private synchronized void postUser(Exchange exchange) throws IOException {
		JsonObject in = member(exchange.jsonObject(), "user");
		JsonObject error = checkUser(in, null);
		if (error != null) {
			json(exchange, 422, error);
			return;
		}
		json(exchange, 201, wrap("user", createUser(in)));
	}

	private JsonObject createUser(JsonObject in) {
		JsonObject user = new JsonObject();
		user.addProperty("id", nextId());
		user.addProperty("name", string(in, "name"));
		user.addProperty("alias", string(in, "alias"));
		user.addProperty("email", string(in, "email"));
		user.addProperty("role", in.has("role") ? string(in, "role") : "end-user");
		user.add("organization_id", in.has("organization_id") ? in.get("organization_id") : JsonNull.INSTANCE);
		user.addProperty("verified", in.has("verified") && in.get("verified").getAsBoolean());
		user.addProperty("active", true);
		user.addProperty("permanently_deleted", false);
		String time = time();
		user.addProperty("created_at", time);
		user.addProperty("updated_at", time);
		users.put(user.get("id").getAsLong(), user);
		return user;
	}

	/**
	 * An error body when the user's attributes in the request are refused: no name on creation, a role the tool
	 * doesn't have, an email another user has or an organization that doesn't exist.
	 */
	private JsonObject checkUser(JsonObject in, Long id) {
		String name = string(in, "name");
		if ((id == null || in.has("name")) && (name == null || name.isBlank())) {
			return invalid("name", "Name: is too short (minimum is 1 character)");
		}
		if (in.has("role") && !ROLES.contains(string(in, "role"))) {
			return invalid("role", "Role: " + string(in, "role") + " is not valid");
		}
		String email = string(in, "email");
		if (email != null && users.values().stream().anyMatch(
				u -> email.equalsIgnoreCase(string(u, "email")) && u.get("id").getAsLong() != (id == null ? -1 : id))) {
			return invalid("email", "Email: " + email + " is already being used by another user");
		}
		Long organizationId = userId(in.get("organization_id"));
		if (organizationId != null && !organizations.containsKey(organizationId)) {
			JsonObject error = error("RecordNotFound", "Couldn't find Organization with 'id'=" + organizationId);
			error.addProperty("error", "RecordInvalid");
			return error;
		}
		return null;
	}

	private synchronized void getUser(Exchange exchange) throws IOException {
		JsonObject user = find(users, exchange, "id");
		if (user == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		json(exchange, 200, wrap("user", user));
	}

	private synchronized void putUser(Exchange exchange) throws IOException {
		JsonObject user = find(users, exchange, "id");
		if (user == null) {
			json(exchange, 404, error("RecordNotFound", "Not found"));
			return;
		}
		JsonObject in = member(exchange.jsonObject(), "user");
		JsonObject error = checkUser(in, user.get("id").getAsLong());
		if (error != null) {
			json(exchange, 422, error);
			return;
		}
		for (String key : List.of("name", "alias", "email", "role")) {
			if (in.has(key)) {
				user.addProperty(key, string(in, key));
			}
		}
		if (in.has("organization_id")) {
			Long organizationId = userId(in.get("organization_id"));
			user.add("organization_id", organizationId == null ? JsonNull.INSTANCE : new JsonPrimitive(organizationId));
		}
		if (in.has("organization_ids") && in.getAsJsonArray("organization_ids").size() == 0) {
			user.add("organization_id", JsonNull.INSTANCE);
		}
		user.addProperty("updated_at", time());
		json(exchange, 200, wrap("user", user));
	}

	private synchronized void listUsers(Exchange exchange) throws IOException {
		json(exchange, 200, page(exchange, "users", users.values().stream()
				.filter(u -> u.get("active").getAsBoolean()).collect(Collectors.toList())));
	}

	/**
	 * The active users whose name or email holds the query, ignoring case.
	 */
	private synchronized void searchUsers(Exchange exchange) throws IOException {
		// The query is only looked for in the name or email, ignoring case. The tool runs it
		// through its search, where it may also name fields such as email:.
		String query = exchange.query("query") == null ? "" : exchange.query("query").toLowerCase(Locale.ROOT);
		json(exchange, 200, page(exchange, "users", users.values().stream()
				.filter(u -> u.get("active").getAsBoolean())
				.filter(u -> contains(string(u, "name"), query) || contains(string(u, "email"), query))
				.collect(Collectors.toList())));
	}

	private static boolean contains(String value, String query) {
		return value != null && value.toLowerCase(Locale.ROOT).contains(query);
	}

	// helpers

	/**
	 * The items of the page named by the {@code page} parameter, with the count of all and an absolute link to the
	 * next page (null on the last one).
	 */
	private JsonObject page(Exchange exchange, String key, List<JsonObject> items) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(exchange.query("page")));
		} catch (NumberFormatException e) {
			// the first page
		}
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(items.size(), from + PAGE_SIZE);
		JsonArray slice = new JsonArray();
		items.subList(from, to).forEach(item -> slice.add(item.deepCopy()));
		JsonObject body = new JsonObject();
		body.add(key, slice);
		body.add("next_page", to < items.size() ? new JsonPrimitive(pageUrl(exchange, page + 1)) : JsonNull.INSTANCE);
		body.add("previous_page", page > 1 ? new JsonPrimitive(pageUrl(exchange, page - 1)) : JsonNull.INSTANCE);
		body.addProperty("count", items.size());
		return body;
	}

	private String pageUrl(Exchange exchange, int page) {
		StringBuilder url = new StringBuilder(base(exchange)).append(exchange.path()).append("?page=").append(page);
		exchange.queries().forEach((name, values) -> {
			if (!"page".equals(name)) {
				values.forEach(value -> url.append('&').append(encode(name)).append('=').append(encode(value)));
			}
		});
		return url.toString();
	}

	/**
	 * The tickets in the order of the {@code sort_by} and {@code sort_order} parameters (by id when none).
	 */
	private static List<JsonObject> sorted(Exchange exchange, java.util.stream.Stream<JsonObject> tickets) {
		String sortBy = exchange.query("sort_by");
		Comparator<JsonObject> byId = Comparator.comparingLong(ticket -> ticket.get("id").getAsLong());
		Comparator<JsonObject> order = sortBy == null || "id".equals(sortBy) ? byId
				: Comparator.<JsonObject, String> comparing(ticket -> String.valueOf(string(ticket, sortBy)))
						.thenComparing(byId);
		if ("desc".equals(exchange.query("sort_order"))) {
			order = order.reversed();
		}
		return tickets.sorted(order).collect(Collectors.toList());
	}

	private String base(Exchange exchange) {
		return (isHttps() ? "https" : "http") + "://" + exchange.header("Host");
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * The stored item whose id the path variable names, with or without the {@code .json} suffix; null if none.
	 */
	private static JsonObject find(Map<Long, JsonObject> items, Exchange exchange, String variable) {
		String id = exchange.pathVariable(variable).replaceFirst("\\.json$", "");
		try {
			return items.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean includesUsers(Exchange exchange) {
		String include = exchange.query("include");
		return include != null && List.of(include.split(",")).contains("users");
	}

	private JsonArray usersOf(List<Long> ids) {
		JsonArray result = new JsonArray();
		ids.stream().distinct().filter(users::containsKey).forEach(id -> result.add(users.get(id).deepCopy()));
		return result;
	}

	/**
	 * A user id of the request: null for none, 0 or an empty value.
	 */
	private static Long userId(JsonElement value) {
		if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
			return null;
		}
		long id = value.getAsLong();
		return id == 0 ? null : id;
	}

	private static JsonArray tags(JsonElement value) {
		JsonArray tags = new JsonArray();
		if (value.isJsonArray()) {
			value.getAsJsonArray().forEach(tag -> tags.add(tag.getAsString()));
		} else if (!value.isJsonNull()) {
			for (String tag : value.getAsString().split("[,\\s]+")) {
				if (!tag.isEmpty() && !tags.contains(new JsonPrimitive(tag))) {
					tags.add(tag);
				}
			}
		}
		return tags;
	}

	private static boolean isCustom(JsonObject field) {
		return List.of("text", "textarea", "checkbox", "date", "integer", "decimal", "regexp", "tagger")
				.contains(string(field, "type"));
	}

	private static List<String> optionValues(JsonObject field) {
		List<String> values = new ArrayList<>();
		field.getAsJsonArray("custom_field_options").forEach(o -> values.add(string(o.getAsJsonObject(), "value")));
		return values;
	}

	private String time() {
		return TIME.format(now());
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject member(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
	}

	private static void json(Exchange exchange, int status, JsonElement body) throws IOException {
		exchange.respond(status, "application/json; charset=utf-8", JSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject wrap(String key, JsonObject item) {
		JsonObject body = new JsonObject();
		body.add(key, item.deepCopy());
		return body;
	}

	private static JsonObject error(String error, String description) {
		JsonObject body = new JsonObject();
		body.addProperty("error", error);
		body.addProperty("description", description);
		return body;
	}

	/**
	 * The tool's validation error: {@code details} maps the attribute to its descriptions.
	 */
	private static JsonObject invalid(String attribute, String description) {
		JsonObject detail = new JsonObject();
		detail.addProperty("description", description);
		detail.addProperty("error", "InvalidValue");
		JsonArray list = new JsonArray();
		list.add(detail);
		JsonObject details = new JsonObject();
		details.add(attribute, list);
		JsonObject body = error("RecordInvalid", "Record validation errors");
		body.add("details", details);
		return body;
	}
}
