// Stand-in for Salesforce's REST API (/services/data/v42.0), as the Salesforce connector (092) calls it: the OAuth
// password grant (/services/oauth2/token) and bearer tokens; the API root, limits, sobjects list and describes,
// list views; records created, read (all or some fields), updated (If-Unmodified-Since), deleted and their child
// relationships; SOQL queries in pages (nextRecordsUrl); files (ContentVersion uploads, ContentDocument,
// ContentDocumentLink) and their content; case comments and feed items as records.
package com.selvovo.stubs.servers.salesforce;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Stand-in for Salesforce's REST API: signs in the user with the secret as password through the OAuth password grant
 * of its connected app ({@link #CONSUMER_KEY}, {@link #CONSUMER_SECRET}), and keeps a small org in memory: the
 * objects Account and Case (with their describes and list views), users, record types, files, attachments, case
 * comments and feed items.
 */
public class SalesforceServer extends StandIn {

	/** The consumer key of the connected app that the stand-in knows. */
	public static final String CONSUMER_KEY = "3MVG9stand.in.connected.app";

	/** The consumer secret of the connected app that the stand-in knows. */
	public static final String CONSUMER_SECRET = "stand-in-consumer-secret-1701";

	static final String API = "/services/data/v42.0";

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.withZone(ZoneOffset.UTC);

	/**
	 * An object of the org: its describe, fields, child relationships, record types and list views.
	 */
	static final class SObjectType {
		final String name;
		final String keyPrefix;
		final JsonObject describe = new JsonObject();
		final Map<String, JsonObject> fields = new LinkedHashMap<>();
		final List<JsonObject> childRelationships = new ArrayList<>();
		final List<JsonObject> recordTypeInfos = new ArrayList<>();
		final List<JsonObject> listViews = new ArrayList<>();

		SObjectType(String name, String label, String keyPrefix) {
			this.name = name;
			this.keyPrefix = keyPrefix;
			describe.addProperty("name", name);
			describe.addProperty("label", label);
			describe.addProperty("keyPrefix", keyPrefix);
			describe.addProperty("custom", false);
			for (String flag : new String[] { "createable", "updateable", "deletable", "queryable", "retrieveable",
					"layoutable" }) {
				describe.addProperty(flag, true);
			}
			describe.addProperty("feedEnabled", false);
			with(field("Id", name + " ID", "id"), "nillable", false, "createable", false, "updateable", false,
					"length", 18);
		}

		SObjectType flag(String flag, boolean value) {
			describe.addProperty(flag, value);
			return this;
		}

		/**
		 * A new field of the object: nillable, createable and updateable unless changed.
		 */
		JsonObject field(String name, String label, String type) {
			JsonObject field = new JsonObject();
			field.addProperty("name", name);
			field.addProperty("label", label);
			field.addProperty("type", type);
			field.addProperty("length", "string".equals(type) ? 255 : 0);
			field.addProperty("nillable", true);
			field.addProperty("createable", true);
			field.addProperty("updateable", true);
			field.addProperty("defaultedOnCreate", false);
			field.addProperty("nameField", false);
			field.addProperty("autoNumber", false);
			field.add("picklistValues", new JsonArray());
			field.add("referenceTo", new JsonArray());
			fields.put(name, field);
			return field;
		}

		/**
		 * A reference field, named as Salesforce names them: AccountId of the relationship Account.
		 */
		JsonObject reference(String name, String label, String... referenceTo) {
			JsonObject field = with(field(name, label, "reference"), "length", 18, "relationshipName",
					name.endsWith("Id") ? name.substring(0, name.length() - 2) : name.replace("__c", "__r"));
			for (String target : referenceTo) {
				field.getAsJsonArray("referenceTo").add(target);
			}
			return field;
		}

		JsonObject picklist(String name, String label, String... values) {
			JsonObject field = field(name, label, "picklist");
			for (String value : values) {
				field.getAsJsonArray("picklistValues").add(pickValue(value, null));
			}
			return field;
		}

		void child(String childSObject, String field, String relationshipName) {
			JsonObject relationship = new JsonObject();
			relationship.addProperty("childSObject", childSObject);
			relationship.addProperty("field", field);
			relationship.addProperty("relationshipName", relationshipName);
			relationship.addProperty("deprecatedAndHidden", false);
			childRelationships.add(relationship);
		}

		/**
		 * The fields every record has, kept by the tool.
		 */
		void systemFields() {
			with(field("CreatedDate", "Created Date", "datetime"), "createable", false, "updateable", false,
					"nillable", false, "defaultedOnCreate", true);
			with(reference("CreatedById", "Created By ID", "User"), "createable", false, "updateable", false,
					"nillable", false, "defaultedOnCreate", true);
			with(field("LastModifiedDate", "Last Modified Date", "datetime"), "createable", false, "updateable",
					false, "nillable", false, "defaultedOnCreate", true);
			with(reference("LastModifiedById", "Last Modified By ID", "User"), "createable", false, "updateable",
					false, "nillable", false, "defaultedOnCreate", true);
			with(field("SystemModstamp", "System Modstamp", "datetime"), "createable", false, "updateable", false,
					"nillable", false, "defaultedOnCreate", true);
		}

		/**
		 * The field of the name, regardless of case as SOQL takes it, or null.
		 */
		JsonObject field(String name) {
			return fields.values().stream().filter(field -> field.get("name").getAsString().equalsIgnoreCase(name))
					.findFirst().orElse(null);
		}

		JsonObject referenceByRelationship(String relationshipName) {
			return fields.values().stream()
					.filter(field -> field.has("relationshipName")
							&& field.get("relationshipName").getAsString().equalsIgnoreCase(relationshipName))
					.findFirst().orElse(null);
		}

		JsonObject childRelationship(String relationshipName) {
			return childRelationships.stream()
					.filter(child -> child.get("relationshipName").getAsString().equalsIgnoreCase(relationshipName))
					.findFirst().orElse(null);
		}

		boolean is(String flag) {
			return describe.get(flag).getAsBoolean();
		}
	}

	/**
	 * A record: its object, field values and, for files and attachments, its content.
	 */
	static final class SObject {
		final SObjectType type;
		final JsonObject values = new JsonObject();
		byte[] content;

		SObject(SObjectType type) {
			this.type = type;
			type.fields.keySet().forEach(name -> values.add(name, JsonNull.INSTANCE));
		}

		JsonElement get(String field) {
			JsonElement value = values.get(field);
			return value == null ? JsonNull.INSTANCE : value;
		}

		String id() {
			return values.get("Id").getAsString();
		}
	}

	/**
	 * A refusal of a write, answered as the tool's error.
	 */
	private static final class WriteException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final String errorCode;
		final String field;

		WriteException(String errorCode, String message, String field) {
			super(message);
			this.errorCode = errorCode;
			this.field = field;
		}
	}

	private final Map<String, SObjectType> types = new LinkedHashMap<>();
	private final Map<String, SObject> records = new LinkedHashMap<>();
	/** Access tokens issued, to the id of their user. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Rows of queries answered in part, by query locator. */
	private final Map<String, List<JsonObject>> cursors = new ConcurrentHashMap<>();
	private final AtomicLong caseNumbers = new AtomicLong(1000);
	private final AtomicLong apiRequests = new AtomicLong();
	/** The id of the user that signs in: the first user of the seed. */
	private String userId;

	public SalesforceServer(String user, String secret) {
		super(user, secret);
		seedObjects();
		seedUser(user, "Avery", "Admin");
		seedUser("dana.reyes@example.com", "Dana", "Reyes");
		seedRecordType("Case", "Master", "Master");
		seedRecordType("Case", "Support", "Support");
		seedListView("Account", "All Accounts", "SELECT Id, Name FROM Account ORDER BY Name ASC NULLS FIRST, Id ASC "
				+ "NULLS FIRST");
		seedListView("Case", "All Cases", "SELECT Id, CaseNumber, Subject, Status FROM Case ORDER BY CaseNumber "
				+ "ASC NULLS FIRST, Id ASC NULLS FIRST");
		seedListView("Case", "All Open Cases", "SELECT Id, CaseNumber, Subject, Status FROM Case WHERE IsClosed = "
				+ "false ORDER BY CaseNumber ASC NULLS FIRST, Id ASC NULLS FIRST");
	}

	@Override
	protected void routes() {
		route("POST", "/services/oauth2/token", this::token);
		route("GET", API, this::resources);
		route("GET", API + "/limits", this::limits);
		route("GET", API + "/sobjects", this::sobjects);
		route("GET", API + "/sobjects/{type}/describe", this::describe);
		route("GET", API + "/sobjects/{type}/listviews", this::listViews);
		route("GET", API + "/sobjects/{type}/listviews/{view}/describe", this::describeListView);
		route("POST", API + "/sobjects/{type}", this::create);
		route("GET", API + "/sobjects/{type}/{id}", this::retrieve);
		route("PATCH", API + "/sobjects/{type}/{id}", this::update);
		route("DELETE", API + "/sobjects/{type}/{id}", this::delete);
		route("GET", API + "/sobjects/{type}/{id}/{relationship}", this::related);
		route("GET", API + "/query", this::query);
		route("GET", API + "/query/{cursor}", this::queryMore);
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if (exchange.path().equals("/services/oauth2/token")) {
			return true;
		}
		String token = exchange.bearer();
		if (token == null || !tokens.containsKey(token)) {
			return false;
		}
		apiRequests.incrementAndGet();
		return true;
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, "INVALID_SESSION_ID", "Session expired or invalid", null);
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "NOT_FOUND", "The requested resource does not exist", null);
	}

	// ---- sign-in and metadata

	private void token(Exchange exchange) throws IOException {
		Map<String, List<String>> form = exchange.form();
		if (!"password".equals(first(form, "grant_type"))) {
			oauthError(exchange, "unsupported_grant_type", "grant type not supported");
		} else if (!CONSUMER_KEY.equals(first(form, "client_id"))) {
			oauthError(exchange, "invalid_client_id", "client identifier invalid");
		} else if (!CONSUMER_SECRET.equals(first(form, "client_secret"))) {
			oauthError(exchange, "invalid_client", "invalid client credentials");
		} else if (!user.equals(first(form, "username")) || !secret.equals(first(form, "password"))) {
			oauthError(exchange, "invalid_grant", "authentication failure");
		} else {
			String token = "00D000000000001!" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, userId);
			String host = exchange.header("Host");
			String instance = (isHttps() ? "https://" : "http://") + host;
			JsonObject answer = new JsonObject();
			answer.addProperty("access_token", token);
			answer.addProperty("instance_url", instance);
			answer.addProperty("id", instance + "/id/00D000000000001AAA/" + userId);
			answer.addProperty("token_type", "Bearer");
			answer.addProperty("issued_at", String.valueOf(now().toEpochMilli()));
			// This signature is only the token in Base64. Salesforce sends an HMAC-SHA256 of id
			// and issued_at, keyed with the consumer secret, so a client that checks the signature
			// would reject this one.
			answer.addProperty("signature", Base64.getEncoder().encodeToString(token.getBytes()));
			exchange.json(200, answer);
		}
	}

	private void resources(Exchange exchange) throws IOException {
		JsonObject answer = new JsonObject();
		for (String resource : new String[] { "sobjects", "query", "limits" }) {
			answer.addProperty(resource, API + "/" + resource);
		}
		exchange.json(200, answer);
	}

	private void limits(Exchange exchange) throws IOException {
		JsonObject daily = new JsonObject();
		// Max is fixed at 15000, and Remaining counts every authorized request since the server
		// started. Salesforce's daily count covers a rolling 24 hours instead.
		daily.addProperty("Max", 15000);
		daily.addProperty("Remaining", 15000 - apiRequests.get());
		JsonObject answer = new JsonObject();
		answer.add("DailyApiRequests", daily);
		exchange.json(200, answer);
	}

	private void sobjects(Exchange exchange) throws IOException {
		JsonArray sobjects = new JsonArray();
		types.values().forEach(type -> sobjects.add(type.describe.deepCopy()));
		JsonObject answer = new JsonObject();
		answer.addProperty("encoding", "UTF-8");
		answer.addProperty("maxBatchSize", 200);
		answer.add("sobjects", sobjects);
		exchange.json(200, answer);
	}

	private void describe(Exchange exchange) throws IOException {
		SObjectType type = sobjectType(exchange.pathVariable("type"));
		if (type == null) {
			notFound(exchange);
			return;
		}
		JsonObject answer = type.describe.deepCopy();
		answer.add("fields", array(type.fields.values()));
		answer.add("childRelationships", array(type.childRelationships));
		answer.add("recordTypeInfos", array(type.recordTypeInfos));
		exchange.json(200, answer);
	}

	private void listViews(Exchange exchange) throws IOException {
		SObjectType type = sobjectType(exchange.pathVariable("type"));
		if (type == null) {
			notFound(exchange);
			return;
		}
		JsonArray views = new JsonArray();
		for (JsonObject view : type.listViews) {
			JsonObject listed = view.deepCopy();
			listed.remove("query");
			views.add(listed);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("done", true);
		answer.add("nextRecordsUrl", JsonNull.INSTANCE);
		answer.addProperty("size", views.size());
		answer.addProperty("sobjectType", type.name);
		answer.add("listviews", views);
		exchange.json(200, answer);
	}

	private void describeListView(Exchange exchange) throws IOException {
		SObjectType type = sobjectType(exchange.pathVariable("type"));
		JsonObject view = type == null ? null
				: type.listViews.stream().filter(v -> v.get("id").getAsString().equals(exchange.pathVariable("view")))
						.findFirst().orElse(null);
		if (view == null) {
			notFound(exchange);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.add("id", view.get("id"));
		answer.add("query", view.get("query"));
		answer.addProperty("scope", "everything");
		answer.addProperty("sobjectType", type.name);
		exchange.json(200, answer);
	}

	// ---- records

	private void create(Exchange exchange) throws IOException {
		SObjectType type = sobjectType(exchange.pathVariable("type"));
		if (type == null) {
			notFound(exchange);
			return;
		}
		if (!type.is("createable")) {
			error(exchange, 400, "INVALID_TYPE_FOR_OPERATION", "entity type " + type.name + " does not support insert",
					null);
			return;
		}
		String contentType = exchange.header("Content-Type");
		SObject record;
		try {
			synchronized (this) {
				if ("ContentVersion".equals(type.name) && contentType != null
						&& contentType.startsWith("multipart/form-data")) {
					record = createContentVersion(exchange);
				} else {
					record = newRecord(type);
					write(record, exchange.jsonObject(), true);
					store(record);
				}
			}
		} catch (WriteException e) {
			error(exchange, 400, e.errorCode, e.getMessage(), e.field);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("id", record.id());
		answer.addProperty("success", true);
		answer.add("errors", new JsonArray());
		exchange.json(201, answer);
	}

	private void retrieve(Exchange exchange) throws IOException {
		SObject record = recordOfPath(exchange);
		if (record == null) {
			notFound(exchange);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.add("attributes", attributesOf(record));
		String fields = exchange.query("fields");
		if (fields == null) {
			record.values.entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue()));
		} else {
			for (String name : fields.split(",")) {
				JsonObject field = record.type.field(name.trim());
				if (field == null) {
					error(exchange, 400, "INVALID_FIELD", "No such column '" + name + "' on entity '"
							+ record.type.name + "'.", null);
					return;
				}
				answer.add(field.get("name").getAsString(), record.get(field.get("name").getAsString()));
			}
		}
		exchange.json(200, answer);
	}

	private void update(Exchange exchange) throws IOException {
		SObject record = recordOfPath(exchange);
		if (record == null) {
			notFound(exchange);
			return;
		}
		String unmodifiedSince = exchange.header("If-Unmodified-Since");
		synchronized (this) {
			if (unmodifiedSince != null) {
				Instant since = ZonedDateTime.parse(unmodifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
				// HTTP dates hold whole seconds: a change within the second named is not later than it
				Instant modified = parseDateTime(record.get("SystemModstamp").getAsString());
				if (modified.getEpochSecond() > since.getEpochSecond()) {
					error(exchange, 412, "PRECONDITION_FAILED", "The requested entity has been modified since "
							+ unmodifiedSince + ".", null);
					return;
				}
			}
			try {
				write(record, exchange.jsonObject(), false);
			} catch (WriteException e) {
				error(exchange, 400, e.errorCode, e.getMessage(), e.field);
				return;
			}
			touch(record);
		}
		exchange.empty(204);
	}

	private void delete(Exchange exchange) throws IOException {
		SObject record = recordOfPath(exchange);
		if (record == null) {
			notFound(exchange);
			return;
		}
		synchronized (this) {
			// The record is dropped outright, where Salesforce keeps deleted records in the
			// Recycle Bin.
			records.remove(record.id());
			if ("ContentDocument".equals(record.type.name)) {
				// a file goes with its versions and its links
				records.values().removeIf(other -> record.id().equals(other.get("ContentDocumentId").isJsonNull() ? null
						: other.get("ContentDocumentId").getAsString()));
			}
		}
		exchange.empty(204);
	}

	/**
	 * The content of a file version or attachment (VersionData, Body), or the records of a child relationship.
	 */
	private void related(Exchange exchange) throws IOException {
		SObject record = recordOfPath(exchange);
		String name = exchange.pathVariable("relationship");
		if (record == null) {
			notFound(exchange);
			return;
		}
		JsonObject field = record.type.field(name);
		if (field != null && "base64".equals(field.get("type").getAsString())) {
			// Content is set only by a multipart ContentVersion upload. A Body or VersionData sent
			// in a JSON create stays as text in the values, so here it answers with no content.
			// Salesforce decodes the Base64 and serves it.
			exchange.respond(200, "application/octet-stream", record.content);
			return;
		}
		JsonObject relationship = record.type.childRelationship(name);
		if (relationship == null) {
			notFound(exchange);
			return;
		}
		List<JsonObject> rows = new ArrayList<>();
		synchronized (this) {
			for (SObject child : childrenOf(record, relationship)) {
				JsonObject row = new JsonObject();
				row.add("attributes", attributesOf(child));
				child.values.entrySet().forEach(entry -> row.add(entry.getKey(), entry.getValue()));
				rows.add(row);
			}
		}
		page(exchange, rows, 0, "01g" + nextId());
	}

	// ---- queries

	private void query(Exchange exchange) throws IOException {
		String q = exchange.query("q");
		List<JsonObject> rows;
		try {
			synchronized (this) {
				rows = Soql.parse(q == null ? "" : q).run(this);
			}
		} catch (Soql.QueryException e) {
			error(exchange, 400, e.errorCode, e.getMessage(), null);
			return;
		}
		page(exchange, rows, 0, "01g" + nextId());
	}

	private void queryMore(Exchange exchange) throws IOException {
		String cursor = exchange.pathVariable("cursor");
		int dash = cursor.lastIndexOf('-');
		List<JsonObject> rows = dash < 0 ? null : cursors.get(cursor.substring(0, dash));
		if (rows == null) {
			error(exchange, 400, "INVALID_QUERY_LOCATOR", "invalid query locator", null);
			return;
		}
		page(exchange, rows, Integer.parseInt(cursor.substring(dash + 1)), cursor.substring(0, dash));
	}

	/**
	 * One page of rows from the offset, as many as the Sforce-Query-Options batch size asks (2000 without), with the
	 * nextRecordsUrl of the rest.
	 */
	private void page(Exchange exchange, List<JsonObject> rows, int offset, String locator) throws IOException {
		int batchSize = 2000;
		String options = exchange.header("Sforce-Query-Options");
		if (options != null && options.contains("batchSize=")) {
			batchSize = Math.max(200, Math.min(2000,
					Integer.parseInt(options.substring(options.indexOf("batchSize=") + 10).split("[,;\\s]")[0])));
		}
		int end = Math.min(rows.size(), offset + batchSize);
		JsonObject answer = new JsonObject();
		answer.addProperty("totalSize", rows.size());
		answer.addProperty("done", end >= rows.size());
		if (end < rows.size()) {
			cursors.put(locator, rows);
			answer.addProperty("nextRecordsUrl", API + "/query/" + locator + "-" + end);
		} else {
			cursors.remove(locator);
		}
		answer.add("records", array(rows.subList(offset, end)));
		exchange.json(200, answer);
	}

	// ---- store, for the queries too

	SObjectType sobjectType(String name) {
		return types.values().stream().filter(type -> type.name.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	List<SObject> recordsOf(SObjectType type) {
		return records.values().stream().filter(record -> record.type == type).collect(Collectors.toList());
	}

	SObject record(String id) {
		return records.get(id);
	}

	List<SObject> childrenOf(SObject parent, JsonObject relationship) {
		String field = relationship.get("field").getAsString();
		return recordsOf(sobjectType(relationship.get("childSObject").getAsString())).stream()
				.filter(child -> parent.id().equals(child.get(field).isJsonNull() ? null : child.get(field).getAsString()))
				.collect(Collectors.toList());
	}

	JsonObject attributesOf(SObject record) {
		JsonObject attributes = new JsonObject();
		attributes.addProperty("type", record.type.name);
		attributes.addProperty("url", API + "/sobjects/" + record.type.name + "/" + record.id());
		return attributes;
	}

	static Instant parseDateTime(String text) {
		try {
			return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant();
		} catch (DateTimeParseException e) {
			return OffsetDateTime.parse(text).toInstant();
		}
	}

	private SObject recordOfPath(Exchange exchange) {
		SObjectType type = sobjectType(exchange.pathVariable("type"));
		SObject record = records.get(exchange.pathVariable("id"));
		return type == null || record == null || record.type != type ? null : record;
	}

	/**
	 * A new record of the type with a new id: the type's key prefix, 12 digits, and the suffix that 18-character ids
	 * of digits have.
	 */
	private SObject newRecord(SObjectType type) {
		SObject record = new SObject(type);
		// Salesforce computes the last three characters of an 18-character id from the case of the
		// first 15. They are AAA only when those 15 hold no capital letter. For prefixes such as
		// 0D5, 00P or 06A these ids are not ones Salesforce would issue.
		record.values.addProperty("Id", String.format("%s%012dAAA", type.keyPrefix, nextId()));
		String now = DATE_TIME.format(now());
		record.values.addProperty("CreatedDate", now);
		record.values.addProperty("CreatedById", userId);
		if ("Case".equals(type.name)) {
			record.values.addProperty("CaseNumber", String.format("%08d", caseNumbers.incrementAndGet()));
			record.values.addProperty("Status", "New");
			record.values.addProperty("Priority", "Medium");
		}
		if (type.fields.containsKey("OwnerId")) {
			record.values.addProperty("OwnerId", userId);
		}
		if (type.fields.containsKey("IsPublished") || type.fields.containsKey("IsRichText")) {
			record.values.addProperty(type.fields.containsKey("IsPublished") ? "IsPublished" : "IsRichText", false);
		}
		return record;
	}

	/**
	 * Checks what the tool checks on insert, keeps the record and stamps it.
	 */
	private void store(SObject record) {
		for (JsonObject field : record.type.fields.values()) {
			String name = field.get("name").getAsString();
			if (!field.get("nillable").getAsBoolean() && !field.get("defaultedOnCreate").getAsBoolean()
					&& field.get("createable").getAsBoolean() && record.get(name).isJsonNull()) {
				throw new WriteException("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + name + "]", name);
			}
		}
		records.put(record.id(), record);
		touch(record);
	}

	private void touch(SObject record) {
		String now = DATE_TIME.format(now());
		record.values.addProperty("LastModifiedDate", now);
		record.values.addProperty("LastModifiedById", userId);
		record.values.addProperty("SystemModstamp", now);
		if ("Case".equals(record.type.name)) {
			boolean closed = "Closed".equals(record.get("Status").isJsonNull() ? null : record.get("Status").getAsString());
			record.values.addProperty("IsClosed", closed);
			record.values.add("ClosedDate", closed ? record.get("ClosedDate").isJsonNull() ? new JsonPrimitive(now)
					: record.get("ClosedDate") : JsonNull.INSTANCE);
		}
		if ("User".equals(record.type.name)) {
			record.values.addProperty("Name", record.get("FirstName").getAsString() + " "
					+ record.get("LastName").getAsString());
		}
	}

	/**
	 * Writes the fields of a request body into the record, as the tool takes them: only fields of the object that
	 * may be written, values in the field's type, references to records of the types the field refers to.
	 */
	private void write(SObject record, JsonObject body, boolean insert) {
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			JsonObject field = record.type.field(entry.getKey());
			if (field == null) {
				throw new WriteException("INVALID_FIELD", "No such column '" + entry.getKey() + "' on sobject of type "
						+ record.type.name, entry.getKey());
			}
			String name = field.get("name").getAsString();
			if (!field.get(insert ? "createable" : "updateable").getAsBoolean()) {
				throw new WriteException("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + name
						+ ". Please check the security settings of this field and verify that it is read/write for "
						+ "your profile or permission set.", name);
			}
			if (insert && entry.getValue().isJsonNull() && field.get("defaultedOnCreate").getAsBoolean()) {
				continue; // no value: the tool's default stays
			}
			record.values.add(name, value(field, entry.getValue()));
		}
	}

	private JsonElement value(JsonObject field, JsonElement value) {
		String name = field.get("name").getAsString();
		String type = field.get("type").getAsString();
		if (value.isJsonNull()) {
			return value;
		}
		String text = value.getAsString();
		try {
			switch (type) {
			case "boolean":
				if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
					throw new IllegalArgumentException(text);
				}
				return new JsonPrimitive(Boolean.parseBoolean(text.toLowerCase(Locale.ROOT)));
			case "int":
				return new JsonPrimitive(Long.parseLong(text));
			case "double":
			case "currency":
			case "percent":
				return new JsonPrimitive(Double.parseDouble(text));
			case "date":
				return new JsonPrimitive(LocalDate.parse(text).toString());
			case "datetime":
				return new JsonPrimitive(DATE_TIME.format(parseDateTime(text)));
			case "reference":
				return reference(field, text);
			default:
				return new JsonPrimitive(text);
			}
		} catch (IllegalArgumentException | DateTimeParseException e) {
			throw new WriteException("JSON_PARSER_ERROR", "Cannot deserialize instance of " + type + " from VALUE_STRING "
					+ "value " + text + " or request may be missing a required field", name);
		}
	}

	private JsonElement reference(JsonObject field, String id) {
		String name = field.get("name").getAsString();
		if (!id.matches("[a-zA-Z0-9]{15}([a-zA-Z0-9]{3})?")) {
			throw new WriteException("MALFORMED_ID", field.get("label").getAsString() + ": id value of incorrect type: "
					+ id, name);
		}
		SObject target = records.values().stream().filter(other -> other.id().startsWith(id)).findFirst().orElse(null);
		boolean allowed = false;
		for (JsonElement referenceTo : field.getAsJsonArray("referenceTo")) {
			allowed |= target != null && target.type.name.equals(referenceTo.getAsString());
		}
		if (!allowed) {
			throw new WriteException("FIELD_INTEGRITY_EXCEPTION", field.get("label").getAsString()
					+ ": id value of incorrect type: " + id, name);
		}
		return new JsonPrimitive(target.id());
	}

	/**
	 * A file upload: the version (entity_document metadata and VersionData content) and the new document it is the
	 * latest version of.
	 */
	private SObject createContentVersion(Exchange exchange) {
		JsonObject metadata = null;
		Exchange.Part data = null;
		for (Exchange.Part part : exchange.multipart()) {
			if ("entity_document".equals(part.name)) {
				metadata = JsonParser.parseString(part.text()).getAsJsonObject();
			} else if ("VersionData".equals(part.name)) {
				data = part;
			}
		}
		if (metadata == null || data == null) {
			throw new WriteException("REQUIRED_FIELD_MISSING", "Required fields are missing: [VersionData]",
					"VersionData");
		}
		SObject version = newRecord(sobjectType("ContentVersion"));
		write(version, metadata, true);
		String path = version.get("PathOnClient").isJsonNull() ? "" : version.get("PathOnClient").getAsString();
		String extension = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		SObject document = newRecord(sobjectType("ContentDocument"));
		document.values.add("Title", version.get("Title"));
		document.values.add("Description", version.get("Description"));
		document.values.addProperty("FileExtension", extension);
		document.values.addProperty("ContentSize", data.content.length);
		document.values.addProperty("LatestPublishedVersionId", version.id());
		version.content = data.content;
		version.values.addProperty("ContentDocumentId", document.id());
		version.values.addProperty("IsLatest", true);
		version.values.addProperty("FileExtension", extension);
		version.values.addProperty("ContentSize", data.content.length);
		version.values.addProperty("VersionData", API + "/sobjects/ContentVersion/" + version.id() + "/VersionData");
		store(document);
		store(version);
		return version;
	}

	// ---- answers

	private static void error(Exchange exchange, int status, String errorCode, String message, String field)
			throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("errorCode", errorCode);
		JsonArray fields = new JsonArray();
		if (field != null) {
			fields.add(field);
		}
		error.add("fields", fields);
		JsonArray errors = new JsonArray();
		errors.add(error);
		exchange.json(status, errors);
	}

	/**
	 * A refusal of the token endpoint: 400 with the error list that the connector reads for every error.
	 */
	private static void oauthError(Exchange exchange, String error, String description) throws IOException {
		// Salesforce answers a refused token request with one JSON object holding "error" and
		// "error_description", not with this list of errors that the connector reads.
		error(exchange, 400, error, description, null);
	}

	private static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static JsonArray array(Iterable<JsonObject> objects) {
		JsonArray array = new JsonArray();
		objects.forEach(object -> array.add(object.deepCopy()));
		return array;
	}

	private static JsonObject with(JsonObject object, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			object.add((String) namesAndValues[i], value instanceof Boolean ? new JsonPrimitive((Boolean) value)
					: value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(value.toString()));
		}
		return object;
	}

	private static JsonObject pickValue(String value, String validFor) {
		JsonObject pick = new JsonObject();
		pick.addProperty("value", value);
		pick.addProperty("label", value);
		pick.addProperty("active", true);
		pick.addProperty("defaultValue", false);
		pick.addProperty("validFor", validFor);
		return pick;
	}

	/**
	 * The validFor of a dependent picklist value: one bit for each value of the controlling field, the first value
	 * the highest bit of the first byte.
	 */
	private static String validFor(JsonObject controller, String... controllingValues) {
		byte[] bits = new byte[3];
		JsonArray values = controller.getAsJsonArray("picklistValues");
		for (int i = 0; i < values.size(); i++) {
			for (String controllingValue : controllingValues) {
				if (values.get(i).getAsJsonObject().get("value").getAsString().equals(controllingValue)) {
					bits[i / 8] |= 0x80 >> (i % 8);
				}
			}
		}
		return Base64.getEncoder().encodeToString(bits);
	}

	// ---- seed

	private SObjectType define(String name, String label, String keyPrefix) {
		SObjectType type = new SObjectType(name, label, keyPrefix);
		types.put(name, type);
		return type;
	}

	/**
	 * The objects of the org: the two the connector syncs (Account and Case) and those it reads beside them.
	 */
	private void seedObjects() {
		SObjectType account = define("Account", "Account", "001").flag("feedEnabled", true);
		with(account.field("Name", "Account Name", "string"), "nillable", false, "nameField", true);
		account.picklist("Type", "Account Type", "Customer", "Partner", "Prospect");
		account.picklist("Industry", "Industry", "Energy", "Retail", "Technology");
		with(account.field("Phone", "Account Phone", "phone"), "length", 40);
		account.field("Website", "Website", "url");
		with(account.field("NumberOfEmployees", "Employees", "int"), "digits", 8);
		with(account.field("AnnualRevenue", "Annual Revenue", "currency"), "precision", 18, "scale", 0);
		with(account.field("Description", "Account Description", "textarea"), "extraTypeInfo", "plaintextarea",
				"length", 32000);
		with(account.reference("OwnerId", "Owner ID", "User"), "nillable", false, "defaultedOnCreate", true);
		with(account.field("LastViewedDate", "Last Viewed Date", "datetime"), "createable", false, "updateable", false);
		account.systemFields();
		account.child("Case", "AccountId", "Cases");
		account.child("Attachment", "ParentId", "Attachments");
		account.child("ContentDocumentLink", "LinkedEntityId", "ContentDocumentLinks");
		account.child("FeedItem", "ParentId", "Feeds");

		SObjectType kase = define("Case", "Case", "500").flag("feedEnabled", true);
		with(kase.field("CaseNumber", "Case Number", "string"), "length", 30, "autoNumber", true, "nameField", true,
				"createable", false, "updateable", false, "nillable", false, "defaultedOnCreate", true);
		kase.field("Subject", "Subject", "string");
		with(kase.field("Description", "Description", "textarea"), "extraTypeInfo", "plaintextarea", "length",
				32000);
		with(kase.picklist("Status", "Status", "New", "Working", "Escalated", "Closed"), "defaultedOnCreate", true);
		with(kase.picklist("Priority", "Priority", "High", "Medium", "Low"), "defaultedOnCreate", true);
		kase.picklist("Origin", "Case Origin", "Phone", "Email", "Web");
		JsonObject caseType = kase.picklist("Type", "Case Type", "Problem", "Question");
		JsonObject reason = with(kase.field("Reason", "Case Reason", "picklist"), "controllerName", "Type");
		reason.getAsJsonArray("picklistValues").add(pickValue("Defect", validFor(caseType, "Problem")));
		reason.getAsJsonArray("picklistValues").add(pickValue("Instructions not clear", validFor(caseType, "Question")));
		reason.getAsJsonArray("picklistValues").add(pickValue("Other", validFor(caseType, "Problem", "Question")));
		with(kase.field("IsClosed", "Closed", "boolean"), "createable", false, "updateable", false, "nillable", false,
				"defaultedOnCreate", true);
		with(kase.field("ClosedDate", "Closed Date", "datetime"), "createable", false, "updateable", false);
		kase.reference("AccountId", "Account ID", "Account");
		kase.reference("ParentId", "Parent Case ID", "Case");
		with(kase.reference("OwnerId", "Owner ID", "Group", "User"), "nillable", false, "defaultedOnCreate", true);
		kase.reference("RecordTypeId", "Record Type ID", "RecordType");
		JsonObject products = kase.field("Products__c", "Products", "multipicklist");
		for (String product : new String[] { "Hub", "Gateway", "Console" }) {
			products.getAsJsonArray("picklistValues").add(pickValue(product, null));
		}
		kase.field("Due__c", "Due", "date");
		with(kase.field("Notes__c", "Notes", "textarea"), "extraTypeInfo", "richtextarea", "length", 32768);
		with(kase.field("LastViewedDate", "Last Viewed Date", "datetime"), "createable", false, "updateable", false);
		kase.systemFields();
		kase.child("Case", "ParentId", "Cases");
		kase.child("Attachment", "ParentId", "Attachments");
		kase.child("ContentDocumentLink", "LinkedEntityId", "ContentDocumentLinks");
		kase.child("EmailMessage", "ParentId", "EmailMessages");
		kase.child("CaseComment", "ParentId", "CaseComments");
		kase.child("FeedItem", "ParentId", "Feeds");
		kase.child("GoogleDoc", "ParentId", "GoogleDocs");

		SObjectType person = define("User", "User", "005");
		with(person.field("Username", "Username", "string"), "nillable", false, "length", 80);
		person.field("FirstName", "First Name", "string");
		with(person.field("LastName", "Last Name", "string"), "nillable", false);
		with(person.field("Name", "Full Name", "string"), "nameField", true, "createable", false, "updateable", false);
		with(person.field("Email", "Email", "email"), "nillable", false, "length", 128);
		person.field("IsActive", "Active", "boolean");
		person.systemFields();

		SObjectType recordType = define("RecordType", "Record Type", "012").flag("createable", false)
				.flag("layoutable", false);
		recordType.field("Name", "Record Type Name", "string");
		recordType.field("DeveloperName", "Record Type Name", "string");
		recordType.field("SobjectType", "SObject Type Name", "picklist");
		recordType.field("IsActive", "Active", "boolean");
		recordType.systemFields();

		SObjectType attachment = define("Attachment", "Attachment", "00P").flag("layoutable", false);
		with(attachment.reference("ParentId", "Parent ID", "Account", "Case"), "nillable", false);
		with(attachment.field("Name", "File Name", "string"), "nillable", false);
		attachment.field("Description", "Description", "textarea");
		attachment.field("ContentType", "Content Type", "string");
		attachment.field("Body", "Body", "base64");
		with(attachment.field("BodyLength", "Body Length", "int"), "createable", false, "updateable", false);
		attachment.systemFields();

		SObjectType version = define("ContentVersion", "Content Version", "068").flag("layoutable", false);
		with(version.reference("ContentDocumentId", "ContentDocument ID", "ContentDocument"), "updateable", false);
		version.field("Title", "Title", "string");
		with(version.field("PathOnClient", "Path On Client", "string"), "updateable", false);
		version.field("Description", "Description", "textarea");
		version.field("VersionData", "Version Data", "base64");
		with(version.field("IsLatest", "Is Latest", "boolean"), "createable", false, "updateable", false);
		with(version.field("ContentSize", "Size", "int"), "createable", false, "updateable", false);
		with(version.field("FileExtension", "File Extension", "string"), "createable", false, "updateable", false);
		version.systemFields();

		SObjectType document = define("ContentDocument", "Content Document", "069").flag("createable", false)
				.flag("layoutable", false);
		document.field("Title", "Title", "string");
		document.field("Description", "Description", "textarea");
		with(document.field("FileExtension", "File Extension", "string"), "createable", false, "updateable", false);
		with(document.field("ContentSize", "Size", "int"), "createable", false, "updateable", false);
		with(document.reference("LatestPublishedVersionId", "Latest Published Version ID", "ContentVersion"),
				"createable", false);
		document.systemFields();

		SObjectType link = define("ContentDocumentLink", "Content Document Link", "06A").flag("updateable", false)
				.flag("layoutable", false);
		with(link.reference("ContentDocumentId", "ContentDocument ID", "ContentDocument"), "nillable", false);
		with(link.reference("LinkedEntityId", "Linked Entity ID", "Account", "Case", "User"), "nillable", false);
		link.picklist("ShareType", "Share Type", "V", "C", "I");
		link.systemFields();

		SObjectType caseComment = define("CaseComment", "Case Comment", "00a").flag("layoutable", false);
		with(caseComment.reference("ParentId", "Parent ID", "Case"), "nillable", false, "updateable", false);
		with(caseComment.field("CommentBody", "Body", "textarea"), "extraTypeInfo", "plaintextarea", "length", 4000);
		caseComment.field("IsPublished", "Published", "boolean");
		caseComment.systemFields();

		SObjectType feedItem = define("FeedItem", "Feed Item", "0D5");
		with(feedItem.reference("ParentId", "Parent ID", "Account", "Case"), "nillable", false, "updateable", false);
		with(feedItem.field("Body", "Body", "textarea"), "extraTypeInfo", "richtextarea", "length", 10000);
		feedItem.picklist("Type", "Feed Item Type", "TextPost", "LinkPost", "ContentPost");
		feedItem.field("IsRichText", "Is Rich Text", "boolean");
		feedItem.systemFields();
		// who posts may be given, as with the permission to set audit fields
		with(feedItem.field("CreatedById"), "createable", true);

		SObjectType email = define("EmailMessage", "Email Message", "02s");
		email.reference("ParentId", "Case ID", "Case");
		email.field("Subject", "Subject", "string");
		email.systemFields();

		SObjectType googleDoc = define("GoogleDoc", "Google Doc", "0CT").flag("layoutable", false);
		with(googleDoc.reference("ParentId", "Parent ID", "Account", "Case"), "nillable", false);
		googleDoc.field("Name", "Name", "string");
		googleDoc.field("Url", "URL", "url");
		googleDoc.systemFields();
	}

	private void seedUser(String username, String firstName, String lastName) {
		SObject person = newRecord(sobjectType("User"));
		if (userId == null) {
			userId = person.id();
			person.values.addProperty("CreatedById", userId);
		}
		person.values.addProperty("Username", username);
		person.values.addProperty("FirstName", firstName);
		person.values.addProperty("LastName", lastName);
		person.values.addProperty("Email", username.contains("@") ? username : username + "@example.com");
		person.values.addProperty("IsActive", true);
		records.put(person.id(), person);
		touch(person);
	}

	private void seedRecordType(String sobjectType, String name, String label) {
		SObject recordType = newRecord(sobjectType("RecordType"));
		boolean master = "Master".equals(name);
		if (master) {
			recordType.values.addProperty("Id", "012000000000000AAA");
		}
		recordType.values.addProperty("Name", label);
		recordType.values.addProperty("DeveloperName", name);
		recordType.values.addProperty("SobjectType", sobjectType);
		recordType.values.addProperty("IsActive", true);
		records.put(recordType.id(), recordType);
		touch(recordType);
		JsonObject info = new JsonObject();
		info.addProperty("available", true);
		info.addProperty("defaultRecordTypeMapping", master);
		info.addProperty("master", master);
		info.addProperty("name", label);
		info.addProperty("recordTypeId", recordType.id());
		sobjectType(sobjectType).recordTypeInfos.add(info);
	}

	private void seedListView(String sobjectType, String label, String query) {
		SObjectType type = sobjectType(sobjectType);
		JsonObject view = new JsonObject();
		String id = String.format("00B%012dAAA", nextId());
		view.addProperty("id", id);
		view.addProperty("label", label);
		view.addProperty("developerName", label.replace(' ', '_'));
		view.addProperty("soqlCompatible", true);
		view.addProperty("url", API + "/sobjects/" + type.name + "/listviews/" + id);
		view.addProperty("describeUrl", API + "/sobjects/" + type.name + "/listviews/" + id + "/describe");
		view.addProperty("resultsUrl", API + "/sobjects/" + type.name + "/listviews/" + id + "/results");
		view.addProperty("query", query);
		type.listViews.add(view);
	}
}
