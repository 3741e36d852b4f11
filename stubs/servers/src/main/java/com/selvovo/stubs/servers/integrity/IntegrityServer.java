// Stand-in for the integrity tool's SOAP web services (below /webservices/), as the integrity connector (088) calls
// them: the generic command service (/webservices/2009/Generic/: the commands types, viewtype, fields, states, users,
// viewuser, viewissue, createissue, editissue and deleteissue) and the item service (/webservices/10/2/Integrity/:
// getProjects, getItemsByCustomQuery and getAttachment), with the user name and password that every call carries in
// its body.
package com.selvovo.stubs.servers.integrity;

import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the integrity tool's web services: work items kept in memory (created, read, edited, deleted, found by
 * query, with a logged comments field and attachments), the projects, types, fields, states and users seeded at start,
 * and every call checked for the user name and password of the user and secret that it was started with.
 */
public class IntegrityServer extends StandIn {

	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String GENERIC = "http://webservice.mks.com/2009/Generic";
	private static final String GENERIC_SCHEMA = GENERIC + "/schema";
	private static final String INTEGRITY = "http://webservice.mks.com/10/2/Integrity";
	private static final String INTEGRITY_SCHEMA = INTEGRITY + "/schema";

	/** The built-in state that items are in before they are created. */
	private static final String UNSPECIFIED = "Unspecified";
	/** The logged long text field that holds the comments of an item. */
	private static final String COMMENTS = "Comments";
	/** The field that holds the attachments of an item. */
	private static final String ATTACHMENTS = "Attachments";

	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
			.withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter COMMENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
			.withZone(ZoneId.of("UTC"));

	/** A field of the tool: its name, data type, numerical id and the attributes that the fields command lists. */
	private static final class FieldDef {
		final String name;
		final String type;
		final int id;
		final Map<String, Object> attributes = new LinkedHashMap<>();
		final List<String[]> picks = new ArrayList<>();
		/** For relationships: from type, to types. */
		final Map<String, List<String>> allowedTypes = new LinkedHashMap<>();

		FieldDef(String name, String type, int id) {
			this.name = name;
			this.type = type;
			this.id = id;
		}

		FieldDef with(String attribute, Object value) {
			attributes.put(attribute, value);
			return this;
		}

		FieldDef pick(String label, int value, boolean active) {
			picks.add(new String[] { label, String.valueOf(value), String.valueOf(active) });
			return this;
		}

		FieldDef allows(String from, String... to) {
			allowedTypes.put(from, Arrays.asList(to));
			return this;
		}

		boolean isMulti() {
			return Boolean.TRUE.equals(attributes.get("isMultiValued"));
		}
	}

	/** A type of work item: its class, test role, fields, workflow and the fields each state requires. */
	private static final class TypeDef {
		final String name;
		final String typeClass;
		final String testRole;
		final List<String> visibleFields;
		final List<String> systemManagedFields = Arrays.asList("Created By", "Created Date", "Modified By",
				"Modified Date");
		final Map<String, List<String>> transitions = new LinkedHashMap<>();
		final Map<String, List<String>> mandatoryFields = new LinkedHashMap<>();

		TypeDef(String name, String typeClass, String testRole, String... visibleFields) {
			this.name = name;
			this.typeClass = typeClass;
			this.testRole = testRole;
			this.visibleFields = Arrays.asList(visibleFields);
		}

		TypeDef transition(String source, String... targets) {
			transitions.put(source, Arrays.asList(targets));
			return this;
		}

		TypeDef mandatory(String state, String... fields) {
			mandatoryFields.put(state, Arrays.asList(fields));
			return this;
		}

		boolean hasField(String field) {
			return visibleFields.contains(field) || systemManagedFields.contains(field);
		}
	}

	private static final class User {
		final String id;
		final String fullName;
		final String email;

		User(String id, String fullName, String email) {
			this.id = id;
			this.fullName = fullName;
			this.email = email;
		}
	}

	private static final class Attachment {
		final long id;
		final String name;
		final String contentType;
		final String summary;
		final String creator;
		final byte[] content;

		Attachment(long id, String name, String contentType, String summary, String creator, byte[] content) {
			this.id = id;
			this.name = name;
			this.contentType = contentType;
			this.summary = summary;
			this.creator = creator;
			this.content = content;
		}
	}

	/** A work item: type, project and state, and its other field values by field name. */
	private static final class Item {
		final long id;
		final TypeDef type;
		String project;
		String state;
		final Map<String, Object> values = new LinkedHashMap<>();
		final List<Attachment> attachments = new ArrayList<>();

		Item(long id, TypeDef type) {
			this.id = id;
			this.type = type;
		}
	}

	/** A refusal of a command, answered as a SOAP fault whose detail names the kind of error. */
	private static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String kind;

		Fault(String kind, String message) {
			super(message);
			this.kind = kind;
		}
	}

	private final Map<String, FieldDef> fields = new LinkedHashMap<>();
	private final Map<String, TypeDef> types = new LinkedHashMap<>();
	private final List<String> projects = Arrays.asList("/Hub", "/Hub/Backend");
	private final Map<String, Integer> statePositions = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Long, Item> items = new LinkedHashMap<>();

	public IntegrityServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	private void seed() {
		field(new FieldDef("Type", "type", -11));
		field(new FieldDef("ID", "integer", -5).with("editabilityRule", "(false)"));
		field(new FieldDef("Project", "project", -8));
		field(new FieldDef("Document ID", "integer", -24).with("editabilityRule", "(false)"));
		field(new FieldDef("Summary", "shorttext", -10).with("maxLength", 255));
		field(new FieldDef("State", "state", -9));
		field(new FieldDef("Shared Category", "pick", -31).pick("Heading", 1, true).pick("Requirement", 2, true));
		for (Object[] relationship : new Object[][] { { "Contains", -17 }, { "Contained By", -18 },
				{ "References", -19 }, { "Referenced By", -20 }, { "Shares", -35 }, { "Shared By", -36 } }) {
			field(new FieldDef((String) relationship[0], "relationship", (Integer) relationship[1])
					.with("isMultiValued", true));
		}
		field(new FieldDef("Created Date", "date", -1).with("showDateTime", true).with("editabilityRule", "(false)"));
		field(new FieldDef("Modified Date", "date", -2).with("showDateTime", true).with("editabilityRule", "(false)"));
		field(new FieldDef("Created By", "user", -3).with("isMultiValued", false).with("editabilityRule", "(false)"));
		field(new FieldDef("Modified By", "user", -4).with("isMultiValued", false).with("editabilityRule", "(false)"));
		field(new FieldDef("Description", "longtext", 101).with("richContent", true).with("maxLength", 30000));
		field(new FieldDef("Priority", "pick", 102).with("isMultiValued", false).pick("Low", 1, true)
				.pick("Medium", 2, true).pick("High", 3, true).pick("Obsolete", 4, false));
		field(new FieldDef("Assigned User", "user", 103).with("isMultiValued", false));
		field(new FieldDef("Estimate", "integer", 104).with("min", 0).with("max", 1000));
		field(new FieldDef("Reproducible", "logical", 105));
		field(new FieldDef(COMMENTS, "longtext", 106).with("richContent", false).with("loggingText", true));
		field(new FieldDef(ATTACHMENTS, "attachment", 107).with("defaultAttachmentField", true));
		field(new FieldDef("Blocks", "relationship", 108).with("isMultiValued", true).with("pairedField", "Blocked By")
				.allows("Defect", "Defect", "Task"));
		field(new FieldDef("Blocked By", "relationship", 109).with("isMultiValued", true).with("pairedField", "Blocks")
				.allows("Defect", "Defect").allows("Task", "Defect"));

		type(new TypeDef("Defect", "none", "none", "Type", "ID", "Project", "State", "Summary", "Description",
				"Priority", "Assigned User", "Estimate", "Reproducible", COMMENTS, ATTACHMENTS, "Blocks", "Blocked By")
				.transition(UNSPECIFIED, "Submitted").transition("Submitted", "Open", "Closed")
				.transition("Open", "Closed").transition("Closed", "Open").mandatory("Submitted", "Summary")
				.mandatory("Open", "Summary", "Assigned User").mandatory("Closed", "Summary"));
		type(new TypeDef("Task", "none", "none", "Type", "ID", "Project", "State", "Summary", "Description",
				"Assigned User", "Blocked By").transition(UNSPECIFIED, "Submitted").transition("Submitted", "Closed")
				.mandatory("Submitted", "Summary"));
		type(new TypeDef("Test Case", "none", "testcase", "Type", "ID", "Project", "State", "Summary")
				.transition(UNSPECIFIED, "Submitted"));
		statePositions.put("Submitted", 1);
		statePositions.put("Open", 2);
		statePositions.put("Closed", 3);

		users.put(user, new User(user, "Hub Analyst", user + "@example.com"));
		users.put("dev1", new User("dev1", "Dana Developer", "dana@example.com"));

		// one work item that the tool already holds, with a log file attached to it
		Item seeded = new Item(nextId(), types.get("Defect"));
		seeded.project = "/Hub";
		seeded.state = "Submitted";
		seeded.values.put("Summary", "Nightly build fails");
		seeded.values.put("Priority", "Medium");
		stamp(seeded, "dev1", true);
		seeded.attachments.add(new Attachment(nextId(), "build.log", "text/plain", "Log of the nightly build", "dev1",
				"build failed at step 3\n".getBytes(StandardCharsets.UTF_8)));
		items.put(seeded.id, seeded);
	}

	private void field(FieldDef field) {
		fields.put(field.name, field);
	}

	private void type(TypeDef type) {
		types.put(type.name, type);
	}

	@Override
	protected void routes() {
		route("POST", "/webservices/2009/Generic", this::command);
		route("POST", "/webservices/10/2/Integrity", this::integrity);
	}

	/**
	 * The user name and password of the request's arg0 (the Username and Password elements of any namespace).
	 */
	@Override
	protected boolean authorize(Exchange exchange) throws Exception {
		Element argument = argument(exchange.xml());
		return argument != null && user.equals(text(argument, "Username")) && secret.equals(text(argument, "Password"));
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		fault(exchange, new Fault("NoCredentialsException", "Invalid user name or password"));
	}

	private synchronized void command(Exchange exchange) throws Exception {
		Element argument = argument(exchange.xml());
		String command = text(argument, "Command");
		List<String> selection = texts(argument, "Selection");
		Map<String, List<String>> options = options(argument);
		try {
			switch (Objects.toString(command, "")) {
			case "types":
				workItems(exchange, types.values().stream().map(this::typeSummary).collect(Collectors.toList()));
				break;
			case "viewtype":
				workItems(exchange, List.of(typeInfo(type(first(selection)))));
				break;
			case "fields":
				workItems(exchange, fieldMetadata(selection, options));
				break;
			case "states":
				workItems(exchange, statePositions.entrySet().stream()
						.map(state -> workItem(state.getKey(), null, "im.State", null,
								field("name", string(state.getKey())) + field("position", integer(state.getValue()))))
						.collect(Collectors.toList()));
				break;
			case "users":
				workItems(exchange, users.values().stream().map(this::userItem).collect(Collectors.toList()));
				break;
			case "viewuser":
				User found = users.get(first(selection));
				if (found == null) {
					throw new Fault("ItemNotFoundException", "MKS6411834: User " + first(selection) + " does not exist");
				}
				workItems(exchange, List.of(userItem(found)));
				break;
			case "viewissue":
				Item item = item(first(selection));
				workItems(exchange, List.of(issue(item, options.containsKey("showAttachments"))));
				break;
			case "createissue":
				created(exchange, create(options));
				break;
			case "editissue":
				Item edited = item(first(selection));
				edit(edited, options);
				created(exchange, edited);
				break;
			case "deleteissue":
				Item deleted = item(first(selection));
				unlink(deleted);
				items.remove(deleted.id);
				workItems(exchange, List.of());
				break;
			default:
				throw new Fault("CommandException", "Unknown command: im " + command);
			}
		} catch (Fault fault) {
			fault(exchange, fault);
		}
	}

	private synchronized void integrity(Exchange exchange) throws Exception {
		Document document = exchange.xml();
		Element call = firstElement(body(document));
		Element argument = argument(document);
		try {
			switch (call == null ? "" : call.getLocalName()) {
			case "getProjects":
				StringBuilder result = new StringBuilder();
				for (String project : projects) {
					result.append("<s:Project Name=\"").append(escape(project)).append("\"/>");
				}
				answer(exchange, "<i:getProjectsResponse xmlns:i=\"" + INTEGRITY + "\" xmlns:s=\"" + INTEGRITY_SCHEMA
						+ "\"><return>" + result + "</return></i:getProjectsResponse>");
				break;
			case "getItemsByCustomQuery":
				query(exchange, Objects.toString(text(argument, "InputField"), ""),
						Objects.toString(text(argument, "QueryDefinition"), ""));
				break;
			case "getAttachment":
				Item item = item(text(argument, "ItemId"));
				String name = text(argument, "AttachmentName");
				Attachment attachment = ATTACHMENTS.equals(text(argument, "FieldName")) ? item.attachments.stream()
						.filter(candidate -> candidate.name.equals(name)).findFirst().orElse(null) : null;
				if (attachment == null) {
					throw new Fault("ItemNotFoundException",
							"Attachment " + name + " not found on item " + item.id);
				}
				answer(exchange, "<i:getAttachmentResponse xmlns:i=\"" + INTEGRITY + "\" xmlns:s=\"" + INTEGRITY_SCHEMA
						+ "\"><return><s:AttachmentName>" + escape(name) + "</s:AttachmentName><s:Attachment>"
						+ Base64.getEncoder().encodeToString(attachment.content)
						+ "</s:Attachment></return></i:getAttachmentResponse>");
				break;
			default:
				throw new Fault("CommandException", "Unknown operation");
			}
		} catch (Fault fault) {
			fault(exchange, fault);
		}
	}

	// --- work items

	private Item item(String id) throws Fault {
		Item item = id == null || !id.matches("\\d+") ? null : items.get(Long.parseLong(id));
		if (item == null) {
			throw new Fault("ItemNotFoundException", "MKS124364: Item " + id + " does not exist");
		}
		return item;
	}

	private Item create(Map<String, List<String>> options) throws Fault {
		TypeDef type = type(first(options.getOrDefault("type", List.of())));
		Item item = new Item(nextId(), type);
		item.state = type.transitions.getOrDefault(UNSPECIFIED, List.of()).stream()
				.min(Comparator.comparing(state -> statePositions.getOrDefault(state, Integer.MAX_VALUE)))
				.orElseThrow(() -> new Fault("CommandException", "Type " + type.name + " has no initial state"));
		Map<String, String> values = fieldValues(options);
		if (values.get("Project") == null) {
			throw new Fault("CommandException", "MKS124814: The Project field is mandatory");
		}
		stamp(item, user, true);
		apply(item, values);
		items.put(item.id, item);
		return item;
	}

	private void edit(Item item, Map<String, List<String>> options) throws Fault {
		apply(item, fieldValues(options));
		stamp(item, user, false);
	}

	/** The name=value pairs of the field and richContentField options. */
	private static Map<String, String> fieldValues(Map<String, List<String>> options) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String option : List.of("field", "richContentField")) {
			for (String pair : options.getOrDefault(option, List.of())) {
				int equals = pair.indexOf('=');
				values.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
			}
		}
		return values;
	}

	private void apply(Item item, Map<String, String> values) throws Fault {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			FieldDef field = fields.get(name);
			if (field == null || !item.type.hasField(name)) {
				throw new Fault("InvalidFieldException", "Field " + name + " is not visible on " + item.type.name);
			}
			if ("(false)".equals(field.attributes.get("editabilityRule"))) {
				throw new Fault("PermissionException", "Field " + name + " is not editable");
			}
			switch (field.type) {
			case "project":
				if (!projects.contains(value)) {
					throw new Fault("CommandException", "MKS124814: Project " + value + " does not exist");
				}
				item.project = value;
				break;
			case "state":
				if (!item.type.transitions.getOrDefault(item.state, List.of()).contains(value)) {
					throw new Fault("CommandException", "No transition from " + item.state + " to " + value);
				}
				item.state = value;
				break;
			case "integer":
				item.values.put(name, value.isEmpty() ? null : Long.valueOf(value.trim()));
				break;
			case "logical":
				item.values.put(name, value.isEmpty() ? null : Boolean.valueOf(value.trim()));
				break;
			case "user":
				if (!value.isEmpty() && !users.containsKey(value)) {
					throw new Fault("CommandException", "MKS6411834: User " + value + " does not exist");
				}
				item.values.put(name, value.isEmpty() ? null : value);
				break;
			case "pick":
				item.values.put(name, value.isEmpty() ? null : pickLabel(field, value));
				break;
			case "relationship":
				relate(item, field, value);
				break;
			case "longtext":
				if (Boolean.TRUE.equals(field.attributes.get("loggingText"))) {
					// a logged field keeps each entry, newest first, under a header of its author and time
					String logged = "[" + user + ", " + COMMENT_DATE.format(now()) + "]\n" + value;
					Object log = item.values.get(name);
					item.values.put(name, log == null ? logged : logged + "\n\n" + log);
				} else {
					item.values.put(name, value.isEmpty() ? null : value);
				}
				break;
			default:
				item.values.put(name, value.isEmpty() ? null : value);
				break;
			}
		}
	}

	/** The label of an active pick, named by its label or by its value. */
	private static String pickLabel(FieldDef field, String value) throws Fault {
		for (String[] pick : field.picks) {
			if ((pick[0].equals(value) || pick[1].equals(value)) && Boolean.parseBoolean(pick[2])) {
				return pick[0];
			}
		}
		throw new Fault("CommandException", "MKS124066: " + value + " is not a valid value for " + field.name);
	}

	/** Sets the related items of a relationship field, and the item on the paired field of each related one. */
	@SuppressWarnings("unchecked")
	private void relate(Item item, FieldDef field, String value) throws Fault {
		List<Long> targets = new ArrayList<>();
		for (String id : value.split(",")) {
			if (!id.trim().isEmpty()) {
				// Any existing item is accepted as a target; the allowed types listed for Blocks
				// and Blocked By are only shown by the fields command and not enforced, unlike the
				// real tool, which refuses a related item of a type the field does not allow.
				Item target = items.get(Long.valueOf(id.trim()));
				if (target == null) {
					throw new Fault("CommandException", "MKS6411972: Item " + id + " does not exist");
				}
				targets.add(target.id);
			}
		}
		List<Long> before = (List<Long>) item.values.getOrDefault(field.name, List.of());
		item.values.put(field.name, targets);
		String paired = (String) field.attributes.get("pairedField");
		if (paired != null) {
			for (Item other : items.values()) {
				List<Long> pairs = new ArrayList<>((List<Long>) other.values.getOrDefault(paired, List.of()));
				boolean changed = targets.contains(other.id) ? !pairs.contains(item.id) && pairs.add(item.id)
						: before.contains(other.id) && pairs.remove(item.id);
				if (changed) {
					other.values.put(paired, pairs);
					stamp(other, user, false);
				}
			}
		}
	}

	/** Takes a deleted item out of the relationships of the others. */
	@SuppressWarnings("unchecked")
	private void unlink(Item deleted) {
		for (Item other : items.values()) {
			for (Map.Entry<String, Object> value : other.values.entrySet()) {
				if (value.getValue() instanceof List && ((List<Long>) value.getValue()).contains(deleted.id)) {
					List<Long> ids = new ArrayList<>((List<Long>) value.getValue());
					ids.remove(deleted.id);
					value.setValue(ids);
				}
			}
		}
	}

	private void stamp(Item item, String by, boolean created) {
		Instant time = now();
		if (created) {
			item.values.put("Created Date", time);
			item.values.put("Created By", by);
		}
		item.values.put("Modified Date", time);
		item.values.put("Modified By", by);
	}

	// --- queries

	/** Answers the items that match the query, with the fields named in the input field list. */
	private void query(Exchange exchange, String inputFields, String definition) throws Exception {
		Query query = new Query(definition);
		List<Item> found = new ArrayList<>();
		for (Item item : items.values()) {
			if (query.matches(item)) {
				found.add(item);
			}
		}
		StringBuilder result = new StringBuilder("<TotalCount>" + found.size() + "</TotalCount>");
		for (Item item : found) {
			result.append("<s:Item s:ItemId=\"").append(item.id).append("\">");
			for (String name : inputFields.split(",")) {
				name = name.trim();
				FieldDef field = fields.get(name);
				if (name.isEmpty() || field == null) {
					continue;
				}
				String value = text(item, name);
				String element = "date".equals(field.type) ? "dateTime" : "shorttext";
				result.append("<s:ItemField Name=\"").append(escape(name)).append("\"><s:").append(element).append('>')
						.append(value == null ? "" : "<s:value>" + escape(value) + "</s:value>").append("</s:")
						.append(element).append("></s:ItemField>");
			}
			result.append("</s:Item>");
		}
		answer(exchange, "<i:getItemsByCustomQueryResponse xmlns:i=\"" + INTEGRITY + "\" xmlns:s=\"" + INTEGRITY_SCHEMA
				+ "\"><return>" + result + "</return></i:getItemsByCustomQueryResponse>");
	}

	/** The value of an item's field as a query compares it and as query results show it. */
	@SuppressWarnings("unchecked")
	private String text(Item item, String name) {
		switch (name) {
		case "ID":
			return String.valueOf(item.id);
		case "Type":
			return item.type.name;
		case "Project":
			return item.project;
		case "State":
			return item.state;
		default:
			Object value = item.values.get(name);
			if (value instanceof Instant) {
				return TIMESTAMP.format((Instant) value);
			}
			if (value instanceof List) {
				return ((List<Long>) value).stream().map(String::valueOf).collect(Collectors.joining(","));
			}
			return value == null ? null : value.toString();
		}
	}

	/**
	 * A query definition: conditions {@code field[Name] = "value"} (also !=, <, >, <=, >=, {@code is empty} and
	 * {@code is not empty}), joined by {@code and} and {@code or}, grouped by parentheses, negated by {@code not(...)}.
	 */
	private final class Query {
		private final String text;
		private int at;

		Query(String text) {
			this.text = text;
		}

		boolean matches(Item item) throws Fault {
			at = 0;
			boolean result = or(item);
			space();
			if (at != text.length()) {
				throw new Fault("CommandException", "Invalid query at " + at + ": " + text);
			}
			return result;
		}

		private boolean or(Item item) throws Fault {
			boolean result = and(item);
			while (keyword("or")) {
				result |= and(item);
			}
			return result;
		}

		private boolean and(Item item) throws Fault {
			boolean result = term(item);
			while (keyword("and")) {
				result &= term(item);
			}
			return result;
		}

		private boolean term(Item item) throws Fault {
			space();
			if (keyword("not")) {
				return !term(item);
			}
			if (text.startsWith("(", at)) {
				at++;
				boolean result = or(item);
				expect(")");
				return result;
			}
			expect("field[");
			int end = text.indexOf(']', at);
			if (end < 0) {
				throw new Fault("CommandException", "Invalid query: " + text);
			}
			String name = text.substring(at, end);
			at = end + 1;
			String actual = text(item, name);
			if (keyword("is")) {
				boolean negated = keyword("not");
				if (!keyword("empty")) {
					throw new Fault("CommandException", "Invalid query: " + text);
				}
				return negated != (actual == null || actual.isEmpty());
			}
			space();
			String operator = null;
			for (String candidate : List.of("!=", "<=", ">=", "=", "<", ">")) {
				if (text.startsWith(candidate, at)) {
					operator = candidate;
					at += candidate.length();
					break;
				}
			}
			if (operator == null) {
				throw new Fault("CommandException", "Invalid query operator at " + at + ": " + text);
			}
			String expected = value();
			int comparison = compare(actual, expected);
			switch (operator) {
			case "=":
				return actual != null && comparison == 0;
			case "!=":
				return actual == null || comparison != 0;
			case "<":
				return actual != null && comparison < 0;
			case ">":
				return actual != null && comparison > 0;
			case "<=":
				return actual != null && comparison <= 0;
			default:
				return actual != null && comparison >= 0;
			}
		}

		private String value() {
			space();
			StringBuilder value = new StringBuilder();
			if (text.startsWith("\"", at)) {
				at++;
				while (at < text.length() && text.charAt(at) != '"') {
					if (text.charAt(at) == '\\' && at + 1 < text.length()) {
						at++;
					}
					value.append(text.charAt(at++));
				}
				at++;
			} else {
				while (at < text.length() && text.charAt(at) != ')' && !Character.isWhitespace(text.charAt(at))) {
					value.append(text.charAt(at++));
				}
			}
			return value.toString();
		}

		private int compare(String actual, String expected) {
			if (actual == null) {
				return -1;
			}
			try {
				return Double.compare(Double.parseDouble(actual), Double.parseDouble(expected));
			} catch (NumberFormatException e) {
				return actual.compareTo(expected);
			}
		}

		private boolean keyword(String word) {
			space();
			if (text.regionMatches(true, at, word, 0, word.length()) && (at + word.length() == text.length()
					|| !Character.isLetter(text.charAt(at + word.length())))) {
				at += word.length();
				return true;
			}
			return false;
		}

		private void expect(String token) throws Fault {
			space();
			if (!text.startsWith(token, at)) {
				throw new Fault("CommandException", "Invalid query, expected " + token + " at " + at + ": " + text);
			}
			at += token.length();
		}

		private void space() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}

	// --- answers of the generic command service

	private TypeDef type(String name) throws Fault {
		TypeDef type = types.get(name);
		if (type == null) {
			throw new Fault("ItemNotFoundException", "MKS124364: Type " + name + " does not exist");
		}
		return type;
	}

	private String typeSummary(TypeDef type) {
		return workItem(type.name, null, "im.Type", null, field("name", string(type.name)));
	}

	/** The definition of a type, as the viewtype command shows it. */
	private String typeInfo(TypeDef type) {
		StringBuilder transitions = new StringBuilder();
		type.transitions.forEach((source, targets) -> transitions.append("<s:ItemList>")
				.append(itemBody(source, "im.State", UNSPECIFIED.equals(source) ? "im.State.BuiltIn" : null,
						field("targetStates", itemList(targets, "im.State"))))
				.append("</s:ItemList>"));
		StringBuilder mandatory = new StringBuilder();
		type.mandatoryFields.forEach((state, names) -> mandatory.append("<s:ItemList>")
				.append(itemBody(state, "im.State", null, field("fields", itemList(names, "im.Field"))))
				.append("</s:ItemList>"));
		return workItem(type.name, null, "im.Type", null,
				field("name", string(type.name)) + field("typeClass", string(type.typeClass))
						+ field("testRole", string(type.testRole)) + field("lockingRequired", "<s:boolean>false</s:boolean>")
						+ field("visibleFields", itemList(type.visibleFields, "im.Field"))
						+ field("systemManagedFields", itemList(type.systemManagedFields, "im.Field"))
						+ field("stateTransitions", transitions.toString())
						+ field("mandatoryFields", mandatory.toString()));
	}

	/**
	 * The fields named by the selection (all fields without one), with the attributes that the fields option asks
	 * for (all without one).
	 */
	private List<String> fieldMetadata(List<String> selection, Map<String, List<String>> options) throws Fault {
		List<String> asked = new ArrayList<>();
		for (String list : options.getOrDefault("fields", List.of())) {
			Arrays.stream(list.split(",")).map(String::trim).filter(name -> !name.isEmpty()).forEach(asked::add);
		}
		List<FieldDef> selected = new ArrayList<>();
		if (selection.isEmpty()) {
			selected.addAll(fields.values());
		}
		for (String name : selection) {
			FieldDef field = fields.get(name);
			if (field == null) {
				throw new Fault("InvalidFieldException", "Field " + name + " does not exist");
			}
			selected.add(field);
		}
		List<String> result = new ArrayList<>();
		for (FieldDef field : selected) {
			Map<String, String> attributes = new LinkedHashMap<>();
			attributes.put("name", string(field.name));
			attributes.put("displayName", string(field.name));
			attributes.put("type", string(field.type));
			attributes.put("id", integer(field.id));
			field.attributes.forEach((name, value) -> attributes.put(name, value instanceof Boolean
					? "<s:boolean>" + value + "</s:boolean>"
					: value instanceof Integer ? integer((Integer) value) : string(value.toString())));
			if (!field.picks.isEmpty()) {
				StringBuilder picks = new StringBuilder();
				for (String[] pick : field.picks) {
					picks.append("<s:ItemList>").append(itemBody(pick[0], "im.Pick", null, field("label", string(pick[0]))
							+ field("value", integer(Integer.parseInt(pick[1])))
							+ field("active", "<s:boolean>" + pick[2] + "</s:boolean>"))).append("</s:ItemList>");
				}
				attributes.put("picks", picks.toString());
			}
			if (!field.allowedTypes.isEmpty()) {
				StringBuilder allowed = new StringBuilder();
				field.allowedTypes.forEach((from, to) -> allowed.append("<s:ItemList>")
						.append(itemBody(null, null, null, field("from", string(from)) + field("to", "<s:ValueList>"
								+ to.stream().map(IntegrityServer::string).collect(Collectors.joining()) + "</s:ValueList>")))
						.append("</s:ItemList>"));
				attributes.put("allowedTypes", allowed.toString());
			}
			StringBuilder shown = new StringBuilder();
			attributes.forEach((name, value) -> {
				if (asked.isEmpty() || asked.contains(name)) {
					shown.append(field(name, value));
				}
			});
			result.add(workItem(field.name, null, "im.Field", null, shown.toString()));
		}
		return result;
	}

	private String userItem(User person) {
		return workItem(person.id, person.fullName, "im.User", null, field("name", string(person.id))
				+ field("fullname", string(person.fullName)) + field("email", string(person.email)));
	}

	/** A work item with all its fields, as viewissue shows it; its attachments too when asked for. */
	@SuppressWarnings("unchecked")
	private String issue(Item item, boolean showAttachments) {
		StringBuilder values = new StringBuilder();
		values.append(field("ID", integer(item.id)));
		values.append(field("Type", item(item.type.name, "im.Type")));
		values.append(field("Project", item(item.project, "im.Project")));
		values.append(field("State", item(item.state, "im.State")));
		for (String name : item.type.visibleFields) {
			FieldDef field = fields.get(name);
			Object value = item.values.get(name);
			if (List.of("ID", "Type", "Project", "State", ATTACHMENTS).contains(name)) {
				continue;
			}
			values.append(field(name, value == null ? null : value(field, value)));
		}
		for (String name : item.type.systemManagedFields) {
			values.append(field(name, value(fields.get(name), item.values.get(name))));
		}
		if (showAttachments && item.type.hasField(ATTACHMENTS)) {
			StringBuilder attachments = new StringBuilder();
			for (Attachment attachment : item.attachments) {
				attachments.append("<s:ItemList>").append(itemBody(attachment.name, "im.Attachment", null,
						field("FileName", string(attachment.name)) + field("ContentType", string(attachment.contentType))
								+ field("FileSize", integer(attachment.content.length))
								+ field("Summary", string(attachment.summary))
								+ field("AttachmentID", integer(attachment.id))
								+ field("CreatedBy", string(attachment.creator))))
						.append("</s:ItemList>");
			}
			values.append(field(ATTACHMENTS, attachments.toString()));
		}
		return workItem(String.valueOf(item.id), String.valueOf(item.id), "im.Issue", null, values.toString());
	}

	/** A field value in the generic schema's typed elements. */
	@SuppressWarnings("unchecked")
	private static String value(FieldDef field, Object value) {
		switch (field.type) {
		case "user":
			return item((String) value, "im.User");
		case "date":
			return "<s:datetime>" + TIMESTAMP.format((Instant) value) + "</s:datetime>";
		case "integer":
			return integer((Long) value);
		case "logical":
			return "<s:boolean>" + value + "</s:boolean>";
		case "relationship":
			return itemList(((List<Long>) value).stream().map(String::valueOf).collect(Collectors.toList()), "im.Issue");
		default:
			return string(value.toString());
		}
	}

	private void workItems(Exchange exchange, List<String> workItems) throws IOException {
		answer(exchange, "<g:commandResponse xmlns:g=\"" + GENERIC + "\" xmlns:s=\"" + GENERIC_SCHEMA + "\"><return>"
				+ String.join("", workItems) + "<s:return>success</s:return></return></g:commandResponse>");
	}

	/** The answer of a create or an edit: the id of the item as its primary value. */
	private void created(Exchange exchange, Item item) throws IOException {
		answer(exchange, "<g:commandResponse xmlns:g=\"" + GENERIC + "\" xmlns:s=\"" + GENERIC_SCHEMA
				+ "\"><return><s:Result><s:Message>Item " + item.id + " saved</s:Message><s:PrimaryValue>"
				+ itemBody(String.valueOf(item.id), "im.Issue", null, "")
				+ "</s:PrimaryValue></s:Result></return></g:commandResponse>");
	}

	private static String workItem(String id, String displayId, String modelType, String context, String fields) {
		return "<s:WorkItems>" + itemBody(id, displayId, modelType, context, fields) + "</s:WorkItems>";
	}

	private static String itemBody(String id, String modelType, String context, String fields) {
		return itemBody(id, null, modelType, context, fields);
	}

	private static String itemBody(String id, String displayId, String modelType, String context, String fields) {
		return (id == null ? "" : "<s:Id>" + escape(id) + "</s:Id>")
				+ (displayId == null ? "" : "<s:DisplayId>" + escape(displayId) + "</s:DisplayId>")
				+ (modelType == null ? "" : "<s:ModelType>" + modelType + "</s:ModelType>")
				+ (context == null ? "" : "<s:Context>" + context + "</s:Context>") + fields;
	}

	/** A field of a work item: its name and, unless it is empty, its value. */
	private static String field(String name, String value) {
		return "<s:Field><s:Name>" + escape(name) + "</s:Name>" + (value == null ? "" : "<s:Value>" + value + "</s:Value>")
				+ "</s:Field>";
	}

	private static String item(String id, String modelType) {
		return id == null ? "" : "<s:Item>" + itemBody(id, modelType, null, "") + "</s:Item>";
	}

	private static String itemList(List<String> ids, String modelType) {
		return ids.stream().map(id -> "<s:ItemList>" + itemBody(id, modelType, null, "") + "</s:ItemList>")
				.collect(Collectors.joining());
	}

	private static String string(String value) {
		return "<s:string>" + escape(value) + "</s:string>";
	}

	private static String integer(long value) {
		return "<s:int>" + value + "</s:int>";
	}

	// --- SOAP

	private static void answer(Exchange exchange, String body) throws IOException {
		exchange.xml(200, "<soap:Envelope xmlns:soap=\"" + ENVELOPE + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>");
	}

	/** A SOAP fault whose detail carries the kind of error as its class. */
	private static void fault(Exchange exchange, Fault fault) throws IOException {
		exchange.xml(500, "<soap:Envelope xmlns:soap=\"" + ENVELOPE + "\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>" + escape(fault.getMessage()) + "</faultstring>"
				+ "<detail><s:IntegrityException xmlns:s=\"" + GENERIC_SCHEMA + "\" class=\"" + fault.kind + "\">"
				+ escape(fault.getMessage()) + "</s:IntegrityException></detail></soap:Fault></soap:Body></soap:Envelope>");
	}

	private static Element body(Document document) {
		for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "Body".equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/** The arg0 of the call in the body. */
	private static Element argument(Document document) {
		Element call = firstElement(body(document));
		return call == null ? null : child(call, "arg0");
	}

	private static Map<String, List<String>> options(Element argument) {
		Map<String, List<String>> options = new LinkedHashMap<>();
		for (Node node = argument.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "Option".equals(node.getLocalName())) {
				String value = text((Element) node, "Value");
				options.computeIfAbsent(text((Element) node, "Name"), name -> new ArrayList<>())
						.add(value == null ? "" : value);
			}
		}
		return options;
	}

	private static Element firstElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Element child(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String text(Element parent, String localName) {
		Element child = parent == null ? null : child(parent, localName);
		return child == null ? null : child.getTextContent();
	}

	private static List<String> texts(Element parent, String localName) {
		List<String> texts = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				texts.add(node.getTextContent());
			}
		}
		return texts;
	}

	private static String first(List<String> values) {
		return values.isEmpty() ? null : values.get(0);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
