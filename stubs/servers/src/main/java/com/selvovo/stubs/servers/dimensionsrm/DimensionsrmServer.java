// Stand-in for Dimensions RM's SOAP web services (rtmService and rtmAdminService, one endpoint), as the
// dimensionsrm connector (093) calls them: QueryDatabases and QueryProjects (credentials in the body), Login (a
// session for a database and project), and with that session QuerySystemInfo, QueryClassesEx, QueryAttributes,
// GetAttributeDefInfo, QueryLinkClasses, ListCollectionsEx, ListRootCategories, ListCategories, GetUsers,
// CreateObjectEx, ReadObject, ReplaceObject, DeleteObjects, FindObjects, FindModifiedObjects, GetObjectsInCollection,
// ListObjectLinks, LinkObjects and UnlinkObjects.
package com.selvovo.stubs.servers.dimensionsrm;

import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for Dimensions RM's SOAP web services: requirements of two classes kept in memory per database and
 * project (created, read, replaced, deleted, found by class, by PUID, by modification time and by collection, linked
 * and unlinked), and the databases, projects, classes, attributes, link classes, collections, categories and users
 * seeded at start. QueryProjects and Login check the user name and password that they carry against the user and
 * secret that the stand-in was started with; every other call needs the session id that Login answered. Times are
 * written in the server's time zone, {@link #ZONE}.
 */
public class DimensionsrmServer extends StandIn {

	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String RTM = "urn:rtmService";
	private static final String RTM_ADMIN = "urn:rtmAdminService";

	/** The time zone the server writes its date and time attributes in. */
	public static final ZoneId ZONE = ZoneId.of("-05:00");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MMM-yyyy@HH:mm:ss", Locale.US)
			.withZone(ZONE);

	/** An attribute of the requirement classes, as QueryAttributes lists it. */
	private static final class Attribute {
		final long id;
		final String name;
		final String type;
		final String displayName;
		final boolean required;
		final boolean editable;
		final int maxLength;
		final String template;
		final boolean html;
		final List<String> values;

		Attribute(long id, String name, String type, String displayName, boolean required, boolean editable,
				int maxLength, String template, boolean html, String... values) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.displayName = displayName;
			this.required = required;
			this.editable = editable;
			this.maxLength = maxLength;
			this.template = template;
			this.html = html;
			this.values = Arrays.asList(values);
		}
	}

	/** A requirement class: its id, name, PUID prefix and the ids of its title and description attributes. */
	private static final class RequirementClass {
		final long id;
		final String name;
		final String prefix;

		RequirementClass(long id, String name, String prefix) {
			this.id = id;
			this.name = name;
			this.prefix = prefix;
		}
	}

	/** A link class: from a parent class to a child class under a relation name. */
	private static final class LinkClass {
		final RequirementClass parent;
		final RequirementClass child;
		final String relationName;

		LinkClass(RequirementClass parent, RequirementClass child, String relationName) {
			this.parent = parent;
			this.child = child;
			this.relationName = relationName;
		}
	}

	/** A requirement: its class, database and project, attribute values by name, and times. */
	private static final class Requirement {
		final String puid;
		final RequirementClass requirementClass;
		final String database;
		final String project;
		final Map<String, String> values = new LinkedHashMap<>();
		final Instant created;
		final String createdBy;
		Instant modified;

		Requirement(String puid, RequirementClass requirementClass, String database, String project, Instant created,
				String createdBy) {
			this.puid = puid;
			this.requirementClass = requirementClass;
			this.database = database;
			this.project = project;
			this.created = created;
			this.modified = created;
			this.createdBy = createdBy;
		}
	}

	/** A link between two requirements. */
	private static final class Link {
		final LinkClass linkClass;
		final Requirement parent;
		final Requirement child;

		Link(LinkClass linkClass, Requirement parent, Requirement child) {
			this.linkClass = linkClass;
			this.parent = parent;
			this.child = child;
		}
	}

	/** A category of requirements, under its parent category or at the top (parent 0). */
	private static final class Category {
		final long id;
		final String name;
		final long parentId;

		Category(long id, String name, long parentId) {
			this.id = id;
			this.name = name;
			this.parentId = parentId;
		}
	}

	/** A collection of requirements. */
	private static final class Collection {
		final long id;
		final String name;
		final List<Requirement> members = new ArrayList<>();

		Collection(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A signed-in session: the user and the database and project it was opened for. */
	private static final class Session {
		final String user;
		final String database;
		final String project;

		Session(String user, String database, String project) {
			this.user = user;
			this.database = database;
			this.project = project;
		}
	}

	/** A refusal of a call, answered as a SOAP fault: "<call> request error" and the tool's exception message. */
	private static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String details;

		Fault(String faultString, String details) {
			super(faultString);
			this.details = details;
		}

		/** The tool's error detail: message, message code and further message. */
		static Fault of(String call, String message, int code, String further) {
			return new Fault(call + " request error", "<exceptionmsg><msg>" + message + "</msg><msgcode>" + code
					+ "</msgcode><additionalparams><msg>" + further + "</msg></additionalparams></exceptionmsg>");
		}
	}

	private final Map<String, List<String>> projectsByDatabase = new LinkedHashMap<>();
	private final Map<String, RequirementClass> classes = new LinkedHashMap<>();
	private final List<Attribute> attributes = new ArrayList<>();
	private final Map<String, Long> titleIds = new LinkedHashMap<>();
	private final Map<String, Long> descriptionIds = new LinkedHashMap<>();
	private final List<LinkClass> linkClasses = new ArrayList<>();
	private final List<Category> categories = new ArrayList<>();
	private final List<Collection> collections = new ArrayList<>();
	private final Map<String, String[]> users = new LinkedHashMap<>();
	private final Map<String, Requirement> requirements = new LinkedHashMap<>();
	private final List<Link> links = new ArrayList<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	public DimensionsrmServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	private void seed() {
		projectsByDatabase.put("RMDB", Arrays.asList("HUB", "ARCHIVE"));
		projectsByDatabase.put("RMTEST", Arrays.asList("SANDBOX"));
		RequirementClass product = new RequirementClass(11, "Product_Requirements", "PRD");
		RequirementClass component = new RequirementClass(12, "Component_Requirements", "CMP");
		classes.put(product.name, product);
		classes.put(component.name, component);
		for (RequirementClass requirementClass : classes.values()) {
			titleIds.put(requirementClass.name, 101L);
			descriptionIds.put(requirementClass.name, 102L);
		}
		String dateTime = "DD-MON-YYYY@HH24:MI:SS";
		attributes.add(new Attribute(100, "PUID", "PUID", "PUID", false, false, 32, null, false));
		attributes.add(new Attribute(101, "TITLE", "Alpha-Numeric", "Title", true, true, 255, null, false));
		attributes.add(new Attribute(102, "DESCRIPTION", "Free-Text", "Description", false, true, 0, null, true));
		attributes.add(new Attribute(103, "NOTES", "Core-Text", "Notes", false, true, 0, null, false));
		attributes.add(new Attribute(104, "PRIORITY", "List", "Priority", false, true, 0, null, false, "High",
				"Medium", "Low"));
		attributes.add(new Attribute(105, "VERIFICATION_STATUS", "List", "Verification Status", false, true, 0, null,
				false, "Proposed", "Approved", "Verified"));
		attributes.add(new Attribute(106, "RTM_OWNER", "User", "Owner", false, true, 0, null, false));
		attributes.add(new Attribute(107, "ESTIMATE", "Numeric", "Estimate", false, true, 6, null, false));
		attributes.add(new Attribute(108, "IN_CATEGORY", "Numeric", "Category", false, true, 0, null, false));
		attributes.add(new Attribute(109, "DUE_DATE", "DATE", "Due Date", false, true, 0, "MM/DD/YYYY", false));
		attributes.add(new Attribute(110, "TIME_CREATED", "DATE", "Time Created", false, false, 0, dateTime, false));
		attributes.add(new Attribute(111, "TIME_MODIFIED", "DATE", "Time Modified", false, false, 0, dateTime, false));
		attributes.add(new Attribute(112, "CREATED_BY", "User", "Created By", false, false, 0, null, false));
		attributes.add(new Attribute(113, "TAGS", "List", "Tags", false, true, 0, null, false, "ui", "api"));
		linkClasses.add(new LinkClass(product, component, "Realized By"));
		categories.add(new Category(5, "Requirements", 0));
		categories.add(new Category(6, "Functional", 5));
		categories.add(new Category(7, "Performance", 5));
		categories.add(new Category(8, "Glossary", 0));
		users.put(user, new String[] { user, "Rita", "Manager", user + "@example.com" });
		users.put("jdoe", new String[] { "jdoe", "John", "Doe", "jdoe@example.com" });
		Requirement seeded = new Requirement(component.prefix + "_" + nextId(), component, "RMDB", "HUB", now(),
				"jdoe");
		seeded.values.put("TITLE", "Engine starts below -20 C");
		seeded.values.put("PRIORITY", "High");
		seeded.values.put("IN_CATEGORY", "6");
		requirements.put(seeded.puid, seeded);
		Requirement wipers = new Requirement(component.prefix + "_" + nextId(), component, "RMDB", "HUB", now(),
				"jdoe");
		wipers.values.put("TITLE", "Wipers clear heavy rain");
		requirements.put(wipers.puid, wipers);
		Collection release = new Collection(21, "Release 1");
		release.members.add(seeded);
		release.members.add(wipers);
		collections.add(release);
		collections.add(new Collection(22, "Release 2"));
	}

	@Override
	protected void routes() {
		route("POST", "/{path*}", this::call);
	}

	private void call(Exchange exchange) throws Exception {
		Element body = child(exchange.xml().getDocumentElement(), "Body");
		Element request = body == null ? null : firstElement(body);
		if (request == null) {
			exchange.text(400, "No SOAP body");
			return;
		}
		String call = request.getLocalName();
		try {
			String answer;
			if ("QueryDatabases".equals(call)) {
				answer = strings(new ArrayList<>(projectsByDatabase.keySet()));
			} else if ("QueryProjects".equals(call)) {
				answer = strings(queryProjects(request));
			} else if ("Login".equals(call)) {
				answer = login(request);
			} else if ("GetAttributeDefInfo".equals(call)) {
				answer = attributeDefInfo(request);
			} else {
				answer = withSession(call, request, session(call, request), exchange);
			}
			String namespace = "GetUsers".equals(call) ? RTM_ADMIN : RTM;
			exchange.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE
					+ "\"><soap:Body><ns:" + responseName(call) + " xmlns:ns=\"" + namespace + "\">" + answer + "</ns:"
					+ responseName(call) + "></soap:Body></soap:Envelope>");
		} catch (Fault fault) {
			exchange.xml(500, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE
					+ "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(fault.getMessage()) + "</faultstring><detail>" + escape(fault.details)
					+ "</detail></soap:Fault></soap:Body></soap:Envelope>");
		}
	}

	private static String responseName(String call) {
		switch (call) {
		case "Login":
			return "LoginResult";
		case "QuerySystemInfo":
			return "SystemInfoResult";
		case "CreateObjectEx":
		case "ReadObject":
		case "ReplaceObject":
			return call + "Result";
		case "GetAttributeDefInfo":
			return "GetAttributeDefInfoReply";
		default:
			return call + "Response";
		}
	}

	private List<String> queryProjects(Element request) throws Fault {
		if (!user.equals(text(request, "sUserId")) || !secret.equals(text(request, "sPassword"))) {
			throw Fault.of("QueryProjects", "Invalid user name or password.", 3, "Login failed for "
					+ text(request, "sUserId"));
		}
		List<String> projects = projectsByDatabase.get(text(request, "sDatabase"));
		if (projects == null) {
			throw new Fault("Database connection failed", "<exceptionmsg><msg>Unknown database "
					+ text(request, "sDatabase") + "</msg></exceptionmsg>");
		}
		return projects;
	}

	private String login(Element request) throws Fault {
		if (!user.equals(text(request, "sUserId")) || !secret.equals(text(request, "sPassword"))) {
			throw Fault.of("Login", "Invalid user name or password.", 3, "Login failed for " + text(request, "sUserId"));
		}
		String database = text(request, "sDatabase");
		String project = text(request, "sProjectName");
		if (!projectsByDatabase.getOrDefault(database, List.of()).contains(project)) {
			throw Fault.of("Login", "Invalid project.", 4, "Project " + project + " not found in " + database);
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, new Session(text(request, "sUserId"), database, project));
		return "<sessionId>" + sessionId + "</sessionId>";
	}

	private Session session(String call, Element request) throws Fault {
		Session session = sessions.get(String.valueOf(text(request, "sessionId")));
		if (session == null) {
			throw Fault.of(call, "Invalid session", 1, "Invalid session id " + text(request, "sessionId"));
		}
		return session;
	}

	/** GetAttributeDefInfo: the session and the specifiers come in the request nested in the call. */
	private String attributeDefInfo(Element call) throws Fault {
		Element request = child(call, "GetAttributeDefInfoRequest");
		session("GetAttributeDefInfo", request);
		RequirementClass requirementClass = classById(text(child(request, "classSpecifier"), "Value"));
		String attributeId = text(child(request, "attributeDefSpecifier"), "Value");
		Attribute attribute = attributes.stream().filter(a -> String.valueOf(a.id).equals(attributeId)).findFirst()
				.orElse(null);
		if (requirementClass == null || attribute == null) {
			throw Fault.of("GetAttributeDefInfo", "Invalid attribute.", 7, "No attribute " + attributeId);
		}
		return "<attributeDefInfo><bHtml>" + attribute.html + "</bHtml></attributeDefInfo>";
	}

	private synchronized String withSession(String call, Element request, Session session, Exchange exchange)
			throws Fault {
		switch (call) {
		case "QuerySystemInfo":
			return "<result><sRMMajorVersion>12</sRMMajorVersion><sRMMinorVersion>7</sRMMinorVersion>"
					+ "<sDBCharSet>AL32UTF8</sDBCharSet><sClientCharSet>UTF-8</sClientCharSet></result>";
		case "QueryClassesEx":
			return "<result>" + classes.values().stream().map(c -> "<item><nId>" + c.id + "</nId><sName>" + c.name
					+ "</sName><nDescriptionAttrId>" + descriptionIds.get(c.name) + "</nDescriptionAttrId><nTitleAttrId>"
					+ titleIds.get(c.name) + "</nTitleAttrId></item>").collect(Collectors.joining()) + "</result>";
		case "QueryAttributes":
			requirementClass(call, text(request, "sClassName"));
			return "<result>" + attributes.stream().map(DimensionsrmServer::attribute).collect(Collectors.joining())
					+ "</result>";
		case "QueryLinkClasses": {
			RequirementClass parent = classById(text(request, "nClassId"));
			return "<result>" + linkClasses.stream().filter(l -> l.parent == parent).map(l -> "<item><nId>"
					+ l.child.id + "</nId><sName>" + l.parent.name + "-" + l.child.name + "</sName><sRelationName>"
					+ escape(l.relationName) + "</sRelationName></item>").collect(Collectors.joining()) + "</result>";
		}
		case "ListCollectionsEx":
			return "<result>" + collections.stream().map(c -> "<item><nId>" + c.id + "</nId><sName>" + escape(c.name)
					+ "</sName></item>").collect(Collectors.joining()) + "</result>";
		case "ListRootCategories":
			return categories(0);
		case "ListCategories":
			return categories(Long.parseLong(text(request, "categoryId")));
		case "GetUsers":
			return "<result>" + users.values().stream().map(u -> "<item><sUserName>" + u[0] + "</sUserName><sFirstName>"
					+ u[1] + "</sFirstName><sLastName>" + u[2] + "</sLastName><sEmail>" + u[3] + "</sEmail></item>")
					.collect(Collectors.joining()) + "</result>";
		case "CreateObjectEx":
			return "<result>" + requirement(create(child(request, "anObject"), session), null, exchange) + "</result>";
		case "ReadObject": {
			Element identifier = child(request, "aRequirement");
			return "<result>" + requirement(find(call, session, text(identifier, "sClassName"),
					text(identifier, "sPUID")), null, exchange) + "</result>";
		}
		case "ReplaceObject":
			return "<result>" + requirement(replace(child(request, "anObject"), session), null, exchange)
					+ "</result>";
		case "DeleteObjects":
			return "<result>" + delete(request, session) + "</result>";
		case "FindObjects":
			return "<result>" + findObjects(request, session, exchange) + "</result>";
		case "FindModifiedObjects":
			return "<results>" + findModified(request, session, exchange) + "</results>";
		case "GetObjectsInCollection":
			return "<results>" + inCollection(request, session, exchange) + "</results>";
		case "ListObjectLinks": {
			Element identifier = child(request, "aRequirement");
			Requirement requirement = find(call, session, text(identifier, "sClassName"), text(identifier, "sPUID"));
			return "<results>" + links.stream().filter(l -> l.parent == requirement || l.child == requirement)
					.map(l -> "<item><sPrimaryPUID>" + l.parent.puid + "</sPrimaryPUID><sRelationName>"
							+ escape(l.linkClass.relationName) + "</sRelationName><sSecondaryClassName>"
							+ l.child.requirementClass.name + "</sSecondaryClassName><sSecondaryPUID>" + l.child.puid
							+ "</sSecondaryPUID></item>")
					.collect(Collectors.joining()) + "</results>";
		}
		case "LinkObjects":
		case "UnlinkObjects":
			link(call, request, session);
			return "";
		default:
			throw Fault.of(call, "Unknown request.", 99, call);
		}
	}

	private static String attribute(Attribute a) {
		return "<item><nId>" + a.id + "</nId><sName>" + a.name + "</sName><sTypeName>" + a.type + "</sTypeName>"
				+ "<sDisplayName>" + escape(a.displayName) + "</sDisplayName><bManditory>" + a.required
				+ "</bManditory><bEditable>" + a.editable + "</bEditable><bMultiple>false</bMultiple><aFormat><nMaxLen>"
				+ a.maxLength + "</nMaxLen><sTemplate>" + (a.template == null ? "" : a.template)
				+ "</sTemplate><sMinValue></sMinValue><sMaxValue></sMaxValue></aFormat><aValues>"
				+ a.values.stream().map(v -> "<item>" + escape(v) + "</item>").collect(Collectors.joining())
				+ "</aValues></item>";
	}

	private String categories(long parentId) {
		return "<result>" + categories.stream().filter(c -> c.parentId == parentId).map(c -> "<item><nId>" + c.id
				+ "</nId><sName>" + escape(c.name) + "</sName></item>").collect(Collectors.joining()) + "</result>";
	}

	private Requirement create(Element object, Session session) throws Fault {
		RequirementClass requirementClass = requirementClass("CreateObjectEx", text(object, "sClassName"));
		Requirement requirement = new Requirement(requirementClass.prefix + "_" + nextId(), requirementClass,
				session.database, session.project, now(), session.user);
		apply("CreateObjectEx", requirement, object);
		requirements.put(requirement.puid, requirement);
		return requirement;
	}

	private Requirement replace(Element object, Session session) throws Fault {
		Requirement requirement = find("ReplaceObject", session, text(object, "sClassName"), text(object, "sPUID"));
		Map<String, String> before = new LinkedHashMap<>(requirement.values);
		try {
			apply("ReplaceObject", requirement, object);
		} catch (Fault fault) {
			requirement.values.clear();
			requirement.values.putAll(before);
			throw fault;
		}
		requirement.modified = now();
		return requirement;
	}

	/**
	 * Sets the title, description and the listed attribute values of the requirement, checked against the
	 * attributes: editable, a value of the list, a known user, a number; the title is mandatory.
	 */
	private void apply(String call, Requirement requirement, Element object) throws Fault {
		Map<String, String> values = new LinkedHashMap<>();
		if (text(object, "sTitle") != null) {
			values.put("TITLE", text(object, "sTitle"));
		}
		if (text(object, "sDescription") != null) {
			values.put("DESCRIPTION", text(object, "sDescription"));
		}
		Element list = child(object, "aAttrList");
		for (Element item : list == null ? List.<Element> of() : children(list, "item")) {
			String name = text(item, "sName");
			String value = Objects.toString(text(item, "sValue"), "");
			Attribute attribute = attributes.stream().filter(a -> a.name.equals(name)).findFirst().orElse(null);
			// names that are no attribute of the class (such as the class name) and read-only attributes keep
			// nothing
			if (attribute == null || !attribute.editable) {
				continue;
			}
			if (!value.isEmpty() && "User".equals(attribute.type) && !users.containsKey(value)) {
				throw Fault.of(call, "Invalid attribute value.", 32, "User '" + value + "' is not valid.");
			}
			if (!value.isEmpty() && "List".equals(attribute.type) && !attribute.values.contains(value)) {
				throw Fault.of(call, "Invalid attribute value.", 31, "Value '" + value + "' is not in the list of "
						+ attribute.displayName);
			}
			if (!value.isEmpty() && "Numeric".equals(attribute.type)) {
				try {
					Double.parseDouble(value);
				} catch (NumberFormatException e) {
					throw Fault.of(call, "Invalid attribute value.", 30, "'" + value + "' is not a number");
				}
			}
			values.put(name, value);
		}
		requirement.values.putAll(values);
		requirement.values.values().removeIf(String::isEmpty);
		if (requirement.values.get("TITLE") == null) {
			throw Fault.of(call, "Invalid attribute value.", 6, "Mandatory attribute value is missing: Title");
		}
	}

	private String delete(Element request, Session session) throws Fault {
		requirementClass("DeleteObjects", text(request, "sClassName"));
		boolean deleted = false;
		for (Element item : children(child(request, "aObjectPUIDs"), "item")) {
			Requirement requirement = requirements.get(item.getTextContent().trim());
			if (requirement != null && inScope(requirement, session)
					&& requirement.requirementClass.name.equals(text(request, "sClassName"))) {
				requirements.remove(requirement.puid);
				links.removeIf(l -> l.parent == requirement || l.child == requirement);
				collections.forEach(c -> c.members.remove(requirement));
				deleted = true;
			}
		}
		return String.valueOf(deleted);
	}

	/** FindObjects: the requirements of the class, or those whose PUID is the example's. */
	private String findObjects(Element request, Session session, Exchange exchange) throws Fault {
		RequirementClass requirementClass = requirementClass("FindObjects", text(request, "sClassName"));
		Element example = child(request, "anExample");
		String puid = example == null ? null : text(example, "sPUID");
		return answer(requirements.values().stream().filter(r -> inScope(r, session)
				&& r.requirementClass == requirementClass && (puid == null || puid.equals(r.puid))), request, exchange);
	}

	private String findModified(Element request, Session session, Exchange exchange) throws Fault {
		RequirementClass requirementClass = requirementClass("FindModifiedObjects", text(request, "sClassName"));
		Instant since;
		try {
			since = DatatypeFactory.newInstance().newXMLGregorianCalendar(text(request, "nTimestamp"))
					.toGregorianCalendar().toInstant();
		} catch (Exception e) {
			throw Fault.of("FindModifiedObjects", "Invalid timestamp.", 33, String.valueOf(text(request, "nTimestamp")));
		}
		return answer(requirements.values().stream().filter(r -> inScope(r, session)
				&& r.requirementClass == requirementClass && !r.modified.isBefore(since)), request, exchange);
	}

	private String inCollection(Element request, Session session, Exchange exchange) throws Fault {
		String id = text(request, "collectionId");
		Collection collection = collections.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst()
				.orElseThrow(() -> Fault.of("GetObjectsInCollection", "Invalid collection.", 34, "Collection " + id));
		return answer(collection.members.stream().filter(r -> inScope(r, session)), request, exchange);
	}

	/** The found requirements, newest first, each with the attributes that the request lists. */
	private String answer(java.util.stream.Stream<Requirement> found, Element request, Exchange exchange) {
		Element list = child(request, "aAttrList");
		List<String> names = list == null ? null
				: children(list, "item").stream().map(e -> e.getTextContent().trim()).collect(Collectors.toList());
		return found.sorted(Comparator.comparing((Requirement r) -> r.modified).reversed())
				.map(r -> "<item>" + requirement(r, names, exchange) + "</item>").collect(Collectors.joining());
	}

	private void link(String call, Element request, Session session) throws Fault {
		Requirement parent = find(call, session, text(request, "sParentClassName"), text(request, "sParentPUID"));
		RequirementClass childClass = requirementClass(call, text(request, "sChildClassName"));
		LinkClass linkClass = linkClasses.stream().filter(l -> l.parent == parent.requirementClass
				&& l.child == childClass).findFirst().orElseThrow(() -> Fault.of(call, "Invalid link class.", 35,
						"No link class from " + parent.requirementClass.name + " to " + childClass.name));
		for (Element item : children(child(request, "aChildPUIDs"), "item")) {
			Requirement child = find(call, session, childClass.name, item.getTextContent().trim());
			boolean linked = links.stream().anyMatch(l -> l.parent == parent && l.child == child);
			if ("LinkObjects".equals(call) && !linked) {
				links.add(new Link(linkClass, parent, child));
			} else if ("UnlinkObjects".equals(call)) {
				links.removeIf(l -> l.parent == parent && l.child == child);
			}
		}
		parent.modified = now();
	}

	/**
	 * A requirement as RequirementOut: PUID, class, modification time, title, URL and the attribute values, those of
	 * the names given or all.
	 */
	private String requirement(Requirement r, List<String> names, Exchange exchange) {
		Map<String, String> all = new LinkedHashMap<>();
		all.put("PUID", r.puid);
		all.putAll(r.values);
		all.put("TIME_CREATED", DATE_TIME.format(r.created).toUpperCase(Locale.US));
		all.put("TIME_MODIFIED", DATE_TIME.format(r.modified).toUpperCase(Locale.US));
		all.put("CREATED_BY", r.createdBy);
		StringBuilder attrs = new StringBuilder();
		all.forEach((name, value) -> {
			if (names == null || names.contains(name)) {
				attrs.append("<item><sName>").append(name).append("</sName><sValue>").append(escape(value))
						.append("</sValue></item>");
			}
		});
		String host = exchange.header("Host");
		return "<sPUID>" + r.puid + "</sPUID><sClassName>" + r.requirementClass.name + "</sClassName><nModifiedTime>"
				+ DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(r.modified.atZone(ZONE)) + "</nModifiedTime><sTitle>"
				+ escape(Objects.toString(r.values.get("TITLE"), "")) + "</sTitle><sURL>http://" + host
				+ "/rtmBrowser/ObjectDetails.aspx?puid=" + r.puid + "</sURL><aAttrList>" + attrs + "</aAttrList>";
	}

	private Requirement find(String call, Session session, String className, String puid) throws Fault {
		Requirement requirement = requirements.get(String.valueOf(puid));
		if (requirement == null || !inScope(requirement, session)
				|| !requirement.requirementClass.name.equals(className)) {
			throw Fault.of(call, "Object not found.", 8, "Object " + puid + " of class " + className
					+ " does not exist");
		}
		return requirement;
	}

	private static boolean inScope(Requirement requirement, Session session) {
		return requirement.database.equals(session.database) && requirement.project.equals(session.project);
	}

	private RequirementClass requirementClass(String call, String name) throws Fault {
		RequirementClass requirementClass = classes.get(String.valueOf(name));
		if (requirementClass == null) {
			throw Fault.of(call, "Invalid class.", 9, "Class '" + name + "' does not exist");
		}
		return requirementClass;
	}

	private RequirementClass classById(String id) {
		return classes.values().stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst().orElse(null);
	}

	private static String strings(List<String> values) {
		return "<result>" + values.stream().map(v -> "<item>" + escape(v) + "</item>").collect(Collectors.joining())
				+ "</result>";
	}

	private static Element child(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> found = new ArrayList<>();
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				found.add((Element) node);
			}
		}
		return found;
	}

	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/** The text of the child element; null when the child is absent or nil. */
	private static String text(Element parent, String localName) {
		Element child = parent == null ? null : child(parent, localName);
		if (child == null || "true".equals(child.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
			return null;
		}
		return child.getTextContent();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		exchange.text(405, "Only SOAP calls by POST");
	}
}
