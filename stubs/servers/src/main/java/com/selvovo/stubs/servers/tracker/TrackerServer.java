// Stand-in for Pivotal Tracker's REST API (v5), as the Pivotal Tracker connector (085) calls it.
package com.selvovo.stubs.servers.tracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Pivotal Tracker's REST API (v5), as the Pivotal Tracker connector (085) calls it: /me signs in with
 * basic credentials and answers the API token, which every other call carries in the X-TrackerToken header. Keeps one
 * seeded project with its labels and integration, one account with two members, and the stories, releases, epics,
 * tasks, comments and uploads made through it, in memory. Answers the fields that the {@code fields} parameter asks
 * for ({@code :default}, named fields and {@code comments(...)}), filters and pages story lists
 * ({@code updated_after}, {@code with_label}, {@code limit}, {@code offset}) and epic lists
 * ({@code filter=updated:-Nd}).
 */
public class TrackerServer extends StandIn {

	private static final String API = "/services/v5";

	private static final List<String> STORY_DEFAULTS = List.of("kind", "id", "project_id", "name", "description",
			"story_type", "current_state", "estimate", "accepted_at", "deadline", "requested_by_id", "owner_ids",
			"labels", "external_id", "integration_id", "created_at", "updated_at", "url");
	private static final List<String> EPIC_DEFAULTS = List.of("kind", "id", "project_id", "name", "description",
			"label", "created_at", "updated_at", "url");
	private static final List<String> COMMENT_DEFAULTS = List.of("kind", "id", "story_id", "epic_id", "text",
			"person_id", "created_at", "updated_at");
	private static final List<String> CYCLE_STATES = List.of("started", "finished", "delivered", "rejected");

	/**
	 * A refusal or error in the tool's JSON error shape.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final JsonObject body;

		Failure(int status, String code, String error, String requirement) {
			super(error);
			this.status = status;
			this.body = new JsonObject();
			body.addProperty("kind", "error");
			body.addProperty("code", code);
			body.addProperty("error", error);
			if (requirement != null) {
				body.addProperty("requirement", requirement);
			}
		}
	}

	private final String token;
	private final Object lock = new Object();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	private final Map<Long, JsonObject> labels = new LinkedHashMap<>();
	private final Map<Long, JsonObject> integrations = new LinkedHashMap<>();
	private final Map<Long, JsonObject> accounts = new LinkedHashMap<>();
	private final Map<Long, JsonObject> memberships = new LinkedHashMap<>();
	private final Map<Long, JsonObject> stories = new LinkedHashMap<>();
	private final Map<Long, JsonObject> epics = new LinkedHashMap<>();
	private final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
	private final Map<Long, JsonObject> comments = new LinkedHashMap<>();
	private final Map<Long, JsonObject> uploads = new LinkedHashMap<>();
	private final Map<Long, byte[]> contents = new HashMap<>();
	/** Stories and epics of each project in priority order, by id. */
	private final Map<Long, List<Long>> storyOrder = new HashMap<>();
	private final Map<Long, List<Long>> epicOrder = new HashMap<>();
	/** When each story entered its current state, for its cycle time. */
	private final Map<Long, Instant> stateSince = new HashMap<>();
	private long userPersonId;

	public TrackerServer(String user, String secret) {
		super(user, secret);
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		StringBuilder hex = new StringBuilder();
		for (byte b : random) {
			hex.append(String.format("%02x", b));
		}
		this.token = hex.toString();
		seed();
	}

	/**
	 * One project with a point scale, two labels and one integration, and one account whose members are the user the
	 * stand-in was started with and one more person.
	 */
	private void seed() {
		JsonObject project = record("project");
		project.addProperty("name", "Stand-in Project");
		project.addProperty("point_scale", "0,1,2,3,5,8");
		projects.put(id(project), project);
		storyOrder.put(id(project), new ArrayList<>());
		epicOrder.put(id(project), new ArrayList<>());
		label(id(project), "backend");
		label(id(project), "frontend");
		JsonObject integration = record("other_integration");
		integration.addProperty("project_id", id(project));
		integration.addProperty("name", "Help Desk");
		integration.addProperty("base_url", "http://localhost/helpdesk/tickets");
		integrations.put(id(integration), integration);

		JsonObject account = record("account");
		account.addProperty("name", "Stand-in Account");
		accounts.put(id(account), account);
		userPersonId = member(id(account), user, user, user + "@example.com");
		member(id(account), "Dana Reviewer", "dana", "dana@example.com");
	}

	private long member(long accountId, String name, String username, String email) {
		JsonObject person = record("person");
		person.addProperty("name", name);
		person.addProperty("username", username);
		person.addProperty("email", email);
		person.addProperty("initials", name.substring(0, Math.min(2, name.length())).toUpperCase(Locale.ROOT));
		JsonObject membership = record("account_membership");
		membership.addProperty("account_id", accountId);
		membership.add("person", person);
		memberships.put(id(person), membership);
		return id(person);
	}

	private JsonObject label(long projectId, String name) {
		JsonObject label = record("label");
		label.addProperty("project_id", projectId);
		label.addProperty("name", name);
		label.addProperty("created_at", now().toString());
		label.addProperty("updated_at", label.get("created_at").getAsString());
		labels.put(id(label), label);
		return label;
	}

	@Override
	protected void routes() {
		on("GET", API + "/me", this::me);
		on("GET", API + "/projects", exchange -> exchange.json(200, array(projects.values())));
		on("GET", API + "/projects/{project}/labels", this::listLabels);
		on("GET", API + "/projects/{project}/integrations", this::listIntegrations);
		on("GET", API + "/projects/{project}/stories", this::listStories);
		on("POST", API + "/projects/{project}/stories", this::createStory);
		on("GET", API + "/projects/{project}/stories/{id}", this::getStory);
		on("PUT", API + "/projects/{project}/stories/{id}", this::updateStory);
		on("DELETE", API + "/projects/{project}/stories/{id}", this::deleteStory);
		on("POST", API + "/projects/{project}/stories/{story}/tasks", this::createTask);
		on("GET", API + "/projects/{project}/stories/{story}/tasks/{id}", this::getTask);
		on("PUT", API + "/projects/{project}/stories/{story}/tasks/{id}", this::updateTask);
		on("DELETE", API + "/projects/{project}/stories/{story}/tasks/{id}", this::deleteTask);
		on("GET", API + "/projects/{project}/epics", this::listEpics);
		on("POST", API + "/projects/{project}/epics", this::createEpic);
		on("GET", API + "/projects/{project}/epics/{id}", this::getEpic);
		on("PUT", API + "/projects/{project}/epics/{id}", this::updateEpic);
		on("DELETE", API + "/projects/{project}/epics/{id}", this::deleteEpic);
		on("POST", API + "/projects/{project}/{kind}/{id}/comments", this::createComment);
		on("DELETE", API + "/projects/{project}/{kind}/{id}/comments/{comment}/file_attachments/{attachment}",
				this::deleteCommentAttachment);
		on("POST", API + "/projects/{project}/uploads", this::upload);
		on("GET", "/file_attachments/{attachment}/download", this::download);
		on("GET", API + "/accounts", exchange -> exchange.json(200, array(accounts.values())));
		on("GET", API + "/accounts/{account}/memberships", this::listMemberships);
		on("GET", API + "/accounts/{account}/memberships/{person}", this::getMembership);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return token.equals(exchange.header("X-TrackerToken"))
				|| (exchange.path().equals(API + "/me") && exchange.hasBasic(user, secret));
	}

	/**
	 * /me without any credentials challenges for basic ones; wrong credentials are refused with 403.
	 */
	@Override
	protected void refuse(Exchange exchange) throws IOException {
		if (exchange.path().equals(API + "/me") && exchange.header("Authorization") == null
				&& exchange.header("X-TrackerToken") == null) {
			exchange.responseHeader("WWW-Authenticate", "Basic realm=\"Tracker\"");
			exchange.json(401, new Failure(401, "unauthenticated", "Authorization failure.", null).body);
			return;
		}
		exchange.json(403, new Failure(403, "invalid_authentication",
				"Invalid authentication credentials were presented.", null).body);
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, unfound().body);
	}

	/**
	 * Registers a route whose handler runs alone and answers its failures in the tool's error shape.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			try {
				synchronized (lock) {
					handler.handle(exchange);
				}
			} catch (Failure failure) {
				exchange.json(failure.status, failure.body);
			}
		});
	}

	// the user, projects and persons

	private void me(Exchange exchange) throws IOException {
		JsonObject person = memberships.get(userPersonId).getAsJsonObject("person");
		JsonObject me = new JsonObject();
		me.addProperty("kind", "me");
		for (String field : List.of("id", "name", "initials", "username", "email")) {
			me.add(field, person.get(field));
		}
		me.addProperty("api_token", token);
		exchange.json(200, me);
	}

	private void listLabels(Exchange exchange) throws IOException {
		long project = project(exchange);
		exchange.json(200, array(labels.values().stream().filter(l -> longOf(l, "project_id") == project).toList()));
	}

	private void listIntegrations(Exchange exchange) throws IOException {
		long project = project(exchange);
		exchange.json(200,
				array(integrations.values().stream().filter(i -> longOf(i, "project_id") == project).toList()));
	}

	private void listMemberships(Exchange exchange) throws IOException {
		long account = account(exchange);
		exchange.json(200,
				array(memberships.values().stream().filter(m -> longOf(m, "account_id") == account).toList()));
	}

	private void getMembership(Exchange exchange) throws IOException {
		long account = account(exchange);
		JsonObject membership = memberships.get(number(exchange, "person"));
		if (membership == null || longOf(membership, "account_id") != account) {
			throw unfound();
		}
		exchange.json(200, membership);
	}

	// stories and releases

	private void listStories(Exchange exchange) throws IOException {
		long project = project(exchange);
		Instant updatedAfter = instant(exchange.query("updated_after"));
		String withLabel = exchange.query("with_label");
		List<JsonObject> found = new ArrayList<>();
		for (long id : storyOrder.get(project)) {
			JsonObject story = stories.get(id);
			if ((updatedAfter == null || Instant.parse(story.get("updated_at").getAsString()).isAfter(updatedAfter))
					&& (withLabel == null || labelIds(story).stream()
							.anyMatch(l -> labels.get(l).get("name").getAsString().equals(withLabel)))) {
				found.add(story);
			}
		}
		int offset = exchange.query("offset") == null ? 0 : (int) number(exchange.query("offset"), "offset");
		int limit = exchange.query("limit") == null ? found.size() : (int) number(exchange.query("limit"), "limit");
		List<JsonObject> page = found.subList(Math.min(offset, found.size()),
				Math.min(found.size(), offset + limit));
		JsonArray answer = new JsonArray();
		for (JsonObject story : page) {
			answer.add(renderStory(story, exchange.query("fields")));
		}
		exchange.responseHeader("X-Tracker-Pagination-Total", String.valueOf(found.size()));
		exchange.responseHeader("X-Tracker-Pagination-Offset", String.valueOf(offset));
		exchange.responseHeader("X-Tracker-Pagination-Limit", String.valueOf(limit));
		exchange.responseHeader("X-Tracker-Pagination-Returned", String.valueOf(page.size()));
		exchange.json(200, answer);
	}

	private void createStory(Exchange exchange) throws IOException {
		long project = project(exchange);
		JsonObject body = exchange.jsonObject();
		JsonObject story = record("story");
		story.addProperty("project_id", project);
		story.addProperty("created_at", now().toString());
		story.addProperty("story_type", "feature");
		story.addProperty("current_state", "unscheduled");
		story.addProperty("requested_by_id", userPersonId);
		story.add("owner_ids", new JsonArray());
		story.add("follower_ids", new JsonArray());
		story.add("labels", new JsonArray());
		story.addProperty("url", base(exchange) + "/story/show/" + id(story));
		JsonObject cycle = new JsonObject();
		cycle.addProperty("kind", "cycle_time_details");
		cycle.addProperty("total_cycle_time", 0L);
		for (String state : CYCLE_STATES) {
			cycle.addProperty(state + "_time", 0L);
			cycle.addProperty(state + "_count", 0L);
		}
		cycle.addProperty("story_id", id(story));
		story.add("cycle_time_details", cycle);
		stories.put(id(story), story);
		storyOrder.get(project).add(id(story));
		stateSince.put(id(story), now());
		changeStory(story, body);
		addComments("stories", story, body);
		exchange.json(200, renderStory(story, exchange.query("fields")));
	}

	private void getStory(Exchange exchange) throws IOException {
		exchange.json(200, renderStory(story(exchange, "id"), exchange.query("fields")));
	}

	private void updateStory(Exchange exchange) throws IOException {
		JsonObject story = story(exchange, "id");
		changeStory(story, exchange.jsonObject());
		exchange.json(200, renderStory(story, exchange.query("fields")));
	}

	private void deleteStory(Exchange exchange) throws IOException {
		JsonObject story = story(exchange, "id");
		stories.remove(id(story));
		storyOrder.get(longOf(story, "project_id")).remove(id(story));
		tasks.values().removeIf(task -> longOf(task, "story_id") == id(story));
		comments.values().removeIf(comment -> isLong(comment, "story_id") && longOf(comment, "story_id") == id(story));
		exchange.empty(204);
	}

	/**
	 * Takes the fields of a story's create or update body that it carries; a null estimate clears the estimate, and
	 * a change of state keeps the story's cycle time and acceptance time.
	 */
	private void changeStory(JsonObject story, JsonObject body) {
		for (String field : List.of("name", "description", "story_type", "deadline", "external_id")) {
			if (body.has(field)) {
				story.add(field, body.get(field));
			}
		}
		// Any estimate is stored as sent. Tracker refuses an estimate that is not on the project's
		// point_scale.
		for (String field : List.of("estimate", "requested_by_id", "integration_id")) {
			if (body.has(field)) {
				story.add(field, body.get(field).isJsonNull() ? JsonNull.INSTANCE : body.get(field));
			}
		}
		for (String field : List.of("owner_ids", "follower_ids")) {
			if (body.has(field) && !body.get(field).isJsonNull()) {
				story.add(field, body.get(field));
			}
		}
		if (body.has("labels") && !body.get("labels").isJsonNull()) {
			story.add("labels", resolveLabels(longOf(story, "project_id"), body.getAsJsonArray("labels")));
		}
		if (body.has("current_state") && !body.get("current_state").isJsonNull()) {
			changeState(story, body.get("current_state").getAsString());
		}
		if (body.has("accepted_at") && !body.get("accepted_at").isJsonNull()
				&& "accepted".equals(story.get("current_state").getAsString())) {
			story.add("accepted_at", body.get("accepted_at"));
		}
		move(storyOrder.get(longOf(story, "project_id")), id(story), body);
		touch(story);
	}

	private void changeState(JsonObject story, String state) {
		String old = story.get("current_state").getAsString();
		if (old.equals(state)) {
			return;
		}
		Instant now = now();
		JsonObject cycle = story.getAsJsonObject("cycle_time_details");
		if (CYCLE_STATES.contains(old)) {
			long spent = Duration.between(stateSince.get(id(story)), now).toMillis();
			cycle.addProperty(old + "_time", cycle.get(old + "_time").getAsLong() + spent);
			cycle.addProperty("total_cycle_time", cycle.get("total_cycle_time").getAsLong() + spent);
		}
		if (CYCLE_STATES.contains(state)) {
			cycle.addProperty(state + "_count", cycle.get(state + "_count").getAsLong() + 1);
		}
		stateSince.put(id(story), now);
		story.addProperty("current_state", state);
		if ("accepted".equals(state)) {
			story.addProperty("accepted_at", now.toString());
		} else {
			story.remove("accepted_at");
		}
	}

	/**
	 * The story with the fields asked for; the derived ones (position, tasks, comments, cycle time, a release's
	 * totals) made from what is stored.
	 */
	private JsonObject renderStory(JsonObject story, String fields) {
		JsonObject answer = new JsonObject();
		for (Map.Entry<String, String> field : fields(fields, STORY_DEFAULTS).entrySet()) {
			String name = field.getKey();
			switch (name) {
			case "before_id":
			case "after_id":
				answer.add(name, neighbour(storyOrder.get(longOf(story, "project_id")), id(story), name));
				break;
			case "tasks":
				answer.add(name, array(tasksOf(id(story))));
				break;
			case "task_ids":
				answer.add(name, ids(tasksOf(id(story))));
				break;
			case "comments":
				answer.add(name, renderComments(commentsOf("story_id", id(story)), field.getValue()));
				break;
			case "points_total":
			case "points_accepted":
			case "counts_total":
			case "counts_accepted":
				if ("release".equals(story.get("story_type").getAsString())) {
					answer.add(name, releaseTotal(story, name));
				}
				break;
			default:
				if (story.has(name)) {
					answer.add(name, story.get(name));
				}
			}
		}
		return answer;
	}

	/**
	 * A release's counts and points: of the stories before it, after the release before it.
	 */
	private JsonElement releaseTotal(JsonObject release, String total) {
		List<Long> order = storyOrder.get(longOf(release, "project_id"));
		double points = 0;
		long count = 0;
		for (int i = order.indexOf(id(release)) - 1; i >= 0; i--) {
			JsonObject story = stories.get(order.get(i));
			if ("release".equals(story.get("story_type").getAsString())) {
				break;
			}
			if (total.endsWith("_accepted") && !"accepted".equals(story.get("current_state").getAsString())) {
				continue;
			}
			count++;
			points += story.has("estimate") && !story.get("estimate").isJsonNull()
					? story.get("estimate").getAsDouble()
					: 0;
		}
		return total.startsWith("points") ? GSON.toJsonTree(points) : GSON.toJsonTree(count);
	}

	// tasks

	private void createTask(Exchange exchange) throws IOException {
		JsonObject story = story(exchange, "story");
		JsonObject body = exchange.jsonObject();
		JsonObject task = record("task");
		task.addProperty("story_id", id(story));
		task.addProperty("description", body.has("description") ? body.get("description").getAsString() : "");
		task.addProperty("complete", body.has("complete") && body.get("complete").getAsBoolean());
		task.addProperty("position", tasksOf(id(story)).size() + 1);
		task.addProperty("created_at", now().toString());
		tasks.put(id(task), task);
		touch(task);
		touch(story);
		exchange.json(200, task);
	}

	private void getTask(Exchange exchange) throws IOException {
		exchange.json(200, task(exchange));
	}

	private void updateTask(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		JsonObject body = exchange.jsonObject();
		for (String field : List.of("description", "complete")) {
			if (body.has(field) && !body.get(field).isJsonNull()) {
				task.add(field, body.get(field));
			}
		}
		touch(task);
		touch(stories.get(longOf(task, "story_id")));
		exchange.json(200, task);
	}

	private void deleteTask(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		tasks.remove(id(task));
		touch(stories.get(longOf(task, "story_id")));
		exchange.empty(204);
	}

	// epics

	private void listEpics(Exchange exchange) throws IOException {
		long project = project(exchange);
		Instant updatedSince = null;
		String filter = exchange.query("filter");
		if (filter != null) {
			java.util.regex.Matcher days = java.util.regex.Pattern.compile("updated:-(\\d+)d").matcher(filter.trim());
			if (!days.matches()) {
				throw invalid("filter", filter, "a filter of the form updated:-Nd");
			}
			updatedSince = Instant.now().minus(Duration.ofDays(Long.parseLong(days.group(1))));
		}
		JsonArray answer = new JsonArray();
		for (long id : epicOrder.get(project)) {
			JsonObject epic = epics.get(id);
			if (updatedSince == null || Instant.parse(epic.get("updated_at").getAsString()).isAfter(updatedSince)) {
				answer.add(renderEpic(epic, exchange.query("fields")));
			}
		}
		exchange.json(200, answer);
	}

	private void createEpic(Exchange exchange) throws IOException {
		long project = project(exchange);
		JsonObject body = exchange.jsonObject();
		JsonObject epic = record("epic");
		epic.addProperty("project_id", project);
		epic.addProperty("created_at", now().toString());
		epic.addProperty("url", base(exchange) + "/epic/show/" + id(epic));
		epic.add("follower_ids", new JsonArray());
		epics.put(id(epic), epic);
		epicOrder.get(project).add(id(epic));
		changeEpic(epic, body);
		if (!epic.has("label")) {
			epic.add("label", labelNamed(project, epic.get("name").getAsString().toLowerCase(Locale.ROOT)));
		}
		addComments("epics", epic, body);
		exchange.json(200, renderEpic(epic, exchange.query("fields")));
	}

	private void getEpic(Exchange exchange) throws IOException {
		exchange.json(200, renderEpic(epic(exchange), exchange.query("fields")));
	}

	private void updateEpic(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		changeEpic(epic, exchange.jsonObject());
		exchange.json(200, renderEpic(epic, exchange.query("fields")));
	}

	private void deleteEpic(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		epics.remove(id(epic));
		epicOrder.get(longOf(epic, "project_id")).remove(id(epic));
		comments.values().removeIf(comment -> isLong(comment, "epic_id") && longOf(comment, "epic_id") == id(epic));
		exchange.empty(204);
	}

	/**
	 * Takes the name, description, followers, label (found or made by its name) and position of an epic's body.
	 */
	private void changeEpic(JsonObject epic, JsonObject body) {
		for (String field : List.of("name", "description")) {
			if (body.has(field)) {
				epic.add(field, body.get(field));
			}
		}
		if (body.has("follower_ids") && !body.get("follower_ids").isJsonNull()) {
			epic.add("follower_ids", body.get("follower_ids"));
		}
		if (body.has("label") && body.get("label").isJsonObject()
				&& body.getAsJsonObject("label").has("name")) {
			epic.add("label", labelNamed(longOf(epic, "project_id"),
					body.getAsJsonObject("label").get("name").getAsString()));
		}
		move(epicOrder.get(longOf(epic, "project_id")), id(epic), body);
		touch(epic);
	}

	/**
	 * The epic with the fields asked for; completed when it has stories and all of them are accepted.
	 */
	private JsonObject renderEpic(JsonObject epic, String fields) {
		JsonObject answer = new JsonObject();
		for (Map.Entry<String, String> field : fields(fields, EPIC_DEFAULTS).entrySet()) {
			String name = field.getKey();
			switch (name) {
			case "before_id":
			case "after_id":
				answer.add(name, neighbour(epicOrder.get(longOf(epic, "project_id")), id(epic), name));
				break;
			case "comments":
				answer.add(name, renderComments(commentsOf("epic_id", id(epic)), field.getValue()));
				break;
			case "completed_at":
				answer.add(name, completedAt(epic));
				break;
			default:
				if (epic.has(name)) {
					answer.add(name, epic.get(name));
				}
			}
		}
		return answer;
	}

	private JsonElement completedAt(JsonObject epic) {
		long label = id(epic.getAsJsonObject("label"));
		String completed = null;
		for (JsonObject story : stories.values()) {
			if (!labelIds(story).contains(label)) {
				continue;
			}
			if (!story.has("accepted_at")) {
				return JsonNull.INSTANCE;
			}
			String accepted = story.get("accepted_at").getAsString();
			completed = completed == null || accepted.compareTo(completed) > 0 ? accepted : completed;
		}
		return completed == null ? JsonNull.INSTANCE : GSON.toJsonTree(completed);
	}

	// comments and file attachments

	private void createComment(Exchange exchange) throws IOException {
		String kind = exchange.pathVariable("kind");
		JsonObject item;
		if ("stories".equals(kind)) {
			item = story(exchange, "id");
		} else if ("epics".equals(kind)) {
			item = epic(exchange);
		} else {
			throw unfound();
		}
		JsonObject body = exchange.jsonObject();
		JsonObject comment = addComment(kind, item, body);
		exchange.json(200, renderComment(comment, exchange.query("fields")));
	}

	private void addComments(String kind, JsonObject item, JsonObject body) {
		if (body.has("comments") && body.get("comments").isJsonArray()) {
			for (JsonElement comment : body.getAsJsonArray("comments")) {
				addComment(kind, item, comment.getAsJsonObject());
			}
		}
	}

	/**
	 * A new comment by the person named, else the user; the uploads it names become its file attachments.
	 */
	private JsonObject addComment(String kind, JsonObject item, JsonObject body) {
		JsonObject comment = record("comment");
		comment.addProperty(kind.equals("stories") ? "story_id" : "epic_id", id(item));
		comment.add("text", body.has("text") ? body.get("text") : JsonNull.INSTANCE);
		comment.addProperty("person_id", body.has("person_id") && !body.get("person_id").isJsonNull()
				? body.get("person_id").getAsLong()
				: userPersonId);
		for (String field : List.of("commit_identifier", "commit_type")) {
			if (body.has(field) && !body.get(field).isJsonNull()) {
				comment.add(field, body.get(field));
			}
		}
		JsonArray attachmentIds = new JsonArray();
		if (body.has("file_attachments") && body.get("file_attachments").isJsonArray()) {
			for (JsonElement attachment : body.getAsJsonArray("file_attachments")) {
				long id = attachment.getAsJsonObject().get("id").getAsLong();
				if (!uploads.containsKey(id)) {
					throw invalid("file_attachments", String.valueOf(id), "the id of an upload");
				}
				attachmentIds.add(id);
			}
		}
		comment.add("file_attachment_ids", attachmentIds);
		comment.addProperty("created_at", now().toString());
		comments.put(id(comment), comment);
		touch(comment);
		touch(item);
		return comment;
	}

	private JsonArray renderComments(List<JsonObject> found, String fields) {
		JsonArray answer = new JsonArray();
		for (JsonObject comment : found) {
			answer.add(renderComment(comment, fields));
		}
		return answer;
	}

	private JsonObject renderComment(JsonObject comment, String fields) {
		JsonObject answer = new JsonObject();
		for (String name : fields(fields, COMMENT_DEFAULTS).keySet()) {
			if ("file_attachments".equals(name)) {
				JsonArray attachments = new JsonArray();
				for (JsonElement id : comment.getAsJsonArray("file_attachment_ids")) {
					attachments.add(uploads.get(id.getAsLong()));
				}
				answer.add(name, attachments);
			} else if ("google_attachments".equals(name)) {
				// the stand-in has no way to attach Google documents, so none are stored
				answer.add(name, new JsonArray());
			} else if (comment.has(name)) {
				answer.add(name, comment.get(name));
			}
		}
		return answer;
	}

	private void deleteCommentAttachment(Exchange exchange) throws IOException {
		JsonObject comment = comments.get(number(exchange, "comment"));
		long attachment = number(exchange, "attachment");
		if (comment == null || !comment.getAsJsonArray("file_attachment_ids").remove(GSON.toJsonTree(attachment))) {
			throw unfound();
		}
		uploads.remove(attachment);
		contents.remove(attachment);
		touch(comment);
		exchange.empty(204);
	}

	/**
	 * Stores the multipart part "file" as an upload, ready at once, to be tied to an item by a comment.
	 */
	private void upload(Exchange exchange) throws IOException {
		project(exchange);
		Exchange.Part file = exchange.multipart().stream().filter(part -> "file".equals(part.name)).findFirst()
				.orElseThrow(() -> invalid("file", "", "a file part"));
		JsonObject upload = record("file_attachment");
		upload.addProperty("filename", file.fileName);
		upload.addProperty("created_at", now().toString());
		upload.addProperty("uploader_id", userPersonId);
		upload.addProperty("thumbnailable", false);
		upload.addProperty("size", file.content.length);
		upload.addProperty("content_type", file.contentType == null ? "application/octet-stream" : file.contentType);
		upload.addProperty("download_url", "/file_attachments/" + id(upload) + "/download");
		upload.addProperty("uploaded", true);
		uploads.put(id(upload), upload);
		contents.put(id(upload), file.content);
		exchange.json(200, upload);
	}

	private void download(Exchange exchange) throws IOException {
		long id = number(exchange, "attachment");
		JsonObject upload = uploads.get(id);
		if (upload == null) {
			throw unfound();
		}
		exchange.respond(200, upload.get("content_type").getAsString(), contents.get(id));
	}

	// lookups

	private long project(Exchange exchange) {
		long id = number(exchange, "project");
		if (!projects.containsKey(id)) {
			throw unfound();
		}
		return id;
	}

	private long account(Exchange exchange) {
		long id = number(exchange, "account");
		if (!accounts.containsKey(id)) {
			throw unfound();
		}
		return id;
	}

	private JsonObject story(Exchange exchange, String variable) {
		long project = project(exchange);
		JsonObject story = stories.get(number(exchange, variable));
		if (story == null || longOf(story, "project_id") != project) {
			throw unfound();
		}
		return story;
	}

	private JsonObject epic(Exchange exchange) {
		long project = project(exchange);
		JsonObject epic = epics.get(number(exchange, "id"));
		if (epic == null || longOf(epic, "project_id") != project) {
			throw unfound();
		}
		return epic;
	}

	private JsonObject task(Exchange exchange) {
		JsonObject story = story(exchange, "story");
		JsonObject task = tasks.get(number(exchange, "id"));
		if (task == null || longOf(task, "story_id") != id(story)) {
			throw unfound();
		}
		return task;
	}

	private List<JsonObject> tasksOf(long storyId) {
		return tasks.values().stream().filter(task -> longOf(task, "story_id") == storyId).toList();
	}

	private List<JsonObject> commentsOf(String owner, long id) {
		return comments.values().stream().filter(c -> isLong(c, owner) && longOf(c, owner) == id).toList();
	}

	private List<Long> labelIds(JsonObject story) {
		List<Long> ids = new ArrayList<>();
		for (JsonElement label : story.getAsJsonArray("labels")) {
			ids.add(id(label.getAsJsonObject()));
		}
		return ids;
	}

	/**
	 * The project's labels for the body's labels: by id when it names a stored one, else by name, made when new.
	 */
	private JsonArray resolveLabels(long project, JsonArray requested) {
		JsonArray resolved = new JsonArray();
		for (JsonElement element : requested) {
			JsonObject wanted = element.getAsJsonObject();
			JsonObject label = wanted.has("id") && !wanted.get("id").isJsonNull()
					? labels.get(wanted.get("id").getAsLong())
					: null;
			if (label == null || longOf(label, "project_id") != project) {
				if (!wanted.has("name") || wanted.get("name").isJsonNull()) {
					throw invalid("labels", wanted.toString(), "a label with a name or the id of a label");
				}
				label = labelNamed(project, wanted.get("name").getAsString());
			}
			if (!resolved.contains(label)) {
				resolved.add(label);
			}
		}
		return resolved;
	}

	private JsonObject labelNamed(long project, String name) {
		return labels.values().stream()
				.filter(l -> longOf(l, "project_id") == project && l.get("name").getAsString().equals(name))
				.findFirst().orElseGet(() -> label(project, name));
	}

	// order of stories and epics

	/**
	 * Moves the item before the item of the body's before_id, or after that of its after_id.
	 */
	private void move(List<Long> order, long id, JsonObject body) {
		for (String field : List.of("before_id", "after_id")) {
			if (body.has(field) && !body.get(field).isJsonNull()) {
				long other = body.get(field).getAsLong();
				if (other == id || !order.contains(other)) {
					throw invalid(field, String.valueOf(other), "the id of another item of the project");
				}
				order.remove(id);
				order.add(order.indexOf(other) + (field.equals("before_id") ? 0 : 1), id);
			}
		}
	}

	/**
	 * The id of the item that the item is before (the next one) or after (the one before it), or null.
	 */
	private static JsonElement neighbour(List<Long> order, long id, String field) {
		int index = order.indexOf(id) + (field.equals("before_id") ? 1 : -1);
		return index >= 0 && index < order.size() ? GSON.toJsonTree(order.get(index)) : JsonNull.INSTANCE;
	}

	// helpers

	/**
	 * The fields named by a {@code fields} parameter, each with the fields asked of it in parentheses (null if none):
	 * the defaults for none or {@code :default}.
	 */
	private static Map<String, String> fields(String parameter, List<String> defaults) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (parameter == null || parameter.isBlank()) {
			defaults.forEach(field -> fields.put(field, null));
			return fields;
		}
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= parameter.length(); i++) {
			char c = i < parameter.length() ? parameter.charAt(i) : ',';
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				String field = parameter.substring(start, i).trim();
				start = i + 1;
				if (field.equals(":default")) {
					defaults.forEach(name -> fields.putIfAbsent(name, null));
				} else if (field.contains("(")) {
					fields.put(field.substring(0, field.indexOf('(')),
							field.substring(field.indexOf('(') + 1, field.lastIndexOf(')')));
				} else if (!field.isEmpty()) {
					fields.put(field, null);
				}
			}
		}
		return fields;
	}

	private JsonObject record(String kind) {
		JsonObject record = new JsonObject();
		record.addProperty("kind", kind);
		record.addProperty("id", nextId());
		return record;
	}

	private void touch(JsonObject item) {
		item.addProperty("updated_at", now().toString());
	}

	private static long id(JsonObject item) {
		return item.get("id").getAsLong();
	}

	private static long longOf(JsonObject item, String field) {
		return item.get(field).getAsLong();
	}

	private static boolean isLong(JsonObject item, String field) {
		return item.has(field) && !item.get(field).isJsonNull();
	}

	private static JsonArray array(java.util.Collection<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return array;
	}

	private static JsonArray ids(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(item -> array.add(id(item)));
		return array;
	}

	private static String base(Exchange exchange) {
		return "http://" + exchange.header("Host");
	}

	private static long number(Exchange exchange, String variable) {
		return number(exchange.pathVariable(variable), variable.equals("project") ? "project_id" : "id");
	}

	private static long number(String value, String parameter) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw invalid(parameter, value, null);
		}
	}

	/**
	 * A time given as milliseconds since the epoch or as an ISO date and time.
	 */
	private static Instant instant(String value) {
		if (value == null) {
			return null;
		}
		try {
			return value.matches("\\d+") ? Instant.ofEpochMilli(Long.parseLong(value)) : Instant.parse(value);
		} catch (DateTimeParseException e) {
			throw invalid("updated_after", value, "a datetime");
		}
	}

	private static Failure unfound() {
		return new Failure(404, "unfound_resource", "The object you tried to access could not be found.", null);
	}

	private static Failure invalid(String parameter, String value, String expected) {
		return new Failure(400, "invalid_parameter", "One or more request parameters was missing or invalid.",
				"The '" + parameter + "' parameter value was '" + value + "' but must be "
						+ (expected == null ? "of type 'int'" : expected));
	}

}
