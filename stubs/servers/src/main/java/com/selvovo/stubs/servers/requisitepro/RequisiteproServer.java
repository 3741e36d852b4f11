// Stand-in for RequisitePro's web service (ReqWeb, /ReqWeb/Servlet/project), as the RequisitePro connector (075)
// calls it: basic credentials on every call; the projects, each project's structure, requirement types with their
// attributes and list items; the package tree with its views, packages created, read and renamed; requirements
// created, read and changed, and found by type, by view and by tag; all in XML.
package com.selvovo.stubs.servers.requisitepro;

import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for RequisitePro's web service: per project a package tree and requirements kept in memory, the projects,
 * requirement types, attributes and views seeded at start, and every call checked for the basic credentials of the
 * user and secret that it was started with.
 */
public class RequisiteproServer extends StandIn {

	private static final String BASE = "/ReqWeb/Servlet/project";

	/** Attribute data types as the tool numbers them. */
	private static final int LIST = 0;
	private static final int TEXT = 1;
	private static final int INTEGER = 2;
	private static final int REAL = 3;
	private static final int DATE = 4;
	private static final int TIME = 5;
	private static final int MULTI_SELECT = 10;

	private static final Pattern TAG_QUERY = Pattern.compile("REQTYPE\\.PREFIX\\((\\w+)\\)\\s+\\w+\\.CRITERIA\\((.*)\\)");
	private static final Pattern TAG_CRITERION = Pattern.compile("TAG\\s+(=|LIKE)\\s+(\\S+)");

	private final Map<String, Project> projects = new LinkedHashMap<>();

	public RequisiteproServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	/** An attribute of the project: a label, a data type and, for lists, its items. */
	private static final class Attribute {
		final String id;
		final String label;
		final int dataType;
		final String defaultValue;
		final List<String> items;

		Attribute(String id, String label, int dataType, String defaultValue, String... items) {
			this.id = id;
			this.label = label;
			this.dataType = dataType;
			this.defaultValue = defaultValue;
			this.items = Arrays.asList(items);
		}

		boolean isList() {
			return dataType == LIST || dataType == MULTI_SELECT;
		}
	}

	/** A requirement type: its id, name, tag prefix and attributes. */
	private static final class RequirementType {
		final String id;
		final String name;
		final String prefix;
		final List<Attribute> attributes;
		int lastNumber;

		RequirementType(String id, String name, String prefix, Attribute... attributes) {
			this.id = id;
			this.name = name;
			this.prefix = prefix;
			this.attributes = Arrays.asList(attributes);
		}

		Attribute attribute(String label) {
			return attributes.stream().filter(attribute -> attribute.label.equals(label)).findFirst().orElse(null);
		}
	}

	/** A view of a package, showing the requirements of one type. */
	private static final class View {
		final long key;
		final String name;
		final RequirementType type;

		View(long key, String name, RequirementType type) {
			this.key = key;
			this.name = name;
			this.type = type;
		}
	}

	/** A package: the root of the project has no parent (0). */
	private static final class Package {
		final long key;
		final long parentKey;
		String name;
		String description = "";
		final List<Long> children = new ArrayList<>();
		final List<View> views = new ArrayList<>();

		Package(long key, long parentKey, String name) {
			this.key = key;
			this.parentKey = parentKey;
			this.name = name;
		}
	}

	/** A requirement, its values by attribute label and the times of its versions, newest first. */
	private static final class Requirement {
		final long key;
		final String tag;
		final RequirementType type;
		long packageKey;
		String fullName;
		String fullText = "";
		String versionLabel = "";
		int version = 1;
		final List<Date> versions = new ArrayList<>();
		String versionUser;
		final Map<String, List<String>> values = new LinkedHashMap<>();

		Requirement(long key, String tag, RequirementType type) {
			this.key = key;
			this.tag = tag;
			this.type = type;
		}
	}

	/** A project: its types, its package tree and its requirements. */
	private static final class Project {
		final String name;
		final List<RequirementType> types = new ArrayList<>();
		final Map<Long, Package> packages = new LinkedHashMap<>();
		final Map<Long, Requirement> requirements = new LinkedHashMap<>();
		Package root;

		Project(String name) {
			this.name = name;
		}

		RequirementType type(String prefix) {
			return types.stream().filter(type -> type.prefix.equals(prefix)).findFirst().orElse(null);
		}

		List<Attribute> attributes() {
			List<Attribute> attributes = new ArrayList<>();
			for (RequirementType type : types) {
				for (Attribute attribute : type.attributes) {
					if (!attributes.contains(attribute)) {
						attributes.add(attribute);
					}
				}
			}
			return attributes;
		}

		/** The packages in the tree's order: each parent before its children. */
		List<Package> tree() {
			List<Package> result = new ArrayList<>();
			addTree(root, result);
			return result;
		}

		private void addTree(Package pkg, List<Package> result) {
			result.add(pkg);
			for (long child : pkg.children) {
				addTree(packages.get(child), result);
			}
		}
	}

	/** An error of the tool: the status and the Error-Code, Error-Source and Error-Message headers. */
	private static final class ToolError extends Exception {
		final int status;
		final String code;
		final String source;

		ToolError(int status, String code, String source, String message) {
			super(message);
			this.status = status;
			this.code = code;
			this.source = source;
		}
	}

	private static ToolError packageNotFound() {
		return new ToolError(409, "-2147220359", "ReqPro40.Project.GetPackage->ReqPro40.PackageBucketPackage_ (Get)",
				"The object for the supplied key does not exist.");
	}

	private static ToolError requirementNotFound() {
		return new ToolError(404, null, null, "The requirement could not be found");
	}

	/**
	 * Two projects: "Hub Demo", with product requirements and use cases and a view of the product requirements in its
	 * root package, and "Archive", without types.
	 */
	private void seed() {
		Attribute priority = new Attribute("201", "Priority", LIST, "Medium", "High", "Medium", "Low");
		Attribute status = new Attribute("202", "Status", LIST, "Proposed", "Proposed", "Approved", "Incorporated");
		Attribute origin = new Attribute("203", "Origin", TEXT, "");
		Attribute effort = new Attribute("204", "Effort", INTEGER, "");
		Attribute cost = new Attribute("205", "Cost", REAL, "");
		Attribute due = new Attribute("206", "Due", DATE, "");
		Attribute reviewTime = new Attribute("207", "Review Time", TIME, "");
		Attribute platforms = new Attribute("208", "Platforms", MULTI_SELECT, "", "Windows", "Linux", "macOS");
		Attribute actor = new Attribute("209", "Actor", TEXT, "");

		Project demo = new Project("Hub Demo");
		RequirementType product = new RequirementType("101", "Product Requirement", "PR", priority, status, origin,
				effort, cost, due, reviewTime, platforms);
		demo.types.add(product);
		demo.types.add(new RequirementType("102", "Use Case", "UC",
				new Attribute("210", "Priority", LIST, "Medium", "High", "Medium", "Low"), actor));
		demo.root = new Package(nextId(), 0, "Hub Demo");
		demo.packages.put(demo.root.key, demo.root);
		demo.root.views.add(new View(nextId(), "Product Requirements Matrix", product));
		projects.put(demo.name, demo);

		Project archive = new Project("Archive");
		archive.root = new Package(nextId(), 0, "Archive");
		archive.packages.put(archive.root.key, archive.root);
		projects.put(archive.name, archive);
	}

	@Override
	protected void routes() {
		route("GET", BASE + "/{project}", ex -> answer(ex, () -> projects(ex)));
		route("GET", BASE + "/{project}/schema/{rest*}", ex -> answer(ex, () -> {
			project(ex.pathVariable("project"));
			ex.empty(200);
		}));
		route("GET", BASE + "/{project}/requirementtype", ex -> answer(ex, () -> requirementTypes(ex, null)));
		route("GET", BASE + "/{project}/requirementtype/{type}",
				ex -> answer(ex, () -> requirementTypes(ex, ex.pathVariable("type"))));
		route("GET", BASE + "/{project}/package/{key}", ex -> answer(ex, () -> getPackage(ex)));
		route("POST", BASE + "/{project}/package/{parent}", ex -> answer(ex, () -> createPackage(ex)));
		route("PUT", BASE + "/{project}/package/{key}", ex -> answer(ex, () -> updatePackage(ex)));
		route("GET", BASE + "/{project}/requirement/{key}", ex -> answer(ex, () -> getRequirements(ex)));
		route("PUT", BASE + "/{project}/requirement/{key}", ex -> answer(ex, () -> putRequirement(ex)));
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "Basic realm=\"ReqWeb\"");
		exchange.text(401, "Unauthorized");
	}

	/** A request's work, which may end in the tool's error. */
	private interface Work {
		void run() throws Exception;
	}

	/**
	 * Runs the work, answering the tool's error as its status and error headers.
	 */
	private synchronized void answer(Exchange exchange, Work work) throws Exception {
		try {
			work.run();
		} catch (ToolError error) {
			if (error.code != null) {
				exchange.responseHeader("Error-Code", error.code);
			}
			if (error.source != null) {
				exchange.responseHeader("Error-Source", error.source);
			}
			exchange.responseHeader("Error-Message", error.getMessage());
			exchange.text(error.status, error.getMessage());
		}
	}

	private Project project(String name) throws ToolError {
		Project project = projects.get(name);
		if (project == null) {
			throw new ToolError(404, null, null, "The project could not be found: " + name);
		}
		return project;
	}

	/**
	 * {@code *}: the projects; a project: nothing (it opens), or with {@code projectstructure=true} its types and
	 * attributes.
	 */
	private void projects(Exchange exchange) throws Exception {
		String name = exchange.pathVariable("project");
		if ("*".equals(name)) {
			Xml list = new Xml("Projects");
			for (Project project : projects.values()) {
				list.add(new Xml("Project").attr("Name", project.name));
			}
			exchange.xml(200, list.toString());
			return;
		}
		Project project = project(name);
		if (!"true".equals(exchange.query("projectstructure"))) {
			exchange.empty(200);
			return;
		}
		Xml types = new Xml("RequirementTypes");
		for (RequirementType type : project.types) {
			Xml attributes = new Xml("Attributes");
			for (Attribute attribute : type.attributes) {
				attributes.add(new Xml("Attribute").attr("ID", attribute.id).attr("Label", attribute.label));
			}
			types.add(new Xml("RequirementType").attr("ID", type.id).attr("RequirementPrefix", type.prefix)
					.add(attributes));
		}
		Xml attributes = new Xml("Attributes");
		for (Attribute attribute : project.attributes()) {
			attributes.add(attribute(attribute, true));
		}
		exchange.xml(200, new Xml("PROJECT").add(types).add(attributes).toString());
	}

	private static Xml attribute(Attribute attribute, boolean withItems) {
		Xml xml = new Xml("Attribute").attr("ID", attribute.id).attr("DataType", attribute.dataType)
				.attr("DefaultValue", attribute.defaultValue).attr("Label", attribute.label);
		if (attribute.isList() && withItems) {
			Xml items = new Xml("ListItems");
			for (String item : attribute.items) {
				items.add(new Xml("ListItem").attr("ItemText", item));
			}
			xml.add(items);
		}
		return xml;
	}

	/**
	 * The project's requirement types, or the one of the prefix, with their attributes; the items of multi-select
	 * lists are only in the project's structure.
	 */
	private void requirementTypes(Exchange exchange, String prefix) throws Exception {
		Project project = project(exchange.pathVariable("project"));
		Xml types = new Xml("RequirementTypes");
		for (RequirementType type : project.types) {
			if (prefix != null && !type.prefix.equals(prefix)) {
				continue;
			}
			Xml attributes = new Xml("Attributes");
			for (Attribute attribute : type.attributes) {
				attributes.add(attribute(attribute, attribute.dataType == LIST));
			}
			types.add(new Xml("RequirementType").attr("Name", type.name).attr("Prefix", type.prefix).add(attributes));
		}
		exchange.xml(200, types.toString());
	}

	private static long key(String text, ToolError notFound) throws ToolError {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			throw notFound;
		}
	}

	private static Package pkg(Project project, long key) throws ToolError {
		Package pkg = project.packages.get(key);
		if (pkg == null) {
			throw packageNotFound();
		}
		return pkg;
	}

	/**
	 * A package with its child packages (and with {@code includeattrmtrxviews=true} its views), as an rqipos stream;
	 * {@code *}: the root, or with {@code explorer=true} every package of the tree, or with {@code query} the packages
	 * of the keys.
	 */
	private void getPackage(Exchange exchange) throws Exception {
		Project project = project(exchange.pathVariable("project"));
		String key = exchange.pathVariable("key");
		if ("*".equals(key) && exchange.query("query") != null) {
			packagesByKey(exchange, project);
			return;
		}
		boolean views = "true".equals(exchange.query("includeattrmtrxviews"));
		List<Package> packages = "*".equals(key)
				? "true".equals(exchange.query("explorer")) ? project.tree() : List.of(project.root)
				: List.of(pkg(project, key(key, packageNotFound())));
		Xml stream = new Xml("rqipos_stream");
		for (Package pkg : packages) {
			stream.add(parentPackage(project, pkg, views));
		}
		exchange.xml(200, stream.toString());
	}

	private static Xml parentPackage(Project project, Package pkg, boolean withViews) {
		Xml xml = new Xml("ParentPackage").attr("Name", pkg.name).attr("Description", pkg.description)
				.attr("Key", pkg.key).attr("Count", pkg.children.size());
		Xml children = new Xml("Packages");
		for (long child : pkg.children) {
			Package childPackage = project.packages.get(child);
			children.add(new Xml("Package").attr("Name", childPackage.name)
					.attr("Description", childPackage.description).attr("Key", childPackage.key)
					.attr("Count", childPackage.children.size()));
		}
		xml.add(children);
		if (withViews) {
			Xml views = new Xml("Views");
			for (View view : pkg.views) {
				views.add(new Xml("View").attr("Name", view.name).attr("Key", view.key));
			}
			xml.add(views);
		}
		return xml;
	}

	/**
	 * The packages of the comma-separated keys: name, description and parent, with {@code includereqs=true} their
	 * requirements' tags, with {@code includeviews=true} their views; an unknown key gives an empty package.
	 */
	private void packagesByKey(Exchange exchange, Project project) throws IOException {
		boolean requirements = "true".equals(exchange.query("includereqs"));
		boolean views = "true".equals(exchange.query("includeviews"));
		Xml result = new Xml("PROJECT");
		for (String text : exchange.query("query").split(",")) {
			Package pkg;
			try {
				pkg = project.packages.get(Long.parseLong(text.trim()));
			} catch (NumberFormatException e) {
				pkg = null;
			}
			if (pkg == null) {
				result.add(new Xml("Pkg"));
				continue;
			}
			Xml xml = new Xml("Pkg").text("PkgID", pkg.key).text("PkgName", pkg.name).text("PkgDesc", pkg.description)
					.text("ParentID", pkg.parentKey);
			if (requirements) {
				Xml reqs = new Xml("Requirements");
				for (Requirement requirement : project.requirements.values()) {
					if (requirement.packageKey == pkg.key) {
						reqs.add(new Xml("Req").text("RPre", requirement.tag));
					}
				}
				xml.add(reqs);
			}
			if (views) {
				Xml viewList = new Xml("Views");
				for (View view : pkg.views) {
					viewList.add(new Xml("View").text("ViewName", view.name).text("ReqTypeID", view.type.id));
				}
				xml.add(viewList);
			}
			result.add(xml);
		}
		exchange.xml(200, result.toString());
	}

	/** The first Package element of a Packages body. */
	private static Element packageOf(Exchange exchange) throws Exception {
		Element element = (Element) exchange.xml().getElementsByTagName("Package").item(0);
		if (element == null || element.getAttribute("Name").isEmpty()) {
			throw new ToolError(409, null, null, "A package needs a name.");
		}
		return element;
	}

	/**
	 * A new package under the parent, answered as an rqipos stream.
	 */
	private void createPackage(Exchange exchange) throws Exception {
		Project project = project(exchange.pathVariable("project"));
		Package parent = pkg(project, key(exchange.pathVariable("parent"), packageNotFound()));
		Element element = packageOf(exchange);
		Package pkg = new Package(nextId(), parent.key, element.getAttribute("Name"));
		pkg.description = element.getAttribute("Description");
		project.packages.put(pkg.key, pkg);
		parent.children.add(pkg.key);
		exchange.xml(200, new Xml("rqipos_stream").add(parentPackage(project, pkg, false)).toString());
	}

	/** Renames the package and sets its description, if given. */
	private void updatePackage(Exchange exchange) throws Exception {
		Project project = project(exchange.pathVariable("project"));
		Package pkg = pkg(project, key(exchange.pathVariable("key"), packageNotFound()));
		Element element = packageOf(exchange);
		pkg.name = element.getAttribute("Name");
		if (element.hasAttribute("Description")) {
			pkg.description = element.getAttribute("Description");
		}
		exchange.empty(200);
	}

	/**
	 * A requirement (with {@code history=true} its versions); {@code *}: the requirements of a type
	 * ({@code reqtype}), the tags of a view ({@code view}) or the requirements of a tag query ({@code query}).
	 */
	private void getRequirements(Exchange exchange) throws Exception {
		Project project = project(exchange.pathVariable("project"));
		String key = exchange.pathVariable("key");
		if (!"*".equals(key)) {
			Requirement requirement = project.requirements.get(key(key, requirementNotFound()));
			if (requirement == null) {
				throw requirementNotFound();
			}
			boolean history = "true".equals(exchange.query("history"));
			exchange.xml(200, new Xml("Requirements").add(requirement(project, requirement, history)).toString());
			return;
		}
		if (exchange.query("view") != null) {
			View view = null;
			for (Package pkg : project.packages.values()) {
				for (View candidate : pkg.views) {
					if (String.valueOf(candidate.key).equals(exchange.query("view"))) {
						view = candidate;
					}
				}
			}
			if (view == null) {
				throw new ToolError(404, null, null, "The view could not be found");
			}
			Xml reqs = new Xml("Requirements");
			for (Requirement requirement : project.requirements.values()) {
				if (requirement.type == view.type) {
					reqs.add(new Xml("Req").text("RPre", requirement.tag));
				}
			}
			exchange.xml(200, new Xml("PROJECT").add(new Xml("View").add(reqs)).toString());
			return;
		}
		List<Requirement> found = new ArrayList<>();
		if (exchange.query("reqtype") != null) {
			for (Requirement requirement : project.requirements.values()) {
				if (requirement.type.prefix.equals(exchange.query("reqtype"))) {
					found.add(requirement);
				}
			}
		} else if (exchange.query("query") != null) {
			found.addAll(byTags(project, exchange.query("query")));
		}
		Xml result = new Xml("Requirements");
		for (Requirement requirement : found) {
			result.add(requirement(project, requirement, false));
		}
		exchange.xml(200, result.toString());
	}

	/**
	 * The requirements of a query {@code REQTYPE.PREFIX(PR) PR.CRITERIA(TAG = PR1 OR TAG LIKE PR1.[0-9])}.
	 */
	private static List<Requirement> byTags(Project project, String query) throws ToolError {
		Matcher matcher = TAG_QUERY.matcher(query.trim());
		if (!matcher.matches()) {
			throw new ToolError(409, null, null, "The query could not be read: " + query);
		}
		List<Pattern> tags = new ArrayList<>();
		for (String criterion : matcher.group(2).split(" OR ")) {
			Matcher tag = TAG_CRITERION.matcher(criterion.trim());
			if (!tag.matches()) {
				throw new ToolError(409, null, null, "The criteria could not be read: " + criterion);
			}
			tags.add(tag.group(1).equals("=") ? Pattern.compile(Pattern.quote(tag.group(2))) : like(tag.group(2)));
		}
		List<Requirement> found = new ArrayList<>();
		for (Requirement requirement : project.requirements.values()) {
			if (requirement.type.prefix.equals(matcher.group(1))
					&& tags.stream().anyMatch(tag -> tag.matcher(requirement.tag).matches())) {
				found.add(requirement);
			}
		}
		return found;
	}

	/** A LIKE pattern: {@code [..]} a character of the set, {@code %} any text, {@code _} one character. */
	private static Pattern like(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			int close = pattern.indexOf(']', i);
			if (c == '[' && close > i) {
				regex.append(pattern, i, close + 1);
				i = close;
			} else if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString());
	}

	private Xml requirement(Project project, Requirement requirement, boolean history) {
		String childPrefix = requirement.tag + ".";
		boolean hasChildren = project.requirements.values().stream()
				.anyMatch(other -> other.tag.startsWith(childPrefix));
		Xml xml = new Xml("Requirement").attr("FullName", requirement.fullName)
				.attr("FullText", requirement.fullText).attr("RequirementType", requirement.type.prefix)
				.attr("HasChildren", hasChildren ? 1 : 0).attr("Key", requirement.key).attr("Tag", requirement.tag)
				.attr("TagPrefix", requirement.type.prefix).attr("hasRichText", 0)
				.attr("VersionDateTime", format(requirement.versions.get(0)))
				.attr("VersionLabel", requirement.versionLabel)
				.attr("VersionNumber", String.format(Locale.ROOT, "%.4f", 1 + (requirement.version - 1) / 10000.0))
				.attr("VersionUser", requirement.versionUser);
		Xml fieldValues = new Xml("FVs");
		Xml listValues = new Xml("LVs");
		for (Attribute attribute : requirement.type.attributes) {
			List<String> values = requirement.values.getOrDefault(attribute.label, List.of());
			if (attribute.isList()) {
				for (String value : values) {
					listValues.add(new Xml("LV").attr("LLbl", attribute.label).attr("LITxt", value));
				}
			} else {
				fieldValues.add(new Xml("FV").attr("FLbl", attribute.label)
						.attr("FTxt", values.isEmpty() ? "" : values.get(0)));
			}
		}
		xml.add(fieldValues).add(listValues);
		if (history) {
			Xml versions = new Xml("Versions");
			for (Date time : requirement.versions) {
				versions.add(new Xml("Version").attr("DateTime", format(time)));
			}
			xml.add(versions);
		}
		return xml;
	}

	/**
	 * {@code *}: a new requirement of the type, in the package of the path (else the root), with the next tag of the
	 * type; a key: the requirement changed to the values sent, as a new version.
	 */
	private void putRequirement(Exchange exchange) throws Exception {
		Project project = project(exchange.pathVariable("project"));
		String key = exchange.pathVariable("key");
		Document document = exchange.xml();
		Element element = (Element) document.getElementsByTagName("Requirement").item(0);
		if (element == null) {
			throw new ToolError(409, null, null, "No requirement was sent.");
		}
		Requirement requirement;
		if ("*".equals(key)) {
			RequirementType type = project.type(element.getAttribute("RequirementType"));
			if (type == null) {
				throw new ToolError(409, null, null,
						"The requirement type does not exist: " + element.getAttribute("RequirementType"));
			}
			type.lastNumber++;
			requirement = new Requirement(nextId(), type.prefix + type.lastNumber, type);
			requirement.packageKey = packageOfPath(project, element.getAttribute("Package"));
			for (Attribute attribute : type.attributes) {
				if (!attribute.defaultValue.isEmpty()) {
					requirement.values.put(attribute.label, List.of(attribute.defaultValue));
				}
			}
		} else {
			requirement = project.requirements.get(key(key, requirementNotFound()));
			if (requirement == null) {
				throw requirementNotFound();
			}
			requirement.version++;
		}
		if (element.hasAttribute("FullName")) {
			requirement.fullName = element.getAttribute("FullName");
		}
		if (element.hasAttribute("FullText")) {
			requirement.fullText = element.getAttribute("FullText");
		}
		if (element.hasAttribute("VersionLabel")) {
			requirement.versionLabel = element.getAttribute("VersionLabel");
		}
		NodeList fieldValues = element.getElementsByTagName("FV");
		for (int i = 0; i < fieldValues.getLength(); i++) {
			Element value = (Element) fieldValues.item(i);
			setValues(requirement, value.getAttribute("FLbl"), List.of(value.getAttribute("FTxt")));
		}
		Map<String, List<String>> lists = new LinkedHashMap<>();
		NodeList listValues = element.getElementsByTagName("LV");
		for (int i = 0; i < listValues.getLength(); i++) {
			Element value = (Element) listValues.item(i);
			lists.computeIfAbsent(value.getAttribute("LLbl"), label -> new ArrayList<>()).add(value.getAttribute("LITxt"));
		}
		for (Map.Entry<String, List<String>> list : lists.entrySet()) {
			setValues(requirement, list.getKey(), list.getValue());
		}
		requirement.versions.add(0, new Date(now().toEpochMilli()));
		requirement.versionUser = user;
		if ("*".equals(key)) {
			project.requirements.put(requirement.key, requirement);
			exchange.xml(200, new Xml("Requirements").add(requirement(project, requirement, false)).toString());
		} else {
			exchange.empty(200);
		}
	}

	/** Sets the values of an attribute of the requirement's type; a list's values must be its items. */
	private static void setValues(Requirement requirement, String label, List<String> values) throws ToolError {
		Attribute attribute = requirement.type.attribute(label);
		if (attribute == null) {
			throw new ToolError(409, null, null, "The attribute does not exist: " + label);
		}
		List<String> kept = new ArrayList<>();
		for (String value : values) {
			if (value.isEmpty()) {
				continue;
			}
			if (attribute.isList() && !attribute.items.contains(value)) {
				throw new ToolError(409, null, null, "The list item does not exist: " + label + " " + value);
			}
			kept.add(value);
		}
		requirement.values.put(label, kept);
	}

	/** The package of a path of names below the root, such as {@code Specs/Backend}; the root for none. */
	private static long packageOfPath(Project project, String path) throws ToolError {
		Package pkg = project.root;
		if (path.isEmpty()) {
			return pkg.key;
		}
		for (String name : path.split("/")) {
			Package parent = pkg;
			pkg = parent.children.stream().map(project.packages::get).filter(child -> child.name.equals(name))
					.findFirst().orElse(null);
			if (pkg == null) {
				throw new ToolError(409, null, null, "The package does not exist: " + path);
			}
		}
		return pkg.key;
	}

	/** The tool's time of a version, such as {@code 12/12/2026 4:51:56 PM}, in UTC. */
	private static String format(Date time) {
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	/**
	 * An XML element with attributes, child elements and text, written without namespaces.
	 */
	private static final class Xml {
		private final String name;
		private final StringBuilder attributes = new StringBuilder();
		private final StringBuilder content = new StringBuilder();

		Xml(String name) {
			this.name = name;
		}

		Xml attr(String attribute, Object value) {
			if (value != null) {
				attributes.append(' ').append(attribute).append("=\"").append(escape(String.valueOf(value)))
						.append('"');
			}
			return this;
		}

		Xml add(Xml child) {
			content.append(child);
			return this;
		}

		/** A child element holding the text. */
		Xml text(String element, Object value) {
			content.append('<').append(element).append('>').append(escape(String.valueOf(value))).append("</")
					.append(element).append('>');
			return this;
		}

		private static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
					.replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
		}

		@Override
		public String toString() {
			return content.length() == 0 ? "<" + name + attributes + "/>"
					: "<" + name + attributes + ">" + content + "</" + name + ">";
		}
	}
}
