// Stand-in for iRise's data services REST API (/iRise/ds), as the iRise connector (078) calls it: the configurations,
// projects, users and requirement metadata it lists; requirements created, read, updated, deleted and listed by
// project; chapters (pages made from a type or from a template) created, read, renamed through their content and
// listed; comments and their replies; uploaded attachments kept and listed on their requirement.
package com.selvovo.stubs.servers.irise;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for iRise's data services REST API as the iRise connector calls it, below {@code /iRise/ds}. A request must
 * carry basic credentials of the user and password it was started with, asked for by a {@code WWW-Authenticate}
 * challenge, or the session cookie {@code JSESSIONID} that a request with them was given; otherwise it answers 401.
 * Errors are iRise's {@code {"failures":[...]}}: 404 with "... not found" for a missing project, requirement, chapter,
 * template, content, comment target, attachment or user, a {@code ChapterNotFoundException} failure when a requirement
 * names a chapter that doesn't exist, 400 for a value it can't take. Requirements, chapters, comments and attachment
 * files are kept in memory; the projects, users, each project's requirement metadata (custom attributes named
 * {@code Category.Attribute}) and chapters ("No Parent", a page and a page template) are a seed made at start.
 */
public class IriseServer extends StandIn {

	private static final String DS = "/iRise/ds";
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final String NO_PARENT = "No Parent";
	private static final List<String> CHAPTER_TYPES = List.of("PAGE", "TEMPLATE", "MASTER", "CLOUD");

	/**
	 * An answer other than success, in iRise's failures shape.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * A project with its requirement metadata and items.
	 */
	private static final class Project {
		final String id;
		final String name;
		final List<JsonObject> metadata = new ArrayList<>();
		final Map<String, Chapter> chapters = new LinkedHashMap<>();
		final Map<String, Requirement> requirements = new LinkedHashMap<>();
		final Map<String, Comment> comments = new LinkedHashMap<>();
		final Map<String, Attachment> attachments = new LinkedHashMap<>();
		String noParent;
		int lastDocNumber;

		Project(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * A requirement: its properties, custom attributes by category and name, and attachment entries.
	 */
	private static final class Requirement {
		final String id;
		final String docId;
		final String index;
		final long createdTime;
		final String createdBy;
		String chapterId;
		String text;
		String description = "";
		Boolean syncEnabled = Boolean.FALSE;
		long lastModifiedTime;
		String lastModifiedBy;
		final Map<String, Map<String, List<String>>> attributes = new LinkedHashMap<>();
		final List<JsonObject> attachments = new ArrayList<>();

		Requirement(String id, String docId, String index, long createdTime, String createdBy) {
			this.id = id;
			this.docId = docId;
			this.index = index;
			this.createdTime = createdTime;
			this.createdBy = createdBy;
			this.lastModifiedTime = createdTime;
			this.lastModifiedBy = createdBy;
		}
	}

	/**
	 * A chapter; a chapter without content (such as "No Parent") is only a container of requirements.
	 */
	private static final class Chapter {
		final String id;
		String name;
		final String sourceId;
		final Content content;

		Chapter(String id, String name, String sourceId, Content content) {
			this.id = id;
			this.name = name;
			this.sourceId = sourceId;
			this.content = content;
		}
	}

	/**
	 * The content of a chapter: its type, style and properties (kept as text, as iRise answers them).
	 */
	private static final class Content {
		final String id;
		final String type;
		String styleId;
		final Map<String, String> properties = new LinkedHashMap<>();

		Content(String id, String type, String styleId) {
			this.id = id;
			this.type = type;
			this.styleId = styleId;
		}
	}

	/**
	 * A comment on a requirement, or a reply to another comment.
	 */
	private static final class Comment {
		final String id;
		final String target;
		final String inReplyTo;
		final String text;
		final String createdBy;
		final String createdByUser;
		final long createdTime;

		Comment(String id, String target, String inReplyTo, String text, String createdBy, String createdByUser,
				long createdTime) {
			this.id = id;
			this.target = target;
			this.inReplyTo = inReplyTo;
			this.text = text;
			this.createdBy = createdBy;
			this.createdByUser = createdByUser;
			this.createdTime = createdTime;
		}
	}

	/**
	 * An uploaded file.
	 */
	private static final class Attachment {
		final String name;
		final String contentType;
		final byte[] content;

		Attachment(String name, String contentType, byte[] content) {
			this.name = name;
			this.contentType = contentType;
			this.content = content;
		}
	}

	private final Object lock = new Object();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, Project> projects = new LinkedHashMap<>();
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());

	public IriseServer(String user, String secret) {
		super(user, secret);
		user(user, "Hub", "User", user + "@example.com");
		user("ann.smith", "Ann", "Smith", "ann.smith@example.com");
		user("bob.jones", "Bob", "Jones", "bob.jones@example.com");
		project("Web Shop");
		project("Mobile App");
	}

	private void user(String userName, String firstName, String lastName, String email) {
		JsonObject user = new JsonObject();
		user.addProperty("userName", userName);
		user.addProperty("firstName", firstName);
		user.addProperty("lastName", lastName);
		user.addProperty("emailAddress", email);
		users.put(userName, user);
	}

	/**
	 * A project with the same requirement metadata and chapters as every other: custom attributes of each type the
	 * connector maps (and a boolean and a chapter one it leaves out), the standard text and description, the "No
	 * Parent" chapter, a page and a page template.
	 */
	private void project(String name) {
		Project project = new Project(String.valueOf(nextId()), name);
		projects.put(project.id, project);
		metadatum(project, "Text", "longText", "one", null, null, null, true);
		metadatum(project, "Description", "longText", "one", null, null, null, false);
		metadatum(project, "Details.Priority", "text", "one", List.of("High", "Medium", "Low"), null, null, false);
		metadatum(project, "Details.Platforms", "text", "many", List.of("Web", "iOS", "Android"), null, null, false);
		metadatum(project, "Details.Estimate", "integer", "one", null, "0", "100", false);
		metadatum(project, "Details.Due", "date", "one", null, null, null, false);
		metadatum(project, "Details.Owner", "user", "one", null, null, null, false);
		metadatum(project, "Details.Notes", "longText", "one", null, null, null, false);
		metadatum(project, "Details.Depends On", "requirement", "one", null, null, null, false);
		metadatum(project, "Details.References", "link", "many", null, null, null, false);
		metadatum(project, "Details.Reviewed", "boolean", "one", null, null, null, false);
		metadatum(project, "Details.Section", "chapter", "one", null, null, null, false);
		JsonObject attachments = metadatum(project, "Files.Attachments", "attachment", "many", null, null, null,
				false);
		attachments.addProperty("apiReadOnly", true);
		attachments.addProperty("readOnly", true);

		Chapter noParent = new Chapter(String.valueOf(nextId()), NO_PARENT, null, null);
		project.chapters.put(noParent.id, noParent);
		project.noParent = noParent.id;
		Content page = content("PAGE", "1280", "1024");
		Chapter checkout = new Chapter(String.valueOf(nextId()), "Checkout", null, page);
		project.chapters.put(checkout.id, checkout);
		Content template = content("TEMPLATE", "1280", "1024");
		template.properties.put("align", "center");
		template.properties.put("horizontalScroll", "auto");
		template.properties.put("verticalScroll", "auto");
		Chapter standard = new Chapter(String.valueOf(nextId()), "Standard Page", null, template);
		project.chapters.put(standard.id, standard);
	}

	private static JsonObject metadatum(Project project, String name, String type, String cardinality,
			List<String> values, String minValue, String maxValue, boolean required) {
		JsonObject metadatum = new JsonObject();
		metadatum.addProperty("name", name);
		metadatum.addProperty("type", type);
		metadatum.addProperty("cardinality", cardinality);
		if (values != null) {
			JsonArray array = new JsonArray();
			values.forEach(array::add);
			metadatum.add("values", array);
		}
		metadatum.addProperty("minValue", minValue);
		metadatum.addProperty("maxValue", maxValue);
		metadatum.addProperty("required", required);
		metadatum.addProperty("readOnly", false);
		metadatum.addProperty("apiReadOnly", false);
		project.metadata.add(metadatum);
		return metadatum;
	}

	private Content content(String type, String width, String height) {
		Content content = new Content(String.valueOf(nextId()), type, "default");
		content.properties.put("width", width);
		content.properties.put("height", height);
		return content;
	}

	/**
	 * Basic credentials of the user, or the cookie of a session that such a request opened; a request with the
	 * credentials and no session opens one.
	 */
	@Override
	protected boolean authorize(Exchange exchange) {
		String session = exchange.cookie(SESSION_COOKIE);
		if (session != null && sessions.contains(session)) {
			return true;
		}
		if (!exchange.hasBasic(user, secret)) {
			return false;
		}
		String opened = UUID.randomUUID().toString();
		sessions.add(opened);
		exchange.responseHeader("Set-Cookie", SESSION_COOKIE + "=" + opened + "; Path=/iRise; HttpOnly");
		return true;
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "Basic realm=\"iRise\"");
		exchange.json(401, failures(exchange.basicCredentials() == null
				? "Full authentication is required to access this resource"
				: "Bad credentials"));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.json(404, failures("No resource at " + exchange.method() + " " + exchange.path()));
	}

	@Override
	protected void routes() {
		route("GET", DS + "/configurations", exchange -> {
			JsonArray configurations = new JsonArray();
			configurations.add(object("key", "requirements.max.characterlimit", "value", "4000"));
			configurations.add(object("key", "comments.enabled", "value", "true"));
			JsonObject answer = new JsonObject();
			answer.add("configurations", configurations);
			exchange.json(200, answer);
		});
		route("GET", DS + "/projects", exchange -> answer(exchange, () -> {
			JsonArray list = new JsonArray();
			projects.values().forEach(project -> list.add(object("projectId", project.id, "path",
					"/projects/" + project.name)));
			JsonObject answer = new JsonObject();
			answer.add("projects", list);
			return answer;
		}));
		route("GET", DS + "/users", exchange -> exchange.json(200, users(users.values())));
		route("GET", DS + "/users/{username}", exchange -> answer(exchange, () -> {
			JsonObject user = users.get(exchange.pathVariable("username"));
			if (user == null) {
				throw new Failure(404, "User " + exchange.pathVariable("username") + " not found");
			}
			return users(List.of(user));
		}));
		route("GET", DS + "/metadata/projects/{project}/requirements", exchange -> answer(exchange, () -> {
			JsonArray metadata = new JsonArray();
			project(exchange).metadata.forEach(metadata::add);
			JsonObject answer = new JsonObject();
			answer.add("metadata", metadata);
			return answer;
		}));

		route("GET", DS + "/projects/{project}/requirements", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			List<JsonObject> list = new ArrayList<>();
			project.requirements.values().forEach(requirement -> list.add(toJson(exchange, project, requirement)));
			return requirements(list);
		}));
		route("POST", DS + "/projects/{project}/requirements", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			JsonObject body = exchange.jsonObject();
			String text = string(body, "text");
			if (text == null || text.isEmpty()) {
				throw new Failure(400, "Requirement text is required");
			}
			String chapterId = string(body, "chapterId");
			long now = now().toEpochMilli();
			Requirement requirement = new Requirement(String.valueOf(nextId()), "REQ-" + (++project.lastDocNumber),
					String.valueOf(project.requirements.size() + 1), now, user);
			requirement.chapterId = chapterId == null ? project.noParent : chapter(project, chapterId, true).id;
			requirement.text = text;
			for (JsonObject metadatum : project.metadata) {
				String name = metadatum.get("name").getAsString();
				int dot = name.indexOf('.');
				if (dot > 0) {
					requirement.attributes.computeIfAbsent(name.substring(0, dot), key -> new LinkedHashMap<>())
							.put(name.substring(dot + 1), new ArrayList<>());
				}
			}
			JsonObject properties = object(body, "properties");
			if (properties != null && string(properties, "syncEnabled") != null) {
				requirement.syncEnabled = properties.get("syncEnabled").getAsBoolean();
			}
			setAttributes(project, requirement, body);
			project.requirements.put(requirement.id, requirement);
			return requirements(List.of(toJson(exchange, project, requirement)));
		}));
		route("GET", DS + "/projects/{project}/requirements/{key}", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			return requirements(List.of(toJson(exchange, project, requirement(project, exchange))));
		}));
		route("PUT", DS + "/projects/{project}/requirements/{key}", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			Requirement requirement = requirement(project, exchange);
			JsonObject body = exchange.jsonObject();
			if (body.has("attachments")) {
				setAttachments(project, requirement, body.getAsJsonArray("attachments"));
			}
			JsonObject properties = object(body, "properties");
			String chapterId = properties == null ? null : string(properties, "chapterId");
			if (chapterId != null) {
				requirement.chapterId = chapter(project, chapterId, true).id;
			}
			if (properties != null && string(properties, "syncEnabled") != null) {
				requirement.syncEnabled = properties.get("syncEnabled").getAsBoolean();
			}
			if (string(body, "text") != null) {
				requirement.text = string(body, "text");
			}
			if (string(body, "description") != null) {
				requirement.description = string(body, "description");
			}
			setAttributes(project, requirement, body);
			requirement.lastModifiedTime = now().toEpochMilli();
			requirement.lastModifiedBy = user;
			return requirements(List.of(toJson(exchange, project, requirement)));
		}));
		route("DELETE", DS + "/projects/{project}/requirements/{key}", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			project.requirements.remove(requirement(project, exchange).id);
			return null;
		}));

		route("GET", DS + "/projects/{project}/chapters", exchange -> answer(exchange, () -> {
			String type = exchange.query("type");
			List<JsonObject> list = new ArrayList<>();
			for (Chapter chapter : project(exchange).chapters.values()) {
				if (type == null || chapter.content != null && chapter.content.type.equals(type)) {
					list.add(toJson(chapter));
				}
			}
			return chapters(list);
		}));
		route("POST", DS + "/projects/{project}/chapters", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			JsonObject body = exchange.jsonObject();
			String name = string(body, "name");
			if (name == null || name.isEmpty()) {
				throw new Failure(400, "Chapter name is required");
			}
			String sourceId = string(body, "sourceId");
			Content content;
			if (sourceId != null) {
				Chapter template = project.chapters.get(sourceId);
				if (template == null || template.content == null || !"TEMPLATE".equals(template.content.type)) {
					throw new Failure(404, "Template " + sourceId + " not found");
				}
				content = new Content(String.valueOf(nextId()), "PAGE", template.content.styleId);
				content.properties.putAll(template.content.properties);
			} else {
				JsonObject sent = object(body, "content");
				String type = sent == null ? null : string(sent, "type");
				if (type == null || !CHAPTER_TYPES.contains(type)) {
					throw new Failure(400, "Unknown chapter type " + type);
				}
				content = new Content(String.valueOf(nextId()), type, "default");
				setProperties(content, object(sent, "properties"));
			}
			Chapter chapter = new Chapter(String.valueOf(nextId()), name, sourceId, content);
			project.chapters.put(chapter.id, chapter);
			return chapters(List.of(toJson(chapter)));
		}));
		route("GET", DS + "/projects/{project}/chapters/{key}", exchange -> answer(exchange,
				() -> chapters(List.of(toJson(chapter(project(exchange), exchange.pathVariable("key"), false))))));
		route("DELETE", DS + "/projects/{project}/chapters/{key}", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			project.chapters.remove(chapter(project, exchange.pathVariable("key"), false).id);
			return null;
		}));
		route("PUT", DS + "/projects/{project}/content/{contentId}", exchange -> answer(exchange, () -> {
			String contentId = exchange.pathVariable("contentId");
			Chapter chapter = project(exchange).chapters.values().stream()
					.filter(candidate -> candidate.content != null && candidate.content.id.equals(contentId))
					.findFirst().orElseThrow(() -> new Failure(404, "Content " + contentId + " not found"));
			JsonObject body = exchange.jsonObject();
			if (string(body, "name") != null) {
				chapter.name = string(body, "name");
			}
			if (string(body, "styleId") != null) {
				chapter.content.styleId = string(body, "styleId");
			}
			if (object(body, "properties") != null) {
				chapter.content.properties.clear();
				setProperties(chapter.content, object(body, "properties"));
			}
			return null;
		}));

		route("GET", DS + "/projects/{project}/comments", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			String target = exchange.query("target");
			List<JsonObject> list = new ArrayList<>();
			for (Comment comment : project.comments.values()) {
				if (comment.inReplyTo == null && comment.target.equals(target)) {
					list.add(toJson(project, comment));
				}
			}
			return comments(list);
		}));
		route("POST", DS + "/projects/{project}/comments", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			JsonObject body = exchange.jsonObject();
			String reference = string(body, "referenceId");
			String text = string(body, "text");
			if (text == null || text.isEmpty()) {
				throw new Failure(400, "Comment text is required");
			}
			Comment parent = reference == null ? null : project.comments.get(reference);
			if (parent == null && (reference == null || !project.requirements.containsKey(reference))) {
				throw new Failure(404, "Comment target " + reference + " not found");
			}
			String createdByUser = string(body, "createdByUser") != null ? string(body, "createdByUser") : user;
			JsonObject author = users.get(createdByUser);
			String createdBy = string(body, "createdBy") != null ? string(body, "createdBy")
					: author == null ? createdByUser
							: author.get("firstName").getAsString() + " " + author.get("lastName").getAsString();
			Comment comment = new Comment(String.valueOf(nextId()), parent == null ? reference : parent.target,
					parent == null ? null : parent.id, text, createdBy, createdByUser, now().toEpochMilli());
			project.comments.put(comment.id, comment);
			return comments(List.of(toJson(project, comment)));
		}));

		route("POST", DS + "/projects/{project}/attachments", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			Exchange.Part file = exchange.multipart().stream().filter(part -> "file".equals(part.name)).findFirst()
					.orElseThrow(() -> new Failure(400, "No file part"));
			String id = String.valueOf(nextId());
			project.attachments.put(id, new Attachment(file.fileName, file.contentType, file.content));
			JsonObject answer = new JsonObject();
			answer.addProperty("id", id);
			return answer;
		}));
		route("GET", DS + "/projects/{project}/attachments/{attachment}", exchange -> {
			Attachment attachment;
			synchronized (lock) {
				try {
					attachment = attachment(project(exchange), exchange.pathVariable("attachment"));
				} catch (Failure failure) {
					exchange.json(failure.status, failures(failure.getMessage()));
					return;
				}
			}
			exchange.respond(200, attachment.contentType == null ? "application/octet-stream"
					: attachment.contentType, attachment.content);
		});
		route("DELETE", DS + "/projects/{project}/attachments/{attachment}", exchange -> answer(exchange, () -> {
			Project project = project(exchange);
			project.attachments.remove(exchange.pathVariable("attachment"));
			return null;
		}));
	}

	/**
	 * A computed answer.
	 */
	private interface Answer {
		JsonObject get();
	}

	/**
	 * Answers the computed object (200), or nothing (204) for null, or the failure in iRise's shape.
	 */
	private void answer(Exchange exchange, Answer answer) throws IOException {
		JsonObject result;
		synchronized (lock) {
			try {
				result = answer.get();
			} catch (Failure failure) {
				exchange.json(failure.status, failures(failure.getMessage()));
				return;
			}
		}
		if (result == null) {
			exchange.empty(204);
		} else {
			exchange.json(200, result);
		}
	}

	private Project project(Exchange exchange) {
		Project project = projects.get(exchange.pathVariable("project"));
		if (project == null) {
			throw new Failure(404, "Project " + exchange.pathVariable("project") + " not found");
		}
		return project;
	}

	private static Requirement requirement(Project project, Exchange exchange) {
		Requirement requirement = project.requirements.get(exchange.pathVariable("key"));
		if (requirement == null) {
			throw new Failure(404, "Requirement " + exchange.pathVariable("key") + " not found");
		}
		return requirement;
	}

	/**
	 * The chapter of the project; a requirement naming a missing one fails with iRise's ChapterNotFoundException.
	 */
	private static Chapter chapter(Project project, String id, boolean ofRequirement) {
		Chapter chapter = project.chapters.get(id);
		if (chapter == null) {
			throw new Failure(404, (ofRequirement ? "ChapterNotFoundException: " : "") + "Chapter " + id
					+ " not found");
		}
		return chapter;
	}

	private static Attachment attachment(Project project, String id) {
		Attachment attachment = project.attachments.get(id);
		if (attachment == null) {
			throw new Failure(404, "Attachment " + id + " not found");
		}
		return attachment;
	}

	/**
	 * Sets the values of the custom attributes sent ({@code [{"categoryName", "attributePairs": {name: [values]}}]});
	 * empty values are dropped, an attribute the metadata doesn't name or an integer that isn't one is refused.
	 */
	private static void setAttributes(Project project, Requirement requirement, JsonObject body) {
		JsonArray attributes = body.has("attributes") && body.get("attributes").isJsonArray()
				? body.getAsJsonArray("attributes")
				: new JsonArray();
		for (JsonElement element : attributes) {
			JsonObject attribute = element.getAsJsonObject();
			String category = string(attribute, "categoryName");
			JsonObject pairs = object(attribute, "attributePairs");
			if (pairs == null) {
				continue;
			}
			for (String name : pairs.keySet()) {
				String fullName = category == null ? name : category + "." + name;
				JsonObject metadatum = project.metadata.stream()
						.filter(candidate -> candidate.get("name").getAsString().equals(fullName)).findFirst()
						.orElseThrow(() -> new Failure(400, "Unknown attribute " + fullName));
				List<String> values = new ArrayList<>();
				for (JsonElement value : pairs.getAsJsonArray(name)) {
					if (!value.isJsonNull() && !value.getAsString().isEmpty()) {
						values.add(value.getAsString());
					}
				}
				if ("integer".equals(metadatum.get("type").getAsString())) {
					for (String value : values) {
						if (!value.matches("-?\\d+")) {
							throw new Failure(400, "Not an integer for " + fullName + ": " + value);
						}
					}
				}
				requirement.attributes.computeIfAbsent(category, key -> new LinkedHashMap<>()).put(name, values);
			}
		}
	}

	/**
	 * Replaces the attachment entries ({@code {"uri": "/ds/projects/<project>/attachments/<id>", "name"}}); each must
	 * name an uploaded file of the project.
	 */
	private static void setAttachments(Project project, Requirement requirement, JsonArray attachments) {
		List<JsonObject> entries = new ArrayList<>();
		for (JsonElement element : attachments) {
			JsonObject entry = element.getAsJsonObject();
			String uri = string(entry, "uri");
			String prefix = "/ds/projects/" + project.id + "/attachments/";
			if (uri == null || !uri.startsWith(prefix)) {
				throw new Failure(400, "Not an attachment of the project: " + uri);
			}
			attachment(project, uri.substring(prefix.length()));
			entries.add(object("uri", uri, "name", string(entry, "name")));
		}
		requirement.attachments.clear();
		requirement.attachments.addAll(entries);
	}

	/**
	 * Keeps the content's properties as text, numbers as they are written ({@code 1280}, not {@code 1280.0}).
	 */
	private static void setProperties(Content content, JsonObject properties) {
		if (properties == null) {
			return;
		}
		for (String name : properties.keySet()) {
			JsonElement value = properties.get(name);
			if (value.isJsonNull()) {
				continue;
			}
			content.properties.put(name, value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
					? new BigDecimal(value.getAsString()).stripTrailingZeros().toPlainString()
					: value.getAsString());
		}
	}

	private JsonObject toJson(Exchange exchange, Project project, Requirement requirement) {
		String player = "http://" + exchange.header("Host") + "/iRise/player/render?_project_key_=" + project.id;
		JsonObject properties = new JsonObject();
		properties.addProperty("createdTime", requirement.createdTime);
		properties.addProperty("docId", requirement.docId);
		properties.addProperty("lastModifiedTime", requirement.lastModifiedTime);
		properties.addProperty("simulationUrl", player + "&_requirement_key_=" + requirement.id);
		properties.addProperty("chapterSimulationUrl", player + "&_target_key_=" + requirement.chapterId);
		properties.addProperty("text", requirement.text);
		properties.addProperty("lastModifiedBy", requirement.lastModifiedBy);
		properties.addProperty("createdBy", requirement.createdBy);
		properties.addProperty("index", requirement.index);
		properties.addProperty("syncEnabled", requirement.syncEnabled);
		properties.addProperty("description", requirement.description);
		properties.addProperty("completed", false);
		JsonArray attributes = new JsonArray();
		requirement.attributes.forEach((category, pairs) -> {
			JsonObject attributePairs = new JsonObject();
			pairs.forEach((name, values) -> {
				JsonArray array = new JsonArray();
				values.forEach(array::add);
				attributePairs.add(name, array);
			});
			JsonObject attribute = new JsonObject();
			attribute.addProperty("categoryName", category);
			attribute.add("attributePairs", attributePairs);
			attributes.add(attribute);
		});
		JsonArray attachments = new JsonArray();
		requirement.attachments.forEach(attachments::add);
		JsonObject json = new JsonObject();
		json.addProperty("id", requirement.id);
		json.addProperty("chapterId", requirement.chapterId);
		json.add("parentId", null);
		json.add("children", new JsonArray());
		json.add("properties", properties);
		json.add("attributes", attributes);
		json.add("attachments", attachments);
		return json;
	}

	private static JsonObject toJson(Chapter chapter) {
		JsonObject json = new JsonObject();
		json.addProperty("id", chapter.id);
		json.addProperty("name", chapter.name);
		json.addProperty("sourceId", chapter.sourceId);
		if (chapter.content != null) {
			JsonObject properties = new JsonObject();
			chapter.content.properties.forEach(properties::addProperty);
			JsonObject content = new JsonObject();
			content.addProperty("id", chapter.content.id);
			content.addProperty("name", chapter.name);
			content.addProperty("type", chapter.content.type);
			content.addProperty("styleId", chapter.content.styleId);
			content.add("properties", properties);
			json.add("content", content);
		}
		return json;
	}

	private static JsonObject toJson(Project project, Comment comment) {
		JsonArray replies = new JsonArray();
		for (Comment reply : project.comments.values()) {
			if (comment.id.equals(reply.inReplyTo)) {
				replies.add(toJson(project, reply));
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("id", comment.id);
		json.addProperty("text", comment.text);
		json.addProperty("createdBy", comment.createdBy);
		json.addProperty("createdByUser", comment.createdByUser);
		json.addProperty("createdTime", comment.createdTime);
		json.addProperty("modifiedTime", comment.createdTime);
		json.addProperty("inReplyTo", comment.inReplyTo);
		json.add("replies", replies);
		return json;
	}

	private static JsonObject requirements(List<JsonObject> list) {
		return wrap("requirements", list);
	}

	private static JsonObject chapters(List<JsonObject> list) {
		return wrap("chapters", list);
	}

	private static JsonObject comments(List<JsonObject> list) {
		return wrap("comments", list);
	}

	private static JsonObject users(Collection<JsonObject> list) {
		return wrap("users", new ArrayList<>(list));
	}

	private static JsonObject wrap(String name, List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		JsonObject answer = new JsonObject();
		answer.add(name, array);
		return answer;
	}

	private static JsonObject failures(String message) {
		JsonArray failures = new JsonArray();
		failures.add(message);
		JsonObject answer = new JsonObject();
		answer.add("failures", failures);
		return answer;
	}

	private static JsonObject object(String... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		return object;
	}

	private static JsonObject object(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
	}

	private static String string(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
