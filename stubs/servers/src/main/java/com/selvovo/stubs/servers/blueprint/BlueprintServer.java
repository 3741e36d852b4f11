/*
 * Stand-in for Blueprint's REST API, as the Blueprint connector (066) calls it: a token from
 * /authentication/v1/loginEx (basic credentials) sent back as "Authorization: BlueprintToken ...", /api/info, and under
 * /api/v1 the projects, their artifact types with property types, the users, artifacts (create, get, property updates,
 * delete, children, the filter search posted with X-HTTP-Method-Override: GET), traces (manual ones added and removed,
 * the parent changed), comments and replies, attachments, diagram images, and the version control calls that publish
 * or discard an artifact's pending changes. Lists are paged by offset and limit and told by a Content-range header.
 */
package com.selvovo.stubs.servers.blueprint;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for Blueprint: keeps users, projects, artifact types, property types, artifacts, traces, comments and
 * attachments in memory. Seeded at start with four users and a group, two projects ("Payments Portal", "Mobile
 * Banking"), each with the types Folder, Requirement, Use Case and Review and their property types, and in "Payments
 * Portal" the folders "Requirements" and "Checkout" (inside it), the requirement "Accept card payments" and the use
 * case "Pay by card" with its content and diagram image. Changes to an artifact are pending until published: the
 * artifact's version is -1 until its first publish and goes up by one with each; a discard drops the pending changes.
 * Every call under /api needs a token that the login with the started user and secret issued; errors are Blueprint's
 * {@code {"Message": ..., "ResultCode": ...}}.
 */
public class BlueprintServer extends StandIn {

	private static final String API = "/api/v1";
	private static final String ARTIFACT = API + "/projects/{project}/artifacts/{id}";

	/** Date-time values as the connector reads them: a numeric offset followed by a literal Z. */
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ'Z'")
			.withZone(ZoneOffset.UTC);

	private static final Set<String> DIAGRAM_TYPES = Set.of("BusinessProcess", "Process", "DomainDiagram",
			"GenericDiagram", "Model", "Storyboard", "UIMockup", "UseCase", "UseCaseDiagram");
	private static final Set<String> CONTENT_TYPES = Set.of("Glossary", "UseCase");
	private static final Set<String> SYSTEM_PROPERTIES = Set.of("ID", "Created By", "Created On", "Last Edited By",
			"Last Edited On");

	private static final Pattern TYPE_CLAUSE = Pattern.compile("artifact-type eq '([^']*)'");
	private static final Pattern AFTER_CLAUSE = Pattern.compile("property-'([^']*)' gt \\('([^']*)'\\)");

	/**
	 * A failed call: the HTTP status, Blueprint's result code and message, and the failures of single properties.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String resultCode;
		final JsonArray propertyResults;

		Failure(int status, String resultCode, String message, JsonArray propertyResults) {
			super(message);
			this.status = status;
			this.resultCode = resultCode;
			this.propertyResults = propertyResults;
		}

		Failure(int status, String message) {
			this(status, Integer.toString(status), message, null);
		}
	}

	/**
	 * What a publish makes visible to all: name, parent, property values and attachments.
	 */
	private static final class State {
		String name;
		long parentId;
		boolean deleted;
		long lastEditedBy;
		Instant lastEditedOn;
		/** Property values as sent, by property type id: TextOrChoiceValue, NumberValue, DateValue, Choices or user ids. */
		final Map<Long, JsonObject> values = new LinkedHashMap<>();
		final List<Attachment> attachments = new ArrayList<>();

		State copy() {
			State copy = new State();
			copy.name = name;
			copy.parentId = parentId;
			copy.deleted = deleted;
			copy.lastEditedBy = lastEditedBy;
			copy.lastEditedOn = lastEditedOn;
			values.forEach((id, value) -> copy.values.put(id, value.deepCopy()));
			copy.attachments.addAll(attachments);
			return copy;
		}
	}

	private static final class Attachment {
		final long id;
		final String fileName;
		final byte[] content;

		Attachment(long id, String fileName, byte[] content) {
			this.id = id;
			this.fileName = fileName;
			this.content = content;
		}
	}

	/**
	 * An artifact: its published state and its pending changes (the state a publish makes current), and its comments,
	 * which are not versioned.
	 */
	private static final class Item {
		final long id;
		final long projectId;
		final long typeId;
		final long createdBy;
		final Instant createdOn;
		long version = -1;
		State published;
		State pending;
		final List<JsonObject> comments = new ArrayList<>();

		Item(long id, long projectId, long typeId, long createdBy, Instant createdOn) {
			this.id = id;
			this.projectId = projectId;
			this.typeId = typeId;
			this.createdBy = createdBy;
			this.createdOn = createdOn;
		}

		State current() {
			return pending != null ? pending : published;
		}

		boolean isVisible() {
			return current() != null && !current().deleted;
		}
	}

	/**
	 * A manual trace from one artifact to another, or both ways.
	 */
	private static final class Trace {
		final long from;
		final long to;
		final boolean twoWay;

		Trace(long from, long to, boolean twoWay) {
			this.from = from;
			this.to = to;
			this.twoWay = twoWay;
		}
	}

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	/** Artifact types by id, each with its project id and property types. */
	private final Map<Long, JsonObject> types = new LinkedHashMap<>();
	private final Map<Long, Item> items = new LinkedHashMap<>();
	private final List<Trace> traces = new ArrayList<>();
	/** The content of use cases and glossaries, and the images of diagrams, by artifact id. */
	private final Map<Long, String> contents = new HashMap<>();
	private final Map<Long, byte[]> images = new HashMap<>();
	/** Tokens issued, with the time each expires. */
	private final Map<String, Instant> tokens = new HashMap<>();
	private final long me;

	public BlueprintServer(String user, String secret) {
		super(user, secret);
		me = user(user, "Dana", "Whitfield");
		long jordan = user("jlee", "Jordan", "Lee");
		user("mkhan", "Mira", "Khan");
		user("tnguyen", "Tam", "Nguyen");
		JsonObject group = new JsonObject();
		group.addProperty("Id", nextId());
		group.addProperty("Type", "Group");
		group.addProperty("Name", "Reviewers");
		group.addProperty("DisplayName", "Reviewers");
		users.put(group.get("Id").getAsLong(), group);

		long payments = project("Payments Portal");
		project("Mobile Banking");
		Instant seeded = now().minus(3, ChronoUnit.DAYS);
		long requirements = seed(payments, "Folder", payments, "Requirements", jordan, seeded);
		long checkout = seed(payments, "Folder", requirements, "Checkout", jordan, seeded);
		seed(payments, "Requirement", checkout, "Accept card payments", jordan, seeded);
		long useCase = seed(payments, "Use Case", payments, "Pay by card", jordan, seeded);
		contents.put(useCase, "<html><ol><li>Customer enters the card</li><li>Bank authorises the payment</li></ol></html>");
	}

	// seed

	private long user(String name, String first, String last) {
		JsonObject user = new JsonObject();
		long id = nextId();
		user.addProperty("Id", id);
		user.addProperty("Type", "User");
		user.addProperty("Name", name);
		user.addProperty("DisplayName", first + " " + last);
		user.addProperty("Firstname", first);
		user.addProperty("Lastname", last);
		user.addProperty("Email", (first + "." + last + "@example.com").toLowerCase());
		users.put(id, user);
		return id;
	}

	private long project(String name) {
		JsonObject project = new JsonObject();
		long id = nextId();
		project.addProperty("Id", id);
		project.addProperty("Name", name);
		project.addProperty("Description", "");
		projects.put(id, project);

		List<JsonObject> standard = List.of(propertyType("Name", "Text", "IsRequired"),
				propertyType("ID", "Text", "IsReadOnly"),
				propertyType("Description", "Text", "IsRichText", "IsMultiLine"),
				propertyType("Created By", "User", "IsReadOnly"), propertyType("Created On", "Date", "IsReadOnly"),
				propertyType("Last Edited By", "User", "IsReadOnly"),
				propertyType("Last Edited On", "Date", "IsReadOnly"));
		JsonObject priority = propertyType("Priority", "Choice", "IsRequired");
		priority.add("ValidValues", strings("High", "Medium", "Low"));
		JsonObject components = propertyType("Components", "Choice", "AllowMultiple");
		components.add("ValidValues", strings("UI", "API", "Batch"));
		JsonObject source = propertyType("Source", "Choice", "IsCustomValueAllowed");
		source.add("ValidValues", strings("Customer", "Regulation"));
		JsonObject estimate = propertyType("Estimate", "Number");
		estimate.addProperty("DecimalPlaces", 1);
		JsonObject points = propertyType("Story Points", "Number", "IsValidated");
		points.addProperty("MinValue", "0");
		points.addProperty("MaxValue", "100");
		List<JsonObject> requirement = new ArrayList<>(standard);
		requirement.addAll(List.of(priority, components, source, estimate, points, propertyType("Due Date", "Date"),
				propertyType("Reviewers", "User")));

		type(id, "Folder", "PrimitiveFolder", "PF", standard);
		type(id, "Requirement", "TextualRequirement", "RQ", requirement);
		type(id, "Use Case", "UseCase", "UC", standard);
		type(id, "Review", "Review", "RV", standard);
		return id;
	}

	private JsonObject propertyType(String name, String base, String... flags) {
		JsonObject type = new JsonObject();
		type.addProperty("Id", nextId());
		type.addProperty("Name", name);
		type.addProperty("BasePropertyType", base);
		for (String flag : List.of("IsRichText", "IsMultiLine", "IsReadOnly", "IsRequired", "IsValidated",
				"AllowMultiple", "IsCustomValueAllowed")) {
			type.addProperty(flag, List.of(flags).contains(flag));
		}
		type.addProperty("DecimalPlaces", 0);
		return type;
	}

	private void type(long projectId, String name, String base, String prefix, List<JsonObject> propertyTypes) {
		JsonObject type = new JsonObject();
		long id = nextId();
		type.addProperty("Id", id);
		type.addProperty("ProjectId", projectId);
		type.addProperty("Name", name);
		type.addProperty("BaseArtifactType", base);
		type.addProperty("Prefix", prefix);
		JsonArray properties = new JsonArray();
		propertyTypes.forEach(properties::add);
		type.add("PropertyTypes", properties);
		types.put(id, type);
	}

	private long seed(long projectId, String typeName, long parentId, String name, long by, Instant when) {
		JsonObject type = types.values().stream()
				.filter(t -> t.get("ProjectId").getAsLong() == projectId && t.get("Name").getAsString().equals(typeName))
				.findFirst().orElseThrow();
		Item item = new Item(nextId(), projectId, type.get("Id").getAsLong(), by, when);
		State state = new State();
		state.name = name;
		state.parentId = parentId;
		state.lastEditedBy = by;
		state.lastEditedOn = when;
		item.published = state;
		item.version = 1;
		items.put(item.id, item);
		if (DIAGRAM_TYPES.contains(type.get("BaseArtifactType").getAsString())) {
			images.put(item.id, diagram());
		}
		return item.id;
	}

	/**
	 * A small use case diagram: an actor and the use case's ellipse.
	 */
	private static byte[] diagram() {
		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 120, 60);
		graphics.setColor(Color.BLACK);
		graphics.drawOval(10, 8, 12, 12);
		graphics.drawLine(16, 20, 16, 38);
		graphics.drawLine(16, 38, 8, 52);
		graphics.drawLine(16, 38, 24, 52);
		graphics.drawLine(30, 30, 50, 30);
		graphics.drawOval(50, 15, 60, 30);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// routes

	@Override
	protected void routes() {
		on("GET", "/authentication/v1/loginEx", this::login);
		on("GET", "/api/info", this::info);
		on("HEAD", "/api/info", this::info);
		on("GET", API + "/users", ex -> page(ex, "users", new ArrayList<>(users.values())));
		on("GET", API + "/projects", ex -> page(ex, "projects", new ArrayList<>(projects.values())));
		on("GET", API + "/projects/{project}/artifacttypes", this::listTypes);
		on("GET", API + "/projects/{project}/artifacttypes/{type}", this::getType);
		on("GET", API + "/projects/{project}/children", ex -> page(ex, "artifacts", children(project(ex).get("Id")
				.getAsLong(), ex)));
		on("POST", API + "/projects/{project}/artifacts", this::createOrSearch);
		on("PATCH", API + "/projects/{project}/artifacts", this::update);
		on("GET", ARTIFACT, this::getArtifact);
		on("DELETE", ARTIFACT, this::deleteArtifact);
		on("GET", ARTIFACT + "/children", ex -> page(ex, "artifacts", children(item(ex).id, ex)));
		on("POST", ARTIFACT + "/traces", this::changeTraces);
		on("PATCH", ARTIFACT + "/traces", this::moveArtifact);
		on("POST", ARTIFACT + "/comments", ex -> comment(ex, null));
		on("POST", ARTIFACT + "/comments/{comment}/replies", ex -> comment(ex, ex.pathVariable("comment")));
		on("POST", ARTIFACT + "/attachments", this::addAttachment);
		on("GET", ARTIFACT + "/attachments/{attachment}", this::getAttachment);
		on("HEAD", ARTIFACT + "/attachments/{attachment}", this::getAttachment);
		on("DELETE", ARTIFACT + "/attachments/{attachment}", this::deleteAttachment);
		on("GET", ARTIFACT + "/image", this::image);
		on("HEAD", ARTIFACT + "/image", this::image);
		on("POST", API + "/vc/publish", this::publish);
		on("POST", API + "/vc/discard", this::discard);
	}

	/**
	 * Registers a handler that runs alone and answers a {@link Failure} as Blueprint's error.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			synchronized (this) {
				try {
					handler.handle(exchange);
				} catch (Failure failure) {
					JsonObject error = new JsonObject();
					error.addProperty("Message", failure.getMessage());
					error.addProperty("ResultCode", failure.resultCode);
					if (failure.propertyResults != null) {
						error.add("PropertyAddResult", failure.propertyResults);
					}
					exchange.json(failure.status, error);
				}
			}
		});
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if (exchange.path().startsWith("/authentication/")) {
			return true;
		}
		String authorization = exchange.header("Authorization");
		if (authorization == null || !authorization.startsWith("BlueprintToken ")) {
			return false;
		}
		synchronized (this) {
			Instant expiry = tokens.get(authorization.substring("BlueprintToken ".length()).trim());
			return expiry != null && Instant.now().isBefore(expiry);
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "BlueprintToken realm=Please provide valid token");
		exchange.text(401, "Unauthorized");
	}

	// sign-in and server

	private void login(Exchange ex) throws IOException {
		if (!ex.hasBasic(user, secret)) {
			throw new Failure(401, "Invalid username or password");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		Instant expiry = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
		tokens.put(token, expiry);
		JsonObject answer = new JsonObject();
		answer.addProperty("Token", token);
		answer.addProperty("TokenExpirationTime", expiry.atOffset(ZoneOffset.UTC).toString());
		ex.json(200, answer);
	}

	private void info(Exchange ex) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("BlueprintServerVersion", "7.4.1.2048");
		ex.json(200, answer);
	}

	// metadata

	private void listTypes(Exchange ex) throws IOException {
		long projectId = project(ex).get("Id").getAsLong();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject type : types.values()) {
			if (type.get("ProjectId").getAsLong() == projectId) {
				JsonObject entry = type.deepCopy();
				entry.remove("PropertyTypes");
				list.add(entry);
			}
		}
		page(ex, "artifact_types", list);
	}

	private void getType(Exchange ex) throws IOException {
		ex.json(200, type(project(ex).get("Id").getAsLong(), ex.pathVariable("type")));
	}

	// artifacts

	private void createOrSearch(Exchange ex) throws IOException {
		if ("GET".equalsIgnoreCase(ex.header("X-HTTP-Method-Override"))) {
			search(ex);
			return;
		}
		JsonObject project = project(ex);
		long projectId = project.get("Id").getAsLong();
		JsonObject body = ex.jsonObject();
		JsonObject type = type(projectId, string(body, "ArtifactTypeId"));
		long parentId = parent(projectId, string(body, "ParentId"), 0);
		Instant now = now();
		Item item = new Item(nextId(), projectId, type.get("Id").getAsLong(), me, now);
		State state = new State();
		state.parentId = parentId;
		state.lastEditedBy = me;
		state.lastEditedOn = now;
		setProperties(type, state, body.getAsJsonArray("Properties"), "PropertyAddResult");
		if (state.name == null || state.name.isEmpty()) {
			throw new Failure(400, "400", "The artifact could not be added",
					propertyResult(propertyType(type, "Name"), "A value is required", "RequiredPropertyMissing"));
		}
		item.pending = state;
		items.put(item.id, item);
		JsonObject answer = status("201", "Success");
		answer.add("Artifact", summary(item, ex, false, false));
		ex.json(201, answer);
	}

	private void update(Exchange ex) throws IOException {
		long projectId = project(ex).get("Id").getAsLong();
		JsonArray answer = new JsonArray();
		Map<Item, State> changed = new LinkedHashMap<>();
		for (JsonElement element : ex.json().getAsJsonArray()) {
			JsonObject artifact = element.getAsJsonObject();
			Item item = visible(projectId, artifact.get("Id").getAsLong());
			long sent = artifact.get("Version").getAsLong();
			if (sent != item.version) {
				throw new Failure(409, "411", "Artifact " + item.id + " has been changed by another user (version "
						+ item.version + ", sent " + sent + ")", null);
			}
			State state = item.current().copy();
			setProperties(types.get(item.typeId), state, artifact.getAsJsonArray("Properties"), "PropertyUpdateResult");
			changed.put(item, state);
			answer.add(status("200", "Success"));
		}
		changed.forEach(this::edit);
		ex.json(200, answer);
	}

	private void getArtifact(Exchange ex) throws IOException {
		Item item = item(ex);
		JsonObject answer = summary(item, ex, true, "true".equals(ex.query("comments")));
		String base = types.get(item.typeId).get("BaseArtifactType").getAsString();
		if ("All".equals(ex.query("traces"))) {
			answer.add("Traces", traces(item));
		}
		if ("true".equals(ex.query("attachments"))) {
			JsonArray attachments = new JsonArray();
			for (Attachment attachment : item.current().attachments) {
				JsonObject entry = new JsonObject();
				entry.addProperty("Id", attachment.id);
				entry.addProperty("FileName", attachment.fileName);
				entry.addProperty("Link", artifactUrl(ex, item) + "/attachments/" + attachment.id);
				attachments.add(entry);
			}
			answer.add("Attachments", attachments);
		}
		if ("true".equals(ex.query("content")) && CONTENT_TYPES.contains(base)) {
			answer.addProperty("Content", contents.getOrDefault(item.id, "<html></html>"));
		}
		ex.json(200, answer);
	}

	private void deleteArtifact(Exchange ex) throws IOException {
		Item item = item(ex);
		State state = item.current().copy();
		state.deleted = true;
		edit(item, state);
		JsonArray answer = new JsonArray();
		answer.add(status("200", "Success"));
		ex.json(200, answer);
	}

	/**
	 * The filter search: artifacts of one type by label, optionally edited after a day, as a POST with the filter as
	 * its body.
	 */
	private void search(Exchange ex) throws IOException {
		long projectId = project(ex).get("Id").getAsLong();
		String filter = ex.text().trim();
		if (!filter.startsWith("filter={") || !filter.endsWith("}")) {
			throw new Failure(400, "Invalid filter: " + filter);
		}
		String typeName = null;
		String dateProperty = null;
		Instant after = null;
		for (String clause : filter.substring(8, filter.length() - 1).split(";")) {
			Matcher typeClause = TYPE_CLAUSE.matcher(clause.trim());
			Matcher afterClause = AFTER_CLAUSE.matcher(clause.trim());
			if (clause.isBlank()) {
				continue;
			} else if (typeClause.matches()) {
				typeName = typeClause.group(1);
			} else if (afterClause.matches()) {
				dateProperty = afterClause.group(1);
				try {
					after = LocalDate.parse(afterClause.group(2)).atStartOfDay(ZoneOffset.UTC).toInstant();
				} catch (DateTimeParseException e) {
					throw new Failure(400, "Invalid date in filter: " + afterClause.group(2));
				}
			} else {
				throw new Failure(400, "Invalid filter clause: " + clause);
			}
		}
		if (dateProperty != null && !dateProperty.equals("Last Edited On") && !dateProperty.equals("Created On")) {
			throw new Failure(400, "Filtering is not supported on property '" + dateProperty + "'");
		}
		boolean properties = "true".equals(ex.query("properties"));
		boolean comments = "true".equals(ex.query("comments"));
		List<JsonObject> found = new ArrayList<>();
		for (Item item : items.values()) {
			if (item.projectId != projectId || !item.isVisible()
					|| typeName != null && !types.get(item.typeId).get("Name").getAsString().equals(typeName)) {
				continue;
			}
			Instant time = "Created On".equals(dateProperty) ? item.createdOn : item.current().lastEditedOn;
			if (after == null || time.isAfter(after)) {
				found.add(summary(item, ex, properties, comments));
			}
		}
		page(ex, "artifacts", found);
	}

	/**
	 * Sets the values of a create or update on the state; every value is checked first.
	 */
	private void setProperties(JsonObject type, State state, JsonArray properties, String resultsName) {
		if (properties == null) {
			return;
		}
		JsonArray failures = new JsonArray();
		for (JsonElement element : properties) {
			JsonObject property = element.getAsJsonObject();
			String typeId = string(property, "PropertyTypeId");
			JsonObject propertyType = null;
			for (JsonElement candidate : type.getAsJsonArray("PropertyTypes")) {
				if (candidate.getAsJsonObject().get("Id").getAsString().equals(typeId)) {
					propertyType = candidate.getAsJsonObject();
				}
			}
			if (propertyType == null) {
				failures.addAll(propertyResult(typeId, "The property type is not in the artifact type", "InvalidProperty"));
				continue;
			}
			String name = propertyType.get("Name").getAsString();
			if (propertyType.get("IsReadOnly").getAsBoolean()) {
				failures.addAll(propertyResult(typeId, "The property " + name + " is read-only", "ReadOnly"));
				continue;
			}
			String problem = null;
			JsonObject value = new JsonObject();
			String text = string(property, "TextOrChoiceValue");
			switch (propertyType.get("BasePropertyType").getAsString()) {
			case "Text":
				if ("Name".equals(name)) {
					state.name = text;
				} else if (text != null) {
					value.addProperty("TextOrChoiceValue", text);
				}
				break;
			case "Choice":
				JsonArray choices = property.has("Choices") ? property.getAsJsonArray("Choices") : new JsonArray();
				List<String> valid = new ArrayList<>();
				propertyType.getAsJsonArray("ValidValues").forEach(v -> valid.add(v.getAsString()));
				boolean custom = propertyType.get("IsCustomValueAllowed").getAsBoolean();
				if (choices.size() > 1 && !propertyType.get("AllowMultiple").getAsBoolean()) {
					problem = "Only one value is allowed";
				}
				for (JsonElement choice : choices) {
					if (!valid.contains(choice.getAsString())) {
						problem = "'" + choice.getAsString() + "' is not a valid value";
					}
				}
				if (text != null && !text.isEmpty() && !custom && !valid.contains(text)) {
					problem = "'" + text + "' is not a valid value";
				}
				if (choices.size() > 0) {
					value.add("Choices", choices);
				} else if (text != null && !text.isEmpty()) {
					value.addProperty("TextOrChoiceValue", text);
				}
				break;
			case "Number":
				String number = string(property, "NumberValue");
				if (number != null) {
					problem = checkNumber(propertyType, number);
					value.addProperty("NumberValue", number);
				}
				break;
			case "Date":
				String date = string(property, "DateValue");
				if (date != null) {
					try {
						LocalDate.parse(date);
					} catch (DateTimeParseException e) {
						problem = "'" + date + "' is not a date";
					}
					value.addProperty("DateValue", date);
				}
				break;
			case "User":
				JsonArray ids = new JsonArray();
				if (property.has("UsersAndGroups")) {
					for (JsonElement entry : property.getAsJsonArray("UsersAndGroups")) {
						long id = entry.getAsJsonObject().get("Id").getAsLong();
						if (!users.containsKey(id)) {
							throw new Failure(404, "User with ID " + id + " does not exist");
						}
						ids.add(id);
					}
				}
				if (ids.size() > 0) {
					value.add("UsersAndGroups", ids);
				}
				break;
			default:
				problem = "Unsupported property type";
			}
			if (problem != null) {
				failures.addAll(propertyResult(typeId, problem, "InvalidValue"));
			} else if (value.size() > 0) {
				state.values.put(Long.parseLong(typeId), value);
			} else {
				state.values.remove(Long.parseLong(typeId));
			}
		}
		if (failures.size() > 0) {
			Failure failure = new Failure(400, "400", "The artifact could not be saved", failures);
			if ("PropertyUpdateResult".equals(resultsName)) {
				failure = new Failure(400, "400", "The artifact could not be updated", failures);
			}
			throw failure;
		}
	}

	private static String checkNumber(JsonObject propertyType, String number) {
		BigDecimal value;
		try {
			value = new BigDecimal(number);
		} catch (NumberFormatException e) {
			return "'" + number + "' is not a number";
		}
		if (value.scale() > propertyType.get("DecimalPlaces").getAsInt()) {
			return "At most " + propertyType.get("DecimalPlaces").getAsInt() + " decimal places are allowed";
		}
		if (propertyType.get("IsValidated").getAsBoolean()
				&& (value.compareTo(new BigDecimal(propertyType.get("MinValue").getAsString())) < 0
						|| value.compareTo(new BigDecimal(propertyType.get("MaxValue").getAsString())) > 0)) {
			return "The value must be between " + propertyType.get("MinValue").getAsString() + " and "
					+ propertyType.get("MaxValue").getAsString();
		}
		return null;
	}

	// traces

	/**
	 * Adds the manual traces of the body, or removes them when the POST is overridden to DELETE.
	 */
	private void changeTraces(Exchange ex) throws IOException {
		Item item = item(ex);
		boolean remove = "DELETE".equalsIgnoreCase(ex.header("X-HTTP-Method-Override"));
		JsonArray answer = new JsonArray();
		List<Trace> added = new ArrayList<>();
		List<Trace> removed = new ArrayList<>();
		for (JsonElement element : ex.json().getAsJsonArray()) {
			JsonObject trace = element.getAsJsonObject();
			if (!"Manual".equals(string(trace, "Type"))) {
				throw new Failure(400, "Only manual traces can be changed");
			}
			long other = Long.parseLong(string(trace, "ArtifactId"));
			Item target = items.get(other);
			if (target == null || !target.isVisible()
					|| !Long.toString(target.projectId).equals(string(trace, "ProjectId"))) {
				throw new Failure(404, "Artifact with ID " + other + " does not exist");
			}
			String direction = string(trace, "Direction");
			if ("To".equals(direction)) {
				(remove ? removed : added).add(new Trace(item.id, other, false));
			} else if ("From".equals(direction)) {
				(remove ? removed : added).add(new Trace(other, item.id, false));
			} else if ("TwoWay".equals(direction)) {
				(remove ? removed : added).add(new Trace(item.id, other, true));
			} else {
				throw new Failure(400, "Invalid trace direction: " + direction);
			}
			answer.add(status("200", "Success"));
		}
		for (Trace trace : removed) {
			traces.removeIf(t -> t.twoWay == trace.twoWay && (t.from == trace.from && t.to == trace.to
					|| trace.twoWay && t.from == trace.to && t.to == trace.from));
		}
		traces.addAll(added);
		edit(item, item.current().copy());
		ex.json(200, answer);
	}

	/**
	 * Moves the artifact under the parent of the body's one Parent trace: the project or an artifact of it.
	 */
	private void moveArtifact(Exchange ex) throws IOException {
		Item item = item(ex);
		JsonArray body = ex.json().getAsJsonArray();
		if (body.size() != 1 || !"Parent".equals(string(body.get(0).getAsJsonObject(), "Type"))) {
			throw new Failure(400, "Exactly one parent trace is expected");
		}
		State state = item.current().copy();
		state.parentId = parent(item.projectId, string(body.get(0).getAsJsonObject(), "ArtifactId"), item.id);
		edit(item, state);
		JsonArray answer = new JsonArray();
		answer.add(status("200", "Success"));
		ex.json(200, answer);
	}

	private JsonArray traces(Item item) {
		JsonArray answer = new JsonArray();
		long parentId = item.current().parentId;
		answer.add(trace("Parent", parentId, item.projectId,
				parentId == item.projectId ? projects.get(parentId).get("Name").getAsString()
						: items.get(parentId).current().name,
				"To"));
		for (Item child : items.values()) {
			if (child.isVisible() && child.current().parentId == item.id) {
				answer.add(trace("Child", child.id, child.projectId, child.current().name, "From"));
			}
		}
		for (Trace trace : traces) {
			long other = trace.from == item.id ? trace.to : trace.to == item.id ? trace.from : -1;
			Item target = items.get(other);
			if (target != null && target.isVisible()) {
				String direction = trace.twoWay ? "TwoWay" : trace.from == item.id ? "To" : "From";
				answer.add(trace("Manual", other, target.projectId, target.current().name, direction));
			}
		}
		return answer;
	}

	private static JsonObject trace(String type, long artifactId, long projectId, String name, String direction) {
		JsonObject trace = new JsonObject();
		trace.addProperty("Type", type);
		trace.addProperty("ArtifactId", artifactId);
		trace.addProperty("ArtifactPropertyName", name);
		trace.addProperty("ProjectId", projectId);
		trace.addProperty("Direction", direction);
		return trace;
	}

	// comments

	private void comment(Exchange ex, String replyTo) throws IOException {
		Item item = item(ex);
		JsonObject comment = new JsonObject();
		comment.addProperty("Id", nextId());
		comment.add("Author", users.get(me));
		comment.addProperty("Description", string(ex.jsonObject(), "Description"));
		comment.addProperty("LastModified", DATE_TIME.format(now()));
		if (replyTo == null) {
			comment.add("Replies", new JsonArray());
			item.comments.add(comment);
		} else {
			JsonObject parent = item.comments.stream().filter(c -> c.get("Id").getAsString().equals(replyTo))
					.findFirst().orElseThrow(() -> new Failure(404, "Comment " + replyTo + " not found"));
			parent.getAsJsonArray("Replies").add(comment);
		}
		ex.json(201, comment);
	}

	// attachments and images

	private void addAttachment(Exchange ex) throws IOException {
		Item item = item(ex);
		String disposition = ex.header("Content-Disposition");
		Matcher matcher = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition == null ? "" : disposition);
		if (!matcher.find() || matcher.group(1).isEmpty()) {
			throw new Failure(400, "A file name is required");
		}
		// the header's bytes are the UTF-8 bytes of the name
		String fileName = new String(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		State state = item.current().copy();
		state.attachments.add(new Attachment(nextId(), fileName, ex.body()));
		edit(item, state);
		ex.json(201, status("201", "Success"));
	}

	private void getAttachment(Exchange ex) throws IOException {
		Attachment attachment = attachment(item(ex), ex.pathVariable("attachment"));
		ex.responseHeader("Content-Disposition", "attachment;filename=\"" + attachment.fileName + "\"");
		file(ex, attachment.content);
	}

	private void deleteAttachment(Exchange ex) throws IOException {
		Item item = item(ex);
		State state = item.current().copy();
		state.attachments.remove(attachment(item, ex.pathVariable("attachment")));
		edit(item, state);
		ex.json(200, status("200", "Success"));
	}

	private void image(Exchange ex) throws IOException {
		Item item = item(ex);
		byte[] image = images.get(item.id);
		if (image == null) {
			throw new Failure(404, "Artifact " + item.id + " has no image");
		}
		file(ex, image);
	}

	private static void file(Exchange ex, byte[] content) throws IOException {
		if ("HEAD".equals(ex.method())) {
			ex.responseHeader("Content-Length", Integer.toString(content.length));
			ex.respond(200, "application/octet-stream", null);
		} else {
			ex.respond(200, "application/octet-stream", content);
		}
	}

	private static Attachment attachment(Item item, String id) {
		return item.current().attachments.stream().filter(a -> Long.toString(a.id).equals(id)).findFirst()
				.orElseThrow(() -> new Failure(404, "Attachment cannot be located for Id " + id));
	}

	// version control

	private void publish(Exchange ex) throws IOException {
		JsonArray answer = new JsonArray();
		for (Item item : versionControlItems(ex)) {
			if (item.pending != null) {
				item.published = item.pending;
				item.pending = null;
				item.version = Math.max(item.version, 0) + 1;
				answer.add(status("200", "Artifact " + item.id + " published"));
			} else {
				answer.add(status("200", "Artifact " + item.id + " has no changes to publish"));
			}
		}
		ex.json(200, answer);
	}

	/**
	 * Drops the pending changes; an artifact never published goes with them. Answers 409 when one had none.
	 */
	private void discard(Exchange ex) throws IOException {
		JsonArray answer = new JsonArray();
		boolean nothing = false;
		for (Item item : versionControlItems(ex)) {
			if (item.pending != null) {
				item.pending = null;
				if (item.published == null) {
					items.remove(item.id);
					traces.removeIf(t -> t.from == item.id || t.to == item.id);
				}
				answer.add(status("200", "Changes of artifact " + item.id + " discarded"));
			} else {
				nothing = true;
				answer.add(status("409", "Artifact " + item.id + " has no changes to discard"));
			}
		}
		ex.json(nothing ? 409 : 200, answer);
	}

	private List<Item> versionControlItems(Exchange ex) {
		List<Item> list = new ArrayList<>();
		for (JsonElement element : ex.json().getAsJsonArray()) {
			JsonObject entry = element.getAsJsonObject();
			Item item = items.get(entry.get("Id").getAsLong());
			if (item == null || !Long.toString(item.projectId).equals(string(entry, "ProjectId"))) {
				throw new Failure(404, "Artifact not found");
			}
			list.add(item);
		}
		return list;
	}

	// lookups

	private JsonObject project(Exchange ex) {
		JsonObject project = projects.get(number(ex.pathVariable("project")));
		if (project == null) {
			throw new Failure(404, "Project not found");
		}
		return project;
	}

	private JsonObject type(long projectId, String id) {
		JsonObject type = types.get(number(id));
		if (type == null || type.get("ProjectId").getAsLong() != projectId) {
			throw new Failure(404, "Artifact type " + id + " not found in project " + projectId);
		}
		return type;
	}

	/**
	 * The artifact of the path, or the not-found errors: never there, or deleted.
	 */
	private Item item(Exchange ex) {
		return visible(project(ex).get("Id").getAsLong(), number(ex.pathVariable("id")));
	}

	private Item visible(long projectId, long id) {
		Item item = items.get(id);
		if (item == null || item.projectId != projectId) {
			throw new Failure(404, "Artifact not found");
		}
		if (!item.isVisible()) {
			throw new Failure(404, "Artifact with ID " + id + " was deleted");
		}
		return item;
	}

	/**
	 * The id of a parent: the project or an artifact of it, which is not the moved artifact nor inside it.
	 */
	private long parent(long projectId, String id, long moved) {
		long parentId = number(id);
		if (parentId == projectId) {
			return parentId;
		}
		Item parent = items.get(parentId);
		if (parent == null || parent.projectId != projectId || !parent.isVisible()) {
			throw new Failure(404, "Parent artifact not found");
		}
		for (long up = parentId; up != projectId; up = items.get(up).current().parentId) {
			if (up == moved) {
				throw new Failure(400, "An artifact cannot be moved into itself or its children");
			}
		}
		return parentId;
	}

	private List<JsonObject> children(long parentId, Exchange ex) {
		List<JsonObject> children = new ArrayList<>();
		for (Item item : items.values()) {
			if (item.isVisible() && item.current().parentId == parentId) {
				children.add(summary(item, ex, false, false));
			}
		}
		return children;
	}

	// changes

	/**
	 * Makes the state the artifact's pending changes, edited now by the signed-in user.
	 */
	private void edit(Item item, State state) {
		state.lastEditedBy = me;
		state.lastEditedOn = now();
		item.pending = state;
	}

	// answers

	private JsonObject summary(Item item, Exchange ex, boolean properties, boolean comments) {
		State state = item.current();
		JsonObject artifact = new JsonObject();
		artifact.addProperty("Id", item.id);
		artifact.addProperty("ProjectId", item.projectId);
		artifact.addProperty("Name", state.name);
		artifact.addProperty("ArtifactTypeId", item.typeId);
		artifact.addProperty("ParentId", state.parentId);
		artifact.addProperty("Version", item.version);
		artifact.addProperty("BlueprintUrl", "http://" + ex.header("Host") + "/?ArtifactId=" + item.id);
		if (properties) {
			artifact.add("Properties", properties(item));
		}
		if (comments) {
			JsonArray list = new JsonArray();
			item.comments.forEach(list::add);
			artifact.add("Comments", list);
		}
		return artifact;
	}

	private JsonArray properties(Item item) {
		JsonObject type = types.get(item.typeId);
		State state = item.current();
		JsonArray properties = new JsonArray();
		for (JsonElement element : type.getAsJsonArray("PropertyTypes")) {
			JsonObject propertyType = element.getAsJsonObject();
			long id = propertyType.get("Id").getAsLong();
			String name = propertyType.get("Name").getAsString();
			JsonObject property = new JsonObject();
			property.addProperty("PropertyTypeId", id);
			property.addProperty("Name", name);
			if ("Name".equals(name)) {
				property.addProperty("TextOrChoiceValue", state.name);
			} else if (SYSTEM_PROPERTIES.contains(name)) {
				systemValue(item, name, property);
			} else if (state.values.containsKey(id)) {
				JsonObject value = state.values.get(id);
				for (Map.Entry<String, JsonElement> entry : value.entrySet()) {
					if (entry.getKey().equals("UsersAndGroups")) {
						JsonArray list = new JsonArray();
						entry.getValue().getAsJsonArray().forEach(user -> list.add(users.get(user.getAsLong())));
						property.add("UsersAndGroups", list);
					} else {
						property.add(entry.getKey(), entry.getValue());
					}
				}
			} else {
				continue;
			}
			properties.add(property);
		}
		return properties;
	}

	private void systemValue(Item item, String name, JsonObject property) {
		switch (name) {
		case "ID":
			property.addProperty("TextOrChoiceValue", types.get(item.typeId).get("Prefix").getAsString() + item.id);
			break;
		case "Created By":
			property.add("UsersAndGroups", single(users.get(item.createdBy)));
			break;
		case "Created On":
			property.addProperty("DateValue", DATE_TIME.format(item.createdOn));
			break;
		case "Last Edited By":
			property.add("UsersAndGroups", single(users.get(item.current().lastEditedBy)));
			break;
		default:
			property.addProperty("DateValue", DATE_TIME.format(item.current().lastEditedOn));
		}
	}

	private static JsonArray single(JsonObject value) {
		JsonArray array = new JsonArray();
		array.add(value);
		return array;
	}

	private static String artifactUrl(Exchange ex, Item item) {
		return "http://" + ex.header("Host") + API + "/projects/" + item.projectId + "/artifacts/" + item.id;
	}

	/**
	 * One page of the list, from the offset, at most limit long, with its range in the Content-range header (none for
	 * an empty page).
	 */
	private static void page(Exchange ex, String unit, List<JsonObject> all) throws IOException {
		int offset = ex.query("offset") == null ? 0 : Integer.parseInt(ex.query("offset"));
		int limit = ex.query("limit") == null ? all.size() : Integer.parseInt(ex.query("limit"));
		List<JsonObject> slice = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
		if (!slice.isEmpty()) {
			ex.responseHeader("Content-range",
					unit + " " + offset + "-" + (offset + slice.size() - 1) + "/" + all.size());
		}
		JsonArray array = new JsonArray();
		slice.forEach(array::add);
		ex.json(200, array);
	}

	private static JsonObject status(String resultCode, String message) {
		JsonObject status = new JsonObject();
		status.addProperty("Message", message);
		status.addProperty("ResultCode", resultCode);
		return status;
	}

	private static JsonArray propertyResult(Object propertyTypeId, String message, String errorCode) {
		JsonObject result = new JsonObject();
		result.addProperty("PropertyTypeId", propertyTypeId.toString());
		result.addProperty("Message", message);
		result.addProperty("ErrorCode", errorCode);
		JsonArray array = new JsonArray();
		array.add(result);
		return array;
	}

	private static String propertyType(JsonObject type, String name) {
		for (JsonElement element : type.getAsJsonArray("PropertyTypes")) {
			if (element.getAsJsonObject().get("Name").getAsString().equals(name)) {
				return element.getAsJsonObject().get("Id").getAsString();
			}
		}
		return "";
	}

	private static JsonArray strings(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values) {
			array.add(value);
		}
		return array;
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static long number(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException | NullPointerException e) {
			throw new Failure(400, "'" + value + "' is not a valid id");
		}
	}
}
