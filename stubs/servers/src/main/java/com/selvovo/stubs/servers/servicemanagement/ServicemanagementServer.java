/*
 * Stand-in for Cherwell Service Management's REST API (V1), as the Service Management connector (068) calls it: the
 * token endpoint (password grant with the API client key), server info, business object summaries and schemas,
 * saving, searching (filters, sorting, pages) and deleting business objects, their relationships (related objects,
 * link and unlink), field value lookups and users.
 */
package com.selvovo.stubs.servers.servicemanagement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Cherwell Service Management's REST API as the Service Management connector calls it: {@code /token} issues bearer
 * tokens for the user and secret the stand-in was started with, and the API client key {@link #CLIENT_ID}; every
 * call under {@code /api/V1} but serviceInfo must carry one. Three business objects are seeded at start, Incident,
 * Task and Customer, with their fields, relationships, value lists and three users; incidents and tasks saved through
 * the API are kept in memory with their links. Dates are local times of the server's offset, written as
 * {@code M/d/yyyy h:mm:ss a}. Searches filter on field values, sort on one field and answer pages whose
 * {@code pageNumber} is the 1-based row the page starts at (as the connector counts it), {@code pageSize} rows long.
 */
public class ServicemanagementServer extends StandIn {

	/** The key of the seeded API client, which every token request must name. */
	public static final String CLIENT_ID = "7a1c2e34-5b6d-4f70-8a9b-0c1d2e3f4a5b";

	private static final String API = "/api/V1";

	/** The server's offset from UTC, as serviceInfo answers it; business object dates are local times of it. */
	private static final ZoneOffset OFFSET = ZoneOffset.ofHours(-5);

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", Locale.US);

	/** Dates as clients send them: minutes and seconds may lack their leading zero, seconds may be left out. */
	private static final DateTimeFormatter DATE_TIME_IN = DateTimeFormatter.ofPattern("M/d/yyyy h:m[:s] a",
			Locale.US);

	/** Text fields that hold the record id of a user. */
	private static final List<String> USER_FIELDS = List.of("OwnedByID", "CreatedByID", "LastModifiedByID");

	/**
	 * An error of the API: the status and the body in the tool's shape.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final JsonObject body;

		Failure(int status, JsonObject body) {
			super(body.toString());
			this.status = status;
			this.body = body;
		}

		/** A business object error: status 500 with the error code and message. */
		static Failure of(String errorCode, String errorMessage) {
			JsonObject body = new JsonObject();
			body.addProperty("errorCode", errorCode);
			body.addProperty("errorMessage", errorMessage);
			body.addProperty("hasError", true);
			return new Failure(500, body);
		}

		/** An error of the token endpoint: status 400 in the OAuth shape. */
		static Failure ofToken(String error, String description) {
			JsonObject body = new JsonObject();
			body.addProperty("error", error);
			body.addProperty("error_description", description);
			return new Failure(400, body);
		}
	}

	/**
	 * A kind of business object: its summary, field definitions by id, relationships, the value lists of its
	 * validated fields and the summaries of its group members.
	 */
	private static final class BusinessObject {
		final String busObId;
		final String name;
		final String displayName;
		final String kind;
		final Map<String, JsonObject> fields = new LinkedHashMap<>();
		final Map<String, JsonObject> relationships = new LinkedHashMap<>();
		/** The values of each validated field by field name, by the value of the field it depends on ("" if none). */
		final Map<String, Map<String, List<String>>> valueLists = new HashMap<>();
		/** The field that each dependent validated field depends on, by field name. */
		final Map<String, String> dependsOn = new HashMap<>();
		final List<JsonObject> groupMembers = new ArrayList<>();
		/** The name of the field that holds the public id. */
		String publicIdField;

		BusinessObject(String busObId, String name, String displayName, String kind) {
			this.busObId = busObId;
			this.name = name;
			this.displayName = displayName;
			this.kind = kind;
		}

		JsonObject field(String name) {
			return fields.values().stream().filter(field -> field.get("name").getAsString().equals(name)).findFirst()
					.orElse(null);
		}

		String fieldId(String name) {
			JsonObject field = field(name);
			return field == null ? null : field.get("fieldId").getAsString();
		}

		JsonObject summary() {
			JsonObject summary = new JsonObject();
			summary.addProperty("busObId", busObId);
			summary.addProperty("name", name);
			summary.addProperty("displayName", displayName);
			summary.addProperty("major", "Major".equals(kind));
			summary.addProperty("supporting", "Supporting".equals(kind));
			summary.addProperty("lookup", "Lookup".equals(kind));
			summary.addProperty("group", !groupMembers.isEmpty());
			summary.addProperty("firstRecIdField", fieldId("RecID"));
			JsonArray members = new JsonArray();
			groupMembers.forEach(members::add);
			summary.add("groupSummaries", members);
			return summary;
		}
	}

	/**
	 * A saved business object: its values by field id.
	 */
	private static final class Record {
		final BusinessObject type;
		final String recId;
		final String publicId;
		final Map<String, String> values = new LinkedHashMap<>();

		Record(BusinessObject type, String recId, String publicId) {
			this.type = type;
			this.recId = recId;
			this.publicId = publicId;
		}
	}

	/**
	 * A link of two records through a relationship, from the parent's side.
	 */
	private record Link(String relationshipId, String parentRecId, String childRecId) {
	}

	private final Map<String, BusinessObject> businessObjects = new LinkedHashMap<>();
	private final Map<String, Record> records = new LinkedHashMap<>();
	private final List<Link> links = new ArrayList<>();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	/** The login id of the user of each token issued. */
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> loginIds = new HashMap<>();
	/** The relationship on the other side of each relationship that has one. */
	private final Map<String, String> inverses = new HashMap<>();

	public ServicemanagementServer(String user, String secret) {
		super(user, secret);
		seedUser(user, "Casey", "Morgan", "casey.morgan@example.com");
		seedUser("rortega", "Robin", "Ortega", "robin.ortega@example.com");
		seedUser("slee", "Sam", "Lee", "sam.lee@example.com");
		seedBusinessObjects();
	}

	private void seedUser(String loginId, String firstName, String lastName, String email) {
		String recordId = "us" + nextId();
		JsonObject user = new JsonObject();
		user.addProperty("recordId", recordId);
		user.addProperty("publicId", firstName + " " + lastName);
		user.addProperty("displayName", loginId);
		user.addProperty("shortDisplayName", firstName);
		user.addProperty("accountLocked", false);
		JsonArray fields = new JsonArray();
		fields.add(value("bo-userinfo:FirstName", "FirstName", "First Name", firstName));
		fields.add(value("bo-userinfo:LastName", "LastName", "Last Name", lastName));
		fields.add(value("bo-userinfo:FullName", "FullName", "Full Name", firstName + " " + lastName));
		fields.add(value("bo-userinfo:Email", "Email", "Email", email));
		user.add("fields", fields);
		user.addProperty("errorCode", (String) null);
		user.addProperty("errorMessage", (String) null);
		user.addProperty("hasError", false);
		users.put(recordId, user);
		loginIds.put(loginId, recordId);
	}

	private void seedBusinessObjects() {
		BusinessObject incident = businessObject("bo-incident", "Incident", "Incident", "Major");
		BusinessObject task = businessObject("bo-task", "Task", "Task", "Supporting");
		BusinessObject customer = businessObject("bo-customer", "Customer", "Customer", "Major");

		systemFields(incident, "IncidentID", "Incident ID");
		field(incident, "ShortDescription", "Short Description", "Text").addProperty("maximumSize", "250");
		field(incident, "Description", "Description", "Text");
		field(incident, "Priority", "Priority", "Text").addProperty("maximumSize", "10");
		validated(incident, "Status", "Status", null, Map.of("", List.of("New", "In Progress", "Resolved", "Closed")));
		validated(incident, "Service", "Service", null,
				Map.of("", List.of("Email and Collaboration", "Printing")));
		validated(incident, "Category", "Category", "Service", Map.of("Email and Collaboration",
				List.of("Outage", "Request"), "Printing", List.of("Paper Jam", "Toner")));
		field(incident, "OwnedByID", "Owned By ID", "Text");
		field(incident, "DueDate", "Due Date", "DateTime").addProperty("hasTime", true);
		field(incident, "FollowUpDate", "Follow-up Date", "Date");
		field(incident, "Cost", "Cost", "Number").addProperty("decimalDigits", 2);
		field(incident, "MajorIncident", "Major Incident", "Logical");
		JsonObject touches = field(incident, "Stat_NumberOfTouches", "Number of Touches", "Number");
		touches.addProperty("readOnly", true);
		touches.addProperty("autoFill", true);
		relationship(incident, "rel-incident-owns-tasks", "Incident Owns Tasks", "OneToMany", task);
		relationship(incident, "rel-incident-owned-by-customer", "Incident Owned By Customer", "OneToOne", customer);

		systemFields(task, "TaskID", "Task ID");
		field(task, "Title", "Title", "Text").addProperty("required", true);
		field(task, "Description", "Description", "Text");
		validated(task, "Status", "Status", null,
				Map.of("", List.of("New", "Acknowledged", "In Progress", "Completed")));
		field(task, "TaskTypeID", "Task Type ID", "Text");
		field(task, "TaskTypeName", "Task Type", "Text");
		field(task, "OwnedByID", "Owned By ID", "Text");
		relationship(task, "rel-task-owned-by-incident", "Task Owned by Incident", "OneToOne", incident);
		relationship(task, "rel-task-links-dependent-tasks", "Task Links the Dependent Task", "OneToMany", task);
		task.groupMembers.add(new BusinessObject("bo-task-workitem", "TaskWorkItem", "Work Item", "Supporting")
				.summary());
		task.groupMembers.add(new BusinessObject("bo-task-approval", "TaskApproval", "Approval", "Supporting")
				.summary());
		inverses.put("rel-incident-owns-tasks", "rel-task-owned-by-incident");
		inverses.put("rel-task-owned-by-incident", "rel-incident-owns-tasks");

		systemFields(customer, "CustomerID", "Customer ID");
		field(customer, "FullName", "Full Name", "Text");
	}

	private BusinessObject businessObject(String busObId, String name, String displayName, String kind) {
		BusinessObject businessObject = new BusinessObject(busObId, name, displayName, kind);
		businessObjects.put(busObId, businessObject);
		return businessObject;
	}

	/**
	 * The fields the tool fills itself: record id, public id, who created and last changed the record and when.
	 */
	private void systemFields(BusinessObject type, String publicIdName, String publicIdLabel) {
		for (String[] system : new String[][] { { "RecID", "RecID", "Text" }, { publicIdName, publicIdLabel, "Text" },
				{ "CreatedDateTime", "Created Date Time", "DateTime" },
				{ "LastModifiedDateTime", "Last Modified Date Time", "DateTime" },
				{ "CreatedByID", "Created By ID", "Text" }, { "LastModifiedByID", "Last Modified By ID", "Text" } }) {
			JsonObject field = field(type, system[0], system[1], system[2]);
			field.addProperty("readOnly", true);
			field.addProperty("autoFill", true);
			field.addProperty("hasTime", system[2].equals("DateTime"));
		}
		type.field("RecID").addProperty("required", true);
		type.publicIdField = publicIdName;
	}

	private JsonObject field(BusinessObject type, String name, String displayName, String fieldType) {
		JsonObject field = new JsonObject();
		String fieldId = type.busObId + ":" + name;
		field.addProperty("fieldId", fieldId);
		field.addProperty("name", name);
		field.addProperty("displayName", displayName);
		field.addProperty("description", displayName + " of the " + type.displayName.toLowerCase(Locale.ROOT));
		field.addProperty("details", "");
		field.addProperty("category", "");
		field.addProperty("type", fieldType);
		field.addProperty("typeLocalized", fieldType);
		field.addProperty("maximumSize", "");
		field.addProperty("wholeDigits", fieldType.equals("Number") ? 8 : 0);
		field.addProperty("decimalDigits", 0);
		field.addProperty("hasDate", fieldType.startsWith("Date"));
		field.addProperty("hasTime", false);
		field.addProperty("validated", false);
		field.addProperty("readOnly", false);
		field.addProperty("required", false);
		field.addProperty("autoFill", false);
		field.addProperty("calculated", false);
		field.addProperty("enabled", true);
		field.addProperty("isFullTextSearchable", fieldType.equals("Text"));
		type.fields.put(fieldId, field);
		return field;
	}

	private void validated(BusinessObject type, String name, String displayName, String dependsOn,
			Map<String, List<String>> values) {
		field(type, name, displayName, "Text").addProperty("validated", true);
		type.valueLists.put(name, values);
		if (dependsOn != null) {
			type.dependsOn.put(name, dependsOn);
		}
	}

	private void relationship(BusinessObject type, String relationshipId, String displayName, String cardinality,
			BusinessObject target) {
		JsonObject relationship = new JsonObject();
		relationship.addProperty("relationshipId", relationshipId);
		relationship.addProperty("displayName", displayName);
		relationship.addProperty("description", displayName);
		relationship.addProperty("cardinality", cardinality);
		relationship.addProperty("target", target.busObId);
		relationship.add("fieldDefinitions", new JsonArray());
		type.relationships.put(relationshipId, relationship);
	}

	@Override
	protected void routes() {
		on("POST", "/token", this::token);
		on("GET", API + "/serviceInfo", this::serviceInfo);
		on("GET", API + "/getbusinessobjectsummaries/type/{type}", this::summaries);
		on("GET", API + "/getbusinessobjectsummary/busobname/{name}", this::summaryByName);
		on("GET", API + "/getbusinessobjectsummary/busobid/{busObId}", this::summaryById);
		on("GET", API + "/getbusinessobjectschema/busobid/{busObId}", this::schema);
		on("POST", API + "/fieldvalueslookup", this::fieldValues);
		on("POST", API + "/savebusinessobject", this::save);
		on("POST", API + "/getsearchresults", this::search);
		on("DELETE", API + "/deletebusinessobject/busobid/{busObId}/busobrecid/{recId}", this::delete);
		on("GET", API + "/getrelatedbusinessobject/parentbusobid/{busObId}/parentbusobrecid/{recId}"
				+ "/relationshipid/{relationshipId}", this::related);
		on("GET", API + "/linkrelatedbusinessobject/parentbusobid/{busObId}/parentbusobrecid/{recId}"
				+ "/relationshipid/{relationshipId}/busobid/{childBusObId}/busobrecid/{childRecId}", this::link);
		on("DELETE", API + "/unlinkrelatedbusinessobject/parentbusobid/{busObId}/parentbusobrecid/{recId}"
				+ "/relationshipid/{relationshipId}/busobid/{childBusObId}/busobrecid/{childRecId}", this::unlink);
		on("GET", API + "/getlistofusers", this::listUsers);
		on("GET", API + "/getuserbyrecid/recid/{recId}", this::user);
	}

	/**
	 * Registers a route whose handler runs alone and answers its failures in the tool's error shapes.
	 */
	private void on(String method, String pattern, Handler handler) {
		route(method, pattern, exchange -> {
			synchronized (this) {
				try {
					handler.handle(exchange);
				} catch (Failure failure) {
					exchange.json(failure.status, failure.body);
				}
			}
		});
	}

	/**
	 * The token request and server info need no token; everything else a bearer token issued here.
	 */
	@Override
	protected boolean authorize(Exchange exchange) {
		if (exchange.path().equals("/token") || exchange.path().equals(API + "/serviceInfo")) {
			return true;
		}
		synchronized (this) {
			return tokens.containsKey(exchange.bearer());
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("Message", "Authorization has been denied for this request.");
		exchange.json(401, body);
	}

	private void token(Exchange exchange) throws IOException {
		Map<String, List<String>> form = exchange.form();
		if (!"password".equals(first(form, "grant_type"))) {
			throw Failure.ofToken("unsupported_grant_type", "The grant type is not supported.");
		}
		if (!CLIENT_ID.equals(first(form, "client_id"))) {
			throw Failure.ofToken("invalid_client_id", "The client id is not valid.");
		}
		if (!user.equals(first(form, "username")) || !secret.equals(first(form, "password"))) {
			throw Failure.ofToken("invalid_grant", "The user name or password is incorrect.");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token);
		answer.addProperty("token_type", "bearer");
		// Tokens issued here never expire, whatever expires_in says, whereas the real service
		// stops accepting a token once that lifetime has run out.
		answer.addProperty("expires_in", 1199);
		// This refresh token is never stored, and a refresh_token grant is refused as unsupported
		// at the grant type check, whereas the real token endpoint exchanges a refresh token for a
		// new access token.
		answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		answer.addProperty("as:client_id", CLIENT_ID);
		answer.addProperty("username", user);
		exchange.json(200, answer);
	}

	private static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private void serviceInfo(Exchange exchange) throws IOException {
		JsonObject info = new JsonObject();
		info.addProperty("apiVersion", "10.2.0");
		info.addProperty("csmCulture", "en-US");
		info.addProperty("csmVersion", "10.2.0");
		JsonObject timeZone = new JsonObject();
		timeZone.addProperty("DisplayName", "(UTC-05:00) Eastern Time (US & Canada)");
		timeZone.addProperty("Id", "Eastern Standard Time");
		// a TimeSpan, as the tool writes it: no sign when not negative
		int seconds = OFFSET.getTotalSeconds();
		timeZone.addProperty("BaseUtcOffset", String.format("%s%02d:%02d:00", seconds < 0 ? "-" : "",
				Math.abs(seconds) / 3600, Math.abs(seconds) / 60 % 60));
		info.add("timeZone", timeZone);
		exchange.json(200, info);
	}

	/**
	 * The summaries of all business objects, or those of one kind (Major, Supporting, Lookup, Groups).
	 */
	private void summaries(Exchange exchange) throws IOException {
		String kind = exchange.pathVariable("type");
		JsonArray answer = new JsonArray();
		for (BusinessObject type : businessObjects.values()) {
			if (kind.equalsIgnoreCase("All") || kind.equalsIgnoreCase(type.kind)
					|| kind.equalsIgnoreCase("Groups") && !type.groupMembers.isEmpty()) {
				answer.add(type.summary());
			}
		}
		exchange.json(200, answer);
	}

	private void summaryByName(Exchange exchange) throws IOException {
		JsonArray answer = new JsonArray();
		businessObjects.values().stream().filter(type -> type.name.equalsIgnoreCase(exchange.pathVariable("name")))
				.forEach(type -> answer.add(type.summary()));
		exchange.json(200, answer);
	}

	private void summaryById(Exchange exchange) throws IOException {
		JsonArray answer = new JsonArray();
		BusinessObject type = businessObjects.get(exchange.pathVariable("busObId"));
		if (type != null) {
			answer.add(type.summary());
		}
		exchange.json(200, answer);
	}

	private void schema(Exchange exchange) throws IOException {
		BusinessObject type = type(exchange.pathVariable("busObId"));
		JsonObject schema = new JsonObject();
		schema.addProperty("busObId", type.busObId);
		schema.addProperty("name", type.name);
		schema.addProperty("firstRecIdField", type.fieldId("RecID"));
		JsonArray fields = new JsonArray();
		type.fields.values().forEach(fields::add);
		schema.add("fieldDefinitions", fields);
		JsonArray relationships = new JsonArray();
		if ("true".equalsIgnoreCase(exchange.query("includerelationships"))) {
			type.relationships.values().forEach(relationships::add);
		}
		schema.add("relationships", relationships);
		schema.add("gridDefinitions", new JsonArray());
		schema.addProperty("hasError", false);
		exchange.json(200, schema);
	}

	/**
	 * The values of a validated field; for a field that depends on another, those for the other's value among the
	 * fields sent, else all.
	 */
	private void fieldValues(Exchange exchange) throws IOException {
		JsonObject lookup = exchange.jsonObject();
		BusinessObject type = type(string(lookup, "busObId"));
		JsonObject field = type.fields.get(string(lookup, "fieldId"));
		Map<String, List<String>> lists = field == null ? null : type.valueLists.get(string(field, "name"));
		if (lists == null) {
			throw Failure.of("EXPRESSIONNOTFOUND", "No validation list for field " + string(lookup, "fieldId"));
		}
		String dependsOnId = type.fieldId(type.dependsOn.getOrDefault(string(field, "name"), ""));
		String dependsOnValue = null;
		for (JsonElement sent : array(lookup, "fields")) {
			if (string(sent.getAsJsonObject(), "fieldId").equals(dependsOnId)) {
				dependsOnValue = string(sent.getAsJsonObject(), "value");
			}
		}
		List<String> values = new ArrayList<>();
		for (Map.Entry<String, List<String>> list : lists.entrySet()) {
			if (dependsOnValue == null || list.getKey().equals(dependsOnValue)) {
				values.addAll(list.getValue());
			}
		}
		JsonObject answer = new JsonObject();
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		answer.add("values", array);
		answer.addProperty("hasError", false);
		exchange.json(200, answer);
	}

	/**
	 * Creates a business object (no record id given) or changes the one of the record id (or public id): the dirty
	 * fields that are not read-only are checked and taken, then the tool's own fields are set.
	 */
	private void save(Exchange exchange) throws IOException {
		JsonObject save = exchange.jsonObject();
		BusinessObject type = type(string(save, "busObId"));
		String recId = string(save, "busObRecId");
		String publicId = string(save, "busObPublicId");
		Record record;
		if (recId != null && !recId.isEmpty() || publicId != null && !publicId.isEmpty()) {
			record = records.values().stream()
					.filter(stored -> stored.type == type
							&& (recId != null && !recId.isEmpty() ? stored.recId.equals(recId)
									: stored.publicId.equals(publicId)))
					.findFirst().orElseThrow(() -> recordNotFound(type, recId != null ? recId : publicId));
		} else {
			record = null;
		}
		Map<String, String> values = new LinkedHashMap<>(record == null ? Map.of() : record.values);
		for (JsonElement element : array(save, "fields")) {
			JsonObject sent = element.getAsJsonObject();
			JsonObject field = type.fields.get(string(sent, "fieldId"));
			if (field == null) {
				throw Failure.of("FIELDNOTFOUND", "Field " + string(sent, "fieldId") + " not found on " + type.name);
			}
			if (sent.has("dirty") && sent.get("dirty").getAsBoolean() && !field.get("readOnly").getAsBoolean()) {
				values.put(string(field, "fieldId"), normalize(field, string(sent, "value")));
			}
		}
		if (record == null) {
			for (JsonObject field : type.fields.values()) {
				values.computeIfAbsent(string(field, "fieldId"), fieldId -> normalize(field, null));
			}
			long id = nextId();
			record = new Record(type, "rec" + id, String.valueOf(id));
			values.put(type.fieldId("RecID"), record.recId);
			values.put(type.fieldId(type.publicIdField), record.publicId);
			values.put(type.fieldId("CreatedDateTime"), DATE_TIME.format(now().atOffset(OFFSET)));
			values.put(type.fieldId("CreatedByID"), signedIn(exchange));
			if (type.field("Status") != null && values.getOrDefault(type.fieldId("Status"), "").isEmpty()) {
				values.put(type.fieldId("Status"), type.valueLists.get("Status").get("").get(0));
			}
		}
		check(type, values);
		values.put(type.fieldId("LastModifiedDateTime"), DATE_TIME.format(now().atOffset(OFFSET)));
		values.put(type.fieldId("LastModifiedByID"), signedIn(exchange));
		if (type.field("Stat_NumberOfTouches") != null) {
			String touches = values.getOrDefault(type.fieldId("Stat_NumberOfTouches"), "0");
			values.put(type.fieldId("Stat_NumberOfTouches"), String.valueOf(Long.parseLong(touches) + 1));
		}
		record.values.clear();
		record.values.putAll(values);
		records.put(record.recId, record);
		exchange.json(200, handle(record));
	}

	/**
	 * A value as the tool stores it: numbers to their decimal digits, logicals as True or False (an empty number is
	 * 0, an empty logical False), dates written anew.
	 */
	private static String normalize(JsonObject field, String value) {
		String text = value == null ? "" : value.trim();
		if (text.isEmpty()) {
			text = string(field, "type").equals("Number") ? "0" : string(field, "type").equals("Logical") ? "False" : "";
		}
		if (text.isEmpty()) {
			return "";
		}
		try {
			switch (string(field, "type")) {
			case "Number":
				BigDecimal number = new BigDecimal(text).setScale(field.get("decimalDigits").getAsInt(),
						RoundingMode.HALF_UP);
				if (number.precision() - number.scale() > field.get("wholeDigits").getAsInt()) {
					throw notValid(field, value);
				}
				return number.toPlainString();
			case "Logical":
				if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
					throw notValid(field, value);
				}
				return Boolean.parseBoolean(text) ? "True" : "False";
			case "DateTime":
				return DATE_TIME.format(LocalDateTime.parse(text, DATE_TIME_IN));
			case "Date":
				return DATE_TIME.format(LocalDateTime.parse(text, DATE_TIME_IN).toLocalDate().atStartOfDay());
			default:
				return value;
			}
		} catch (NumberFormatException | DateTimeParseException e) {
			throw notValid(field, value);
		}
	}

	/**
	 * Validated fields must hold a value of their list (for the value of the field they depend on), user fields the
	 * record id of a user.
	 */
	private void check(BusinessObject type, Map<String, String> values) {
		for (JsonObject field : type.fields.values()) {
			String value = values.getOrDefault(string(field, "fieldId"), "");
			String name = string(field, "name");
			if (value.isEmpty()) {
				continue;
			}
			Map<String, List<String>> lists = type.valueLists.get(name);
			if (lists != null) {
				String dependsOn = type.dependsOn.get(name);
				List<String> allowed = lists.get(dependsOn == null ? "" : values.getOrDefault(type.fieldId(dependsOn), ""));
				if (allowed == null || !allowed.contains(value)) {
					throw notValid(field, value);
				}
			}
			if (USER_FIELDS.contains(name) && !users.containsKey(value)) {
				throw notValid(field, value);
			}
		}
	}

	private static Failure notValid(JsonObject field, String value) {
		return Failure.of("ValueNotValid", "Value '" + value + "' is not valid for field " + string(field, "name"));
	}

	/**
	 * The business objects of the type whose fields equal the filters' values, sorted on the sort fields; all of them
	 * or the page of {@code pageSize} rows from row {@code pageNumber} on. All fields or those asked for.
	 */
	private void search(Exchange exchange) throws IOException {
		JsonObject request = exchange.jsonObject();
		BusinessObject type = type(string(request, "busObId"));
		// A filter matches only when the field's stored text equals its value exactly. Any
		// operator the filter names is ignored, unlike the real search, which applies operators
		// such as contains or greater than.
		List<Record> found = records.values().stream().filter(record -> record.type == type)
				.filter(record -> list(array(request, "filters")).stream().map(JsonElement::getAsJsonObject)
						.allMatch(filter -> string(filter, "value")
								.equals(record.values.getOrDefault(string(filter, "fieldId"), ""))))
				.collect(Collectors.toList());
		for (JsonElement sorting : reversed(array(request, "sorting"))) {
			JsonObject sort = sorting.getAsJsonObject();
			Comparator<Record> order = comparator(type, string(sort, "fieldId"));
			found.sort(sort.has("sortDirection") && sort.get("sortDirection").getAsInt() == 1 ? order.reversed() : order);
		}
		int total = found.size();
		if (request.has("pageSize") && request.get("pageSize").getAsInt() > 0) {
			int from = Math.min(Math.max(request.get("pageNumber").getAsInt(), 1) - 1, total);
			found = found.subList(from, Math.min(from + request.get("pageSize").getAsInt(), total));
		}
		boolean allFields = request.has("includeAllFields") && request.get("includeAllFields").getAsBoolean();
		List<String> fieldIds = list(array(request, "fields")).stream().map(JsonElement::getAsString)
				.collect(Collectors.toList());
		JsonArray businessObjects = new JsonArray();
		for (Record record : found) {
			JsonObject businessObject = handle(record);
			businessObject.addProperty("busObId", type.busObId);
			JsonArray fields = new JsonArray();
			for (JsonObject field : type.fields.values()) {
				if (allFields || fieldIds.isEmpty() || fieldIds.contains(string(field, "fieldId"))) {
					fields.add(value(string(field, "fieldId"), string(field, "name"), string(field, "displayName"),
							record.values.getOrDefault(string(field, "fieldId"), "")));
				}
			}
			businessObject.add("fields", fields);
			businessObjects.add(businessObject);
		}
		JsonObject answer = new JsonObject();
		answer.add("businessObjects", businessObjects);
		answer.addProperty("totalRows", total);
		answer.addProperty("hasError", false);
		exchange.json(200, answer);
	}

	private static List<JsonElement> reversed(JsonArray array) {
		List<JsonElement> list = list(array);
		Collections.reverse(list);
		return list;
	}

	private static List<JsonElement> list(JsonArray array) {
		List<JsonElement> list = new ArrayList<>();
		array.forEach(list::add);
		return list;
	}

	/**
	 * Orders records on a field's values: dates as times, numbers as numbers, other text as text.
	 */
	private static Comparator<Record> comparator(BusinessObject type, String fieldId) {
		JsonObject field = type.fields.get(fieldId);
		if (field == null) {
			throw Failure.of("FIELDNOTFOUND", "Field " + fieldId + " not found on " + type.name);
		}
		String fieldType = string(field, "type");
		return (left, right) -> {
			String one = left.values.getOrDefault(fieldId, "");
			String other = right.values.getOrDefault(fieldId, "");
			if (one.isEmpty() || other.isEmpty()) {
				return Boolean.compare(!one.isEmpty(), !other.isEmpty());
			} else if (fieldType.startsWith("Date")) {
				return LocalDateTime.parse(one, DATE_TIME).compareTo(LocalDateTime.parse(other, DATE_TIME));
			} else if (fieldType.equals("Number")) {
				return new BigDecimal(one).compareTo(new BigDecimal(other));
			}
			return one.compareToIgnoreCase(other);
		};
	}

	private void delete(Exchange exchange) throws IOException {
		Record record = record(exchange.pathVariable("busObId"), exchange.pathVariable("recId"));
		records.remove(record.recId);
		links.removeIf(link -> link.parentRecId().equals(record.recId) || link.childRecId().equals(record.recId));
		exchange.json(200, handle(record));
	}

	/**
	 * The records related to the parent through the relationship, whether linked from this side or from the other.
	 */
	private void related(Exchange exchange) throws IOException {
		Record parent = record(exchange.pathVariable("busObId"), exchange.pathVariable("recId"));
		String relationshipId = relationship(parent.type, exchange.pathVariable("relationshipId"));
		boolean allFields = "true".equalsIgnoreCase(exchange.query("allfields"));
		JsonArray related = new JsonArray();
		for (String childRecId : relatedRecIds(relationshipId, parent.recId)) {
			Record child = records.get(childRecId);
			JsonObject businessObject = handle(child);
			businessObject.addProperty("busObId", child.type.busObId);
			JsonArray fields = new JsonArray();
			for (JsonObject field : child.type.fields.values()) {
				if (allFields) {
					fields.add(value(string(field, "fieldId"), string(field, "name"), string(field, "displayName"),
							child.values.getOrDefault(string(field, "fieldId"), "")));
				}
			}
			businessObject.add("fields", fields);
			related.add(businessObject);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("parentBusObId", parent.type.busObId);
		answer.addProperty("parentBusObRecId", parent.recId);
		answer.addProperty("relationshipId", relationshipId);
		answer.add("relatedBusinessObjects", related);
		answer.addProperty("totalRecords", related.size());
		answer.addProperty("hasError", false);
		exchange.json(200, answer);
	}

	private List<String> relatedRecIds(String relationshipId, String recId) {
		String inverse = inverses.get(relationshipId);
		List<String> related = new ArrayList<>();
		for (Link link : links) {
			if (link.relationshipId().equals(relationshipId) && link.parentRecId().equals(recId)) {
				related.add(link.childRecId());
			} else if (link.relationshipId().equals(inverse) && link.childRecId().equals(recId)) {
				related.add(link.parentRecId());
			}
		}
		return related;
	}

	/**
	 * Links the child to the parent; a one-to-one relationship (on either side) lets go of the link it had.
	 */
	private void link(Exchange exchange) throws IOException {
		Record parent = record(exchange.pathVariable("busObId"), exchange.pathVariable("recId"));
		String relationshipId = relationship(parent.type, exchange.pathVariable("relationshipId"));
		Record child = child(exchange, parent, relationshipId);
		if (!relatedRecIds(relationshipId, parent.recId).contains(child.recId)) {
			if ("OneToOne".equals(string(parent.type.relationships.get(relationshipId), "cardinality"))) {
				unlinkAll(relationshipId, parent.recId);
			}
			String inverse = inverses.get(relationshipId);
			if (inverse != null
					&& "OneToOne".equals(string(child.type.relationships.get(inverse), "cardinality"))) {
				unlinkAll(inverse, child.recId);
			}
			links.add(new Link(relationshipId, parent.recId, child.recId));
		}
		exchange.json(200, linkAnswer(parent, relationshipId, child));
	}

	private void unlink(Exchange exchange) throws IOException {
		Record parent = record(exchange.pathVariable("busObId"), exchange.pathVariable("recId"));
		String relationshipId = relationship(parent.type, exchange.pathVariable("relationshipId"));
		Record child = child(exchange, parent, relationshipId);
		String inverse = inverses.get(relationshipId);
		links.removeIf(link -> link.equals(new Link(relationshipId, parent.recId, child.recId))
				|| link.equals(new Link(inverse, child.recId, parent.recId)));
		exchange.json(200, linkAnswer(parent, relationshipId, child));
	}

	private void unlinkAll(String relationshipId, String recId) {
		String inverse = inverses.get(relationshipId);
		links.removeIf(link -> link.relationshipId().equals(relationshipId) && link.parentRecId().equals(recId)
				|| link.relationshipId().equals(inverse) && link.childRecId().equals(recId));
	}

	private Record child(Exchange exchange, Record parent, String relationshipId) {
		Record child = record(exchange.pathVariable("childBusObId"), exchange.pathVariable("childRecId"));
		if (!child.type.busObId.equals(string(parent.type.relationships.get(relationshipId), "target"))) {
			throw Failure.of("GENERALFAILURE",
					"Relationship " + relationshipId + " does not relate " + parent.type.name + " to " + child.type.name);
		}
		return child;
	}

	private static JsonObject linkAnswer(Record parent, String relationshipId, Record child) {
		JsonObject answer = new JsonObject();
		answer.addProperty("parentBusObId", parent.type.busObId);
		answer.addProperty("parentBusObRecId", parent.recId);
		answer.addProperty("relationshipId", relationshipId);
		answer.addProperty("busObId", child.type.busObId);
		answer.addProperty("busObRecId", child.recId);
		answer.addProperty("hasError", false);
		return answer;
	}

	/**
	 * The users, filtered on the kind of their login (all logins here are internal ones).
	 */
	private void listUsers(Exchange exchange) throws IOException {
		String filter = exchange.query("loginidfilter");
		JsonArray list = new JsonArray();
		if (filter == null || filter.equalsIgnoreCase("Both") || filter.equalsIgnoreCase("Internal")) {
			users.values().forEach(list::add);
		}
		JsonObject answer = new JsonObject();
		answer.add("users", list);
		answer.addProperty("hasError", false);
		exchange.json(200, answer);
	}

	private void user(Exchange exchange) throws IOException {
		JsonObject found = users.get(exchange.pathVariable("recId"));
		if (found == null) {
			throw Failure.of("RECORDNOTFOUND", "User " + exchange.pathVariable("recId") + " not found");
		}
		exchange.json(200, found);
	}

	private BusinessObject type(String busObId) {
		BusinessObject type = busObId == null ? null : businessObjects.get(busObId);
		if (type == null) {
			throw Failure.of("BUSOBNOTFOUND", "Business object " + busObId + " not found");
		}
		return type;
	}

	private Record record(String busObId, String recId) {
		BusinessObject type = type(busObId);
		Record record = records.get(recId);
		if (record == null || record.type != type) {
			throw recordNotFound(type, recId);
		}
		return record;
	}

	private static Failure recordNotFound(BusinessObject type, String id) {
		return Failure.of("RECORDNOTFOUND", type.name + " record " + id + " not found");
	}

	private static String relationship(BusinessObject type, String relationshipId) {
		if (!type.relationships.containsKey(relationshipId)) {
			throw Failure.of("RELATIONSHIPNOTFOUND", "Relationship " + relationshipId + " not found on " + type.name);
		}
		return relationshipId;
	}

	private String signedIn(Exchange exchange) {
		return loginIds.get(tokens.get(exchange.bearer()));
	}

	private static JsonObject handle(Record record) {
		JsonObject handle = new JsonObject();
		handle.addProperty("busObPublicId", record.publicId);
		handle.addProperty("busObRecId", record.recId);
		handle.addProperty("errorCode", (String) null);
		handle.addProperty("errorMessage", (String) null);
		handle.addProperty("hasError", false);
		return handle;
	}

	private static JsonObject value(String fieldId, String name, String displayName, String value) {
		JsonObject field = new JsonObject();
		field.addProperty("dirty", false);
		field.addProperty("displayName", displayName);
		field.addProperty("fieldId", fieldId);
		field.addProperty("html", (String) null);
		field.addProperty("name", name);
		field.addProperty("value", value);
		return field;
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonArray array(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray();
	}
}
