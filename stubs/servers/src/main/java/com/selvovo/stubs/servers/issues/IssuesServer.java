// Stand-in for GitLab's REST API (/api/v4) and the part of its GraphQL API (/api/graphql) that the GitLab Issues
// connector (071) calls: the version, projects, groups, labels, milestones, iterations and users it lists; issues
// created, read, updated, closed, deleted and listed by project; their notes and issue links; the epics of groups and
// the issues of epics; an issue's iteration read and set through GraphQL.
package com.selvovo.stubs.servers.issues;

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
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for GitLab's REST and GraphQL APIs as the GitLab Issues connector calls them. Every request must carry the
 * header {@code PRIVATE-TOKEN: <secret>}, the personal access token of the user it was started with (an
 * administrator, so that user lists show e-mail addresses); otherwise it answers GitLab's
 * {@code 401 {"message":"401 Unauthorized"}}. Errors are GitLab's JSON answers ({@code {"message":"404 Not found"}},
 * {@code {"error":"title is missing"}}, {@code {"message":{"title":[...]}}}). Lists are paged with {@code page} and
 * {@code per_page} and GitLab's {@code Link} header. Issues, epics, notes (the user's and GitLab's own system notes),
 * issue links and the issues of epics are kept in memory; users, groups, projects, labels, milestones and iterations
 * are a seed made at start. GitLab no longer serves its API v3, which the connector probes for: {@code /api/v3}
 * answers 404.
 */
public class IssuesServer extends StandIn {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter DAY_TEXT = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH);
	private static final String API = "/api/v4";
	private static final String VERSION = "16.3.4-ee";
	/** GitLab answers web URLs under its configured external URL, not under the address a client reached it at. */
	private static final String EXTERNAL_URL = "https://gitlab.selvovo.example";
	private static final int DEVELOPER = 30;
	private static final int REPORTER = 20;
	private static final int MAX_TITLE = 255;
	private static final String ITERATION_GID = "gid://gitlab/Iteration/";
	private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
	private static final Pattern PROJECT_ISSUE = Pattern
			.compile("project\\(fullPath:\\s*" + STRING + "\\)\\s*\\{\\s*name\\s+issue\\(iid:\\s*\"(\\d+)\"\\)");
	private static final Pattern SET_ITERATION = Pattern.compile("issueSetIteration\\(input:\\s*\\{\\s*projectPath:\\s*"
			+ STRING + "\\s+iid:\\s*\"(\\d+)\"\\s+iterationId:\\s*(null|" + STRING + ")\\s*\\}\\)");
	private static final String NO_RESOURCE = "The resource that you are attempting to access does not exist or you "
			+ "don't have permission to perform this action";

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	/** The access level of the started user in each group; in a project it is that of the project's group. */
	private final Map<Long, Integer> access = new HashMap<>();
	/** Labels, milestones and iterations of each group or project, by its id. */
	private final Map<Long, List<JsonObject>> labels = new HashMap<>();
	private final Map<Long, List<JsonObject>> milestones = new HashMap<>();
	private final Map<Long, List<JsonObject>> iterations = new HashMap<>();
	private final Map<Long, JsonObject> issues = new LinkedHashMap<>();
	private final Map<Long, JsonObject> epics = new LinkedHashMap<>();
	/** The notes of each issue, by the issue's id. */
	private final Map<Long, List<JsonObject>> notes = new HashMap<>();
	/** Issue links: id, source and target (issue ids) and type, relates_to or blocks (the source blocks the target). */
	private final List<JsonObject> issueLinks = new ArrayList<>();
	/** The issues of epics: id, epic and issue (ids), created_at. */
	private final List<JsonObject> epicIssues = new ArrayList<>();
	/** The last iid of each project's issues and each group's epics. */
	private final Map<Long, Integer> lastIid = new HashMap<>();
	private final JsonObject me;

	public IssuesServer(String user, String secret) {
		super(user, secret);
		me = user(user, "Hub Integration", "active");
		me.addProperty("is_admin", true);
		user("alice", "Alice Archer", "active");
		user("bob", "Bob Baker", "active");
		user("carol", "Carol Clark", "blocked");

		JsonObject selvovo = group("selvovo", "Selvovo", DEVELOPER);
		JsonObject operations = group("operations", "Operations", REPORTER);
		JsonObject checkout = project(selvovo, "checkout", "Checkout");
		JsonObject billing = project(selvovo, "billing", "Billing");
		JsonObject runbooks = project(operations, "runbooks", "Runbooks");
		label(selvovo, "Bug", "#d9534f");
		label(selvovo, "Feature", "#5cb85c");
		label(checkout, "Backend", "#428bca");
		label(checkout, "Frontend", "#f0ad4e");
		label(billing, "Invoices", "#8e44ad");
		label(operations, "Incident", "#ff0000");
		milestone(selvovo, "Release 3.0", "2030-06-30");
		milestone(checkout, "Sprint 12", "2030-05-19");
		milestone(checkout, "Sprint 13", "2030-06-02");
		milestone(runbooks, "Q3 review", "2030-09-30");
		iteration(selvovo, "Iteration 7", "2030-05-06", "2030-05-19");
		iteration(selvovo, "Iteration 8", "2030-05-20", "2030-06-02");
		iteration(operations, "On-call week 21", "2030-05-20", "2030-05-26");
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		// Only the PRIVATE-TOKEN header is checked here. GitLab also takes the token as
		// Authorization: Bearer, which this stub refuses with 401.
		return secret.equals(exchange.header("PRIVATE-TOKEN"));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.json(401, message("401 Unauthorized"));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, object("error", "404 Not Found"));
	}

	@Override
	protected void routes() {
		route("GET", API + "/version", this::version);
		route("GET", API + "/issues", this::listMyIssues);
		route("GET", API + "/projects", this::listProjects);
		route("GET", API + "/projects/{id}/labels", exchange -> listOfProject(exchange, labels));
		route("GET", API + "/projects/{id}/milestones", exchange -> listOfProject(exchange, milestones));
		route("GET", API + "/projects/{id}/iterations", exchange -> listOfProject(exchange, iterations));
		route("GET", API + "/projects/{id}/issues", this::listIssues);
		route("POST", API + "/projects/{id}/issues", this::createIssue);
		route("GET", API + "/projects/{id}/issues/{iid}", this::getIssue);
		route("PUT", API + "/projects/{id}/issues/{iid}", this::updateIssue);
		route("DELETE", API + "/projects/{id}/issues/{iid}", this::deleteIssue);
		route("GET", API + "/projects/{id}/issues/{iid}/notes", this::listNotes);
		route("POST", API + "/projects/{id}/issues/{iid}/notes", this::createNote);
		route("GET", API + "/projects/{id}/issues/{iid}/links", this::listLinks);
		route("POST", API + "/projects/{id}/issues/{iid}/links", this::createLink);
		route("DELETE", API + "/projects/{id}/issues/{iid}/links/{link}", this::deleteLink);
		route("GET", API + "/groups", this::listGroups);
		route("GET", API + "/groups/{id}/labels", this::listGroupLabels);
		route("GET", API + "/groups/{id}/epics", this::listEpics);
		route("POST", API + "/groups/{id}/epics", this::createEpic);
		route("GET", API + "/groups/{id}/epics/{iid}", this::getEpic);
		route("PUT", API + "/groups/{id}/epics/{iid}", this::updateEpic);
		route("DELETE", API + "/groups/{id}/epics/{iid}", this::deleteEpic);
		route("GET", API + "/groups/{id}/epics/{iid}/issues", this::listEpicIssues);
		route("POST", API + "/groups/{id}/epics/{iid}/issues/{issue}", this::addEpicIssue);
		route("DELETE", API + "/groups/{id}/epics/{iid}/issues/{link}", this::removeEpicIssue);
		route("GET", API + "/users", this::listUsers);
		route("GET", API + "/users/{id}", this::getUser);
		route("POST", "/api/graphql", this::graphql);
	}

	// seed

	private JsonObject user(String username, String name, String state) {
		long id = nextId();
		JsonObject user = object("id", id, "username", username, "name", name, "state", state, "avatar_url",
				EXTERNAL_URL + "/uploads/-/system/user/avatar/" + id + "/avatar.png", "web_url",
				EXTERNAL_URL + "/" + username, "email", username + "@selvovo.example");
		users.put(id, user);
		return user;
	}

	private JsonObject group(String path, String name, int accessLevel) {
		long id = nextId();
		JsonObject group = object("id", id, "name", name, "path", path, "full_name", name, "full_path", path,
				"parent_id", null, "visibility", "private", "web_url", EXTERNAL_URL + "/groups/" + path);
		groups.put(id, group);
		access.put(id, accessLevel);
		return group;
	}

	private JsonObject project(JsonObject group, String path, String name) {
		long id = nextId();
		String fullPath = group.get("full_path").getAsString() + "/" + path;
		JsonObject namespace = object("id", group.get("id").getAsLong(), "name", group.get("name").getAsString(),
				"path", group.get("path").getAsString(), "kind", "group", "full_path", fullPath(group));
		JsonObject project = object("id", id, "name", name, "name_with_namespace",
				group.get("name").getAsString() + " / " + name, "path", path, "path_with_namespace", fullPath,
				"namespace", namespace, "created_at", TIME.format(now()), "web_url", EXTERNAL_URL + "/" + fullPath);
		projects.put(id, project);
		return project;
	}

	private void label(JsonObject owner, String name, String color) {
		boolean ofProject = owner.has("path_with_namespace");
		labels.computeIfAbsent(owner.get("id").getAsLong(), key -> new ArrayList<>()).add(object("id", nextId(),
				"name", name, "color", color, "text_color", "#FFFFFF", "description", null, "is_project_label",
				ofProject));
	}

	private void milestone(JsonObject owner, String title, String dueDate) {
		long ownerId = owner.get("id").getAsLong();
		boolean ofProject = owner.has("path_with_namespace");
		List<JsonObject> ofOwner = milestones.computeIfAbsent(ownerId, key -> new ArrayList<>());
		int iid = ofOwner.size() + 1;
		ofOwner.add(object("id", nextId(), "iid", iid, ofProject ? "project_id" : "group_id", ownerId, "title", title,
				"description", null, "state", "active", "due_date", dueDate, "start_date", null, "created_at",
				TIME.format(now()), "web_url", EXTERNAL_URL + (ofProject ? "/" : "/groups/") + fullPath(owner)
						+ "/-/milestones/" + iid));
	}

	private void iteration(JsonObject group, String title, String startDate, String dueDate) {
		long groupId = group.get("id").getAsLong();
		long id = nextId();
		List<JsonObject> ofGroup = iterations.computeIfAbsent(groupId, key -> new ArrayList<>());
		ofGroup.add(object("id", id, "iid", ofGroup.size() + 1, "sequence", ofGroup.size() + 1, "group_id", groupId,
				"title", title, "description", null, "state", 2, "start_date", startDate, "due_date", dueDate,
				"web_url", EXTERNAL_URL + "/groups/" + fullPath(group) + "/-/iterations/" + id));
	}

	// version, projects, groups and their metadata

	private void version(Exchange exchange) throws IOException {
		exchange.json(200, object("version", VERSION, "revision", "7f1b2c3d4e5", "enterprise", true));
	}

	private synchronized void listProjects(Exchange exchange) throws IOException {
		Integer minimum = integer(exchange.query("min_access_level"));
		page(exchange, projects.values().stream()
				.filter(project -> minimum == null || accessLevel(project) >= minimum)
				.sorted(Comparator.comparing((JsonObject project) -> project.get("id").getAsLong()).reversed())
				.collect(Collectors.toList()));
	}

	private synchronized void listGroups(Exchange exchange) throws IOException {
		Integer minimum = integer(exchange.query("min_access_level"));
		page(exchange, groups.values().stream()
				.filter(group -> minimum == null || access.get(group.get("id").getAsLong()) >= minimum)
				.sorted(Comparator.comparing(group -> group.get("name").getAsString()))
				.collect(Collectors.toList()));
	}

	/**
	 * A project's labels, milestones or iterations: those of the project (iterations belong to groups only) and, as
	 * GitLab answers by default or with {@code include_parent_milestones}, those of its group.
	 */
	private synchronized void listOfProject(Exchange exchange, Map<Long, List<JsonObject>> items) throws IOException {
		JsonObject project = project(exchange);
		if (project == null) {
			return;
		}
		boolean withGroup = items != milestones || "true".equals(exchange.query("include_parent_milestones"));
		List<JsonObject> answer = new ArrayList<>(items.getOrDefault(project.get("id").getAsLong(), List.of()));
		if (withGroup) {
			answer.addAll(items.getOrDefault(groupIdOf(project), List.of()));
		}
		page(exchange, answer);
	}

	private synchronized void listGroupLabels(Exchange exchange) throws IOException {
		JsonObject group = group(exchange);
		if (group != null) {
			page(exchange, labels.getOrDefault(group.get("id").getAsLong(), List.of()));
		}
	}

	// issues

	private synchronized void listMyIssues(Exchange exchange) throws IOException {
		// the default scope, created_by_me
		long myId = me.get("id").getAsLong();
		// Only the created_by_me scope is applied. A scope, state or other filter parameter is
		// ignored, unlike GitLab.
		page(exchange, sorted(exchange, issues.values().stream()
				.filter(issue -> issue.getAsJsonObject("author").get("id").getAsLong() == myId)));
	}

	private synchronized void listIssues(Exchange exchange) throws IOException {
		JsonObject project = project(exchange);
		if (project == null) {
			return;
		}
		long projectId = project.get("id").getAsLong();
		List<String> iids = exchange.queries().get("iids[]");
		// Only iids[] filters the list. GitLab also filters by state, labels, milestone, search
		// and the like, which this stub ignores and answers with every issue of the project.
		page(exchange, sorted(exchange, issues.values().stream()
				.filter(issue -> issue.get("project_id").getAsLong() == projectId)
				.filter(issue -> iids == null || iids.contains(issue.get("iid").getAsString()))));
	}

	private synchronized void getIssue(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue != null) {
			exchange.json(200, issue);
		}
	}

	private synchronized void createIssue(Exchange exchange) throws IOException {
		JsonObject project = project(exchange);
		if (project == null) {
			return;
		}
		JsonObject values = parameters(exchange);
		if (text(values.get("title")) == null || text(values.get("title")).isBlank()) {
			exchange.json(400, object("error", "title is missing"));
			return;
		}
		long projectId = project.get("id").getAsLong();
		long id = nextId();
		int iid = lastIid.merge(projectId, 1, Integer::sum);
		String now = TIME.format(now());
		JsonObject issue = object("id", id, "iid", iid, "project_id", projectId, "title", "", "description", null,
				"state", "opened", "created_at", now, "updated_at", now, "closed_at", null, "closed_by", null,
				"labels", new JsonArray(), "milestone", null, "assignees", new JsonArray(), "author", basic(me),
				"type", "ISSUE", "assignee", null, "user_notes_count", 0, "upvotes", 0, "downvotes", 0, "due_date",
				null, "confidential", false, "issue_type", "issue", "iteration", null, "web_url",
				EXTERNAL_URL + "/" + fullPath(project) + "/-/issues/" + iid);
		JsonObject error = apply(issue, values, project, true, new ArrayList<>());
		if (error != null) {
			lastIid.merge(projectId, -1, Integer::sum);
			exchange.json(400, error);
			return;
		}
		issues.put(id, issue);
		notes.put(id, new ArrayList<>());
		exchange.json(201, issue);
	}

	private synchronized void updateIssue(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue == null) {
			return;
		}
		JsonObject changed = issue.deepCopy();
		List<String> changes = new ArrayList<>();
		JsonObject error = apply(changed, parameters(exchange), projects.get(issue.get("project_id").getAsLong()),
				false, changes);
		if (error != null) {
			exchange.json(400, error);
			return;
		}
		changed.entrySet().forEach(entry -> issue.add(entry.getKey(), entry.getValue()));
		if (!changes.isEmpty()) {
			Instant now = now();
			changes.forEach(change -> systemNote(issue, change, now));
			touch(issue, now);
		}
		exchange.json(200, issue);
	}

	private synchronized void deleteIssue(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue != null) {
			long id = issue.get("id").getAsLong();
			issues.remove(id);
			notes.remove(id);
			issueLinks.removeIf(link -> link.get("source").getAsLong() == id || link.get("target").getAsLong() == id);
			epicIssues.removeIf(link -> link.get("issue").getAsLong() == id);
			exchange.empty(204);
		}
	}

	/**
	 * Sets the issue's or epic's values from the parameters of a create or update and collects GitLab's system note
	 * of each change; the GitLab error of the first wrong value, else null.
	 */
	private JsonObject apply(JsonObject item, JsonObject values, JsonObject owner, boolean create,
			List<String> changes) {
		boolean epic = item.has("group_id");
		for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
			String name = entry.getKey();
			String value = text(entry.getValue());
			switch (name) {
			case "title":
				if (value == null || value.isBlank()) {
					return object("error", "title is empty");
				}
				if (value.length() > MAX_TITLE) {
					return object("message", object("title", array("is too long (maximum is 255 characters)")));
				}
				if (!value.equals(item.get("title").getAsString())) {
					changes.add("changed title from **" + item.get("title").getAsString() + "** to **" + value + "**");
					item.addProperty("title", value);
				}
				break;
			case "description":
				if (!item.get("description").equals(value == null ? JsonNull.INSTANCE : new JsonPrimitive(value))) {
					changes.add("changed the description");
					item.add("description", value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
				}
				break;
			case "confidential":
				if (value != null && !value.equals("true") && !value.equals("false")) {
					return object("error", "confidential is invalid");
				}
				boolean confidential = Boolean.parseBoolean(value);
				if (confidential != item.get("confidential").getAsBoolean()) {
					changes.add(confidential ? "made the issue confidential" : "made the issue visible to everyone");
					item.addProperty("confidential", confidential);
				}
				break;
			case "due_date":
			case "due_date_fixed":
				if (name.equals("due_date") == epic) {
					break; // GitLab ignores a parameter that is not one of the item's
				}
				LocalDate day;
				try {
					day = value == null || value.isEmpty() ? null : LocalDate.parse(value);
				} catch (DateTimeParseException e) {
					return object("error", name + " is invalid");
				}
				JsonElement dueDate = day == null ? JsonNull.INSTANCE : new JsonPrimitive(day.toString());
				if (!item.get(name).equals(dueDate)) {
					changes.add(day == null ? "removed due date" : "changed due date to " + DAY_TEXT.format(day));
					item.add(name, dueDate);
				}
				break;
			case "due_date_is_fixed":
				if (epic) {
					if (value != null && !value.equals("true") && !value.equals("false")) {
						return object("error", "due_date_is_fixed is invalid");
					}
					item.addProperty(name, Boolean.parseBoolean(value));
				}
				break;
			case "labels":
				JsonArray newLabels = new JsonArray();
				for (String label : value == null ? new String[0] : value.split(",")) {
					String trimmed = label.trim();
					if (!trimmed.isEmpty() && !newLabels.contains(new JsonPrimitive(trimmed))) {
						newLabels.add(availableLabel(owner, trimmed));
					}
				}
				if (!newLabels.equals(item.get("labels"))) {
					changes.add(labelChange(item.getAsJsonArray("labels"), newLabels));
					item.add("labels", newLabels);
				}
				break;
			case "assignee_ids":
				if (epic) {
					break;
				}
				JsonArray assignees = new JsonArray();
				for (String userId : ids(entry.getValue())) {
					JsonObject assignee = byId(users, userId);
					if (assignee != null && !assignees.contains(basic(assignee))) {
						assignees.add(basic(assignee));
					}
				}
				if (!assignees.equals(item.get("assignees"))) {
					changes.add(assignees.size() == 0 ? "removed all assignees"
							: "assigned to " + mentions(assignees));
					item.add("assignees", assignees);
					item.add("assignee", assignees.size() == 0 ? JsonNull.INSTANCE : assignees.get(0));
				}
				break;
			case "milestone_id":
				if (epic) {
					break;
				}
				JsonElement milestone = JsonNull.INSTANCE;
				if (value != null && !value.isEmpty() && !value.equals("0")) {
					milestone = ofProjectOrGroup(milestones, owner).stream()
							.filter(candidate -> candidate.get("id").getAsString().equals(value)).findFirst()
							.map(JsonElement.class::cast).orElse(null);
					if (milestone == null) {
						break; // GitLab ignores a milestone that is not the project's or its group's
					}
				}
				if (!milestone.equals(item.get("milestone"))) {
					changes.add(milestone.isJsonNull() ? "removed milestone"
							: "changed milestone to %\"" + milestone.getAsJsonObject().get("title").getAsString()
									+ "\"");
					item.add("milestone", milestone);
				}
				break;
			case "created_at":
				if (create && value != null) {
					Instant createdAt = parseTime(value);
					if (createdAt == null) {
						return object("error", "created_at is invalid");
					}
					item.addProperty("created_at", TIME.format(createdAt));
				}
				break;
			case "state_event":
				if (create) {
					break;
				}
				if ("close".equals(value)) {
					if (!item.get("state").getAsString().equals("closed")) {
						changes.add("closed");
						item.addProperty("state", "closed");
						item.addProperty("closed_at", TIME.format(now()));
						if (!epic) {
							item.add("closed_by", basic(me));
						}
					}
				} else if ("reopen".equals(value)) {
					if (item.get("state").getAsString().equals("closed")) {
						changes.add("reopened");
						item.addProperty("state", "opened");
						item.add("closed_at", JsonNull.INSTANCE);
						if (!epic) {
							item.add("closed_by", JsonNull.INSTANCE);
						}
					}
				} else {
					return object("error", "state_event does not have a valid value");
				}
				break;
			default:
				// GitLab ignores parameters it doesn't know
			}
		}
		if (epic) {
			boolean fixed = item.get("due_date_is_fixed").getAsBoolean();
			item.add("due_date", fixed ? item.get("due_date_fixed") : JsonNull.INSTANCE);
		}
		return null;
	}

	/**
	 * The name of an existing label of the project (or group) or its group, or of a new label of the project (or
	 * group), made as GitLab makes the labels an issue is given that don't exist yet.
	 */
	private JsonElement availableLabel(JsonObject owner, String name) {
		boolean known = ofProjectOrGroup(labels, owner).stream()
				.anyMatch(label -> label.get("name").getAsString().equals(name));
		if (!known) {
			label(owner, name, "#6699cc");
		}
		return new JsonPrimitive(name);
	}

	private static String labelChange(JsonArray before, JsonArray after) {
		List<String> added = new ArrayList<>();
		List<String> removed = new ArrayList<>();
		after.forEach(label -> {
			if (!before.contains(label)) {
				added.add("~\"" + label.getAsString() + "\"");
			}
		});
		before.forEach(label -> {
			if (!after.contains(label)) {
				removed.add("~\"" + label.getAsString() + "\"");
			}
		});
		String text = added.isEmpty() ? "" : "added " + String.join(" ", added) + (added.size() > 1 ? " labels" : " label");
		if (!removed.isEmpty()) {
			text += (text.isEmpty() ? "" : " and ") + "removed " + String.join(" ", removed)
					+ (removed.size() > 1 ? " labels" : " label");
		}
		return text.isEmpty() ? "changed the order of labels" : text;
	}

	private static String mentions(JsonArray people) {
		List<String> names = new ArrayList<>();
		people.forEach(person -> names.add("@" + person.getAsJsonObject().get("username").getAsString()));
		return String.join(" and ", names);
	}

	// notes

	private synchronized void listNotes(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue == null) {
			return;
		}
		String orderBy = exchange.query("order_by") == null ? "created_at" : exchange.query("order_by");
		if (!orderBy.equals("created_at") && !orderBy.equals("updated_at")) {
			exchange.json(400, object("error", "order_by does not have a valid value"));
			return;
		}
		// The sort parameter is ignored here, so notes are always newest first. GitLab also takes
		// sort=asc.
		Comparator<JsonObject> order = Comparator.comparing((JsonObject note) -> note.get(orderBy).getAsString())
				.thenComparing(note -> note.get("id").getAsLong());
		// GitLab's default sort, descending
		page(exchange, notes.get(issue.get("id").getAsLong()).stream().sorted(order.reversed())
				.collect(Collectors.toList()));
	}

	private synchronized void createNote(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue == null) {
			return;
		}
		JsonObject values = parameters(exchange);
		String body = text(values.get("body"));
		if (body == null || body.isBlank()) {
			exchange.json(400, object("error", "body is missing"));
			return;
		}
		Instant now = now();
		Instant createdAt = now;
		if (text(values.get("created_at")) != null) {
			createdAt = parseTime(text(values.get("created_at")));
			if (createdAt == null) {
				exchange.json(400, object("error", "created_at is invalid"));
				return;
			}
		}
		JsonObject note = note(issue, body, false, createdAt);
		issue.addProperty("user_notes_count", issue.get("user_notes_count").getAsLong() + 1);
		touch(issue, now);
		exchange.json(201, note);
	}

	private JsonObject note(JsonObject issue, String body, boolean system, Instant createdAt) {
		JsonObject note = object("id", nextId(), "type", null, "body", body, "attachment", null, "author", basic(me),
				"created_at", TIME.format(createdAt), "updated_at", TIME.format(createdAt), "system", system,
				"noteable_id", issue.get("id").getAsLong(), "noteable_type", "Issue", "noteable_iid",
				issue.get("iid").getAsLong(), "resolvable", false, "confidential", false, "internal", false);
		notes.get(issue.get("id").getAsLong()).add(note);
		return note;
	}

	private void systemNote(JsonObject item, String body, Instant now) {
		// epics keep no notes here: the connector reads the notes of issues only
		if (!item.has("group_id")) {
			note(item, body, true, now);
		}
	}

	// issue links

	private synchronized void listLinks(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue == null) {
			return;
		}
		long id = issue.get("id").getAsLong();
		JsonArray answer = new JsonArray();
		for (JsonObject link : issueLinks) {
			boolean source = link.get("source").getAsLong() == id;
			if (source || link.get("target").getAsLong() == id) {
				JsonObject other = issues.get(link.get(source ? "target" : "source").getAsLong()).deepCopy();
				String type = link.get("type").getAsString();
				other.addProperty("issue_link_id", link.get("id").getAsLong());
				other.addProperty("link_type", source || type.equals("relates_to") ? type : "is_blocked_by");
				other.add("link_created_at", link.get("created_at"));
				other.add("link_updated_at", link.get("created_at"));
				answer.add(other);
			}
		}
		exchange.json(200, answer);
	}

	private synchronized void createLink(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue == null) {
			return;
		}
		JsonObject values = parameters(exchange);
		String targetProjectId = text(values.get("target_project_id"));
		String targetIid = text(values.get("target_issue_iid"));
		String type = text(values.get("link_type")) == null ? "relates_to" : text(values.get("link_type"));
		if (targetProjectId == null || targetIid == null) {
			exchange.json(400, object("error", (targetProjectId == null ? "target_project_id" : "target_issue_iid")
					+ " is missing"));
			return;
		}
		if (!List.of("relates_to", "blocks", "is_blocked_by").contains(type)) {
			exchange.json(400, object("error", "link_type does not have a valid value"));
			return;
		}
		JsonObject targetProject = byId(projects, targetProjectId);
		if (targetProject == null) {
			exchange.json(404, message("404 Project Not Found"));
			return;
		}
		JsonObject target = issueOf(targetProject, targetIid);
		if (target == null) {
			exchange.json(404, message("404 Not found"));
			return;
		}
		long id = issue.get("id").getAsLong();
		long targetId = target.get("id").getAsLong();
		if (id == targetId) {
			exchange.json(400, message("Cannot link an issue to itself"));
			return;
		}
		boolean linked = issueLinks.stream().anyMatch(link -> Set.of(id, targetId)
				.equals(Set.of(link.get("source").getAsLong(), link.get("target").getAsLong())));
		if (linked) {
			exchange.json(409, message("Issue(s) already assigned"));
			return;
		}
		// GitLab keeps "is blocked by" as the other issue blocking this one
		boolean reversed = type.equals("is_blocked_by");
		JsonObject source = reversed ? target : issue;
		JsonObject blocked = reversed ? issue : target;
		Instant now = now();
		JsonObject link = object("id", nextId(), "source", source.get("id").getAsLong(), "target",
				blocked.get("id").getAsLong(), "type", reversed ? "blocks" : type, "created_at", TIME.format(now));
		issueLinks.add(link);
		String relation = type.equals("relates_to") ? "related to" : "blocking";
		systemNote(source, "marked this issue as " + relation + " " + reference(blocked, source), now);
		systemNote(blocked, "marked this issue as " + (type.equals("relates_to") ? "related to" : "blocked by") + " "
				+ reference(source, blocked), now);
		exchange.json(201, object("source_issue", issue, "target_issue", target, "link_type", type));
	}

	private synchronized void deleteLink(Exchange exchange) throws IOException {
		JsonObject issue = issue(exchange);
		if (issue == null) {
			return;
		}
		long id = issue.get("id").getAsLong();
		JsonObject link = issueLinks.stream()
				.filter(candidate -> candidate.get("id").getAsString().equals(exchange.pathVariable("link")))
				.filter(candidate -> candidate.get("source").getAsLong() == id
						|| candidate.get("target").getAsLong() == id)
				.findFirst().orElse(null);
		if (link == null) {
			exchange.json(404, message("404 Not found"));
			return;
		}
		issueLinks.remove(link);
		JsonObject source = issues.get(link.get("source").getAsLong());
		JsonObject target = issues.get(link.get("target").getAsLong());
		Instant now = now();
		systemNote(source, "removed the relation with " + reference(target, source), now);
		systemNote(target, "removed the relation with " + reference(source, target), now);
		exchange.json(200, object("source_issue", source, "target_issue", target, "link_type",
				link.get("type").getAsString()));
	}

	/**
	 * How GitLab refers to an issue in a note of another issue: {@code #iid} in the same project, else with the
	 * project's path.
	 */
	private String reference(JsonObject issue, JsonObject from) {
		String iid = "#" + issue.get("iid").getAsLong();
		return issue.get("project_id").equals(from.get("project_id")) ? iid
				: projects.get(issue.get("project_id").getAsLong()).get("path_with_namespace").getAsString() + iid;
	}

	// epics

	private synchronized void listEpics(Exchange exchange) throws IOException {
		JsonObject group = group(exchange);
		if (group != null) {
			long groupId = group.get("id").getAsLong();
			// No filter is applied. GitLab also filters epics by state, labels and search, which
			// this stub ignores.
			page(exchange, sorted(exchange,
					epics.values().stream().filter(epic -> epic.get("group_id").getAsLong() == groupId)));
		}
	}

	private synchronized void getEpic(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		if (epic != null) {
			exchange.json(200, epic);
		}
	}

	private synchronized void createEpic(Exchange exchange) throws IOException {
		JsonObject group = group(exchange);
		if (group == null) {
			return;
		}
		JsonObject values = parameters(exchange);
		if (text(values.get("title")) == null || text(values.get("title")).isBlank()) {
			exchange.json(400, object("error", "title is missing"));
			return;
		}
		long groupId = group.get("id").getAsLong();
		long id = nextId();
		int iid = lastIid.merge(groupId, 1, Integer::sum);
		String now = TIME.format(now());
		JsonObject epic = object("id", id, "iid", iid, "group_id", groupId, "parent_id", null, "title", "",
				"description", null, "state", "opened", "confidential", false, "web_url",
				EXTERNAL_URL + "/groups/" + fullPath(group) + "/-/epics/" + iid, "author", basic(me), "start_date",
				null, "due_date", null, "due_date_is_fixed", false, "due_date_fixed", null, "created_at", now,
				"updated_at", now, "closed_at", null, "labels", new JsonArray(), "upvotes", 0, "downvotes", 0);
		JsonObject error = apply(epic, values, group, true, new ArrayList<>());
		if (error != null) {
			lastIid.merge(groupId, -1, Integer::sum);
			exchange.json(400, error);
			return;
		}
		epics.put(id, epic);
		exchange.json(201, epic);
	}

	private synchronized void updateEpic(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		if (epic == null) {
			return;
		}
		JsonObject changed = epic.deepCopy();
		List<String> changes = new ArrayList<>();
		JsonObject error = apply(changed, parameters(exchange), groups.get(epic.get("group_id").getAsLong()), false,
				changes);
		if (error != null) {
			exchange.json(400, error);
			return;
		}
		changed.entrySet().forEach(entry -> epic.add(entry.getKey(), entry.getValue()));
		if (!changes.isEmpty()) {
			touch(epic, now());
		}
		exchange.json(200, epic);
	}

	private synchronized void deleteEpic(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		if (epic != null) {
			long id = epic.get("id").getAsLong();
			epics.remove(id);
			epicIssues.removeIf(link -> link.get("epic").getAsLong() == id);
			exchange.empty(204);
		}
	}

	private synchronized void listEpicIssues(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		if (epic == null) {
			return;
		}
		long id = epic.get("id").getAsLong();
		JsonArray answer = new JsonArray();
		int position = 0;
		for (JsonObject link : epicIssues) {
			if (link.get("epic").getAsLong() == id) {
				JsonObject issue = issues.get(link.get("issue").getAsLong()).deepCopy();
				issue.addProperty("epic_issue_id", link.get("id").getAsLong());
				issue.addProperty("relative_position", position++);
				answer.add(issue);
			}
		}
		exchange.json(200, answer);
	}

	private synchronized void addEpicIssue(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		if (epic == null) {
			return;
		}
		JsonObject issue = byId(issues, exchange.pathVariable("issue"));
		// an epic takes the issues of its group's projects only
		if (issue == null || groupIdOf(projects.get(issue.get("project_id").getAsLong())) != epic.get("group_id")
				.getAsLong()) {
			exchange.json(404, message("404 Not found"));
			return;
		}
		long epicId = epic.get("id").getAsLong();
		long issueId = issue.get("id").getAsLong();
		if (epicIssues.stream().anyMatch(link -> link.get("epic").getAsLong() == epicId
				&& link.get("issue").getAsLong() == issueId)) {
			exchange.json(409, message("Issue(s) already assigned"));
			return;
		}
		// an issue belongs to one epic at most: adding it to another moves it
		epicIssues.removeIf(link -> link.get("issue").getAsLong() == issueId);
		Instant now = now();
		JsonObject link = object("id", nextId(), "epic", epicId, "issue", issueId, "created_at", TIME.format(now));
		epicIssues.add(link);
		systemNote(issue, "added this issue to epic &" + epic.get("iid").getAsLong(), now);
		touch(issue, now);
		exchange.json(201, object("id", link.get("id").getAsLong(), "epic", epic, "issue", issue));
	}

	private synchronized void removeEpicIssue(Exchange exchange) throws IOException {
		JsonObject epic = epic(exchange);
		if (epic == null) {
			return;
		}
		long epicId = epic.get("id").getAsLong();
		JsonObject link = epicIssues.stream()
				.filter(candidate -> candidate.get("id").getAsString().equals(exchange.pathVariable("link")))
				.filter(candidate -> candidate.get("epic").getAsLong() == epicId).findFirst().orElse(null);
		if (link == null) {
			exchange.json(404, message("404 Not found"));
			return;
		}
		epicIssues.remove(link);
		JsonObject issue = issues.get(link.get("issue").getAsLong());
		Instant now = now();
		systemNote(issue, "removed this issue from epic &" + epic.get("iid").getAsLong(), now);
		touch(issue, now);
		exchange.json(200, object("id", link.get("id").getAsLong(), "epic", epic, "issue", issue));
	}

	// users

	private synchronized void listUsers(Exchange exchange) throws IOException {
		String search = exchange.query("search");
		String username = exchange.query("username");
		Predicate<JsonObject> filter = user -> true;
		if (search != null) {
			String term = search.toLowerCase(Locale.ROOT);
			filter = filter.and(user -> List.of("name", "username", "email").stream()
					.anyMatch(key -> user.get(key).getAsString().toLowerCase(Locale.ROOT).contains(term)));
		}
		if (username != null) {
			filter = filter.and(user -> user.get("username").getAsString().equalsIgnoreCase(username));
		}
		for (String state : List.of("active", "blocked")) {
			if ("true".equals(exchange.query(state))) {
				filter = filter.and(user -> user.get("state").getAsString().equals(state));
			}
		}
		page(exchange, users.values().stream().filter(filter)
				.sorted(Comparator.comparing((JsonObject user) -> user.get("id").getAsLong()).reversed())
				.collect(Collectors.toList()));
	}

	private synchronized void getUser(Exchange exchange) throws IOException {
		JsonObject user = byId(users, exchange.pathVariable("id"));
		if (user == null) {
			exchange.json(404, message("404 User Not Found"));
		} else {
			exchange.json(200, user);
		}
	}

	// GraphQL: an issue's iteration

	/**
	 * Answers the two GraphQL documents the connector sends: the query of an issue's iteration and the mutation
	 * {@code issueSetIteration}. Any other document gets a GraphQL error.
	 */
	private synchronized void graphql(Exchange exchange) throws IOException {
		String document = text(parameters(exchange).get("query"));
		document = document == null ? "" : document;
		Matcher mutation = SET_ITERATION.matcher(document);
		Matcher query = PROJECT_ISSUE.matcher(document);
		if (document.trim().startsWith("mutation") && mutation.find()) {
			JsonObject project = projectByPath(unescape(mutation.group(1)));
			JsonObject issue = project == null ? null : issueOf(project, mutation.group(2));
			JsonObject iteration = null;
			if (mutation.group(4) != null) {
				String gid = unescape(mutation.group(4));
				iteration = issue == null || !gid.startsWith(ITERATION_GID) ? null
						: ofProjectOrGroup(iterations, project).stream()
								.filter(candidate -> gid.equals(ITERATION_GID + candidate.get("id").getAsString()))
								.findFirst().orElse(null);
				if (iteration == null) {
					issue = null;
				}
			}
			if (issue == null) {
				exchange.json(200, object("data", object("issueSetIteration", null), "errors",
						array(object("message", NO_RESOURCE, "path", array("issueSetIteration")))));
				return;
			}
			JsonElement value = iteration == null ? JsonNull.INSTANCE : iteration.deepCopy();
			if (!value.equals(issue.get("iteration"))) {
				Instant now = now();
				issue.add("iteration", value);
				systemNote(issue, iteration == null ? "removed iteration"
						: "changed iteration to *iteration:\"" + iteration.get("title").getAsString() + "\"", now);
				touch(issue, now);
			}
			exchange.json(200, object("data", object("issueSetIteration", object("issue", object("id",
					"gid://gitlab/Issue/" + issue.get("id").getAsLong(), "title", issue.get("title").getAsString(),
					"iteration", iterationNode(issue)), "errors", new JsonArray()))));
		} else if (document.trim().startsWith("query") && query.find()) {
			JsonObject project = projectByPath(unescape(query.group(1)));
			JsonObject answer = null;
			if (project != null) {
				JsonObject issue = issueOf(project, query.group(2));
				answer = object("name", project.get("name").getAsString(), "issue", issue == null ? null
						: object("title", issue.get("title").getAsString(), "iteration", iterationNode(issue)));
			}
			exchange.json(200, object("data", object("project", answer)));
		} else {
			// Any other document gets this fixed error. GitLab would run any valid query or
			// mutation, and would answer a document it cannot parse with its own syntax errors.
			exchange.json(200, object("errors", array(object("message",
					"This stand-in answers only the iteration query and the issueSetIteration mutation"))));
		}
	}

	private static JsonElement iterationNode(JsonObject issue) {
		JsonElement iteration = issue.get("iteration");
		return iteration.isJsonNull() ? JsonNull.INSTANCE
				: object("id", ITERATION_GID + iteration.getAsJsonObject().get("id").getAsLong(), "title",
						iteration.getAsJsonObject().get("title").getAsString());
	}

	private JsonObject projectByPath(String path) {
		return projects.values().stream()
				.filter(project -> project.get("path_with_namespace").getAsString().equalsIgnoreCase(path))
				.findFirst().orElse(null);
	}

	private static String unescape(String value) {
		return value.replaceAll("\\\\(.)", "$1");
	}

	// lookups

	private JsonObject project(Exchange exchange) throws IOException {
		JsonObject project = byId(projects, exchange.pathVariable("id"));
		if (project == null) {
			exchange.json(404, message("404 Project Not Found"));
		}
		return project;
	}

	private JsonObject group(Exchange exchange) throws IOException {
		JsonObject group = byId(groups, exchange.pathVariable("id"));
		if (group == null) {
			exchange.json(404, message("404 Group Not Found"));
		}
		return group;
	}

	private JsonObject issue(Exchange exchange) throws IOException {
		JsonObject project = project(exchange);
		if (project == null) {
			return null;
		}
		JsonObject issue = issueOf(project, exchange.pathVariable("iid"));
		if (issue == null) {
			exchange.json(404, message("404 Not found"));
		}
		return issue;
	}

	private JsonObject issueOf(JsonObject project, String iid) {
		long projectId = project.get("id").getAsLong();
		return issues.values().stream()
				.filter(issue -> issue.get("project_id").getAsLong() == projectId)
				.filter(issue -> issue.get("iid").getAsString().equals(iid)).findFirst().orElse(null);
	}

	private JsonObject epic(Exchange exchange) throws IOException {
		JsonObject group = group(exchange);
		if (group == null) {
			return null;
		}
		long groupId = group.get("id").getAsLong();
		JsonObject epic = epics.values().stream()
				.filter(candidate -> candidate.get("group_id").getAsLong() == groupId)
				.filter(candidate -> candidate.get("iid").getAsString().equals(exchange.pathVariable("iid")))
				.findFirst().orElse(null);
		if (epic == null) {
			exchange.json(404, message("404 Not found"));
		}
		return epic;
	}

	/**
	 * The items of a project and of its group, or of a group.
	 */
	private List<JsonObject> ofProjectOrGroup(Map<Long, List<JsonObject>> items, JsonObject owner) {
		List<JsonObject> result = new ArrayList<>(items.getOrDefault(owner.get("id").getAsLong(), List.of()));
		if (owner.has("path_with_namespace")) {
			result.addAll(items.getOrDefault(groupIdOf(owner), List.of()));
		}
		return result;
	}

	private static long groupIdOf(JsonObject project) {
		return project.getAsJsonObject("namespace").get("id").getAsLong();
	}

	private int accessLevel(JsonObject project) {
		return access.get(groupIdOf(project));
	}

	private static String fullPath(JsonObject owner) {
		return owner.has("path_with_namespace") ? owner.get("path_with_namespace").getAsString()
				: owner.get("full_path").getAsString();
	}

	private static void touch(JsonObject item, Instant now) {
		item.addProperty("updated_at", TIME.format(now));
	}

	/**
	 * The user as GitLab shows an author or assignee: without e-mail.
	 */
	private static JsonObject basic(JsonObject user) {
		JsonObject basic = user.deepCopy();
		basic.remove("email");
		basic.remove("is_admin");
		return basic;
	}

	/**
	 * Issues or epics in the order of {@code order_by} ({@code created_at} by default, or {@code updated_at}), latest
	 * first as GitLab sorts by default.
	 */
	private static List<JsonObject> sorted(Exchange exchange, java.util.stream.Stream<JsonObject> items) {
		String orderBy = exchange.query("order_by") == null ? "created_at" : exchange.query("order_by");
		// Any order_by other than updated_at falls back to created_at here. GitLab sorts by its
		// other keys (priority, due_date, title and more) and answers 400 to an unknown one. The
		// sort parameter is ignored, so the order is always descending, while GitLab also takes
		// sort=asc.
		String key = orderBy.equals("updated_at") ? "updated_at" : "created_at";
		Comparator<JsonObject> order = Comparator.comparing((JsonObject item) -> item.get(key).getAsString())
				.thenComparing(item -> item.get("id").getAsLong());
		return items.sorted(order.reversed()).collect(Collectors.toList());
	}

	/**
	 * Answers one page of the items, {@code page} and {@code per_page} (20 by default, 100 at most), with GitLab's
	 * paging headers and its Link header of the previous, next, first and last pages.
	 */
	private static void page(Exchange exchange, List<JsonObject> items) throws IOException {
		int perPage = Math.min(100, Math.max(1, parseInt(exchange.query("per_page"), 20)));
		int page = Math.max(1, parseInt(exchange.query("page"), 1));
		int totalPages = Math.max(1, (items.size() + perPage - 1) / perPage);
		JsonArray answer = new JsonArray();
		items.stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(answer::add);
		List<String> links = new ArrayList<>();
		if (page > 1) {
			links.add("<" + pageUrl(exchange, Math.min(page - 1, totalPages), perPage) + ">; rel=\"prev\"");
		}
		if (page < totalPages) {
			links.add("<" + pageUrl(exchange, page + 1, perPage) + ">; rel=\"next\"");
		}
		links.add("<" + pageUrl(exchange, 1, perPage) + ">; rel=\"first\"");
		links.add("<" + pageUrl(exchange, totalPages, perPage) + ">; rel=\"last\"");
		exchange.responseHeader("Link", String.join(", ", links));
		exchange.responseHeader("X-Page", String.valueOf(page));
		exchange.responseHeader("X-Per-Page", String.valueOf(perPage));
		exchange.responseHeader("X-Total", String.valueOf(items.size()));
		exchange.responseHeader("X-Total-Pages", String.valueOf(totalPages));
		exchange.responseHeader("X-Next-Page", page < totalPages ? String.valueOf(page + 1) : "");
		exchange.responseHeader("X-Prev-Page", page > 1 ? String.valueOf(page - 1) : "");
		exchange.json(200, answer);
	}

	private static String pageUrl(Exchange exchange, int page, int perPage) {
		Map<String, List<String>> query = new LinkedHashMap<>(exchange.queries());
		query.remove("page");
		query.remove("per_page");
		query.put("page", List.of(String.valueOf(page)));
		query.put("per_page", List.of(String.valueOf(perPage)));
		List<String> pairs = new ArrayList<>();
		query.forEach((name, values) -> values.forEach(value -> pairs.add(encode(name) + "=" + encode(value))));
		return "http://" + exchange.header("Host") + exchange.path() + "?" + String.join("&", pairs);
	}

	// values

	/**
	 * The parameters of a request's JSON body; none for an empty body.
	 */
	private static JsonObject parameters(Exchange exchange) {
		// Parameters are read from the JSON body only. GitLab also takes them from the query
		// string or a form-encoded body, which this stub ignores.
		return exchange.text().isBlank() ? new JsonObject() : exchange.jsonObject();
	}

	/**
	 * A parameter's value as text: null for JSON null, a list's values comma-joined.
	 */
	private static String text(JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return null;
		}
		if (value.isJsonArray()) {
			List<String> values = new ArrayList<>();
			value.getAsJsonArray().forEach(element -> values.add(text(element)));
			return String.join(",", values);
		}
		return value.getAsString();
	}

	/**
	 * The ids of a list parameter, given as a JSON array or as comma-separated text.
	 */
	private static Set<String> ids(JsonElement value) {
		Set<String> ids = new LinkedHashSet<>();
		String text = text(value);
		for (String id : text == null ? new String[0] : text.split(",")) {
			if (!id.isBlank() && !id.trim().equals("0")) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static JsonObject byId(Map<Long, JsonObject> items, String id) {
		try {
			return id == null ? null : items.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Instant parseTime(String value) {
		try {
			return OffsetDateTime.parse(value).toInstant();
		} catch (DateTimeParseException e) {
			try {
				return LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC);
			} catch (DateTimeParseException notADay) {
				return null;
			}
		}
	}

	private static Integer integer(String value) {
		try {
			return value == null ? null : Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int parseInt(String value, int otherwise) {
		Integer parsed = integer(value);
		return parsed == null ? otherwise : parsed;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static JsonObject message(String message) {
		return object("message", message);
	}

	private static JsonArray array(Object... values) {
		JsonArray array = new JsonArray();
		for (Object value : values) {
			array.add(element(value));
		}
		return array;
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.add((String) namesAndValues[i], element(namesAndValues[i + 1]));
		}
		return object;
	}

	private static JsonElement element(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}
}
