/*
 * Stand-in for ServiceNow's REST Table API and Attachment API (v1), as the ServiceNow connector (094) calls them:
 * rows of the task tables (task, incident, problem), users and groups listed with encoded queries (sysparm_query),
 * field lists, limits and offsets, read, created, updated and deleted under /api/now/v1/table/{table}; the metadata
 * tables the connector reads (sys_db_object, sys_dictionary, sys_choice, sys_ui_section, sys_ui_element, sys_filter,
 * sys_properties); journal entries (sys_journal_field) written through the comments and work notes columns; files
 * uploaded, listed (sys_attachment), downloaded and deleted under /api/now/v1/attachment; over HTTPS with basic
 * authentication.
 */
package com.selvovo.stubs.servers.servicedesk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * ServiceNow's Table API and Attachment API as the ServiceNow connector calls them. Every table is kept in memory
 * as rows of text values by sys_id; a table's rows include those of the tables extending it (an incident is a task
 * too). The columns of the task tables, users and groups, with their types, references and defaults, are the rows of
 * sys_dictionary seeded at start, together with the tables (sys_db_object), choices, the incident form, filters and
 * a few users and groups. Reference columns are answered as {@code {"link": ..., "value": sys_id}}, empty values as
 * {@code ""}, times in UTC as {@code yyyy-MM-dd HH:mm:ss}. Every request must carry the basic credentials of the user
 * and secret the stand-in was started with; that user is the seeded user whose user ID is the user.
 */
public class ServicedeskServer extends StandIn {

	private static final String TABLE_API = "/api/now/v1/table";

	private static final String ATTACHMENT_API = "/api/now/v1/attachment";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneOffset.UTC);

	/** One condition of an encoded query: a column, an operator and the rest as the value. */
	private static final Pattern TERM = Pattern.compile(
			"([a-z0-9_.]+)(ISNOTEMPTY|ISEMPTY|NOT IN|NOT LIKE|STARTSWITH|ENDSWITH|LIKE|IN|!=|>=|<=|=|>|<)(.*)",
			Pattern.DOTALL);

	/** Columns that every row of a table with dictionary entries has, listed there or not. */
	private static final List<String> SYSTEM_COLUMNS = List.of("sys_id", "sys_class_name", "sys_created_on",
			"sys_created_by", "sys_updated_on", "sys_updated_by", "sys_mod_count");

	/** Reference columns of the system tables, which have no dictionary entries here, and the tables they refer to. */
	private static final Map<String, String> SYSTEM_REFERENCES = Map.of("sys_dictionary.reference", "sys_db_object",
			"sys_dictionary.internal_type", "sys_glide_object", "sys_db_object.super_class", "sys_db_object",
			"sys_ui_section.view", "sys_ui_view", "sys_ui_element.sys_ui_section", "sys_ui_section");

	/** Prefixes of the numbers that new rows of the task tables get. */
	private static final Map<String, String> NUMBER_PREFIXES = Map.of("task", "TASK", "incident", "INC", "problem",
			"PRB");

	/** The rows of each table by sys_id; a row's sys_class_name names the table it is kept in. */
	private final Map<String, Map<String, Map<String, String>>> tables = new LinkedHashMap<>();

	/** The files of the attachments, by the attachment's sys_id. */
	private final Map<String, byte[]> contents = new HashMap<>();

	private final Map<String, Integer> numbers = new HashMap<>();

	public ServicedeskServer(String user, String secret) {
		super(user, secret);
		seedTables();
		seedDictionary();
		seedChoices();
		seedForm();
		seedFilter("incident", "Active incidents", "active=true^ORDERBYDESCnumber");
		seedFilter("task", "Critical tasks", "priority=1");
		seedFilter("problem", "Known errors", "known_error=true");
		seedProperty("mid.version", "washingtondc-12-20-2023__patch1-02-21-2024");
		seedProperty("glide.sys.default.tz", "Europe/Berlin");
		seedProperty("glide.product.description", "Service Management");
		seedUser(user, "Ada", "Admin", "Administrator", "true");
		seedUser("beth.anglin", "Beth", "Anglin", "Service Desk Agent", "true");
		seedUser("david.loo", "David", "Loo", "Network Engineer", "true");
		seedUser("old.timer", "Old", "Timer", "Retired", "false");
		for (String group : List.of("Service Desk", "Network", "Hardware")) {
			createRow("sys_user_group", map("name", group, "description", group + " team"), "system");
		}
	}

	@Override
	protected void routes() {
		route("GET", TABLE_API + "/{table}", this::list);
		route("POST", TABLE_API + "/{table}", this::create);
		route("GET", TABLE_API + "/{table}/{id}", this::get);
		// There is no PATCH route, though the Table API also updates rows by PATCH.
		route("PUT", TABLE_API + "/{table}/{id}", this::update);
		route("DELETE", TABLE_API + "/{table}/{id}", this::delete);
		// Only the raw-body upload is served. ServiceNow's multipart POST to
		// /api/now/attachment/upload has no route here.
		route("POST", ATTACHMENT_API + "/file", this::upload);
		route("GET", ATTACHMENT_API + "/{id}/file", this::download);
		route("DELETE", ATTACHMENT_API + "/{id}", this::deleteAttachment);
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		// Only basic credentials are taken. A bearer token, which ServiceNow also accepts through
		// OAuth, gets the 401 here.
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, "User Not Authenticated", "Required to provide Auth information");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 400, "Requested URI does not represent any resource", exchange.path());
	}

	// seed

	private void seedTables() {
		seedTable("sys_db_object", "Table", null);
		seedTable("sys_dictionary", "Dictionary Entry", null);
		seedTable("sys_choice", "Choices", null);
		seedTable("sys_ui_section", "Form Section", null);
		seedTable("sys_ui_element", "Form Element", null);
		seedTable("sys_filter", "Filters", null);
		seedTable("sys_properties", "System Property", null);
		seedTable("sys_journal_field", "Journal Entry", null);
		seedTable("sys_attachment", "Attachment", null);
		seedTable("sys_user", "User", null);
		seedTable("sys_user_group", "Group", null);
		seedTable("task", "Task", null);
		seedTable("incident", "Incident", "task");
		seedTable("problem", "Problem", "task");
	}

	private void seedTable(String name, String label, String parent) {
		tables.put(name, new LinkedHashMap<>());
		insert("sys_db_object", map("name", name, "label", label, "super_class",
				parent == null ? "" : tableRow(parent).get("sys_id")), "system");
	}

	private void seedDictionary() {
		column("task", "", "Task", "collection", 40);
		column("task", "number", "Number", "string", 40, "display", "true", "default_value",
				"javascript:getNextObjNumberPadded();");
		column("task", "short_description", "Short description", "string", 160);
		column("task", "description", "Description", "string", 4000);
		column("task", "state", "State", "integer", 40, "choice", "3", "default_value", "1");
		column("task", "priority", "Priority", "integer", 40, "choice", "1", "default_value", "4");
		column("task", "active", "Active", "boolean", 40, "default_value", "true");
		column("task", "assigned_to", "Assigned to", "reference", 32, "reference", "sys_user");
		column("task", "assignment_group", "Assignment group", "reference", 32, "reference", "sys_user_group");
		column("task", "parent", "Parent", "reference", 32, "reference", "task");
		column("task", "comments", "Additional comments", "journal_input", 4000);
		column("task", "work_notes", "Work notes", "journal_input", 4000);
		column("task", "comments_and_work_notes", "Comments and Work notes", "journal_list", 4000, "dependent",
				"comments,work_notes");
		column("task", "sys_class_name", "Task type", "sys_class_name", 80, "choice", "1", "read_only", "true");
		column("task", "sys_created_on", "Created", "glide_date_time", 40, "read_only", "true");
		column("task", "sys_created_by", "Created by", "string", 40, "read_only", "true");
		column("task", "sys_updated_on", "Updated", "glide_date_time", 40, "read_only", "true");
		column("task", "sys_updated_by", "Updated by", "string", 40, "read_only", "true");
		column("task", "sys_mod_count", "Updates", "integer", 40, "read_only", "true");
		column("task", "sys_id", "Sys ID", "GUID", 32, "read_only", "true");
		column("incident", "", "Incident", "collection", 40);
		column("incident", "caller_id", "Caller", "reference", 32, "reference", "sys_user", "mandatory", "true");
		column("incident", "category", "Category", "string", 40, "choice", "1", "default_value", "inquiry");
		column("incident", "subcategory", "Subcategory", "string", 40, "choice", "1", "dependent", "category");
		column("incident", "problem_id", "Problem", "reference", 32, "reference", "problem");
		column("problem", "", "Problem", "collection", 40);
		column("problem", "known_error", "Known error", "boolean", 40, "default_value", "false");
		column("sys_user", "", "User", "collection", 40);
		column("sys_user", "user_name", "User ID", "string", 150);
		column("sys_user", "first_name", "First name", "string", 50);
		column("sys_user", "last_name", "Last name", "string", 50);
		column("sys_user", "name", "Name", "string", 151, "display", "true");
		column("sys_user", "email", "Email", "string", 100);
		column("sys_user", "title", "Title", "string", 60);
		column("sys_user", "active", "Active", "boolean", 40, "default_value", "true");
		column("sys_user", "preferred_language", "Language", "string", 40, "default_value", "en");
		column("sys_user_group", "", "Group", "collection", 40);
		column("sys_user_group", "name", "Name", "string", 80, "display", "true");
		column("sys_user_group", "description", "Description", "string", 1000);
	}

	/**
	 * A dictionary entry: the attributes are pairs of column and value over the defaults.
	 */
	private void column(String table, String element, String label, String type, int maxLength,
			String... attributes) {
		Map<String, String> entry = map("name", table, "element", element, "column_label", label, "internal_type",
				type, "max_length", String.valueOf(maxLength), "mandatory", "false", "read_only", "false", "active",
				"true", "display", "false", "choice", "0", "reference", "", "dependent", "", "use_dynamic_default",
				"false", "reference_qual", "", "choice_table", "", "choice_field", "", "default_value", "");
		entry.putAll(map(attributes));
		insert("sys_dictionary", entry, "system");
	}

	private void seedChoices() {
		choices("incident", "state", null, "1", "New", "2", "In Progress", "3", "On Hold", "6", "Resolved", "7",
				"Closed", "8", "Canceled");
		insert("sys_choice", map("name", "incident", "element", "state", "language", "de", "value", "1", "label",
				"Neu", "sequence", "1", "dependent_value", "", "inactive", "false"), "system");
		choices("task", "state", null, "1", "Open", "2", "Work in Progress", "3", "Closed Complete", "4",
				"Closed Incomplete");
		choices("task", "priority", null, "1", "1 - Critical", "2", "2 - High", "3", "3 - Moderate", "4", "4 - Low",
				"5", "5 - Planning");
		choices("incident", "category", null, "inquiry", "Inquiry / Help", "software", "Software", "hardware",
				"Hardware", "network", "Network");
		choices("incident", "subcategory", "software", "email", "Email", "os", "Operating System");
		choices("incident", "subcategory", "hardware", "cpu", "CPU", "disk", "Disk");
		choices("incident", "subcategory", "network", "vpn", "VPN", "wireless", "Wireless");
		choices("incident", "subcategory", null, "other", "Other");
	}

	private void choices(String table, String element, String dependentValue, String... valuesAndLabels) {
		for (int i = 0; i < valuesAndLabels.length; i += 2) {
			insert("sys_choice", map("name", table, "element", element, "language", "en", "value",
					valuesAndLabels[i], "label", valuesAndLabels[i + 1], "sequence", String.valueOf(i / 2 + 1),
					"dependent_value", dependentValue == null ? "" : dependentValue, "inactive", "false"), "system");
		}
	}

	/**
	 * The incident form: its default view with the main fields, and a mobile view with fewer.
	 */
	private void seedForm() {
		String form = insert("sys_ui_section", map("name", "incident", "view", "Default view", "caption", ""),
				"system").get("sys_id");
		int position = 0;
		for (String element : List.of("number", "caller_id", "category", "subcategory", "state", "priority",
				"assigned_to", "assignment_group", "short_description", "description", "comments", "work_notes")) {
			insert("sys_ui_element", map("sys_ui_section", form, "element", element, "position",
					String.valueOf(position++)), "system");
		}
		String mobile = insert("sys_ui_section", map("name", "incident", "view", "Mobile", "caption", ""), "system")
				.get("sys_id");
		insert("sys_ui_element", map("sys_ui_section", mobile, "element", "problem_id", "position", "0"), "system");
	}

	private void seedFilter(String table, String title, String filter) {
		insert("sys_filter", map("table", table, "title", title, "filter", filter), "system");
	}

	private void seedProperty(String name, String value) {
		insert("sys_properties", map("sys_name", name, "name", name, "value", value), "system");
	}

	private void seedUser(String userName, String firstName, String lastName, String title, String active) {
		createRow("sys_user", map("user_name", userName, "first_name", firstName, "last_name", lastName, "name",
				firstName + " " + lastName, "email", userName.contains("@") ? userName
						: userName + "@example.com", "title", title, "active", active), "system");
	}

	// the table API

	private synchronized void list(Exchange exchange) throws IOException {
		String table = exchange.pathVariable("table");
		if (!tables.containsKey(table)) {
			invalidTable(exchange, table);
			return;
		}
		Query query = Query.parse(exchange.query("sysparm_query"));
		List<Map<String, String>> rows = rowsOf(table).stream().filter(query::matches).sorted(query.order())
				.collect(Collectors.toList());
		int offset = number(exchange.query("sysparm_offset"), 0);
		int limit = number(exchange.query("sysparm_limit"), 10000);
		List<String> fields = fields(exchange);
		JsonArray result = new JsonArray();
		rows.stream().skip(offset).limit(limit).forEach(row -> result.add(render(exchange, table, row, fields)));
		exchange.responseHeader("X-Total-Count", String.valueOf(rows.size()));
		exchange.json(200, result(result));
	}

	private synchronized void get(Exchange exchange) throws IOException {
		String table = exchange.pathVariable("table");
		if (!tables.containsKey(table)) {
			invalidTable(exchange, table);
			return;
		}
		Map<String, String> row = find(table, exchange.pathVariable("id"));
		if (row == null) {
			noRecord(exchange);
			return;
		}
		exchange.json(200, result(render(exchange, table, row, fields(exchange))));
	}

	private synchronized void create(Exchange exchange) throws IOException {
		String table = exchange.pathVariable("table");
		if (!tables.containsKey(table)) {
			invalidTable(exchange, table);
			return;
		}
		Map<String, String> row = createRow(table, values(exchange.jsonObject()), user);
		exchange.json(201, result(render(exchange, table, row, fields(exchange))));
	}

	private synchronized void update(Exchange exchange) throws IOException {
		String table = exchange.pathVariable("table");
		if (!tables.containsKey(table)) {
			invalidTable(exchange, table);
			return;
		}
		Map<String, String> row = find(table, exchange.pathVariable("id"));
		if (row == null) {
			noRecord(exchange);
			return;
		}
		String rowTable = row.get("sys_class_name");
		List<String[]> journal = new ArrayList<>();
		boolean changed = apply(rowTable, row, values(exchange.jsonObject()), journal);
		if (changed || !journal.isEmpty()) {
			row.put("sys_mod_count", String.valueOf(Integer.parseInt(row.get("sys_mod_count")) + 1));
			row.put("sys_updated_on", time());
			row.put("sys_updated_by", user);
		}
		addJournal(rowTable, row.get("sys_id"), journal, user);
		exchange.json(200, result(render(exchange, table, row, fields(exchange))));
	}

	private synchronized void delete(Exchange exchange) throws IOException {
		String table = exchange.pathVariable("table");
		if (!tables.containsKey(table)) {
			invalidTable(exchange, table);
			return;
		}
		Map<String, String> row = find(table, exchange.pathVariable("id"));
		if (row == null) {
			noRecord(exchange);
			return;
		}
		tables.get(row.get("sys_class_name")).remove(row.get("sys_id"));
		exchange.empty(204);
	}

	// the attachment API

	private synchronized void upload(Exchange exchange) throws IOException {
		String table = exchange.query("table_name");
		String fileName = exchange.query("file_name");
		Map<String, String> record = table == null || !tables.containsKey(table) ? null
				: find(table, exchange.query("table_sys_id"));
		if (record == null || fileName == null || fileName.isEmpty()) {
			error(exchange, 400, "Invalid table or record", "table_name, table_sys_id and file_name are required");
			return;
		}
		byte[] content = exchange.body();
		String contentType = exchange.header("Content-Type");
		String id = sysId();
		Map<String, String> attachment = insert("sys_attachment", map("sys_id", id, "table_name",
				record.get("sys_class_name"), "table_sys_id", record.get("sys_id"), "file_name", fileName,
				"content_type", contentType == null ? "application/octet-stream" : contentType, "size_bytes",
				String.valueOf(content.length), "encryption_context", "", "download_link",
				base(exchange) + ATTACHMENT_API + "/" + id + "/file"), user);
		contents.put(id, content);
		exchange.json(201, result(render(exchange, "sys_attachment", attachment, null)));
	}

	private synchronized void download(Exchange exchange) throws IOException {
		Map<String, String> attachment = find("sys_attachment", exchange.pathVariable("id"));
		if (attachment == null) {
			noRecord(exchange);
			return;
		}
		exchange.responseHeader("Content-Disposition", "attachment;filename=\"" + attachment.get("file_name") + "\"");
		exchange.respond(200, attachment.get("content_type"), contents.get(attachment.get("sys_id")));
	}

	private synchronized void deleteAttachment(Exchange exchange) throws IOException {
		Map<String, String> attachment = find("sys_attachment", exchange.pathVariable("id"));
		if (attachment == null) {
			noRecord(exchange);
			return;
		}
		tables.get("sys_attachment").remove(attachment.get("sys_id"));
		contents.remove(attachment.get("sys_id"));
		exchange.empty(204);
	}

	// rows

	/**
	 * A new row: the defaults of its columns, the values given, the number of a task and the system columns; the
	 * journal columns among the values become journal entries.
	 */
	private Map<String, String> createRow(String table, Map<String, String> values, String by) {
		Map<String, String> row = new LinkedHashMap<>();
		columnsOf(table).forEach((element, column) -> {
			String defaultValue = column.get("default_value");
			if (defaultValue.startsWith("javascript:getNextObjNumberPadded")) {
				String prefix = NUMBER_PREFIXES.getOrDefault(table, "TASK");
				int number = numbers.merge(prefix, 1, Integer::sum);
				row.put(element, String.format(Locale.ROOT, "%s%07d", prefix, 10000 + number));
			} else if (!defaultValue.isEmpty()) {
				row.put(element, defaultValue);
			}
		});
		List<String[]> journal = new ArrayList<>();
		apply(table, row, values, journal);
		insert(table, row, by);
		addJournal(table, row.get("sys_id"), journal, by);
		return row;
	}

	/**
	 * Keeps a row with its system columns: a new sys_id unless it has one, its table as class, the times and user
	 * of its creation.
	 */
	private Map<String, String> insert(String table, Map<String, String> row, String by) {
		String time = time();
		row.putIfAbsent("sys_id", sysId());
		row.put("sys_class_name", table);
		row.put("sys_created_on", time);
		row.put("sys_created_by", by);
		row.put("sys_updated_on", time);
		row.put("sys_updated_by", by);
		row.put("sys_mod_count", "0");
		tables.get(table).put(row.get("sys_id"), row);
		return row;
	}

	/**
	 * Sets the values of the table's columns on the row, as the tool does: unknown and system columns are ignored,
	 * a reference is found by sys_id or display value, a journal column's text is collected as a new entry. Whether a
	 * value changed.
	 */
	private boolean apply(String table, Map<String, String> row, Map<String, String> values, List<String[]> journal) {
		Map<String, Map<String, String>> columns = columnsOf(table);
		boolean changed = false;
		for (Map.Entry<String, String> value : values.entrySet()) {
			String element = value.getKey();
			Map<String, String> column = columns.get(element);
			if (column == null || element.startsWith("sys_")) {
				continue;
			}
			String type = column.get("internal_type");
			String text = value.getValue();
			if ("journal_input".equals(type)) {
				if (!text.isEmpty()) {
					journal.add(new String[] { element, text });
				}
				continue;
			}
			if ("journal_list".equals(type)) {
				continue;
			}
			if ("reference".equals(type) && !text.isEmpty()) {
				text = resolveReference(column.get("reference"), text);
			}
			if (!text.equals(row.getOrDefault(element, ""))) {
				row.put(element, text);
				changed = true;
			}
		}
		return changed;
	}

	private void addJournal(String table, String elementId, List<String[]> journal, String by) {
		for (String[] entry : journal) {
			insert("sys_journal_field", map("name", table, "element", entry[0], "element_id", elementId, "value",
					entry[1]), by);
		}
	}

	/**
	 * The sys_id of the referenced row that has the text as sys_id or display value (users also by user ID, which
	 * the connector sends); the text as it is if none has.
	 */
	private String resolveReference(String table, String text) {
		if (!tables.containsKey(table)) {
			return text;
		}
		String display = displayColumn(table);
		for (Map<String, String> row : rowsOf(table)) {
			if (text.equals(row.get("sys_id"))) {
				return text;
			}
		}
		for (Map<String, String> row : rowsOf(table)) {
			if (text.equals(row.get(display)) || "sys_user".equals(table) && text.equals(row.get("user_name"))) {
				return row.get("sys_id");
			}
		}
		return text;
	}

	/**
	 * The rows of the table and of the tables extending it.
	 */
	private List<Map<String, String>> rowsOf(String table) {
		List<Map<String, String>> rows = new ArrayList<>();
		tables.forEach((name, tableRows) -> {
			if (hierarchy(name).contains(table)) {
				rows.addAll(tableRows.values());
			}
		});
		return rows;
	}

	private Map<String, String> find(String table, String sysId) {
		return rowsOf(table).stream().filter(row -> row.get("sys_id").equals(sysId)).findFirst().orElse(null);
	}

	/**
	 * The table and the tables it extends, itself first.
	 */
	private List<String> hierarchy(String table) {
		List<String> hierarchy = new ArrayList<>();
		Map<String, String> row = tableRow(table);
		while (row != null) {
			hierarchy.add(row.get("name"));
			String parent = row.get("super_class");
			row = parent.isEmpty() ? null : tables.get("sys_db_object").get(parent);
		}
		return hierarchy;
	}

	private Map<String, String> tableRow(String table) {
		return tables.get("sys_db_object").values().stream().filter(row -> row.get("name").equals(table))
				.findFirst().orElse(null);
	}

	/**
	 * The dictionary entries of the columns of the table and the tables it extends, the table's own first.
	 */
	private Map<String, Map<String, String>> columnsOf(String table) {
		Map<String, Map<String, String>> columns = new LinkedHashMap<>();
		for (String name : hierarchy(table)) {
			for (Map<String, String> entry : tables.get("sys_dictionary").values()) {
				if (entry.get("name").equals(name) && !entry.get("element").isEmpty()) {
					columns.putIfAbsent(entry.get("element"), entry);
				}
			}
		}
		return columns;
	}

	private String displayColumn(String table) {
		return columnsOf(table).values().stream().filter(entry -> "true".equals(entry.get("display")))
				.map(entry -> entry.get("element")).findFirst().orElse("name");
	}

	/**
	 * The table the column refers to, or null if it is no reference column.
	 */
	private String referenceOf(String table, String element) {
		Map<String, String> column = columnsOf(table).get(element);
		if (column != null) {
			return "reference".equals(column.get("internal_type")) ? column.get("reference") : null;
		}
		return SYSTEM_REFERENCES.get(table + "." + element);
	}

	/**
	 * The row as the tool answers it: the fields asked for that the row has, else all columns of the table asked
	 * for; references as link and value.
	 */
	private JsonObject render(Exchange exchange, String table, Map<String, String> row, List<String> fields) {
		String rowTable = row.get("sys_class_name");
		Map<String, Map<String, String>> rowColumns = columnsOf(rowTable);
		List<String> keys;
		if (fields != null) {
			// A dot-walked field such as caller_id.name is dropped here, as no row has it as a
			// key. ServiceNow answers it with the referenced row's value.
			keys = fields.stream().filter(field -> row.containsKey(field) || rowColumns.containsKey(field)
					|| !rowColumns.isEmpty() && SYSTEM_COLUMNS.contains(field)).collect(Collectors.toList());
		} else if (columnsOf(table).isEmpty()) {
			keys = new ArrayList<>(row.keySet());
		} else {
			keys = new ArrayList<>(columnsOf(table).keySet());
			SYSTEM_COLUMNS.stream().filter(column -> !keys.contains(column)).forEach(keys::add);
		}
		JsonObject result = new JsonObject();
		for (String key : keys) {
			String value = row.getOrDefault(key, "");
			// sysparm_display_value and sysparm_exclude_reference_link are ignored. A reference is
			// always answered as sys_id with its link, while ServiceNow can answer display values
			// or leave the link out.
			String reference = referenceOf(rowTable, key);
			if (reference != null && !value.isEmpty()) {
				JsonObject link = new JsonObject();
				link.addProperty("link", base(exchange) + TABLE_API + "/" + reference + "/" + value);
				link.addProperty("value", value);
				result.add(key, link);
			} else {
				result.addProperty(key, value);
			}
		}
		return result;
	}

	// encoded queries

	/**
	 * An encoded query: conditions joined by {@code ^} (and), {@code ^OR} (or, binding closer) and {@code ^NQ} (a
	 * new query, or), with {@code ORDERBY}/{@code ORDERBYDESC} orderings; {@code ^EQ} ends it.
	 */
	private static final class Query {

		/** Queries, each a list of conditions that must all hold, each a list of alternatives. */
		private final List<List<List<String[]>>> queries = new ArrayList<>();

		private final List<String[]> orderings = new ArrayList<>();

		static Query parse(String text) {
			Query query = new Query();
			List<List<String[]>> conditions = new ArrayList<>();
			for (String token : text == null ? new String[0] : text.split("\\^")) {
				if (token.isEmpty() || token.equals("EQ")) {
					continue;
				}
				if (token.startsWith("ORDERBYDESC")) {
					query.orderings.add(new String[] { token.substring(11), "desc" });
				} else if (token.startsWith("ORDERBY")) {
					query.orderings.add(new String[] { token.substring(7), "asc" });
				} else if (token.equals("NQ")) {
					query.queries.add(conditions);
					conditions = new ArrayList<>();
				} else if (token.startsWith("OR") && !conditions.isEmpty()) {
					conditions.get(conditions.size() - 1).add(term(token.substring(2)));
				} else {
					List<String[]> alternatives = new ArrayList<>();
					alternatives.add(term(token));
					conditions.add(alternatives);
				}
			}
			query.queries.add(conditions);
			return query;
		}

		/**
		 * Column, operator and value; a condition the tool can't read is ignored, as the tool does.
		 */
		private static String[] term(String text) {
			Matcher matcher = TERM.matcher(text);
			return matcher.matches() ? new String[] { matcher.group(1), matcher.group(2), matcher.group(3) } : null;
		}

		boolean matches(Map<String, String> row) {
			return queries.stream().anyMatch(conditions -> conditions.stream()
					.allMatch(alternatives -> alternatives.stream().anyMatch(term -> holds(term, row))));
		}

		private static boolean holds(String[] term, Map<String, String> row) {
			if (term == null) {
				return true;
			}
			// A dot-walked column such as caller_id.active is looked up as a key of the row and so
			// compares against "". ServiceNow follows the reference instead.
			String actual = row.getOrDefault(term[0], "");
			String value = term[2];
			switch (term[1]) {
			case "=":
				return actual.equals(value);
			case "!=":
				return !actual.equals(value);
			case "IN":
				return Arrays.asList(value.split(",")).contains(actual);
			case "NOT IN":
				return !Arrays.asList(value.split(",")).contains(actual);
			case "LIKE":
				return actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
			case "NOT LIKE":
				return !actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
			case "STARTSWITH":
				return actual.startsWith(value);
			case "ENDSWITH":
				return actual.endsWith(value);
			case "ISEMPTY":
				return actual.isEmpty();
			case "ISNOTEMPTY":
				return !actual.isEmpty();
			case ">":
				return !actual.isEmpty() && compare(actual, value) > 0;
			case ">=":
				return !actual.isEmpty() && compare(actual, value) >= 0;
			case "<":
				return !actual.isEmpty() && compare(actual, value) < 0;
			default:
				return !actual.isEmpty() && compare(actual, value) <= 0;
			}
		}

		Comparator<Map<String, String>> order() {
			Comparator<Map<String, String>> order = (left, right) -> 0;
			for (String[] ordering : orderings) {
				Comparator<Map<String, String>> byColumn = (left, right) -> compare(
						left.getOrDefault(ordering[0], ""), right.getOrDefault(ordering[0], ""));
				order = order.thenComparing("desc".equals(ordering[1]) ? byColumn.reversed() : byColumn);
			}
			return order;
		}

		/**
		 * Numbers by their value, other text (such as times) by its characters.
		 */
		private static int compare(String left, String right) {
			try {
				return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
			} catch (NumberFormatException e) {
				return left.compareTo(right);
			}
		}
	}

	// helpers

	private static List<String> fields(Exchange exchange) {
		String fields = exchange.query("sysparm_fields");
		return fields == null || fields.isEmpty() ? null
				: Arrays.stream(fields.split(",")).map(String::trim).collect(Collectors.toList());
	}

	/**
	 * The text values of a request body; null becomes empty.
	 */
	private static Map<String, String> values(JsonObject body) {
		Map<String, String> values = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			JsonElement value = entry.getValue();
			values.put(entry.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString()
					: value.toString());
		}
		return values;
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private String sysId() {
		return String.format(Locale.ROOT, "%032x", nextId());
	}

	private String time() {
		return TIME.format(now());
	}

	private static String base(Exchange exchange) {
		return "https://" + exchange.header("Host");
	}

	private static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static JsonObject result(JsonElement result) {
		JsonObject body = new JsonObject();
		body.add("result", result);
		return body;
	}

	private static void invalidTable(Exchange exchange, String table) throws IOException {
		error(exchange, 400, "Invalid table " + table, null);
	}

	private static void noRecord(Exchange exchange) throws IOException {
		error(exchange, 404, "No Record found", "Record doesn't exist or ACL restricts the record retrieval");
	}

	private static void error(Exchange exchange, int status, String message, String detail) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		if (detail == null) {
			error.add("detail", JsonNull.INSTANCE);
		} else {
			error.addProperty("detail", detail);
		}
		JsonObject body = new JsonObject();
		body.add("error", error);
		body.addProperty("status", "failure");
		exchange.json(status, body);
	}
}
