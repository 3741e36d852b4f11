/*
 * Stand-in for BMC Remedy's AR System REST API, as the Remedy connector (067) calls it: the JWT login, the entry API
 * (searching a form with a qualification, a field list, sorting and pages; getting, creating and changing entries,
 * work logs with their attachments in multipart bodies, and attachment downloads) and the field definitions of forms,
 * on the forms the connector reads and writes: application properties, people, companies, support groups, incidents
 * and their create form, incident work logs and the attachments form.
 */
package com.selvovo.stubs.servers.remedy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * BMC Remedy's AR System REST API as the Remedy connector calls it, on a server of version {@link #VERSION} (so that
 * field definitions come as a bare array). {@code POST /api/jwt/login} takes the user and secret the stand-in was
 * started with and issues the token that every other call carries as {@code Authorization: AR-JWT <token>}; a wrong
 * user or secret, or an unknown token, gets the tool's 401 with its error list.
 * <p>
 * The forms are seeded at start with their fields: application properties (the version), people, companies and
 * support groups as lists of values, and the incident forms. An entry submitted on the incident create form (with
 * {@code z1D_Action} CREATE and the customer's {@code Login_ID}) makes an incident on {@code HPD:IncidentInterface}
 * with its number, status New and the priority of its impact and urgency; work logs of an incident are submitted as
 * multipart bodies whose files are kept and answered back. Searches take AR System qualifications on field names or
 * ids; times are answered in UTC to the second and compared in qualifications written as
 * {@code MM/dd/yyyy hh:mm:ss a} in this machine's time zone.
 */
public class RemedyServer extends StandIn {

	/** The AR System version of the server, as its application properties tell it. */
	public static final String VERSION = "9.1.10";

	/** The form that incidents are read and changed on. */
	public static final String INCIDENT = "HPD:IncidentInterface";

	/** The form that incidents are submitted on. */
	public static final String INCIDENT_CREATE = "HPD:IncidentInterface_Create";

	/** The form of the incidents' work logs. */
	public static final String WORK_LOG = "HPD:WorkLog";

	private static final String ENTRY = "/api/arsys/v1/entry";

	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.withZone(ZoneOffset.UTC);

	private static final DateTimeFormatter QUALIFICATION_TIME = DateTimeFormatter
			.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);

	private static final DateTimeFormatter QUALIFICATION_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

	private static final List<String> PRIORITIES = List.of("Critical", "High", "Medium", "Low");

	/**
	 * An error of the API: the status and the message of the tool's error list.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String text;
		final String appended;

		Failure(int status, String text, String appended) {
			super(text + (appended == null ? "" : "; " + appended));
			this.status = status;
			this.text = text;
			this.appended = appended;
		}
	}

	/**
	 * A data field of a form: its id, database name, data type ({@code CHAR}, {@code ENUM}, {@code TIME},
	 * {@code INTEGER}, {@code REAL}, {@code ATTACHMENT}), field option ({@code REQUIRED}, {@code OPTIONAL},
	 * {@code SYSTEM}) and limits.
	 */
	private static final class FormField {
		final String id;
		final String name;
		final String type;
		final String option;
		Integer maxLength;
		List<String> selections = List.of();
		String label;
		Long low;
		Long high;
		Object initial;

		FormField(String id, String name, String type, String option) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.option = option;
		}

		FormField max(int length) {
			maxLength = length;
			return this;
		}

		FormField selections(String... names) {
			selections = List.of(names);
			return this;
		}

		FormField label(String text) {
			label = text;
			return this;
		}

		FormField range(long from, long to) {
			low = from;
			high = to;
			return this;
		}

		FormField initial(Object value) {
			initial = value;
			return this;
		}

		/**
		 * The definition as {@code /arsys/v1.0/fields} answers it.
		 */
		JsonObject definition() {
			JsonObject definition = new JsonObject();
			definition.addProperty("id", id);
			definition.addProperty("name", name);
			definition.addProperty("field_type", "DATA");
			definition.addProperty("field_option", option);
			definition.addProperty("data_type", type);
			JsonObject limit = new JsonObject();
			if (maxLength != null) {
				limit.addProperty("length_unit", "AR_LENGTH_UNIT_CHAR");
				limit.addProperty("max_length", maxLength);
			}
			if (low != null) {
				limit.addProperty("low_range", low);
				limit.addProperty("high_range", high);
			}
			if ("ENUM".equals(type)) {
				JsonArray values = new JsonArray();
				for (int i = 0; i < selections.size(); i++) {
					JsonObject value = new JsonObject();
					value.addProperty("id", String.valueOf(i));
					value.addProperty("name", selections.get(i));
					values.add(value);
				}
				limit.add("selection_values", values);
			}
			definition.add("limit", limit);
			JsonObject view = new JsonObject();
			view.addProperty("LABEL", label == null ? name : label);
			JsonObject display = new JsonObject();
			display.add("Default Admin View", view);
			definition.add("display_properties", display);
			return definition;
		}
	}

	/**
	 * A form: its fields by database name and its entries by entry id, each entry its values by field name.
	 */
	private static final class Form {
		final String name;
		final String idPrefix;
		final boolean submittable;
		final Map<String, FormField> fields = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();

		Form(String name, String idPrefix, boolean submittable, FormField... fields) {
			this.name = name;
			this.idPrefix = idPrefix;
			this.submittable = submittable;
			for (FormField field : fields) {
				this.fields.put(field.name, field);
			}
		}

		/**
		 * The field of the name or id, or null.
		 */
		FormField field(String nameOrId) {
			FormField field = fields.get(nameOrId);
			if (field == null) {
				field = fields.values().stream().filter(f -> f.id.equals(nameOrId)).findFirst().orElse(null);
			}
			return field;
		}

		FormField fieldChecked(String nameOrId) {
			FormField field = field(nameOrId);
			if (field == null) {
				throw new Failure(400, "Field does not exist on current form", nameOrId);
			}
			return field;
		}

		/**
		 * The name of the field with id {@code id}, or null when the form has none.
		 */
		String nameOf(String id) {
			FormField field = field(id);
			return field == null || !field.id.equals(id) ? null : field.name;
		}
	}

	/**
	 * A file attached to an attachment field of an entry.
	 */
	private record StoredFile(String name, byte[] content) {
	}

	private final Map<String, Form> forms = new LinkedHashMap<>();
	private final Map<String, StoredFile> files = new HashMap<>();
	/** The login of the user of each token issued. */
	private final Map<String, String> tokens = new HashMap<>();

	public RemedyServer(String user, String secret) {
		super(user, secret);
		seedApplicationProperties();
		seedPeople(user);
		seedCompaniesAndGroups();
		seedIncidentForms();
	}

	@Override
	protected void routes() {
		route("POST", "/api/jwt/login", this::login);
		route("GET", "/api/arsys/v1.0/fields/{form}", remedy(this::fields));
		route("GET", ENTRY + "/{form}", remedy(this::search));
		route("POST", ENTRY + "/{form}", remedy(this::submit));
		route("GET", ENTRY + "/{form}/{id}", remedy(this::get));
		route("PUT", ENTRY + "/{form}/{id}", remedy(this::modify));
		route("GET", ENTRY + "/{form}/{id}/attach/{field}", remedy(this::download));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if ("/api/jwt/login".equals(exchange.path())) {
			return true;
		}
		String authorization = exchange.header("Authorization");
		synchronized (this) {
			return authorization != null && authorization.startsWith("AR-JWT ")
					&& tokens.containsKey(authorization.substring(7).trim());
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		errors(exchange, new Failure(401, "Authentication failed", null));
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		errors(exchange, new Failure(404, "No such resource", exchange.method() + " " + exchange.path()));
	}

	/**
	 * A handler that answers the tool's errors in its shape, one request at a time.
	 */
	private Handler remedy(Handler handler) {
		return exchange -> {
			try {
				synchronized (this) {
					handler.handle(exchange);
				}
			} catch (Failure failure) {
				errors(exchange, failure);
			}
		};
	}

	/**
	 * The error objects here carry no messageNumber, unlike AR System, which gives each error
	 * object its AR error number next to the message text.
	 */
	private static void errors(Exchange exchange, Failure failure) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("messageType", "ERROR");
		error.addProperty("messageText", failure.text);
		error.addProperty("messageAppendedText", failure.appended);
		JsonArray errors = new JsonArray();
		errors.add(error);
		exchange.json(failure.status, errors);
	}

	// ---- the API

	/**
	 * {@code POST /api/jwt/login}: a form of username and password; the token as plain text.
	 */
	private void login(Exchange exchange) throws IOException {
		Map<String, List<String>> form = exchange.form();
		String username = first(form.get("username"));
		String password = first(form.get("password"));
		if (!user.equals(username) || !secret.equals(password)) {
			errors(exchange, new Failure(401, "Authentication failed", username));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (this) {
			tokens.put(token, username);
		}
		exchange.text(200, token);
	}

	/**
	 * {@code GET /api/arsys/v1.0/fields/{form}?field_type=DATA}: the definitions of the form's data fields.
	 */
	private void fields(Exchange exchange) throws IOException {
		Form form = form(exchange.pathVariable("form"));
		String fieldType = exchange.query("field_type");
		JsonArray definitions = new JsonArray();
		// Any other field_type gets an empty array, because the forms here hold data fields only.
		// AR System forms also define non-data fields, such as panels and trim, which that
		// parameter selects.
		if (fieldType == null || "DATA".equalsIgnoreCase(fieldType)) {
			form.fields.values().forEach(field -> definitions.add(field.definition()));
		}
		exchange.json(200, definitions);
	}

	/**
	 * {@code GET /api/arsys/v1/entry/{form}?q=&fields=values(..)&sort=&limit=&offset=}: the entries that meet the
	 * qualification, in the order asked, a page of them.
	 */
	private void search(Exchange exchange) throws IOException {
		Form form = form(exchange.pathVariable("form"));
		String q = exchange.query("q");
		Predicate<Map<String, Object>> qualification = q == null || q.isBlank() ? values -> true
				: new Qualification(form, q).parse();
		List<FormField> selected = selectedFields(form, exchange.query("fields"));
		List<String> found = new ArrayList<>();
		form.entries.forEach((id, values) -> {
			if (qualification.test(values)) {
				found.add(id);
			}
		});
		sort(form, found, exchange.query("sort"));
		int offset = number(exchange.query("offset"), 0);
		int limit = number(exchange.query("limit"), Integer.MAX_VALUE);
		String base = base(exchange);
		JsonArray entries = new JsonArray();
		for (int i = offset; i < found.size() && i - offset < limit; i++) {
			entries.add(entry(base, form, found.get(i), selected));
		}
		JsonObject answer = new JsonObject();
		answer.add("entries", entries);
		JsonObject links = new JsonObject();
		links.add("self", link(pageHref(base, exchange, form, offset)));
		if (limit != Integer.MAX_VALUE && offset + limit < found.size()) {
			links.add("next", link(pageHref(base, exchange, form, offset + limit)));
		}
		answer.add("_links", links);
		exchange.json(200, answer);
	}

	/**
	 * {@code GET /api/arsys/v1/entry/{form}/{id}?fields=values(..)}: one entry.
	 */
	private void get(Exchange exchange) throws IOException {
		Form form = form(exchange.pathVariable("form"));
		String id = exchange.pathVariable("id");
		entryChecked(form, id);
		exchange.json(200, entry(base(exchange), form, id, selectedFields(form, exchange.query("fields"))));
	}

	/**
	 * {@code POST /api/arsys/v1/entry/{form}}: a new entry, its values as JSON or, with files, as the {@code entry}
	 * part of a multipart body whose parts {@code attach-<field>} hold the files; 201 with the entry's location.
	 */
	private void submit(Exchange exchange) throws IOException {
		Form form = form(exchange.pathVariable("form"));
		if (!form.submittable) {
			throw new Failure(403, "No permission to submit to this form", form.name);
		}
		String contentType = exchange.header("Content-Type");
		JsonObject body;
		Map<String, Exchange.Part> attached = new LinkedHashMap<>();
		if (contentType != null && contentType.startsWith("multipart/")) {
			body = null;
			for (Exchange.Part part : exchange.multipart()) {
				if ("entry".equals(part.name)) {
					body = JsonParser.parseString(part.text()).getAsJsonObject();
				} else if (part.name != null && part.name.startsWith("attach-")) {
					attached.put(part.name.substring("attach-".length()), part);
				}
			}
			if (body == null) {
				throw new Failure(400, "The request has no entry part", null);
			}
		} else {
			body = exchange.jsonObject();
		}
		Map<String, Object> values = values(form, body);
		for (Map.Entry<String, Exchange.Part> file : attached.entrySet()) {
			FormField field = form.fieldChecked(file.getKey());
			if (!"ATTACHMENT".equals(field.type) || values.get(field.name) == null) {
				throw new Failure(400, "The attachment is not named by the entry", file.getKey());
			}
		}
		String login = userOf(exchange);
		String id;
		if (INCIDENT_CREATE.equals(form.name)) {
			id = submitIncident(form, values, login);
		} else if (WORK_LOG.equals(form.name)) {
			entryOf(INCIDENT, "Incident Number", (String) values.get("Incident Number"));
			id = insert(form, values, login);
			for (Map.Entry<String, Exchange.Part> file : attached.entrySet()) {
				files.put(fileKey(form, id, file.getKey()),
						new StoredFile((String) values.get(file.getKey()), file.getValue().content));
			}
		} else {
			id = insert(form, values, login);
		}
		exchange.responseHeader("Location", base(exchange) + ENTRY + "/" + segment(form.name) + "/" + id);
		exchange.empty(201);
	}

	/**
	 * {@code PUT /api/arsys/v1/entry/{form}/{id}}: changes the values given; 204.
	 */
	private void modify(Exchange exchange) throws IOException {
		Form form = form(exchange.pathVariable("form"));
		String id = exchange.pathVariable("id");
		Map<String, Object> entry = entryChecked(form, id);
		Map<String, Object> changes = values(form, exchange.jsonObject());
		for (String name : changes.keySet()) {
			if ("SYSTEM".equals(form.fields.get(name).option)) {
				throw new Failure(400, "The field is a core field and cannot be changed", name);
			}
		}
		Map<String, Object> changed = new LinkedHashMap<>(entry);
		changed.putAll(changes);
		checkRequired(form, changed);
		if (INCIDENT.equals(form.name)) {
			if ("Resolved".equals(changes.get("Status")) && !"Resolved".equals(entry.get("Status"))) {
				changed.put("Last Resolved Date", timestamp(now()));
			}
			changed.put("Priority", priority(changed));
		}
		stamp(form, changed, userOf(exchange), false);
		entry.clear();
		entry.putAll(changed);
		exchange.empty(204);
	}

	/**
	 * {@code GET /api/arsys/v1/entry/{form}/{id}/attach/{field}}: the file of an attachment field.
	 */
	private void download(Exchange exchange) throws IOException {
		Form form = form(exchange.pathVariable("form"));
		String id = exchange.pathVariable("id");
		entryChecked(form, id);
		StoredFile file = files.get(fileKey(form, id, form.fieldChecked(exchange.pathVariable("field")).name));
		if (file == null) {
			throw new Failure(404, "The attachment field holds no file", exchange.pathVariable("field"));
		}
		exchange.respond(200, "application/octet-stream", file.content());
	}

	// ---- forms' work

	/**
	 * The incident create form's workflow: with {@code z1D_Action} CREATE, the customer's login and the values of the
	 * incident, keeps the submitted entry and makes the incident (its number written back to the submitted entry).
	 */
	private String submitIncident(Form form, Map<String, Object> values, String login) {
		if (!"CREATE".equals(values.get("z1D_Action"))) {
			throw new Failure(400, "The action to take on submit must be CREATE", "z1D_Action");
		}
		stamp(form, values, login, true);
		checkRequired(form, values);
		Map<String, Object> customer = entryOf("CTM:People", "Remedy Login ID", (String) values.get("Login_ID"));
		Form incidents = forms.get(INCIDENT);
		Map<String, Object> incident = new LinkedHashMap<>();
		values.forEach((name, value) -> {
			if (incidents.fields.containsKey(name) && !"SYSTEM".equals(incidents.fields.get(name).option)) {
				incident.put(name, value);
			}
		});
		incident.put("Incident Number", "INC" + String.format("%012d", nextId()));
		incident.put("First Name", customer.get("First Name"));
		incident.put("Last Name", customer.get("Last Name"));
		incident.put("Company", customer.get("Company"));
		incident.put("Customer Login ID", customer.get("Remedy Login ID"));
		incident.put("Reported Date", timestamp(now()));
		incident.put("InstanceId", "AG" + UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase());
		incident.put("Priority", priority(incident));
		insert(incidents, incident, login);
		values.put("Incident Number", incident.get("Incident Number"));
		return insert(form, values, login);
	}

	/**
	 * Keeps a new entry: its id, creator and times, the initial values of fields it leaves empty; the required
	 * fields must have values.
	 */
	private String insert(Form form, Map<String, Object> values, String login) {
		form.fields.values().forEach(field -> {
			if (field.initial != null && values.get(field.name) == null) {
				values.put(field.name, field.initial);
			}
		});
		String id = form.idPrefix + String.format("%012d", nextId());
		values.put(form.nameOf("1"), id);
		stamp(form, values, login, true);
		checkRequired(form, values);
		form.entries.put(id, values);
		return id;
	}

	/**
	 * Writes the core fields of a submitted or changed entry: submitter and create date, last modified by and date.
	 */
	private void stamp(Form form, Map<String, Object> values, String login, boolean submitted) {
		String time = timestamp(now());
		if (submitted) {
			putIfField(form, values, "2", login);
			putIfField(form, values, "3", time);
		}
		putIfField(form, values, "5", login);
		putIfField(form, values, "6", time);
	}

	private static void putIfField(Form form, Map<String, Object> values, String id, Object value) {
		String name = form.nameOf(id);
		if (name != null) {
			values.put(name, value);
		}
	}

	private static void checkRequired(Form form, Map<String, Object> values) {
		for (FormField field : form.fields.values()) {
			if ("REQUIRED".equals(field.option) && values.get(field.name) == null) {
				throw new Failure(400, "Required field cannot be blank.", field.name);
			}
		}
	}

	/**
	 * The priority of an incident's impact and urgency: the lower the sum of their ranks, the higher the priority.
	 */
	private static String priority(Map<String, Object> incident) {
		int sum = rank(incident.get("Impact")) + rank(incident.get("Urgency"));
		return PRIORITIES.get(Math.min(3, Math.max(0, (sum - 1) / 2)));
	}

	private static int rank(Object selection) {
		return selection == null ? 4 : Integer.parseInt(((String) selection).substring(0, 1));
	}

	/**
	 * The one entry of a form whose field has the value; an entry that doesn't exist is the tool's error.
	 */
	private Map<String, Object> entryOf(String formName, String fieldName, String value) {
		return forms.get(formName).entries.values().stream().filter(entry -> Objects.equals(value, entry.get(fieldName)))
				.findFirst().orElseThrow(() -> new Failure(400, "No entry of " + formName + " matches", fieldName
						+ " = " + value));
	}

	// ---- values

	/**
	 * The values of a request's {@code values} object, each checked against its field's type and limits.
	 */
	private Map<String, Object> values(Form form, JsonObject body) {
		JsonObject given = body.has("values") && body.get("values").isJsonObject() ? body.getAsJsonObject("values")
				: new JsonObject();
		Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> value : given.entrySet()) {
			FormField field = form.fieldChecked(value.getKey());
			values.put(field.name, value(field, value.getValue()));
		}
		return values;
	}

	private Object value(FormField field, JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		String text = element.getAsString();
		if (text.isEmpty()) {
			return null;
		}
		switch (field.type) {
		case "ENUM":
			if (field.selections.contains(text)) {
				return text;
			}
			if (text.matches("\\d+") && Integer.parseInt(text) < field.selections.size()) {
				return field.selections.get(Integer.parseInt(text));
			}
			throw outOfLimits(field, text);
		case "INTEGER":
			try {
				long number = new BigDecimal(text).longValueExact();
				if (field.low != null && (number < field.low || number > field.high)) {
					throw outOfLimits(field, text);
				}
				return number;
			} catch (ArithmeticException | NumberFormatException e) {
				throw outOfLimits(field, text);
			}
		case "REAL":
			try {
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				throw outOfLimits(field, text);
			}
		case "TIME":
			return timestamp(time(field, element));
		default:
			if (field.maxLength != null && text.length() > field.maxLength) {
				throw outOfLimits(field, text);
			}
			return text;
		}
	}

	private static Failure outOfLimits(FormField field, String value) {
		return new Failure(400, "Value does not fall within the limits specified for the field",
				field.name + " (" + field.id + "): " + value);
	}

	/**
	 * A time as clients give it: seconds since 1970, ISO 8601 (with an offset or in UTC), or the qualification's
	 * {@code MM/dd/yyyy hh:mm:ss a} in this machine's time zone.
	 */
	private static Instant time(FormField field, JsonElement element) {
		String text = element.getAsString().trim();
		if (text.matches("-?\\d+")) {
			return Instant.ofEpochSecond(Long.parseLong(text));
		}
		try {
			return Instant.parse(text);
		} catch (DateTimeParseException e) {
			// not in UTC
		}
		for (DateTimeFormatter format : List.of(DateTimeFormatter.ISO_OFFSET_DATE_TIME,
				DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z"))) {
			try {
				return OffsetDateTime.parse(text, format).toInstant();
			} catch (DateTimeParseException e) {
				// another form
			}
		}
		try {
			return LocalDateTime.parse(text, QUALIFICATION_TIME).atZone(ZoneId.systemDefault()).toInstant();
		} catch (DateTimeParseException e) {
			// not a qualification's time
		}
		try {
			return LocalDate.parse(text, QUALIFICATION_DAY).atStartOfDay(ZoneId.systemDefault()).toInstant();
		} catch (DateTimeParseException e) {
			throw outOfLimits(field, text);
		}
	}

	/**
	 * A time as entries hold it: UTC to the second.
	 */
	private static String timestamp(Instant time) {
		return TIMESTAMP.format(time.truncatedTo(ChronoUnit.SECONDS));
	}

	// ---- answers

	private Form form(String name) {
		Form form = forms.get(name);
		if (form == null) {
			throw new Failure(404, "Form does not exist on server", name);
		}
		return form;
	}

	private static Map<String, Object> entryChecked(Form form, String id) {
		Map<String, Object> entry = form.entries.get(id);
		if (entry == null) {
			throw new Failure(404, "Entry does not exist in database", form.name + ": " + id);
		}
		return entry;
	}

	/**
	 * The fields of a {@code values(a,b,..)} list (names or ids; from 19.02 on, brackets in names come escaped as
	 * {@code \(} and {@code \)}), or all fields without one.
	 */
	private static List<FormField> selectedFields(Form form, String fields) {
		if (fields == null) {
			return new ArrayList<>(form.fields.values());
		}
		String list = fields.trim();
		if (!list.startsWith("values(") || !list.endsWith(")")) {
			throw new Failure(400, "The fields parameter must be values(<field>,...)", fields);
		}
		List<FormField> selected = new ArrayList<>();
		for (String name : list.substring(7, list.length() - 1).split(",")) {
			FormField field = form.fieldChecked(name.trim().replace("\\(", "(").replace("\\)", ")"));
			if (!selected.contains(field)) {
				selected.add(field);
			}
		}
		return selected;
	}

	/**
	 * Orders entry ids by the {@code sort} parameter, {@code <field>.asc} or {@code <field>.desc}, comma-separated.
	 */
	private static void sort(Form form, List<String> ids, String sort) {
		if (sort == null || sort.isBlank()) {
			return;
		}
		Comparator<String> order = null;
		for (String key : sort.split(",")) {
			int dot = key.lastIndexOf('.');
			String direction = dot < 0 ? "asc" : key.substring(dot + 1).trim();
			FormField field = form.fieldChecked((dot < 0 ? key : key.substring(0, dot)).trim());
			Comparator<String> byField = Comparator.comparing(id -> Qualification.key(field,
					form.entries.get(id).get(field.name)), Comparator.nullsFirst(Qualification::compareKeys));
			byField = "desc".equalsIgnoreCase(direction) ? byField.reversed() : byField;
			order = order == null ? byField : order.thenComparing(byField);
		}
		ids.sort(order);
	}

	private JsonObject entry(String base, Form form, String id, List<FormField> fields) {
		Map<String, Object> values = form.entries.get(id);
		JsonObject answered = new JsonObject();
		for (FormField field : fields) {
			Object value = values.get(field.name);
			if (value == null) {
				answered.add(field.name, JsonNull.INSTANCE);
			} else if ("ATTACHMENT".equals(field.type)) {
				StoredFile file = files.get(fileKey(form, id, field.name));
				JsonObject attachment = new JsonObject();
				attachment.addProperty("name", (String) value);
				attachment.addProperty("sizeBytes", String.valueOf(file == null ? 0 : file.content().length));
				attachment.addProperty("href",
						base + ENTRY + "/" + segment(form.name) + "/" + id + "/attach/" + segment(field.name));
				answered.add(field.name, attachment);
			} else if (value instanceof Number) {
				answered.add(field.name, new JsonPrimitive((Number) value));
			} else {
				answered.addProperty(field.name, value.toString());
			}
		}
		JsonObject entry = new JsonObject();
		entry.add("values", answered);
		JsonObject links = new JsonObject();
		links.add("self", link(base + ENTRY + "/" + segment(form.name) + "/" + id));
		entry.add("_links", links);
		return entry;
	}

	private static JsonArray link(String href) {
		JsonObject link = new JsonObject();
		link.addProperty("href", href);
		JsonArray links = new JsonArray();
		links.add(link);
		return links;
	}

	/**
	 * The address of a page of a search: the request's parameters with the page's offset.
	 */
	private static String pageHref(String base, Exchange exchange, Form form, int offset) {
		StringBuilder href = new StringBuilder(base + ENTRY + "/" + segment(form.name) + "?");
		exchange.queries().forEach((name, values) -> {
			if (!"offset".equals(name)) {
				values.forEach(value -> href.append(encode(name)).append('=').append(encode(value)).append('&'));
			}
		});
		return href.append("offset=").append(offset).toString();
	}

	private String userOf(Exchange exchange) {
		return tokens.get(exchange.header("Authorization").substring(7).trim());
	}

	private static String base(Exchange exchange) {
		return "http://" + exchange.header("Host");
	}

	private static String fileKey(Form form, String id, String field) {
		return form.name + "/" + id + "/" + field;
	}

	private static String segment(String value) {
		return encode(value).replace("+", "%20").replace("%3A", ":");
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String first(List<String> values) {
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new Failure(400, "Not a number", text);
		}
	}

	// ---- the seed

	private Form addForm(String name, String idPrefix, boolean submittable, FormField... fields) {
		Form form = new Form(name, idPrefix, submittable, fields);
		forms.put(name, form);
		return form;
	}

	private static FormField field(String id, String name, String type, String option) {
		return new FormField(id, name, type, option);
	}

	private static FormField[] core(String idName, FormField... more) {
		List<FormField> fields = new ArrayList<>(List.of(field("1", idName, "CHAR", "SYSTEM").max(15),
				field("2", "Submitter", "CHAR", "REQUIRED").max(254), field("3", "Submit Date", "TIME", "SYSTEM"),
				field("5", "Last Modified By", "CHAR", "SYSTEM").max(254),
				field("6", "Last Modified Date", "TIME", "SYSTEM")));
		fields.addAll(Arrays.asList(more));
		return fields.toArray(new FormField[0]);
	}

	private void seed(String formName, Object... namesAndValues) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		insert(forms.get(formName), values, "Remedy Application Service");
	}

	private void seedApplicationProperties() {
		addForm("SHARE:Application_Properties", "", false, core("Request ID",
				field("400079600", "Application GUID", "CHAR", "REQUIRED").max(38),
				field("400076200", "Property Name", "CHAR", "REQUIRED").max(128),
				field("400076300", "Property Value", "CHAR", "OPTIONAL").max(255)));
		String arSystem = "AG00C04FA081BA7Y6DSQAS5XR1AAA1";
		String itsm = "AG00C04FA081BA7Y6DSQAS5XR1AAA2";
		seed("SHARE:Application_Properties", "Application GUID", arSystem, "Property Name", "Name", "Property Value",
				"BMC Remedy Action Request System");
		seed("SHARE:Application_Properties", "Application GUID", arSystem, "Property Name", "Version",
				"Property Value", VERSION);
		seed("SHARE:Application_Properties", "Application GUID", itsm, "Property Name", "Name", "Property Value",
				"BMC Remedy IT Service Management Suite");
		seed("SHARE:Application_Properties", "Application GUID", itsm, "Property Name", "Version", "Property Value",
				"20.02.00");
	}

	private void seedPeople(String login) {
		addForm("CTM:People", "PPL", false, core("Request ID",
				field("1000000080", "Person ID", "CHAR", "OPTIONAL").max(15),
				field("4", "Remedy Login ID", "CHAR", "OPTIONAL").max(254),
				field("1000000017", "Full Name", "CHAR", "OPTIONAL").max(128),
				field("1000000019", "First Name", "CHAR", "REQUIRED").max(30),
				field("1000000018", "Last Name", "CHAR", "REQUIRED").max(30),
				field("1000000048", "Internet E-mail", "CHAR", "OPTIONAL").max(255),
				field("1000000001", "Company", "CHAR", "REQUIRED").max(254),
				field("1000000215", "Profile Status", "ENUM", "REQUIRED").selections("Proposed", "Enabled", "Offline",
						"Obsolete", "Archive", "Delete")));
		person(login, "Allen", "Allbrook", "allen.allbrook@calbro.example", "Enabled");
		person("mary", "Mary", "Mann", "mary.mann@calbro.example", "Enabled");
		person("bob", "Bob", "Baxter", null, "Enabled");
		person("olga", "Olga", "Ortiz", "olga.ortiz@calbro.example", "Obsolete");
	}

	private void person(String login, String firstName, String lastName, String email, String status) {
		seed("CTM:People", "Person ID", "PPL" + String.format("%012d", nextId()), "Remedy Login ID", login, "Full Name",
				firstName + " " + lastName, "First Name", firstName, "Last Name", lastName, "Internet E-mail", email,
				"Company", "Calbro Services", "Profile Status", status);
	}

	private void seedCompaniesAndGroups() {
		FormField status = field("7", "Status", "ENUM", "REQUIRED").selections("Proposed", "Enabled", "Offline",
				"Obsolete", "Archive", "Delete");
		addForm("COM:Company", "CPY", false, core("Company Entry ID",
				field("1000000001", "Company", "CHAR", "REQUIRED").max(254),
				field("1000000002", "Company Type", "CHAR", "REQUIRED").max(255), status));
		seed("COM:Company", "Company", "Calbro Services", "Company Type", "Operating Company", "Status", "Enabled");
		seed("COM:Company", "Company", "Petramco", "Company Type", "Customer", "Status", "Enabled");
		seed("COM:Company", "Company", "Invention Inc.", "Company Type", "Vendor", "Status", "Enabled");
		seed("COM:Company", "Company", "Acme Outsourcing", "Company Type", "Service Provider", "Status", "Obsolete");
		addForm("CTM:Support Group", "SGP", false, core("Support Group ID",
				field("1000000015", "Support Group Name", "CHAR", "REQUIRED").max(60),
				field("1000000014", "Support Organization", "CHAR", "REQUIRED").max(60),
				field("1000000001", "Company", "CHAR", "REQUIRED").max(254), status,
				field("1000000023", "Vendor Group", "ENUM", "OPTIONAL").selections("Yes", "No").initial("No")));
		group("Service Desk", "IT Support", "Calbro Services", "Enabled");
		group("Backoffice Support", "IT Support", "Calbro Services", "Enabled");
		group("Retired Desk", "IT Support", "Calbro Services", "Obsolete");
		group("Network Support", "Network Operations", "Calbro Services", "Enabled");
		group("Facilities Desk", "Facilities", "Petramco", "Enabled");
	}

	private void group(String name, String organization, String company, String status) {
		seed("CTM:Support Group", "Support Group Name", name, "Support Organization", organization, "Company", company,
				"Status", status);
	}

	private void seedIncidentForms() {
		String[] impacts = { "1-Extensive/Widespread", "2-Significant/Large", "3-Moderate/Limited",
				"4-Minor/Localized" };
		String[] urgencies = { "1-Critical", "2-High", "3-Medium", "4-Low" };
		String[] serviceTypes = { "User Service Restoration", "User Service Request", "Infrastructure Restoration",
				"Infrastructure Event" };
		String[] sources = { "Direct Input", "Email", "External Escalation", "Phone", "Self Service", "Web" };
		addForm(INCIDENT, "", false, core("Request ID",
				field("1000000161", "Incident Number", "CHAR", "OPTIONAL").max(15),
				field("7", "Status", "ENUM", "REQUIRED").selections("New", "Assigned", "In Progress", "Pending",
						"Resolved", "Closed", "Cancelled").initial("New"),
				field("1000000000", "Description", "CHAR", "REQUIRED").max(100).label("Summary"),
				field("1000000151", "Detailed Decription", "CHAR", "OPTIONAL").max(4000).label("Notes"),
				field("1000000163", "Impact", "ENUM", "REQUIRED").selections(impacts),
				field("1000000162", "Urgency", "ENUM", "REQUIRED").selections(urgencies),
				field("1000000164", "Priority", "ENUM", "OPTIONAL").selections(PRIORITIES.toArray(new String[0])),
				field("1000000099", "Service_Type", "ENUM", "REQUIRED").selections(serviceTypes),
				field("1000000215", "Reported Source", "ENUM", "OPTIONAL").selections(sources),
				field("1000000560", "Reported Date", "TIME", "OPTIONAL"),
				field("1000000563", "Last Resolved Date", "TIME", "OPTIONAL"),
				field("1000000156", "Resolution", "CHAR", "OPTIONAL").max(4000),
				field("1000000652", "Vendor Ticket Number", "CHAR", "OPTIONAL").max(60),
				field("1000000169", "Priority Weight", "INTEGER", "OPTIONAL").range(0, 30),
				field("4", "Assignee Login ID", "CHAR", "OPTIONAL").max(254),
				field("1000000218", "Assignee", "CHAR", "OPTIONAL").max(254),
				field("1000000251", "Assigned Support Company", "CHAR", "OPTIONAL").max(254),
				field("1000000014", "Assigned Support Organization", "CHAR", "OPTIONAL").max(60),
				field("1000000217", "Assigned Group", "CHAR", "OPTIONAL").max(60),
				field("1000000079", "Assigned Group ID", "CHAR", "OPTIONAL").max(15),
				field("1000000001", "Company", "CHAR", "OPTIONAL").max(254),
				field("1000000019", "First Name", "CHAR", "OPTIONAL").max(30),
				field("1000000018", "Last Name", "CHAR", "OPTIONAL").max(30),
				field("304309540", "Customer Login ID", "CHAR", "OPTIONAL").max(254),
				field("179", "InstanceId", "CHAR", "SYSTEM").max(38)));
		addForm(INCIDENT_CREATE, "", true, core("Request ID",
				field("1000000161", "Incident Number", "CHAR", "OPTIONAL").max(15),
				field("1000000000", "Description", "CHAR", "REQUIRED").max(100),
				field("1000000151", "Detailed Decription", "CHAR", "OPTIONAL").max(4000),
				field("1000000163", "Impact", "ENUM", "REQUIRED").selections(impacts),
				field("1000000162", "Urgency", "ENUM", "REQUIRED").selections(urgencies),
				field("1000000099", "Service_Type", "ENUM", "REQUIRED").selections(serviceTypes),
				field("1000000215", "Reported Source", "ENUM", "REQUIRED").selections(sources),
				field("4", "Assignee Login ID", "CHAR", "OPTIONAL").max(254),
				field("301921200", "Login_ID", "CHAR", "REQUIRED").max(254),
				field("1000000076", "z1D_Action", "CHAR", "OPTIONAL").max(40)));
		addForm(WORK_LOG, "WLG", true, core("Work Log ID",
				field("1000000161", "Incident Number", "CHAR", "REQUIRED").max(15),
				field("1000000170", "Work Log Type", "ENUM", "REQUIRED").selections("General Information",
						"Chat", "Email System", "Phone Log", "Resolution Communications").initial("General Information"),
				field("1000000761", "Secure Work Log", "ENUM", "OPTIONAL").selections("Yes", "No").initial("No"),
				field("1000000000", "Description", "CHAR", "OPTIONAL").max(100),
				field("1000000151", "Detailed Description", "CHAR", "OPTIONAL").max(4000),
				field("1000002765", "View Access", "ENUM", "OPTIONAL").selections("Internal", "Public"),
				field("1000000159", "Work Log Submitter", "CHAR", "OPTIONAL").max(254),
				field("1000003974", "Communication Source", "ENUM", "OPTIONAL").selections("Email", "Fax", "Phone",
						"Voice Mail", "Walk In", "Pager", "System Assignment", "Web", "Other"),
				field("1000000351", "z2AF Work Log01", "ATTACHMENT", "OPTIONAL"),
				field("1000000352", "z2AF Work Log02", "ATTACHMENT", "OPTIONAL"),
				field("1000000353", "z2AF Work Log03", "ATTACHMENT", "OPTIONAL")));
		addForm("CFG:Attachments", "ATT", false, core("CFG Attachment ID",
				field("301389300", "Request ID01", "CHAR", "REQUIRED").max(15),
				field("301389400", "z2AF Work Log01", "ATTACHMENT", "OPTIONAL"),
				field("301389500", "Attachment Submit Date", "TIME", "OPTIONAL"),
				field("301389600", "Attachment Submitter", "CHAR", "OPTIONAL").max(254)));
	}

	/**
	 * An AR System qualification on a form's entries: {@code 'field'} (a name or an id) compared by {@code =},
	 * {@code !=}, {@code <}, {@code >}, {@code <=}, {@code >=} or {@code LIKE} (with {@code %} and {@code _}) to a
	 * {@code "text"} ({@code ""} for a quote), a number, {@code $NULL$} (or {@code null}) or another field, joined by
	 * {@code AND}, {@code OR}, {@code NOT} and brackets. A comparison with an empty field holds only for
	 * {@code = $NULL$}. Times compare as times, numbers as numbers, selections by name or by their number.
	 */
	private static final class Qualification {

		private static final Object NULL = new Object();
		private static final Pattern WORD = Pattern.compile("[A-Za-z$_][A-Za-z0-9$_]*");

		private final Form form;
		private final String text;
		private int at;

		Qualification(Form form, String text) {
			this.form = form;
			this.text = text;
		}

		Predicate<Map<String, Object>> parse() {
			Predicate<Map<String, Object>> predicate = or();
			skipBlanks();
			if (at < text.length()) {
				throw error();
			}
			return predicate;
		}

		private Predicate<Map<String, Object>> or() {
			Predicate<Map<String, Object>> predicate = and();
			while (keyword("OR") || symbol("||")) {
				predicate = predicate.or(and());
			}
			return predicate;
		}

		private Predicate<Map<String, Object>> and() {
			Predicate<Map<String, Object>> predicate = not();
			while (keyword("AND") || symbol("&&")) {
				predicate = predicate.and(not());
			}
			return predicate;
		}

		private Predicate<Map<String, Object>> not() {
			if (keyword("NOT")) {
				return not().negate();
			}
			skipBlanks();
			if (text.startsWith("!", at) && !text.startsWith("!=", at)) {
				at++;
				return not().negate();
			}
			if (symbol("(")) {
				Predicate<Map<String, Object>> inner = or();
				if (!symbol(")")) {
					throw error();
				}
				return inner;
			}
			return comparison();
		}

		private Predicate<Map<String, Object>> comparison() {
			Object left = operand();
			String operator = operator();
			Object right = operand();
			FormField field = left instanceof FormField ? (FormField) left
					: right instanceof FormField ? (FormField) right : null;
			return values -> holds(field, resolve(left, values), operator, resolve(right, values));
		}

		private static Object resolve(Object operand, Map<String, Object> values) {
			return operand instanceof FormField ? values.get(((FormField) operand).name) : operand;
		}

		private static boolean holds(FormField field, Object left, String operator, Object right) {
			if (left == NULL || right == NULL) {
				boolean empty = isEmpty(left == NULL ? right : left);
				return "=".equals(operator) ? empty : "!=".equals(operator) && !empty;
			}
			if (isEmpty(left) || isEmpty(right)) {
				return false;
			}
			if ("LIKE".equals(operator)) {
				return like(String.valueOf(left), String.valueOf(right));
			}
			int comparison = compareKeys(key(field, left), key(field, right));
			switch (operator) {
			case "=":
				return comparison == 0;
			case "!=":
				return comparison != 0;
			case "<":
				return comparison < 0;
			case ">":
				return comparison > 0;
			case "<=":
				return comparison <= 0;
			default:
				return comparison >= 0;
			}
		}

		private static boolean isEmpty(Object value) {
			return value == null || value == NULL || "".equals(value);
		}

		/**
		 * The value as the field's type compares it: times as seconds, numbers as decimals, selections by name.
		 */
		static Comparable<?> key(FormField field, Object value) {
			if (value == null) {
				return null;
			}
			String type = field == null ? "CHAR" : field.type;
			switch (type) {
			case "TIME":
				return value instanceof BigDecimal ? ((BigDecimal) value).longValue()
						: time(field, new JsonPrimitive(value.toString())).getEpochSecond();
			case "INTEGER":
			case "REAL":
				return new BigDecimal(value.toString());
			case "ENUM":
				if (value instanceof BigDecimal && ((BigDecimal) value).intValue() < field.selections.size()) {
					return field.selections.get(((BigDecimal) value).intValue());
				}
				return value.toString();
			default:
				return value.toString();
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		static int compareKeys(Comparable left, Comparable right) {
			if (left.getClass() != right.getClass()) {
				return left.toString().compareTo(right.toString());
			}
			return left.compareTo(right);
		}

		private static boolean like(String value, String pattern) {
			StringBuilder regex = new StringBuilder();
			for (char c : pattern.toCharArray()) {
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
			}
			return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
		}

		private Object operand() {
			skipBlanks();
			if (at >= text.length()) {
				throw error();
			}
			char c = text.charAt(at);
			if (c == '\'') {
				int end = text.indexOf('\'', at + 1);
				if (end < 0) {
					throw error();
				}
				String name = text.substring(at + 1, end);
				at = end + 1;
				FormField field = form.field(name);
				if (field == null) {
					throw new Failure(400, "Qualification line error", "field " + name + " is not on " + form.name);
				}
				return field;
			}
			if (c == '"') {
				StringBuilder value = new StringBuilder();
				at++;
				while (true) {
					if (at >= text.length()) {
						throw error();
					}
					if (text.charAt(at) == '"') {
						if (text.startsWith("\"\"", at)) {
							value.append('"');
							at += 2;
							continue;
						}
						at++;
						return value.toString();
					}
					value.append(text.charAt(at++));
				}
			}
			int start = at;
			if (c == '-' || Character.isDigit(c)) {
				at++;
				while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
					at++;
				}
				try {
					return new BigDecimal(text.substring(start, at));
				} catch (NumberFormatException e) {
					throw error();
				}
			}
			java.util.regex.Matcher word = WORD.matcher(text).region(at, text.length());
			if (word.lookingAt() && ("$NULL$".equals(word.group()) || "null".equalsIgnoreCase(word.group()))) {
				at = word.end();
				return NULL;
			}
			throw error();
		}

		private String operator() {
			skipBlanks();
			for (String operator : List.of("!=", "<=", ">=", "=", "<", ">")) {
				if (text.startsWith(operator, at)) {
					at += operator.length();
					return operator;
				}
			}
			if (keyword("LIKE")) {
				return "LIKE";
			}
			throw error();
		}

		private boolean keyword(String keyword) {
			skipBlanks();
			java.util.regex.Matcher word = WORD.matcher(text).region(at, text.length());
			if (word.lookingAt() && word.group().equalsIgnoreCase(keyword)) {
				at = word.end();
				return true;
			}
			return false;
		}

		private boolean symbol(String symbol) {
			skipBlanks();
			if (text.startsWith(symbol, at)) {
				at += symbol.length();
				return true;
			}
			return false;
		}

		private void skipBlanks() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		private Failure error() {
			return new Failure(400, "Qualification line error", "at position " + (at + 1) + " of " + text);
		}
	}
}
