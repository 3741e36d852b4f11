/*
 * Stand-in for Asana's REST API (/api/1.0), as the Asana connector (064) calls it: a personal access token as bearer,
 * users and the typeahead search, workspaces, projects with sections, tags and custom fields, tasks (create, get,
 * update, delete, search by modification time), subtasks, parents, followers, tags and memberships of tasks,
 * stories (comments) and attachments, downloaded from signed URLs that carry no token.
 */
package com.selvovo.stubs.servers.asana;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for Asana: keeps users, workspaces, projects, sections, tags, custom fields, tasks, stories and attachments
 * in memory, seeded at start with two workspaces ("Engineering", "Marketing"), three users, projects with sections,
 * and the "urgent" tag and four custom fields (number, text, enum, multi_enum) of "Engineering". Every call under {@code /api/1.0} needs the bearer token that equals the secret; the token
 * belongs to the user named at start. Answers {@code {"data": ...}} bodies, shaped by {@code opt_fields}, and Asana's
 * {@code {"errors": [{"message": ...}]}} on failures.
 */
public class AsanaServer extends StandIn {

	private static final String API = "/api/1.0";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	/**
	 * A failed call: the HTTP status and Asana's message.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> workspaces = new LinkedHashMap<>();
	private final Map<String, JsonObject> projects = new LinkedHashMap<>();
	private final Map<String, JsonObject> sections = new LinkedHashMap<>();
	private final Map<String, JsonObject> tags = new LinkedHashMap<>();
	private final Map<String, JsonObject> customFields = new LinkedHashMap<>();
	/** The custom fields of each workspace, by workspace gid. */
	private final Map<String, List<String>> workspaceCustomFields = new HashMap<>();
	private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> stories = new HashMap<>();
	private final Map<String, JsonObject> attachments = new LinkedHashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	/** The signatures of the download URLs handed out, by attachment gid. */
	private final Map<String, List<String>> signatures = new HashMap<>();
	private final String me;

	public AsanaServer(String user, String secret) {
		super(user, secret);
		JsonObject engineering = workspace("Engineering");
		JsonObject marketing = workspace("Marketing");
		me = user(user, user.contains("@") ? user : user + "@example.com", engineering, marketing).get("gid")
				.getAsString();
		user("Robin Ortega", "robin.ortega@example.com", engineering);
		user("Sam Lee", "sam.lee@example.com", marketing);
		project(engineering, "Platform", "Backlog", "In progress", "Done");
		project(engineering, "Website", "Untitled section");
		project(marketing, "Launch", "Ideas");
		tag(engineering, "urgent");
		customField(engineering, "number", "Estimate", "Days of work", 1);
		customField(engineering, "text", "Customer", "Who asked for it", null);
		customField(engineering, "enum", "Priority", "How soon", null, "High", "Medium", "-Low");
		customField(engineering, "multi_enum", "Platforms", "Where it runs", null, "Web", "iOS", "Android");
	}

	// seed

	private JsonObject workspace(String name) {
		JsonObject workspace = named("workspace", name);
		workspaces.put(gid(workspace), workspace);
		workspaceCustomFields.put(gid(workspace), new ArrayList<>());
		return workspace;
	}

	private JsonObject user(String name, String email, JsonObject... memberOf) {
		JsonObject user = named("user", name);
		user.addProperty("email", email);
		user.add("photo", JsonNull.INSTANCE);
		JsonArray in = new JsonArray();
		Arrays.stream(memberOf).forEach(workspace -> in.add(compact(workspace)));
		user.add("workspaces", in);
		users.put(gid(user), user);
		return user;
	}

	private void project(JsonObject workspace, String name, String... sectionNames) {
		JsonObject project = named("project", name);
		project.add("workspace", compact(workspace));
		JsonArray projectSections = new JsonArray();
		for (String sectionName : sectionNames) {
			JsonObject section = named("section", sectionName);
			section.add("project", compact(project));
			sections.put(gid(section), section);
			projectSections.add(compact(section));
		}
		project.add("sections", projectSections);
		projects.put(gid(project), project);
	}

	private JsonObject tag(JsonObject workspace, String name) {
		JsonObject tag = named("tag", name);
		tag.add("workspace", compact(workspace));
		tags.put(gid(tag), tag);
		return tag;
	}

	/**
	 * A custom field of the workspace; an option name starting with '-' is a disabled option.
	 */
	private void customField(JsonObject workspace, String type, String name, String description, Integer precision,
			String... options) {
		JsonObject field = named("custom_field", name);
		field.addProperty("type", type);
		field.addProperty("resource_subtype", type);
		field.addProperty("description", description);
		field.addProperty("enabled", true);
		if (precision != null) {
			field.addProperty("precision", precision);
		}
		if (type.endsWith("enum")) {
			JsonArray enumOptions = new JsonArray();
			for (String option : options) {
				JsonObject enumOption = named("enum_option", option.replaceFirst("^-", ""));
				enumOption.addProperty("enabled", !option.startsWith("-"));
				enumOptions.add(enumOption);
			}
			field.add("enum_options", enumOptions);
		}
		customFields.put(gid(field), field);
		workspaceCustomFields.get(gid(workspace)).add(gid(field));
	}

	// routes

	@Override
	protected void routes() {
		on("GET", API + "/users/me", exchange -> ok(exchange, users.get(me)));
		on("GET", API + "/users/{gid}", exchange -> ok(exchange, find(users, "user", exchange.pathVariable("gid"))));
		on("GET", API + "/workspaces", exchange -> page(exchange, workspaces.values()));
		on("GET", API + "/workspaces/{gid}/custom_fields", exchange -> page(exchange,
				workspaceCustomFields.get(gid(find(workspaces, "workspace", exchange.pathVariable("gid")))).stream()
						.map(customFields::get).collect(Collectors.toList())));
		on("GET", API + "/custom_fields/{gid}",
				exchange -> ok(exchange, find(customFields, "custom_field", exchange.pathVariable("gid"))));
		on("GET", API + "/projects", exchange -> page(exchange,
				inWorkspace(projects, find(workspaces, "workspace", required(exchange.query("workspace"), "workspace")))));
		on("GET", API + "/workspaces/{gid}/tags", exchange -> page(exchange,
				inWorkspace(tags, find(workspaces, "workspace", exchange.pathVariable("gid")))));
		on("POST", API + "/tags", this::createTag);
		on("GET", API + "/workspaces/{gid}/typeahead", this::typeahead);
		on("GET", API + "/workspaces/{gid}/tasks/search", this::searchTasks);
		on("POST", API + "/tasks", this::createTask);
		on("GET", API + "/tasks/{gid}", exchange -> ok(exchange, task(exchange)));
		on("PUT", API + "/tasks/{gid}", this::updateTask);
		on("DELETE", API + "/tasks/{gid}", this::deleteTask);
		on("GET", API + "/tasks/{gid}/subtasks", exchange -> {
			String parent = gid(task(exchange));
			page(exchange, tasks.values().stream().filter(task -> parent.equals(gidOf(task.get("parent"))))
					.map(this::compact).collect(Collectors.toList()));
		});
		on("GET", API + "/tasks/{gid}/stories", exchange -> page(exchange, stories.get(gid(task(exchange)))));
		on("POST", API + "/tasks/{gid}/stories", this::createStory);
		on("GET", API + "/tasks/{gid}/attachments", exchange -> {
			String parent = gid(task(exchange));
			page(exchange, attachments.values().stream().filter(a -> parent.equals(gidOf(a.get("parent"))))
					.map(this::withDownloadUrl).collect(Collectors.toList()));
		});
		on("POST", API + "/tasks/{gid}/attachments", this::createAttachment);
		on("GET", API + "/attachments/{gid}", exchange -> ok(exchange,
				withDownloadUrl(find(attachments, "attachment", exchange.pathVariable("gid")))));
		on("DELETE", API + "/attachments/{gid}", exchange -> {
			JsonObject attachment = find(attachments, "attachment", exchange.pathVariable("gid"));
			attachments.remove(gid(attachment));
			contents.remove(gid(attachment));
			ok(exchange, new JsonObject());
		});
		on("GET", "/downloads/{gid}", this::download);
		on("POST", API + "/tasks/{gid}/setParent", this::setParent);
		on("POST", API + "/tasks/{gid}/addFollowers", exchange -> changeFollowers(exchange, true));
		on("POST", API + "/tasks/{gid}/removeFollowers", exchange -> changeFollowers(exchange, false));
		on("POST", API + "/tasks/{gid}/addTag", exchange -> changeTag(exchange, true));
		on("POST", API + "/tasks/{gid}/removeTag", exchange -> changeTag(exchange, false));
		on("POST", API + "/tasks/{gid}/removeProject", this::removeProject);
		on("POST", API + "/sections/{gid}/addTask", this::addTaskToSection);
	}

	/**
	 * Registers a route whose handler runs alone and whose {@link Failure} becomes Asana's error answer.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			try {
				synchronized (this) {
					handler.handle(exchange);
				}
			} catch (Failure failure) {
				error(exchange, failure.status, failure.getMessage());
			}
		});
	}

	/**
	 * The API takes the bearer token that equals the secret; a download URL takes the signature it was handed out
	 * with instead of a token, as a pre-signed storage URL does.
	 */
	@Override
	protected boolean authorize(Exchange exchange) {
		if (exchange.path().startsWith("/downloads/")) {
			synchronized (this) {
				return signatures.getOrDefault(exchange.pathVariable("gid"), List.of())
						.contains(exchange.query("X-Amz-Signature"));
			}
		}
		return secret.equals(exchange.bearer());
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		if (exchange.path().startsWith("/downloads/")) {
			exchange.xml(403, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
					+ "<Message>Request has expired or the signature does not match</Message></Error>");
		} else {
			error(exchange, 401, "Not Authorized");
		}
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "No matching route for request");
	}

	// tasks

	private void createTask(Exchange exchange) throws IOException {
		JsonObject data = data(exchange);
		JsonObject workspace;
		if (data.has("workspace")) {
			workspace = reference(workspaces, "workspace", data.get("workspace"));
		} else if (data.has("projects") && data.getAsJsonArray("projects").size() > 0) {
			JsonObject project = reference(projects, "projects", data.getAsJsonArray("projects").get(0));
			workspace = workspaces.get(gidOf(project.get("workspace")));
		} else {
			// Asana also creates a task from a parent alone and gives it the parent's workspace.
			// This stub answers 400 to a body that names only a parent.
			throw new Failure(400, "workspace: Missing input");
		}
		JsonObject task = named("task", "");
		String gid = gid(task);
		String now = TIME.format(now());
		task.addProperty("resource_subtype", "default_task");
		task.add("workspace", compact(workspace));
		task.addProperty("created_at", now);
		task.addProperty("modified_at", now);
		task.addProperty("permalink_url", url() + "/0/0/" + gid);
		task.addProperty("html_notes", "<body></body>");
		for (String key : new String[] { "due_at", "due_on", "start_at", "start_on", "assignee", "parent",
				"completed_at" }) {
			task.add(key, JsonNull.INSTANCE);
		}
		task.addProperty("completed", false);
		task.addProperty("liked", false);
		task.add("likes", new JsonArray());
		task.addProperty("num_likes", 0);
		task.add("followers", new JsonArray());
		task.add("tags", new JsonArray());
		task.add("memberships", new JsonArray());
		JsonArray values = new JsonArray();
		// Asana shows on a task only the custom fields of its projects. This stub gives every new
		// task all custom fields of its workspace, each empty, so any of them can be set.
		for (String fieldGid : workspaceCustomFields.get(gid(workspace))) {
			values.add(customFieldValue(customFields.get(fieldGid), JsonNull.INSTANCE));
		}
		task.add("custom_fields", values);
		stories.put(gid, new ArrayList<>());
		tasks.put(gid, task);
		try {
			for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
				JsonElement value = entry.getValue();
				switch (entry.getKey()) {
				case "workspace":
				case "resource_type":
				case "resource_subtype":
					break;
				case "projects":
					for (JsonElement projectGid : value.getAsJsonArray()) {
						JsonObject project = reference(projects, "projects", projectGid);
						addMembership(task, project, sections.get(gidOf(project.getAsJsonArray("sections").get(0))));
					}
					break;
				case "followers":
					for (JsonElement follower : value.getAsJsonArray()) {
						addUnique(task.getAsJsonArray("followers"), compact(member(workspace, "followers", follower)));
					}
					break;
				case "tags":
					for (JsonElement tagGid : value.getAsJsonArray()) {
						addUnique(task.getAsJsonArray("tags"), compact(reference(tags, "tags", tagGid)));
					}
					break;
				case "parent":
					task.add("parent", parent(task, value));
					break;
				default:
					set(task, entry.getKey(), value);
				}
			}
		} catch (RuntimeException failure) {
			tasks.remove(gid);
			stories.remove(gid);
			throw failure instanceof Failure ? (Failure) failure : new Failure(400, failure.getMessage());
		}
		exchange.json(201, wrap(select(task, exchange.query("opt_fields"))));
	}

	/**
	 * Changes the task's own properties, all or none of them; projects, followers, tags and the parent have calls of
	 * their own.
	 */
	private void updateTask(Exchange exchange) throws IOException {
		JsonObject task = task(exchange).deepCopy();
		JsonObject data = data(exchange);
		List<JsonObject> taskStories = stories.get(gid(task));
		int storiesBefore = taskStories.size();
		try {
			for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
				switch (entry.getKey()) {
				case "projects":
				case "memberships":
				case "followers":
				case "tags":
				case "parent":
				case "workspace":
					throw new Failure(400, entry.getKey() + ": Cannot write this property");
				default:
					set(task, entry.getKey(), entry.getValue());
				}
			}
		} catch (Failure failure) {
			taskStories.subList(storiesBefore, taskStories.size()).clear();
			throw failure;
		}
		touch(task);
		tasks.put(gid(task), task);
		ok(exchange, task);
	}

	private void deleteTask(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		tasks.remove(gid(task));
		stories.remove(gid(task));
		attachments.values().removeIf(attachment -> gid(task).equals(gidOf(attachment.get("parent"))));
		ok(exchange, new JsonObject());
	}

	/**
	 * Sets one writable property of a task from a request's value.
	 */
	private void set(JsonObject task, String key, JsonElement value) {
		switch (key) {
		case "name":
		// html_notes is stored as given. Asana refuses html_notes that is not valid XML with a
		// 400.
		case "html_notes":
			task.addProperty(key, value.isJsonNull() ? "" : value.getAsString());
			break;
		case "due_at":
		case "start_at":
			Instant time = instant(key, value);
			task.add(key, time == null ? JsonNull.INSTANCE : new JsonPrimitive(TIME.format(time)));
			task.add(key.replace("_at", "_on"), time == null ? JsonNull.INSTANCE
					: new JsonPrimitive(time.atOffset(ZoneOffset.UTC).toLocalDate().toString()));
			break;
		case "assignee":
			String assignee = value.isJsonNull() ? null : value.getAsString();
			if (assignee == null || "null".equals(assignee)) {
				task.add("assignee", JsonNull.INSTANCE);
			} else {
				// Asana also takes "me" for a user here and for followers. In this stub "me" fails
				// with 400, "Not a Long".
				JsonObject user = member(workspaces.get(gidOf(task.get("workspace"))), "assignee", value);
				if (!gid(user).equals(gidOf(task.get("assignee")))) {
					task.add("assignee", compact(user));
					story(task, "assigned", "assigned to " + user.get("name").getAsString());
				}
			}
			break;
		case "completed":
			boolean completed = value.getAsBoolean();
			if (completed != task.get("completed").getAsBoolean()) {
				task.addProperty("completed", completed);
				task.add("completed_at", completed ? new JsonPrimitive(TIME.format(now())) : JsonNull.INSTANCE);
				story(task, completed ? "marked_complete" : "marked_incomplete",
						completed ? "completed this task" : "marked incomplete");
			}
			break;
		case "liked":
			JsonArray likes = task.getAsJsonArray("likes");
			likes.remove(like());
			if (value.getAsBoolean()) {
				likes.add(like());
			}
			task.addProperty("liked", value.getAsBoolean());
			task.addProperty("num_likes", likes.size());
			break;
		case "custom_fields":
			for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
				JsonArray values = task.getAsJsonArray("custom_fields");
				int index = -1;
				for (int i = 0; i < values.size(); i++) {
					if (entry.getKey().equals(gidOf(values.get(i)))) {
						index = i;
					}
				}
				if (index < 0) {
					throw new Failure(400, "custom_fields: Not a recognized ID: " + entry.getKey());
				}
				values.set(index, customFieldValue(customFields.get(entry.getKey()), entry.getValue()));
			}
			break;
		default:
			// Asana accepts other properties too, such as notes and due_on. Here any property not
			// listed above fails with 400.
			throw new Failure(400, key + ": Unknown property");
		}
	}

	/**
	 * The custom field as a task shows it, holding the value of a request (null for none).
	 */
	private JsonObject customFieldValue(JsonObject field, JsonElement value) {
		JsonObject result = compact(field);
		String type = field.get("type").getAsString();
		result.addProperty("type", type);
		result.addProperty("enabled", true);
		boolean none = value.isJsonNull() || value.isJsonPrimitive() && value.getAsString().isEmpty();
		switch (type) {
		case "number":
			result.add("precision", field.get("precision"));
			result.add("number_value", none ? JsonNull.INSTANCE : new JsonPrimitive(number(field, value)));
			break;
		case "text":
			result.add("text_value", none ? JsonNull.INSTANCE : new JsonPrimitive(value.getAsString()));
			break;
		case "enum":
			result.add("enum_value", none ? JsonNull.INSTANCE : option(field, value));
			break;
		default:
			JsonArray chosen = new JsonArray();
			if (!none) {
				value.getAsJsonArray().forEach(optionGid -> chosen.add(option(field, optionGid)));
			}
			result.add("multi_enum_values", chosen);
		}
		return result;
	}

	private static double number(JsonObject field, JsonElement value) {
		try {
			return value.getAsDouble();
		} catch (NumberFormatException e) {
			throw new Failure(400, "custom_fields: " + gid(field) + ": Not a number: " + value.getAsString());
		}
	}

	private static JsonObject option(JsonObject field, JsonElement optionGid) {
		for (JsonElement option : field.getAsJsonArray("enum_options")) {
			if (optionGid.getAsString().equals(gidOf(option))) {
				return option.getAsJsonObject().deepCopy();
			}
		}
		throw new Failure(400, "custom_fields: " + gid(field) + ": Not a recognized enum option: "
				+ optionGid.getAsString());
	}

	private JsonObject like() {
		JsonObject like = new JsonObject();
		like.add("user", compact(users.get(me)));
		return like;
	}

	private void searchTasks(Exchange exchange) throws IOException {
		JsonObject workspace = find(workspaces, "workspace", exchange.pathVariable("gid"));
		Instant after = instant("modified_at.after", exchange.query("modified_at.after"));
		Instant before = instant("modified_at.before", exchange.query("modified_at.before"));
		int limit = exchange.query("limit") == null ? 20 : Integer.parseInt(exchange.query("limit"));
		if (limit < 1 || limit > 100) {
			throw new Failure(400, "limit: Must be between 1 and 100");
		}
		Comparator<JsonObject> byModified = Comparator.comparing(task -> instant("modified_at", task.get("modified_at")));
		boolean ascending = Boolean.parseBoolean(exchange.query("sort_ascending"));
		List<JsonObject> found = tasks.values().stream()
				.filter(task -> gid(workspace).equals(gidOf(task.get("workspace"))))
				.filter(task -> after == null || instant("modified_at", task.get("modified_at")).isAfter(after))
				.filter(task -> before == null || instant("modified_at", task.get("modified_at")).isBefore(before))
				.sorted(ascending ? byModified : byModified.reversed()).limit(limit).collect(Collectors.toList());
		JsonArray data = new JsonArray();
		found.forEach(data::add);
		exchange.json(200, wrap(select(data, exchange.query("opt_fields"))));
	}

	private void setParent(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		JsonObject data = data(exchange);
		if (!data.has("parent")) {
			throw new Failure(400, "parent: Missing input");
		}
		task.add("parent", parent(task, data.get("parent")));
		touch(task);
		ok(exchange, task);
	}

	private JsonElement parent(JsonObject task, JsonElement parentGid) {
		if (parentGid.isJsonNull()) {
			return JsonNull.INSTANCE;
		}
		JsonObject parent = reference(tasks, "parent", parentGid);
		for (JsonObject up = parent; up != null; up = tasks.get(gidOf(up.get("parent")))) {
			if (gid(up).equals(gid(task))) {
				throw new Failure(400, "parent: Cannot make a task its own ancestor");
			}
		}
		return compact(parent);
	}

	private void changeFollowers(Exchange exchange, boolean add) throws IOException {
		JsonObject task = task(exchange);
		JsonObject data = data(exchange);
		JsonArray followers = task.getAsJsonArray("followers");
		for (JsonElement follower : required(data.get("followers"), "followers").getAsJsonArray()) {
			JsonObject user = member(workspaces.get(gidOf(task.get("workspace"))), "followers", follower);
			if (add) {
				addUnique(followers, compact(user));
			} else {
				followers.remove(compact(user));
			}
		}
		touch(task);
		ok(exchange, task);
	}

	private void changeTag(Exchange exchange, boolean add) throws IOException {
		JsonObject task = task(exchange);
		JsonObject tag = reference(tags, "tag", required(data(exchange).get("tag"), "tag"));
		if (add) {
			addUnique(task.getAsJsonArray("tags"), compact(tag));
		} else {
			task.getAsJsonArray("tags").remove(compact(tag));
		}
		touch(task);
		ok(exchange, new JsonObject());
	}

	private void removeProject(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		JsonObject project = reference(projects, "project", required(data(exchange).get("project"), "project"));
		JsonArray memberships = task.getAsJsonArray("memberships");
		for (int i = memberships.size() - 1; i >= 0; i--) {
			if (gid(project).equals(gidOf(memberships.get(i).getAsJsonObject().get("project")))) {
				memberships.remove(i);
			}
		}
		story(task, "removed_from_project", "removed this task from " + project.get("name").getAsString());
		touch(task);
		ok(exchange, new JsonObject());
	}

	private void addTaskToSection(Exchange exchange) throws IOException {
		JsonObject section = find(sections, "section", exchange.pathVariable("gid"));
		JsonObject task = reference(tasks, "task", required(data(exchange).get("task"), "task"));
		addMembership(task, projects.get(gidOf(section.get("project"))), section);
		touch(task);
		ok(exchange, new JsonObject());
	}

	/**
	 * Puts the task in the section: into the section's project, or moved there within the project.
	 */
	private void addMembership(JsonObject task, JsonObject project, JsonObject section) {
		if (!gidOf(project.get("workspace")).equals(gidOf(task.get("workspace")))) {
			throw new Failure(400, "project: Not in the task's workspace: " + gid(project));
		}
		JsonArray memberships = task.getAsJsonArray("memberships");
		for (JsonElement membership : memberships) {
			if (gid(project).equals(gidOf(membership.getAsJsonObject().get("project")))) {
				membership.getAsJsonObject().add("section", compact(section));
				return;
			}
		}
		JsonObject membership = new JsonObject();
		membership.add("project", compact(project));
		membership.add("section", compact(section));
		memberships.add(membership);
		story(task, "added_to_project", "added to " + project.get("name").getAsString());
	}

	// stories and attachments

	private void createStory(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		JsonObject data = data(exchange);
		String html = data.has("html_text") ? data.get("html_text").getAsString() : null;
		String text = data.has("text") ? data.get("text").getAsString() : null;
		if ((html == null || html.replaceAll("<[^>]*>", "").isBlank()) && (text == null || text.isBlank())) {
			throw new Failure(400, "text: Missing input");
		}
		for (String key : data.keySet()) {
			// is_pinned is accepted but ignored, while Asana pins the comment.
			if (!Arrays.asList("html_text", "text", "is_pinned").contains(key)) {
				throw new Failure(400, key + ": Cannot write this property");
			}
		}
		JsonObject story = story(task, "comment_added",
				text != null && !text.isBlank() ? text : html.replaceAll("<[^>]*>", ""));
		if (html != null && !html.replaceAll("<[^>]*>", "").isBlank()) {
			story.addProperty("html_text", html);
		}
		touch(task);
		exchange.json(201, wrap(story));
	}

	/**
	 * Adds a story to the task: a comment, or one that Asana writes itself for a change.
	 */
	private JsonObject story(JsonObject task, String subtype, String text) {
		JsonObject story = named("story", text);
		story.remove("name");
		story.addProperty("resource_subtype", subtype);
		story.addProperty("type", "comment_added".equals(subtype) ? "comment" : "system");
		story.addProperty("created_at", TIME.format(now()));
		story.add("created_by", compact(users.get(me)));
		story.addProperty("text", text);
		story.addProperty("html_text", "<body>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</body>");
		story.add("target", compact(task));
		stories.get(gid(task)).add(story);
		return story;
	}

	private void createAttachment(Exchange exchange) throws IOException {
		JsonObject task = task(exchange);
		Exchange.Part file = exchange.multipart().stream().filter(part -> "file".equals(part.name)).findFirst()
				.orElseThrow(() -> new Failure(400, "file: Missing input"));
		if (file.fileName == null || file.fileName.isEmpty()) {
			throw new Failure(400, "file: File name is missing");
		}
		JsonObject attachment = named("attachment", file.fileName);
		attachment.addProperty("resource_subtype", "asana");
		attachment.addProperty("host", "asana");
		attachment.addProperty("created_at", TIME.format(now()));
		attachment.add("created_by", compact(users.get(me)));
		attachment.addProperty("size", file.content.length);
		attachment.add("parent", compact(task));
		attachments.put(gid(attachment), attachment);
		contents.put(gid(attachment), file.content);
		touch(task);
		exchange.json(200, wrap(select(attachment, "name,resource_subtype,host")));
	}

	/**
	 * The attachment with a newly signed download URL, one that the download takes without a token.
	 */
	private JsonObject withDownloadUrl(JsonObject attachment) {
		String signature = UUID.randomUUID().toString().replace("-", "");
		// The URL says it expires after 120 seconds, but no signature handed out here is ever
		// withdrawn. This is unlike a pre-signed storage URL, which is refused once it has
		// expired.
		signatures.computeIfAbsent(gid(attachment), key -> new ArrayList<>()).add(signature);
		JsonObject result = attachment.deepCopy();
		result.addProperty("download_url", url() + "/downloads/" + gid(attachment)
				+ "?X-Amz-Algorithm=AWS4-HMAC-SHA256&X-Amz-Expires=120&X-Amz-Signature=" + signature);
		return result;
	}

	/**
	 * The content of a signed download URL, which takes no second credential beside its signature, as storage
	 * refuses a request that carries both.
	 */
	private void download(Exchange exchange) throws IOException {
		if (exchange.header("Authorization") != null) {
			exchange.xml(400, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>InvalidArgument</Code>"
					+ "<Message>Only one auth mechanism allowed; only the X-Amz-Algorithm query parameter, Signature "
					+ "query string parameter or the Authorization header should be specified</Message></Error>");
			return;
		}
		byte[] content = contents.get(exchange.pathVariable("gid"));
		if (content == null) {
			exchange.xml(404, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
					+ "<Message>The specified key does not exist.</Message></Error>");
			return;
		}
		exchange.respond(200, "application/octet-stream", content);
	}

	// tags and users

	private void createTag(Exchange exchange) throws IOException {
		JsonObject data = data(exchange);
		JsonObject workspace = reference(workspaces, "workspace", required(data.get("workspace"), "workspace"));
		String name = required(data.get("name"), "name").getAsString();
		exchange.json(201, wrap(tag(workspace, name)));
	}

	private void typeahead(Exchange exchange) throws IOException {
		JsonObject workspace = find(workspaces, "workspace", exchange.pathVariable("gid"));
		// Asana's typeahead also answers projects, tags, tasks and other types. This stub answers
		// users only and fails with 400 for anything else, including a missing resource_type.
		if (!"user".equals(exchange.query("resource_type"))) {
			throw new Failure(400, "resource_type: Not a supported type: " + exchange.query("resource_type"));
		}
		String query = exchange.query("query") == null ? "" : exchange.query("query").toLowerCase();
		Predicate<JsonObject> matches = user -> user.get("name").getAsString().toLowerCase().contains(query)
				|| user.get("email").getAsString().toLowerCase().contains(query);
		page(exchange, users.values().stream().filter(user -> isMember(user, workspace)).filter(matches)
				.collect(Collectors.toList()));
	}

	private static boolean isMember(JsonObject user, JsonObject workspace) {
		for (JsonElement in : user.getAsJsonArray("workspaces")) {
			if (gid(workspace).equals(gidOf(in))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The user that a request names, who must be a member of the workspace.
	 */
	private JsonObject member(JsonObject workspace, String key, JsonElement userGid) {
		JsonObject user = reference(users, key, userGid);
		if (!isMember(user, workspace)) {
			throw new Failure(400, key + ": User is not a member of the workspace: " + gid(user));
		}
		return user;
	}

	// helpers

	private JsonObject task(Exchange exchange) {
		return find(tasks, "task", exchange.pathVariable("gid"));
	}

	/**
	 * The item of a path's gid: Asana's 400 for a gid that is no number, its 404 for one it doesn't know.
	 */
	private static JsonObject find(Map<String, JsonObject> items, String type, String gid) {
		if (!gid.matches("\\d+")) {
			throw new Failure(400, type + ": Not a Long: " + gid);
		}
		JsonObject item = items.get(gid);
		if (item == null) {
			throw new Failure(404, type + ": Not a recognized ID: " + gid);
		}
		return item;
	}

	/**
	 * The item that a request body names by gid: unknown gids are a 400.
	 */
	private static JsonObject reference(Map<String, JsonObject> items, String key, JsonElement gid) {
		String text = gid.isJsonPrimitive() ? gid.getAsString() : String.valueOf(gid);
		if (!text.matches("\\d+")) {
			throw new Failure(400, key + ": Not a Long: " + text);
		}
		JsonObject item = items.get(text);
		if (item == null) {
			throw new Failure(400, key + ": Not a recognized ID: " + text);
		}
		return item;
	}

	private static <T> T required(T value, String key) {
		if (value == null || value instanceof JsonNull) {
			throw new Failure(400, key + ": Missing input");
		}
		return value;
	}

	private static JsonObject data(Exchange exchange) {
		JsonElement body = exchange.text().isBlank() ? null : exchange.json();
		if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("data")
				|| !body.getAsJsonObject().get("data").isJsonObject()) {
			throw new Failure(400, "data: Missing input");
		}
		return body.getAsJsonObject().getAsJsonObject("data");
	}

	private static Instant instant(String key, Object value) {
		String text = value == null || value instanceof JsonNull ? null
				: value instanceof JsonElement ? ((JsonElement) value).getAsString() : value.toString();
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			return Instant.parse(text);
		} catch (RuntimeException e) {
			throw new Failure(400, key + ": Not a valid date-time: " + text);
		}
	}

	private List<JsonObject> inWorkspace(Map<String, JsonObject> items, JsonObject workspace) {
		return items.values().stream().filter(item -> gid(workspace).equals(gidOf(item.get("workspace"))))
				.collect(Collectors.toList());
	}

	private void touch(JsonObject task) {
		task.addProperty("modified_at", TIME.format(now()));
	}

	private JsonObject named(String type, String name) {
		JsonObject item = new JsonObject();
		item.addProperty("gid", String.valueOf(nextId()));
		item.addProperty("resource_type", type);
		item.addProperty("name", name);
		return item;
	}

	private JsonObject compact(JsonObject item) {
		JsonObject compact = new JsonObject();
		compact.add("gid", item.get("gid"));
		compact.add("resource_type", item.get("resource_type"));
		if (item.has("name")) {
			compact.add("name", item.get("name"));
		}
		return compact;
	}

	private static void addUnique(JsonArray array, JsonElement element) {
		if (!array.contains(element)) {
			array.add(element);
		}
	}

	private static String gid(JsonObject item) {
		return item.get("gid").getAsString();
	}

	private static String gidOf(JsonElement item) {
		return item == null || !item.isJsonObject() ? null : item.getAsJsonObject().get("gid").getAsString();
	}

	/**
	 * The item as {@code opt_fields} asks for it: its gid and the fields named, dotted paths such as
	 * {@code this.sections.name} reaching into nested items; all of it without {@code opt_fields}.
	 */
	private static JsonElement select(JsonElement element, String optFields) {
		if (optFields == null || optFields.isEmpty()) {
			return element.deepCopy();
		}
		List<String> paths = Arrays.stream(optFields.split(",")).map(String::trim)
				.map(path -> path.startsWith("this.") ? path.substring(5) : path).collect(Collectors.toList());
		return select(element, paths);
	}

	private static JsonElement select(JsonElement element, List<String> paths) {
		if (element.isJsonArray()) {
			JsonArray result = new JsonArray();
			element.getAsJsonArray().forEach(item -> result.add(select(item, paths)));
			return result;
		}
		if (!element.isJsonObject() || paths.isEmpty()) {
			return element.deepCopy();
		}
		JsonObject item = element.getAsJsonObject();
		Map<String, List<String>> nested = new LinkedHashMap<>();
		for (String path : paths) {
			int dot = path.indexOf('.');
			List<String> rest = nested.computeIfAbsent(dot < 0 ? path : path.substring(0, dot), key -> new ArrayList<>());
			if (dot >= 0) {
				rest.add(path.substring(dot + 1));
			}
		}
		JsonObject result = new JsonObject();
		if (item.has("gid")) {
			result.add("gid", item.get("gid"));
		}
		nested.forEach((key, rest) -> {
			if (item.has(key)) {
				result.add(key, select(item.get(key), rest));
			}
		});
		return result;
	}

	private static JsonObject wrap(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		return answer;
	}

	private static void ok(Exchange exchange, JsonObject item) throws IOException {
		exchange.json(200, wrap(select(item, exchange.query("opt_fields"))));
	}

	/**
	 * A list answer: all of it on one page, as the connector asks for no page size.
	 */
	private static void page(Exchange exchange, Collection<JsonObject> items) throws IOException {
		JsonArray data = new JsonArray();
		items.forEach(data::add);
		JsonObject answer = wrap(select(data, exchange.query("opt_fields")));
		answer.add("next_page", JsonNull.INSTANCE);
		exchange.json(200, answer);
	}

	private static void error(Exchange exchange, int status, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("help", "For more information on API status codes and how to handle them, read the docs");
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject answer = new JsonObject();
		answer.add("errors", errors);
		exchange.json(status, answer);
	}
}
