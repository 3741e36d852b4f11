// Stand-in for TestRail's REST API (index.php?/api/v2/), as the TestRail connector (072) calls it: projects, users,
// priorities, case types, statuses, templates and custom field metadata it lists; suites, sections and cases created,
// read, updated and listed (sections moved); runs, plans and their tests listed and read; results added and listed;
// attachments of cases and results uploaded, listed and downloaded.
package com.selvovo.stubs.servers.testrail;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for TestRail's REST API as the TestRail connector calls it: every call is {@code index.php?/api/v2/<method>
 * /<id>&<parameters>}, GET to read and POST (JSON bodies) to write. Requests must carry basic credentials of the user
 * (the e-mail address TestRail signs in with) and the password or API key it was started with; otherwise it answers
 * TestRail's 401 refusal. Errors are TestRail's JSON {@code {"error": "..."}} answers, such as
 * {@code Field :case_id is not a valid test case.} with status 400 for an id that names nothing. Suites, sections,
 * cases, results and attachments are kept in memory; users, projects, priorities, case types, statuses, templates,
 * custom fields, and a run and a plan with their tests are a seed made at start. Lists of cases, sections, runs,
 * plans, tests, results and case attachments come in pages of TestRail's bulk form, sliced by {@code offset} and
 * {@code limit}, with the next page's link.
 */
public class TestrailServer extends StandIn {

	private static final int PAGE_SIZE = 250;
	private static final String API = "/api/v2/";
	private static final int MULTI_SUITE_MODE = 3;
	/** TestRail's field types whose values are numbers: integer, dropdown, user and milestone. */
	private static final Set<Integer> NUMBER_FIELD_TYPES = Set.of(2, 6, 7, 9);
	private static final int CHECKBOX_FIELD_TYPE = 5;
	private static final int MULTISELECT_FIELD_TYPE = 12;
	private static final Set<String> NUMBER_FIELDS = Set.of("template_id", "type_id", "priority_id", "milestone_id",
			"section_id", "suite_id", "parent_id", "status_id", "assignedto_id");
	private static final List<String> CASE_FIELDS = List.of("title", "template_id", "type_id", "priority_id",
			"estimate", "milestone_id", "refs");
	private static final List<String> RESULT_FIELDS = List.of("status_id", "comment", "version", "elapsed", "defects",
			"assignedto_id");
	private static final int UNTESTED = 3;
	/** What {@link #parentSection} answers after TestRail's error. */
	private static final JsonObject NO_SECTION = new JsonObject();

	/**
	 * One method of the API, given what follows its name in the path (the id it works on).
	 */
	private interface Method {
		void call(Exchange exchange, String id) throws Exception;
	}

	private final Map<String, Method> methods = new HashMap<>();
	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	private final List<JsonObject> priorities = new ArrayList<>();
	private final List<JsonObject> caseTypes = new ArrayList<>();
	private final List<JsonObject> statuses = new ArrayList<>();
	private final List<JsonObject> templates = new ArrayList<>();
	private final List<JsonObject> caseFields = new ArrayList<>();
	private final List<JsonObject> resultFields = new ArrayList<>();
	private final Map<Long, JsonObject> suites = new LinkedHashMap<>();
	private final Map<Long, JsonObject> sections = new LinkedHashMap<>();
	private final Map<Long, JsonObject> cases = new LinkedHashMap<>();
	private final Map<Long, JsonObject> runs = new LinkedHashMap<>();
	private final Map<Long, JsonObject> plans = new LinkedHashMap<>();
	private final Map<Long, List<JsonObject>> planEntries = new HashMap<>();
	private final Map<Long, JsonObject> tests = new LinkedHashMap<>();
	private final Map<Long, JsonObject> results = new LinkedHashMap<>();
	private final Map<Long, JsonObject> attachments = new LinkedHashMap<>();
	private final Map<Long, byte[]> attachmentContents = new HashMap<>();
	private final long me;

	public TestrailServer(String user, String secret) {
		super(user, secret);
		me = user("Hub User", user, true);
		user("Alice Archer", "alice@example.com", true);
		user("Bob Baker", "bob@example.com", false);

		priorities.add(object("id", 1, "name", "1 - Low", "short_name", "1 - Low", "is_default", false, "priority", 1));
		priorities.add(object("id", 2, "name", "2 - Medium", "short_name", "2 - Med", "is_default", true, "priority",
				2));
		priorities.add(object("id", 3, "name", "3 - High", "short_name", "3 - High", "is_default", false, "priority",
				3));
		priorities.add(object("id", 4, "name", "4 - Critical", "short_name", "4 - Crit", "is_default", false,
				"priority", 4));
		String[] typeNames = { "Acceptance", "Functional", "Regression", "Security", "Other" };
		for (int i = 0; i < typeNames.length; i++) {
			caseTypes.add(object("id", i + 1, "name", typeNames[i], "is_default", i == 4));
		}
		String[][] statusNames = { { "passed", "Passed" }, { "blocked", "Blocked" }, { "untested", "Untested" },
				{ "retest", "Retest" }, { "failed", "Failed" } };
		for (int i = 0; i < statusNames.length; i++) {
			statuses.add(object("id", i + 1, "name", statusNames[i][0], "label", statusNames[i][1], "is_system", true,
					"is_untested", i + 1 == UNTESTED, "is_final", i == 0));
		}
		templates.add(object("id", 1, "name", "Test Case (Text)", "is_default", true));
		templates.add(object("id", 2, "name", "Test Case (Steps)", "is_default", false));
		templates.add(object("id", 3, "name", "Exploratory Session", "is_default", false));

		long webShop = project("Web Shop", MULTI_SUITE_MODE);
		long mobileApp = project("Mobile App", 1);
		caseFields.add(customField("preconds", "Preconditions", 3, config(null, false, "markdown", null)));
		caseFields.add(customField("steps_separated", "Steps", 10, config(null, false, null, null)));
		caseFields.add(customField("automation_type", "Automation Type", 6,
				config(null, false, null, "0, None\n1, Ranorex\n2, Selenium")));
		caseFields.add(customField("reviewed", "Reviewed", 5, config(null, false, null, null)));
		caseFields.add(customField("browsers", "Browsers", 12,
				config(List.of(webShop), false, null, "1, Chrome\n2, Firefox\n3, Safari")));
		caseFields.add(customField("device", "Device", 1, config(List.of(mobileApp), true, null, null)));
		resultFields.add(customField("step_results", "Steps", 11, config(null, false, null, null)));
		resultFields.add(customField("build", "Build", 1, config(null, false, null, null)));

		long master = suite(webShop, "Master", "All cases of the shop");
		long checkout = section(master, null, "Checkout", "Paying for the cart");
		long cards = section(master, checkout, "Cards", null);
		section(master, null, "Search", null);
		long payWithCard = seedCase(cards, "Pay with a saved card");
		long payWithVoucher = seedCase(checkout, "Pay with a voucher");
		suite(webShop, "Mobile checkout", null);
		seedCase(section(suite(mobileApp, "Master", null), null, "Login", null), "Log in with a fingerprint");

		JsonObject release = run(webShop, master, null, "Release 1.0");
		test(release, payWithCard);
		test(release, payWithVoucher);
		long regression = nextId();
		plans.put(regression, object("id", regression, "name", "Regression", "description", null, "project_id",
				webShop, "created_on", now().getEpochSecond(), "created_by", me, "is_completed", false));
		JsonObject chrome = run(webShop, master, regression, "Regression (Chrome)");
		test(chrome, payWithCard);
		JsonObject entry = object("id", "3933d74b-4282-4c1f-be62-a641ab427063", "suite_id", master, "name",
				"Regression", "runs", new JsonArray());
		entry.getAsJsonArray("runs").add(chrome);
		planEntries.put(regression, new ArrayList<>(List.of(entry)));

		get("get_projects", (exchange, id) -> page(exchange, "projects", new ArrayList<>(projects.values())));
		get("get_users", (exchange, id) -> exchange.json(200, toArray(users.values())));
		get("get_priorities", (exchange, id) -> exchange.json(200, toArray(priorities)));
		get("get_case_types", (exchange, id) -> exchange.json(200, toArray(caseTypes)));
		get("get_statuses", (exchange, id) -> exchange.json(200, toArray(statuses)));
		get("get_templates", this::getTemplates);
		get("get_case_fields", (exchange, id) -> exchange.json(200, toArray(caseFields)));
		get("get_result_fields", (exchange, id) -> exchange.json(200, toArray(resultFields)));
		get("get_suites", this::getSuites);
		get("get_suite", (exchange, id) -> answer(exchange, find(exchange, suites, id, "suite_id", "test suite")));
		get("get_sections", (exchange, id) -> listOfSuite(exchange, id, "sections", sections));
		get("get_section", (exchange, id) -> answer(exchange, find(exchange, sections, id, "section_id", "section")));
		get("get_cases", (exchange, id) -> listOfSuite(exchange, id, "cases", cases));
		get("get_case", (exchange, id) -> answer(exchange, find(exchange, cases, id, "case_id", "test case")));
		get("get_runs", this::getRuns);
		get("get_run", (exchange, id) -> answer(exchange, find(exchange, runs, id, "run_id", "test run")));
		get("get_plans", this::getPlans);
		get("get_plan", this::getPlan);
		get("get_tests", this::getTests);
		get("get_test", (exchange, id) -> answer(exchange, find(exchange, tests, id, "test_id", "test")));
		get("get_results", this::getResults);
		get("get_results_for_run", this::getResultsForRun);
		get("get_attachments_for_case", this::getAttachmentsForCase);
		get("get_attachments_for_test", this::getAttachmentsForTest);
		get("get_attachment", this::getAttachment);
		post("add_suite", this::addSuite);
		post("update_suite", this::updateSuite);
		post("add_section", this::addSection);
		post("update_section", this::updateSection);
		post("move_section", this::moveSection);
		post("add_case", this::addCase);
		post("update_case", this::updateCase);
		post("add_result", this::addResult);
		post("add_attachment_to_case", (exchange, id) -> addAttachment(exchange,
				find(exchange, cases, id, "case_id", "test case"), "case_id"));
		post("add_attachment_to_result", (exchange, id) -> addAttachment(exchange,
				find(exchange, results, id, "result_id", "test result"), "result_id"));
	}

	@Override
	protected boolean isHttps() {
		return true;
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		// Only basic credentials are checked, so a request carrying just a session cookie is
		// refused. TestRail also accepts a session cookie, as its refusal text says.
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		error(exchange, 401, "Authentication failed: invalid or missing user/password or session cookie.");
	}

	@Override
	protected void routes() {
		route("GET", "/index.php", exchange -> call(exchange, "GET"));
		route("POST", "/index.php", exchange -> call(exchange, "POST"));
	}

	private void get(String name, Method method) {
		methods.put("GET " + name, method);
	}

	private void post(String name, Method method) {
		methods.put("POST " + name, method);
	}

	/**
	 * Runs the method that the query names: {@code /api/v2/get_case/12&suite_id=3} calls get_case with id 12.
	 */
	private synchronized void call(Exchange exchange, String httpMethod) throws Exception {
		String path = exchange.queries().keySet().stream().findFirst().orElse("");
		if (!path.startsWith(API)) {
			notFound(exchange);
			return;
		}
		String[] segments = path.substring(API.length()).split("/", 2);
		Method method = methods.get(httpMethod + " " + segments[0]);
		if (method == null) {
			error(exchange, 400, "Unknown method '" + segments[0] + "'");
			return;
		}
		if ("POST".equals(httpMethod) && !segments[0].startsWith("add_attachment_to_")
				&& !String.valueOf(exchange.header("Content-Type")).startsWith("application/json")) {
			error(exchange, 400, "Content-Type header missing (use Content-Type: application/json)");
			return;
		}
		method.call(exchange, segments.length > 1 ? segments[1] : "");
	}

	// metadata

	private void getTemplates(Exchange exchange, String id) throws IOException {
		if (find(exchange, projects, id, "project_id", "or accessible project") != null) {
			exchange.json(200, toArray(templates));
		}
	}

	private void getSuites(Exchange exchange, String id) throws IOException {
		JsonObject project = find(exchange, projects, id, "project_id", "or accessible project");
		if (project != null) {
			exchange.json(200, toArray(select(suites, item -> number(item, "project_id") == number(project, "id"))));
		}
	}

	// suites, sections and cases

	/**
	 * The sections or cases of a suite of the project: a project of several suites needs the suite_id parameter, a
	 * project of one suite takes its suite.
	 */
	private void listOfSuite(Exchange exchange, String id, String key, Map<Long, JsonObject> items)
			throws IOException {
		JsonObject project = find(exchange, projects, id, "project_id", "or accessible project");
		if (project == null) {
			return;
		}
		long projectId = number(project, "id");
		JsonObject suite;
		if (exchange.query("suite_id") != null) {
			suite = find(exchange, suites, exchange.query("suite_id"), "suite_id", "test suite");
			if (suite == null) {
				return;
			}
			if (number(suite, "project_id") != projectId) {
				error(exchange, 400, "Field :suite_id is not a valid test suite.");
				return;
			}
		} else if (number(project, "suite_mode") == MULTI_SUITE_MODE) {
			error(exchange, 400, "Field :suite_id is a required field.");
			return;
		} else {
			suite = select(suites, item -> number(item, "project_id") == projectId).get(0);
		}
		long suiteId = number(suite, "id");
		// Query filters other than suite_id, such as section_id, are ignored, so every item of the
		// suite is listed. TestRail narrows get_sections and get_cases by them.
		page(exchange, key, select(items, item -> number(item, "suite_id") == suiteId));
	}

	private void addSuite(Exchange exchange, String id) throws IOException {
		JsonObject project = find(exchange, projects, id, "project_id", "or accessible project");
		JsonObject body = body(exchange);
		if (project != null && body != null && required(exchange, body, "name")) {
			long suite = suite(number(project, "id"), body.get("name").getAsString(), text(body, "description"));
			exchange.json(200, suites.get(suite));
		}
	}

	private void updateSuite(Exchange exchange, String id) throws IOException {
		JsonObject suite = find(exchange, suites, id, "suite_id", "test suite");
		JsonObject body = body(exchange);
		if (suite != null && body != null && kept(exchange, body, "name")) {
			copyText(body, suite, List.of("name", "description"));
			exchange.json(200, suite);
		}
	}

	private void addSection(Exchange exchange, String id) throws IOException {
		JsonObject project = find(exchange, projects, id, "project_id", "or accessible project");
		JsonObject body = body(exchange);
		if (project == null || body == null || !required(exchange, body, "name")) {
			return;
		}
		long projectId = number(project, "id");
		JsonElement suiteId = value(body, "suite_id");
		JsonObject suite;
		if (!suiteId.isJsonNull()) {
			suite = find(exchange, suites, suiteId.getAsString(), "suite_id", "test suite");
			if (suite == null) {
				return;
			}
		} else if (number(project, "suite_mode") == MULTI_SUITE_MODE) {
			error(exchange, 400, "Field :suite_id is a required field.");
			return;
		} else {
			suite = select(suites, item -> number(item, "project_id") == projectId).get(0);
		}
		if (number(suite, "project_id") != projectId) {
			error(exchange, 400, "Field :suite_id is not a valid test suite.");
			return;
		}
		JsonObject parent = parentSection(exchange, body, number(suite, "id"));
		if (parent != NO_SECTION) {
			long section = section(number(suite, "id"), parent == null ? null : number(parent, "id"),
					body.get("name").getAsString(), text(body, "description"));
			exchange.json(200, sections.get(section));
		}
	}

	/**
	 * The section that the body's parent_id names in the suite, null for none, or {@link #NO_SECTION} after
	 * answering TestRail's error.
	 */
	private JsonObject parentSection(Exchange exchange, JsonObject body, long suiteId) throws IOException {
		JsonElement parentId = value(body, "parent_id");
		if (parentId.isJsonNull()) {
			return null;
		}
		JsonObject parent = sections.get(parentId.getAsLong());
		if (parent == null || number(parent, "suite_id") != suiteId) {
			error(exchange, 400, "Field :parent_id is not a valid ID.");
			return NO_SECTION;
		}
		return parent;
	}

	private void updateSection(Exchange exchange, String id) throws IOException {
		JsonObject section = find(exchange, sections, id, "section_id", "section");
		JsonObject body = body(exchange);
		if (section != null && body != null && kept(exchange, body, "name")) {
			copyText(body, section, List.of("name", "description"));
			exchange.json(200, section);
		}
	}

	/**
	 * Moves the section under the body's parent_id (empty for the top level), last among its new siblings.
	 */
	private void moveSection(Exchange exchange, String id) throws IOException {
		JsonObject section = find(exchange, sections, id, "section_id", "section");
		JsonObject body = body(exchange);
		if (section == null || body == null) {
			return;
		}
		JsonObject parent = parentSection(exchange, body, number(section, "suite_id"));
		if (parent == NO_SECTION) {
			return;
		}
		for (JsonObject above = parent; above != null; above = above.get("parent_id").isJsonNull() ? null
				: sections.get(number(above, "parent_id"))) {
			if (above == section) {
				error(exchange, 400, "Field :parent_id is not a valid ID.");
				return;
			}
		}
		section.add("parent_id", parent == null ? JsonNull.INSTANCE : parent.get("id"));
		// A body's after_id is ignored here, so the moved section always goes last among its new
		// siblings. TestRail places it right after the section that after_id names.
		section.addProperty("display_order", siblings(section) + 1);
		setDepth(section, parent == null ? 0 : number(parent, "depth") + 1);
		exchange.json(200, section);
	}

	private void setDepth(JsonObject section, long depth) {
		section.addProperty("depth", depth);
		for (JsonObject child : select(sections, item -> item.get("parent_id").equals(section.get("id")))) {
			setDepth(child, depth + 1);
		}
	}

	private void addCase(Exchange exchange, String id) throws IOException {
		JsonObject section = find(exchange, sections, id, "section_id", "section");
		JsonObject body = body(exchange);
		if (section == null || body == null || !required(exchange, body, "title")) {
			return;
		}
		JsonObject item = newCase(section, body.get("title").getAsString());
		if (copy(exchange, body, item, CASE_FIELDS, caseFields)) {
			cases.put(number(item, "id"), item);
			exchange.json(200, item);
		}
	}

	/**
	 * Changes the case's fields; a section_id moves it to that section of its suite.
	 */
	private void updateCase(Exchange exchange, String id) throws IOException {
		JsonObject item = find(exchange, cases, id, "case_id", "test case");
		JsonObject body = body(exchange);
		if (item == null || body == null) {
			return;
		}
		JsonObject changed = item.deepCopy();
		JsonElement sectionId = value(body, "section_id");
		if (!sectionId.isJsonNull() && sectionId.getAsLong() != number(item, "section_id")) {
			JsonObject section = sections.get(sectionId.getAsLong());
			if (section == null || number(section, "suite_id") != number(item, "suite_id")) {
				error(exchange, 400, "Field :section_id is not a valid section.");
				return;
			}
			changed.addProperty("section_id", sectionId.getAsLong());
		}
		if (!kept(exchange, body, "title")) {
			return;
		}
		if (copy(exchange, body, changed, CASE_FIELDS, caseFields)) {
			changed.addProperty("updated_by", me);
			changed.addProperty("updated_on", now().getEpochSecond());
			cases.put(number(item, "id"), changed);
			exchange.json(200, changed);
		}
	}

	// runs, plans, tests and results

	private void getRuns(Exchange exchange, String id) throws IOException {
		JsonObject project = find(exchange, projects, id, "project_id", "or accessible project");
		if (project != null) {
			page(exchange, "runs", select(runs, run -> number(run, "project_id") == number(project, "id")
					&& run.get("plan_id").isJsonNull()));
		}
	}

	private void getPlans(Exchange exchange, String id) throws IOException {
		JsonObject project = find(exchange, projects, id, "project_id", "or accessible project");
		if (project != null) {
			page(exchange, "plans", select(plans, plan -> number(plan, "project_id") == number(project, "id")));
		}
	}

	private void getPlan(Exchange exchange, String id) throws IOException {
		JsonObject plan = find(exchange, plans, id, "plan_id", "test plan");
		if (plan != null) {
			JsonObject full = plan.deepCopy();
			full.add("entries", toArray(planEntries.get(number(plan, "id"))));
			exchange.json(200, full);
		}
	}

	private void getTests(Exchange exchange, String id) throws IOException {
		JsonObject run = find(exchange, runs, id, "run_id", "test run");
		if (run != null) {
			page(exchange, "tests", select(tests, test -> number(test, "run_id") == number(run, "id")));
		}
	}

	/**
	 * The results of a test, newest first.
	 */
	private void getResults(Exchange exchange, String id) throws IOException {
		JsonObject test = find(exchange, tests, id, "test_id", "test");
		if (test != null) {
			// Filters such as status_id are ignored, so every result of the test is listed.
			// TestRail narrows get_results and get_results_for_run by them.
			page(exchange, "results", newestFirst(select(results,
					result -> number(result, "test_id") == number(test, "id"))));
		}
	}

	private void getResultsForRun(Exchange exchange, String id) throws IOException {
		JsonObject run = find(exchange, runs, id, "run_id", "test run");
		if (run != null) {
			page(exchange, "results", newestFirst(select(results,
					result -> number(tests.get(number(result, "test_id")), "run_id") == number(run, "id"))));
		}
	}

	/**
	 * Adds a result to the test, whose status becomes the result's.
	 */
	private void addResult(Exchange exchange, String id) throws IOException {
		JsonObject test = find(exchange, tests, id, "test_id", "test");
		JsonObject body = body(exchange);
		if (test == null || body == null) {
			return;
		}
		long resultId = nextId();
		JsonObject result = object("id", resultId, "test_id", test.get("id"), "status_id", null, "created_by", me,
				"created_on", now().getEpochSecond(), "assignedto_id", null, "comment", null, "version", null,
				"elapsed", null, "defects", null, "attachment_ids", new JsonArray());
		for (JsonObject field : resultFields) {
			result.add(field.get("system_name").getAsString(), JsonNull.INSTANCE);
		}
		if (!copy(exchange, body, result, RESULT_FIELDS, resultFields)) {
			return;
		}
		results.put(resultId, result);
		if (!result.get("status_id").isJsonNull()) {
			test.add("status_id", result.get("status_id"));
		}
		if (!result.get("assignedto_id").isJsonNull()) {
			test.add("assignedto_id", result.get("assignedto_id"));
		}
		exchange.json(200, result);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> items) {
		items.sort(Comparator.comparing((JsonObject item) -> number(item, "created_on"))
				.thenComparing(item -> number(item, "id")).reversed());
		return items;
	}

	// attachments

	private void addAttachment(Exchange exchange, JsonObject target, String key) throws IOException {
		if (target == null) {
			return;
		}
		Exchange.Part part = exchange.multipart().stream().filter(candidate -> "attachment".equals(candidate.name))
				.findFirst().orElse(null);
		if (part == null || part.fileName == null) {
			error(exchange, 400, "No file attached or upload size was exceeded.");
			return;
		}
		long id = nextId();
		JsonObject attachment = object("id", id, "name", part.fileName, "filename", part.fileName, "size",
				part.content.length, "created_on", now().getEpochSecond(), "user_id", me, key, target.get("id"));
		if ("result_id".equals(key)) {
			attachment.add("test_id", target.get("test_id"));
			target.getAsJsonArray("attachment_ids").add(id);
		}
		attachments.put(id, attachment);
		attachmentContents.put(id, part.content);
		exchange.json(200, object("attachment_id", id));
	}

	private void getAttachmentsForCase(Exchange exchange, String id) throws IOException {
		JsonObject item = find(exchange, cases, id, "case_id", "test case");
		if (item != null) {
			page(exchange, "attachments", select(attachments, attachment -> attachment.has("case_id")
					&& number(attachment, "case_id") == number(item, "id")));
		}
	}

	/**
	 * The attachments of the results of a test, as a plain list.
	 */
	private void getAttachmentsForTest(Exchange exchange, String id) throws IOException {
		JsonObject test = find(exchange, tests, id, "test_id", "test");
		if (test != null) {
			exchange.json(200, toArray(select(attachments, attachment -> attachment.has("test_id")
					&& number(attachment, "test_id") == number(test, "id"))));
		}
	}

	private void getAttachment(Exchange exchange, String id) throws IOException {
		JsonObject attachment = find(exchange, attachments, id, "attachment_id", "attachment");
		if (attachment != null) {
			exchange.responseHeader("Content-Disposition",
					"attachment; filename=\"" + attachment.get("name").getAsString() + "\"");
			exchange.respond(200, "application/octet-stream", attachmentContents.get(number(attachment, "id")));
		}
	}

	// the store

	private long user(String name, String email, boolean active) {
		long id = users.size() + 1;
		users.put(id, object("id", id, "name", name, "email", email, "is_active", active));
		return id;
	}

	private long project(String name, int suiteMode) {
		long id = nextId();
		projects.put(id, object("id", id, "name", name, "announcement", null, "show_announcement", false,
				"is_completed", false, "completed_on", null, "suite_mode", suiteMode));
		return id;
	}

	/**
	 * A custom field of the given type with one config, as get_case_fields and get_result_fields list them.
	 */
	private JsonObject customField(String name, String label, int type, JsonObject config) {
		JsonArray configs = new JsonArray();
		configs.add(config);
		return object("id", caseFields.size() + resultFields.size() + 1, "type_id", type, "name", name,
				"system_name", "custom_" + name, "label", label, "description", null, "is_active", true,
				"display_order", caseFields.size() + resultFields.size() + 1, "configs", configs);
	}

	/**
	 * A field's config: for every project (no project ids) or for the given ones, with its options.
	 */
	private JsonObject config(List<Long> projectIds, boolean required, String format, String items) {
		JsonObject options = object("is_required", required, "default_value", "");
		if (format != null) {
			options.addProperty("format", format);
		}
		if (items != null) {
			options.addProperty("items", items);
		}
		return object("id", "c" + nextId(), "context", object("is_global", projectIds == null, "project_ids",
				projectIds), "options", options);
	}

	private long suite(long project, String name, String description) {
		long id = nextId();
		suites.put(id, object("id", id, "name", name, "description", description, "project_id", project, "is_master",
				suites.values().stream().noneMatch(suite -> number(suite, "project_id") == project), "is_baseline",
				false, "is_completed", false, "completed_on", null));
		return id;
	}

	private long section(long suite, Long parent, String name, String description) {
		long id = nextId();
		JsonObject section = object("id", id, "suite_id", suite, "name", name, "description", description,
				"parent_id", parent, "display_order", 0, "depth", parent == null ? 0 : number(sections.get(parent),
						"depth") + 1);
		section.addProperty("display_order", siblings(section) + 1);
		sections.put(id, section);
		return id;
	}

	private long siblings(JsonObject section) {
		return sections.values().stream().filter(other -> other != section
				&& other.get("suite_id").equals(section.get("suite_id"))
				&& other.get("parent_id").equals(section.get("parent_id"))).count();
	}

	private JsonObject newCase(JsonObject section, String title) {
		long id = nextId();
		long time = now().getEpochSecond();
		long order = cases.values().stream().filter(other -> other.get("section_id").equals(section.get("id")))
				.count() + 1;
		JsonObject item = object("id", id, "title", title, "section_id", section.get("id"), "template_id", 1,
				"type_id", 5, "priority_id", 2, "milestone_id", null, "refs", null, "created_by", me, "created_on",
				time, "updated_by", me, "updated_on", time, "estimate", null, "estimate_forecast", null, "suite_id",
				section.get("suite_id"), "display_order", order, "is_deleted", 0);
		long project = number(suites.get(number(section, "suite_id")), "project_id");
		for (JsonObject field : caseFields) {
			if (configFor(field, project) != null) {
				item.add(field.get("system_name").getAsString(), JsonNull.INSTANCE);
			}
		}
		return item;
	}

	private long seedCase(long section, String title) {
		JsonObject item = newCase(sections.get(section), title);
		cases.put(number(item, "id"), item);
		return number(item, "id");
	}

	private JsonObject run(long project, long suite, Long plan, String name) {
		long id = nextId();
		JsonObject run = object("id", id, "suite_id", suite, "name", name, "description", null, "milestone_id",
				null, "assignedto_id", null, "include_all", false, "is_completed", false, "completed_on", null,
				"project_id", project, "plan_id", plan, "created_on", now().getEpochSecond(), "created_by", me);
		runs.put(id, run);
		return run;
	}

	/**
	 * A test of the case in the run, untested, with the case's fields as they are now.
	 */
	private void test(JsonObject run, long caseId) {
		JsonObject item = cases.get(caseId);
		long id = nextId();
		JsonObject test = object("id", id, "case_id", caseId, "status_id", UNTESTED, "assignedto_id", null,
				"run_id", run.get("id"));
		for (String key : List.of("title", "template_id", "type_id", "priority_id", "estimate", "estimate_forecast",
				"refs", "milestone_id")) {
			test.add(key, item.get(key));
		}
		item.keySet().stream().filter(key -> key.startsWith("custom_")).forEach(key -> test.add(key, item.get(key)));
		tests.put(id, test);
	}

	/**
	 * The config of a custom field that holds for the project, or null.
	 */
	private static JsonObject configFor(JsonObject field, long project) {
		for (JsonElement element : field.getAsJsonArray("configs")) {
			JsonObject context = element.getAsJsonObject().getAsJsonObject("context");
			if (context.get("is_global").getAsBoolean() || context.getAsJsonArray("project_ids")
					.contains(new JsonPrimitive(project))) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Copies the body's values of the given fields and of the custom fields that the item has into the item: numbers
	 * of id, integer and dropdown fields (sent as text or numbers) as numbers, an empty value as null. Answers
	 * TestRail's error and returns false for a value that names nothing.
	 */
	private boolean copy(Exchange exchange, JsonObject body, JsonObject item, List<String> fields,
			List<JsonObject> customFields) throws IOException {
		Map<String, Integer> types = new HashMap<>();
		for (JsonObject field : customFields) {
			types.put(field.get("system_name").getAsString(), field.get("type_id").getAsInt());
		}
		for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
			String key = entry.getKey();
			Integer type = types.get(key);
			if (!fields.contains(key) && (type == null || !item.has(key))) {
				continue;
			}
			JsonElement value = value(body, key);
			try {
				if (!value.isJsonNull() && (NUMBER_FIELDS.contains(key) || type != null
						&& NUMBER_FIELD_TYPES.contains(type))) {
					value = new JsonPrimitive(value.getAsLong());
				} else if (!value.isJsonNull() && type != null && type == CHECKBOX_FIELD_TYPE) {
					value = new JsonPrimitive(Boolean.parseBoolean(value.getAsString()));
				} else if (!value.isJsonNull() && type != null && type == MULTISELECT_FIELD_TYPE) {
					JsonArray numbers = new JsonArray();
					for (JsonElement element : value.getAsJsonArray()) {
						numbers.add(element.getAsLong());
					}
					value = numbers;
				}
			} catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
				error(exchange, 400, "Field :" + key + " is not a valid " + (type == null ? "ID" : "value") + ".");
				return false;
			}
			String invalid = invalid(key, value);
			if (invalid != null) {
				error(exchange, 400, "Field :" + key + " is not a valid " + invalid + ".");
				return false;
			}
			item.add(key, value);
		}
		return true;
	}

	/**
	 * Copies the body's values of the given fields, an empty value as null.
	 */
	private static void copyText(JsonObject body, JsonObject item, List<String> fields) {
		for (String field : fields) {
			if (body.has(field)) {
				item.add(field, value(body, field));
			}
		}
	}

	/**
	 * What a value of an id field should have named, when it names nothing of the seed.
	 */
	private String invalid(String key, JsonElement value) {
		if (value.isJsonNull()) {
			return null;
		}
		switch (key) {
		case "priority_id":
			return contains(priorities, value) ? null : "priority";
		case "type_id":
			return contains(caseTypes, value) ? null : "case type";
		case "template_id":
			return contains(templates, value) ? null : "template";
		case "status_id":
			return contains(statuses, value) && value.getAsLong() != UNTESTED ? null : "status";
		case "assignedto_id":
			return users.containsKey(value.getAsLong()) ? null : "user";
		default:
			return null;
		}
	}

	private static boolean contains(List<JsonObject> items, JsonElement id) {
		return items.stream().anyMatch(item -> item.get("id").getAsLong() == id.getAsLong());
	}

	// requests and answers

	private JsonObject find(Exchange exchange, Map<Long, JsonObject> items, String id, String field, String what)
			throws IOException {
		JsonObject item = null;
		try {
			item = items.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			// answered below
		}
		if (item == null) {
			error(exchange, 400, "Field :" + field + " is not a valid " + what + ".");
		}
		return item;
	}

	private static void answer(Exchange exchange, JsonObject item) throws IOException {
		if (item != null) {
			exchange.json(200, item);
		}
	}

	private static JsonObject body(Exchange exchange) throws IOException {
		try {
			String text = exchange.text();
			return text.isBlank() ? new JsonObject() : exchange.jsonObject();
		} catch (RuntimeException e) {
			error(exchange, 400, "Invalid JSON in request body.");
			return null;
		}
	}

	private static boolean required(Exchange exchange, JsonObject body, String field) throws IOException {
		if (value(body, field).isJsonNull()) {
			error(exchange, 400, "Field :" + field + " is a required field.");
			return false;
		}
		return true;
	}

	/**
	 * Whether an update keeps a value of the required field: it leaves it out or sends one.
	 */
	private static boolean kept(Exchange exchange, JsonObject body, String field) throws IOException {
		return !body.has(field) || required(exchange, body, field);
	}

	/**
	 * The body's value of the field, with an empty text or a missing value as null.
	 */
	private static JsonElement value(JsonObject body, String field) {
		JsonElement value = body.get(field);
		if (value == null || value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
				&& value.getAsString().isEmpty()) {
			return JsonNull.INSTANCE;
		}
		if (value.isJsonArray()) {
			JsonArray array = new JsonArray();
			for (JsonElement element : value.getAsJsonArray()) {
				array.add(element.isJsonObject() ? withoutEmpty(element.getAsJsonObject()) : element);
			}
			return array;
		}
		return value;
	}

	private static JsonObject withoutEmpty(JsonObject object) {
		JsonObject result = new JsonObject();
		for (String key : object.keySet()) {
			result.add(key, value(object, key));
		}
		return result;
	}

	private static String text(JsonObject body, String field) {
		JsonElement value = value(body, field);
		return value.isJsonNull() ? null : value.getAsString();
	}

	/**
	 * One page of a bulk list, from the offset and as long as the limit (at most 250) that the request names, with
	 * the link to the next page.
	 */
	private static void page(Exchange exchange, String key, List<JsonObject> items) throws IOException {
		int offset;
		int limit;
		try {
			offset = Math.max(0, Integer.parseInt(String.valueOf(defaultTo(exchange.query("offset"), "0"))));
			limit = Math.min(PAGE_SIZE, Integer.parseInt(String.valueOf(defaultTo(exchange.query("limit"),
					String.valueOf(PAGE_SIZE)))));
		} catch (NumberFormatException e) {
			error(exchange, 400, "Field :offset is not a valid integer.");
			return;
		}
		if (limit < 1) {
			error(exchange, 400, "Field :limit is too small (minimum 1).");
			return;
		}
		List<JsonObject> slice = items.subList(Math.min(offset, items.size()), Math.min(offset + limit,
				items.size()));
		StringBuilder call = new StringBuilder();
		for (Map.Entry<String, List<String>> parameter : exchange.queries().entrySet()) {
			if (call.length() == 0) {
				call.append(parameter.getKey());
			} else if (!"offset".equals(parameter.getKey()) && !"limit".equals(parameter.getKey())) {
				for (String value : parameter.getValue()) {
					call.append('&').append(parameter.getKey()).append('=').append(URLEncoder.encode(value,
							StandardCharsets.UTF_8));
				}
			}
		}
		String next = offset + limit < items.size()
				? call + "&limit=" + limit + "&offset=" + (offset + limit)
				: null;
		String previous = offset > 0 ? call + "&limit=" + limit + "&offset=" + Math.max(0, offset - limit) : null;
		JsonObject page = object("offset", offset, "limit", limit, "size", slice.size(), "_links", object("next",
				next, "prev", previous));
		page.add(key, toArray(slice));
		exchange.json(200, page);
	}

	private static Object defaultTo(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}

	private static void error(Exchange exchange, int status, String message) throws IOException {
		exchange.json(status, object("error", message));
	}

	private static List<JsonObject> select(Map<Long, JsonObject> items, Predicate<JsonObject> predicate) {
		return items.values().stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
	}

	private static long number(JsonObject item, String key) {
		return item.get(key).getAsLong();
	}

	private static JsonArray toArray(Iterable<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		return array;
	}

	private static JsonObject object(Object... keyValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			object.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value
					: GSON.toJsonTree(value));
		}
		return object;
	}
}
