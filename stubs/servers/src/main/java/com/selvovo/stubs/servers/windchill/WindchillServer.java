// Stand-in for Windchill's web services, as the Windchill connector (089) calls them: the Info*Engine SOAP service
// com.ptc.windchill.ws at /servlet/SimpleTaskDispatcher (the tasks DescribeTypes, Query, Fetch, Create, Update,
// Delete, CheckOut, CheckIn, CancelCheckOut and Move, chosen by the SOAPAction header) and the REST services below
// /servlet/rest (the type descendants of /v2vgraph/types and the sub-folders of /v1/folders), all with basic
// authentication.
package com.selvovo.stubs.servers.windchill;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for Windchill: work items (parts, change objects, requirements, folders) kept in memory, created, fetched,
 * updated with the update count as a guard against concurrent changes, checked out to a working copy and checked in,
 * moved between folders, deleted and found by query; the products with their cabinets, a folder, the types and their
 * attribute descriptions are seeded at start. Every call must carry the basic credentials of the user and secret that
 * it was started with.
 */
public class WindchillServer extends StandIn {

	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SERVICE = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws";
	private static final String ACTION_PREFIX = "urn:ie-soap:com.ptc.windchill.ws!";
	/** What follows the local id in a UFID: the object's site. */
	private static final String SITE = "-1490000000-1-stand-in@windchill.local";
	private static final String TYPE_PREFIX = "WCTYPE|";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'")
			.withZone(ZoneOffset.UTC);

	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String CREATED = "thePersistInfo.createStamp";
	private static final String MODIFIED = "thePersistInfo.modifyStamp";
	private static final String UPDATE_COUNT = "thePersistInfo.updateCount";
	private static final String CHECKOUT_STATE = "checkoutInfo.state";
	private static final String STATE = "state.state";
	private static final String CONTAINER = "containerReference";
	private static final String PARENT_FOLDER = "folderingInfo.parentFolder";
	private static final String CABINET = "folderingInfo.cabinet";
	private static final String DEFAULT_CABINET = "containerInfo.defaultCabinetRef";
	/** Properties that hold references to other objects: kept as local ids, answered as UFIDs. */
	private static final List<String> REFERENCES = Arrays.asList(CONTAINER, PARENT_FOLDER, DEFAULT_CABINET);
	/** Properties that the server keeps itself. */
	private static final List<String> SYSTEM = Arrays.asList(NUMBER, CREATED, MODIFIED, UPDATE_COUNT, CHECKOUT_STATE);

	private static final String PART = "WCTYPE|wt.part.WTPart";
	private static final String REQUIREMENT = "WCTYPE|com.ptc.windchill.enterprise.requirement.Requirement";
	private static final String PROBLEM_REPORT = "WCTYPE|wt.change2.WTChangeIssue";
	private static final String CHANGE_REQUEST = "WCTYPE|wt.change2.WTChangeRequest2";
	private static final String CHANGE_NOTICE = "WCTYPE|wt.change2.WTChangeOrder2";
	private static final String CHANGE_TASK = "WCTYPE|wt.change2.WTChangeActivity2";
	private static final String FOLDER = "WCTYPE|wt.folder.SubFolder";
	private static final String CABINET_TYPE = "WCTYPE|wt.folder.Cabinet";
	private static final String PRODUCT = "WCTYPE|wt.pdmlink.PDMLinkProduct";

	/** A type of the REST type service: id, name and whether it can have instances. */
	private static final class Type {
		final String id;
		final String typeName;
		final boolean instantiable;

		Type(String id, String typeName, boolean instantiable) {
			this.id = id;
			this.typeName = typeName;
			this.instantiable = instantiable;
		}
	}

	/** An attribute as DescribeTypes describes it. */
	private static final class Attribute {
		final String name;
		final String label;
		final String syntax;
		final boolean required;
		final int upperLimit;
		final List<String> values = new ArrayList<>();
		final List<String> shortLabels = new ArrayList<>();

		Attribute(String name, String label, String syntax, boolean required, int upperLimit) {
			this.name = name;
			this.label = label;
			this.syntax = syntax;
			this.required = required;
			this.upperLimit = upperLimit;
		}

		Attribute option(String value, String shortLabel) {
			values.add(value);
			shortLabels.add(shortLabel);
			return this;
		}
	}

	/** A persistent object: its type, local id ("OR:class:number") and properties. */
	private static final class WorkItem {
		final String type;
		final String localId;
		final Map<String, String> properties = new LinkedHashMap<>();
		/** For a working copy: the item checked out. */
		WorkItem original;

		WorkItem(String type, String localId) {
			this.type = type;
			this.localId = localId;
		}

		String ufid() {
			return localId + ":" + SITE;
		}
	}

	/** A refusal of a task, answered as a SOAP fault. */
	private static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final List<Type> types = new ArrayList<>();
	private final Map<String, List<Attribute>> attributes = new LinkedHashMap<>();
	/**
	 * Objects live only in this map and are seeded again on every start, so nothing survives a
	 * restart; Windchill keeps its objects in its database.
	 */
	private final Map<String, WorkItem> items = new LinkedHashMap<>();

	public WindchillServer(String user, String secret) {
		super(user, secret);
		seed();
	}

	private void seed() {
		type(PART, "Part", true);
		type(PART + "|com.example.MechanicalPart", "Mechanical Part", true);
		type(PART + "|com.example.PartTemplate", "Part Template", false);
		type(PROBLEM_REPORT, "Problem Report", true);
		type(CHANGE_REQUEST, "Change Request", true);
		type(CHANGE_NOTICE, "Change Notice", true);
		type(CHANGE_TASK, "Change Task", true);
		type(REQUIREMENT, "Requirement", true);
		type(FOLDER, "Folder", true);
		type("WCTYPE|wt.doc.WTDocument", "Document", true);

		attributes(PART, checkoutState(), new Attribute("defaultUnit", "Default Unit", "string", true, 0)
				.option("ea", "each").option("kg", "kilograms"), new Attribute("endItem", "End Item", "boolean", false, 0),
				new Attribute("minimumRequired", "Minimum Required", "long", false, 0));
		attributes(PART + "|com.example.MechanicalPart", checkoutState(),
				new Attribute("defaultUnit", "Default Unit", "string", true, 0).option("ea", "each").option("kg",
						"kilograms"),
				new Attribute("endItem", "End Item", "boolean", false, 0),
				new Attribute("material", "Material", "string", false, 200));
		attributes(PROBLEM_REPORT, description(), new Attribute("theIssuePriority", "Priority", "string", true, 0)
				.option("HIGH", "High").option("MEDIUM", "Medium").option("LOW", "Low"),
				new Attribute("solution.formattedText", "Proposed Solution", "string", false, 0),
				new Attribute("needDate", "Need Date", "timestamp", false, 0));
		attributes(CHANGE_REQUEST, description(), new Attribute("theRequestPriority", "Priority", "string", true, 0)
				.option("HIGH", "High").option("LOW", "Low"));
		attributes(CHANGE_NOTICE, description(), new Attribute("theChangeNoticeComplexity", "Complexity", "string",
				true, 0).option("SIMPLE", "Simple").option("COMPLEX", "Complex"));
		attributes(CHANGE_TASK, description());
		attributes(REQUIREMENT, checkoutState(), description());
		attributes(FOLDER, description());

		WorkItem drive = product("Drive Train", "Drive Train");
		product("Gearbox", "Gearbox");
		WorkItem design = store(FOLDER, NAME, "Design", CONTAINER, drive.localId, PARENT_FOLDER,
				drive.properties.get(DEFAULT_CABINET), "description", "Design work");
		store(PART, NAME, "Axle", CONTAINER, drive.localId, PARENT_FOLDER, design.localId, "defaultUnit", "ea",
				"endItem", "false");
		store(PROBLEM_REPORT, NAME, "Axle squeaks", CONTAINER, drive.localId, "description", "Under load",
				"theIssuePriority", "LOW");
	}

	private void type(String id, String typeName, boolean instantiable) {
		types.add(new Type(id, typeName, instantiable));
	}

	private void attributes(String type, Attribute... own) {
		List<Attribute> list = new ArrayList<>();
		list.add(new Attribute(NAME, "Name", "string", true, 60));
		if (isNumbered(type)) {
			list.add(new Attribute(NUMBER, "Number", "string", false, 32));
		}
		list.add(new Attribute(CREATED, "Created On", "timestamp", false, 0));
		list.add(new Attribute(MODIFIED, "Last Modified", "timestamp", false, 0));
		list.add(new Attribute(UPDATE_COUNT, "Update Count", "long", false, 0));
		list.add(new Attribute(STATE, "State", "string", false, 0).option("INWORK", "In Work")
				.option("RELEASED", "Released"));
		list.addAll(Arrays.asList(own));
		attributes.put(type, list);
	}

	private static Attribute checkoutState() {
		return new Attribute(CHECKOUT_STATE, "Checkout Status", "string", false, 8);
	}

	private static Attribute description() {
		return new Attribute("description", "Description", "string", false, 4000);
	}

	private WorkItem product(String name, String cabinetName) {
		WorkItem cabinet = store(CABINET_TYPE, NAME, cabinetName);
		WorkItem product = store(PRODUCT, NAME, name, DEFAULT_CABINET, cabinet.localId);
		cabinet.properties.put(CONTAINER, product.localId);
		return product;
	}

	/**
	 * A new object of the type with the properties (name, value, ...) and those that the server sets.
	 */
	private WorkItem store(String type, String... properties) {
		long id = nextId();
		WorkItem item = new WorkItem(type, "OR:" + typeClass(type) + ":" + id);
		for (int i = 0; i < properties.length; i += 2) {
			item.properties.put(properties[i], properties[i + 1]);
		}
		String stamp = STAMP.format(now());
		if (isNumbered(type)) {
			item.properties.put(NUMBER, String.format("%010d", id));
		}
		if (isIterated(type)) {
			item.properties.put(CHECKOUT_STATE, "c/i");
		}
		if (attributes.containsKey(baseType(type))) {
			item.properties.putIfAbsent(STATE, "INWORK");
		}
		item.properties.put(CREATED, stamp);
		item.properties.put(MODIFIED, stamp);
		item.properties.put(UPDATE_COUNT, "1");
		items.put(item.localId, item);
		return item;
	}

	@Override
	protected void routes() {
		route("POST", "/servlet/SimpleTaskDispatcher", this::dispatch);
		route("GET", "/servlet/rest/v2vgraph/types/{type}/descendants", this::descendants);
		route("GET", "/servlet/rest/v1/folders/{id}/folders", this::folders);
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		return exchange.hasBasic(user, secret);
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("WWW-Authenticate", "Basic realm=\"Windchill\"");
		exchange.respond(401, "text/html; charset=utf-8",
				"<html><head><title>401 Unauthorized</title></head><body>This server could not verify that you are authorized to access the document requested.</body></html>"
						.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	// REST

	private synchronized void descendants(Exchange exchange) throws IOException {
		String typeId = exchange.pathVariable("type");
		boolean all = "wt.type.Typed".equals(typeId);
		String base = TYPE_PREFIX + typeId;
		if (!all && types.stream().noneMatch(type -> type.id.equals(base))) {
			exchange.json(404, error("Type " + typeId + " does not exist"));
			return;
		}
		JsonArray answer = new JsonArray();
		for (Type type : types) {
			if (all || type.id.startsWith(base + "|")) {
				JsonObject json = new JsonObject();
				json.addProperty("id", type.id);
				json.addProperty("typeName", type.typeName);
				json.addProperty("instantiable", type.instantiable);
				answer.add(json);
			}
		}
		JsonObject body = new JsonObject();
		body.add("types", answer);
		exchange.json(200, body);
	}

	private synchronized void folders(Exchange exchange) throws IOException {
		WorkItem container = items.get(exchange.pathVariable("id"));
		if (container == null || !(container.type.equals(CABINET_TYPE) || container.type.equals(FOLDER))) {
			exchange.json(400, error("Invalid folder id " + exchange.pathVariable("id")));
			return;
		}
		JsonArray answer = new JsonArray();
		for (WorkItem item : items.values()) {
			if (item.type.equals(FOLDER) && container.localId.equals(item.properties.get(PARENT_FOLDER))) {
				JsonObject attributes = new JsonObject();
				attributes.addProperty("name", item.properties.get(NAME));
				JsonObject json = new JsonObject();
				json.addProperty("id", item.localId);
				json.add("attributes", attributes);
				answer.add(json);
			}
		}
		JsonObject body = new JsonObject();
		body.add("items", answer);
		exchange.json(200, body);
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		return error;
	}

	// SOAP

	private void dispatch(Exchange exchange) throws Exception {
		String action = exchange.header("SOAPAction");
		action = action == null ? "" : action.replace("\"", "").trim();
		Element request = bodyContent(exchange.xml());
		String answer;
		try {
			if (!SERVICE.equals(exchange.query("URN")) || !action.startsWith(ACTION_PREFIX) || request == null) {
				throw new Fault("soapenv:Client", "Unknown web service or task: " + exchange.query("URN") + " "
						+ action);
			}
			String task = action.substring(ACTION_PREFIX.length());
			synchronized (this) {
				answer = task(task, request);
			}
		} catch (Fault fault) {
			exchange.xml(500, envelope("<soapenv:Fault><faultcode>" + fault.code + "</faultcode><faultstring>"
					+ escape(fault.getMessage()) + "</faultstring></soapenv:Fault>"));
			return;
		}
		exchange.xml(200, envelope(answer));
	}

	private String task(String task, Element request) throws Fault {
		switch (task) {
		case "DescribeTypes":
			return describeTypes(request);
		case "Query":
			return query(request);
		case "Fetch":
			return fetch(request);
		case "Create":
			return create(request);
		case "Update":
			return update(request);
		case "Delete":
			return delete(request);
		case "CheckOut":
			return checkOut(request);
		case "CheckIn":
			return checkIn(request);
		case "CancelCheckOut":
			return cancelCheckOut(request);
		case "Move":
			return move(request);
		default:
			throw new Fault("soapenv:Client", "No task " + task + " in com.ptc.windchill.ws");
		}
	}

	private String describeTypes(Element request) throws Fault {
		StringBuilder answer = new StringBuilder();
		for (String typeId : items(child(request, "typeIdentifiers"))) {
			List<Attribute> described = attributes.get(typeId);
			if (described == null) {
				throw new Fault("soapenv:Server", "wt.util.WTException: Unknown type identifier \"" + typeId + "\"");
			}
			answer.append("<item><properties>");
			for (Attribute attribute : described) {
				answer.append("<item>").append(element("label", attribute.label)).append(element("name", attribute.name))
						.append(element("required", String.valueOf(attribute.required)))
						.append(element("syntax", attribute.syntax))
						.append(element("lowerLimit", attribute.required ? "1" : "0"))
						.append(element("upperLimit", String.valueOf(attribute.upperLimit))).append("<values>");
				attribute.values.forEach(value -> answer.append(element("item", value)));
				answer.append("</values><shortLabels>");
				attribute.shortLabels.forEach(label -> answer.append(element("item", label)));
				answer.append("</shortLabels></item>");
			}
			answer.append("</properties></item>");
		}
		return response("DescribeTypesResponse", answer.toString());
	}

	private String query(Element request) throws Fault {
		String typeId = text(request, "typeIdentifier");
		String criteria = text(request, "criteria");
		String container = text(request, "containerUfid");
		Matcher matcher = Pattern.compile("\\s*([\\w.]+)\\s*=\\s*(.*?)\\s*").matcher(criteria == null ? "" : criteria);
		if (typeId == null || !matcher.matches()) {
			throw new Fault("soapenv:Server", "wt.query.QueryException: Cannot parse the criteria \"" + criteria + "\"");
		}
		String value = matcher.group(2);
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1).replace("''", "'");
		}
		Pattern pattern = Pattern.compile(Pattern.quote(value).replace("*", "\\E.*\\Q"));
		List<String> names = items(child(request, "propertyNames"));
		StringBuilder answer = new StringBuilder();
		for (WorkItem item : items.values()) {
			String actual = item.properties.get(matcher.group(1));
			if ((item.type.equals(typeId) || item.type.startsWith(typeId + "|")) && actual != null
					&& pattern.matcher(actual).matches()
					&& (container == null || localId(container).equals(item.properties.get(CONTAINER)))) {
				answer.append(item(item, names));
			}
		}
		return response("QueryResponse", answer.toString());
	}

	private String fetch(Element request) throws Fault {
		List<String> names = items(child(request, "propertyNames"));
		StringBuilder answer = new StringBuilder();
		for (String ufid : items(child(request, "ufids"))) {
			answer.append(item(find(ufid), names));
		}
		return response("FetchResponse", answer.toString());
	}

	private String create(Element request) throws Fault {
		StringBuilder answer = new StringBuilder();
		for (Element object : elements(child(request, "objects"))) {
			String type = text(object, "typeIdentifier");
			if (type == null || !attributes.containsKey(type) && !attributes.containsKey(baseType(type))) {
				throw new Fault("soapenv:Server", "wt.util.WTException: Cannot create an object of type " + type);
			}
			Map<String, String> properties = properties(object);
			if (properties.getOrDefault(NAME, "").isEmpty()) {
				throw new Fault("soapenv:Server", "wt.util.WTInvalidParameterException: The name is required");
			}
			WorkItem item = store(type);
			String cabinet = properties.remove(CABINET);
			SYSTEM.forEach(properties::remove);
			apply(item, properties);
			if (cabinet != null && !cabinet.isEmpty()) {
				WorkItem parent = folder(cabinet);
				item.properties.put(PARENT_FOLDER, parent.localId);
				item.properties.putIfAbsent(CONTAINER, parent.properties.get(CONTAINER));
			}
			answer.append(item(item, Collections.emptyList()));
		}
		return response("CreateResponse", answer.toString());
	}

	private String update(Element request) throws Fault {
		for (Element object : elements(child(request, "objects"))) {
			WorkItem item = find(text(object, "ufid"));
			Map<String, String> properties = properties(object);
			String count = properties.remove(UPDATE_COUNT);
			if (count != null && !count.equals(item.properties.get(UPDATE_COUNT))) {
				throw new Fault("soapenv:Server", "wt.fc.ObjectNoLongerExistsException: " + item.localId
						+ " cannot be updated because it has been concurrently updated by another user");
			}
			if (item.original == null && "c/o".equals(item.properties.get(CHECKOUT_STATE))) {
				throw new Fault("soapenv:Server", "wt.vc.wip.WorkInProgressException: " + item.localId
						+ " is checked out; update its working copy");
			}
			SYSTEM.forEach(properties::remove);
			apply(item, properties);
			touch(item);
		}
		return response("UpdateResponse", "");
	}

	private String delete(Element request) throws Fault {
		for (String ufid : items(child(request, "ufids"))) {
			WorkItem item = find(ufid);
			items.remove(item.localId);
			items.values().removeIf(other -> other.original == item);
		}
		return response("DeleteResponse", "");
	}

	private String checkOut(Element request) throws Fault {
		StringBuilder answer = new StringBuilder();
		for (String ufid : items(child(request, "ufids"))) {
			WorkItem item = find(ufid);
			if (!isIterated(item.type)) {
				throw new Fault("soapenv:Server", "wt.vc.wip.WorkInProgressException: " + item.localId
						+ " is not workable");
			}
			if (!"c/i".equals(item.properties.get(CHECKOUT_STATE))) {
				throw new Fault("soapenv:Server", "wt.vc.wip.WorkInProgressException: " + item.properties.get(NAME)
						+ " has already been checked out");
			}
			WorkItem copy = new WorkItem(item.type, "OR:" + typeClass(item.type) + ":" + nextId());
			copy.properties.putAll(item.properties);
			copy.properties.put(CHECKOUT_STATE, "wrk");
			copy.original = item;
			items.put(copy.localId, copy);
			item.properties.put(CHECKOUT_STATE, "c/o");
			touch(item);
			answer.append(item(copy, Collections.emptyList()));
		}
		return response("CheckOutResponse", answer.toString());
	}

	private String checkIn(Element request) throws Fault {
		StringBuilder answer = new StringBuilder();
		for (String ufid : items(child(request, "ufids"))) {
			WorkItem copy = find(ufid);
			if (copy.original == null) {
				throw new Fault("soapenv:Server", "wt.vc.wip.WorkInProgressException: " + copy.localId
						+ " is not a working copy");
			}
			WorkItem item = copy.original;
			items.remove(copy.localId);
			// Check-in writes the working copy's properties back onto the same object and keeps
			// its local id; Windchill instead records a check-in as a new iteration of the object.
			copy.properties.forEach((name, value) -> {
				if (!SYSTEM.contains(name)) {
					item.properties.put(name, value);
				}
			});
			item.properties.put(CHECKOUT_STATE, "c/i");
			touch(item);
			answer.append(item(item, Collections.emptyList()));
		}
		return response("CheckInResponse", answer.toString());
	}

	private String cancelCheckOut(Element request) throws Fault {
		for (String ufid : items(child(request, "ufids"))) {
			WorkItem found = find(ufid);
			WorkItem item = found.original == null ? found : found.original;
			if (!items.values().removeIf(other -> other.original == item)) {
				throw new Fault("soapenv:Server", "wt.vc.wip.WorkInProgressException: " + item.localId
						+ " is not checked out");
			}
			item.properties.put(CHECKOUT_STATE, "c/i");
			touch(item);
		}
		return response("CancelCheckOutResponse", "");
	}

	private String move(Element request) throws Fault {
		String folderRef = text(request, "folderRef");
		if (folderRef == null) {
			throw new Fault("soapenv:Server", "wt.util.WTInvalidParameterException: folderRef is required");
		}
		WorkItem folder = folder(folderRef);
		for (String ufid : items(child(request, "ufids"))) {
			WorkItem item = find(ufid);
			item.properties.put(PARENT_FOLDER, folder.localId);
			touch(item);
		}
		return response("MoveResponse", "");
	}

	/**
	 * The stored object of the UFID or local id; the tool's fault when it has none.
	 */
	private WorkItem find(String ufid) throws Fault {
		WorkItem item = ufid == null ? null : items.get(localId(ufid));
		if (item == null) {
			throw new Fault("soapenv:Server", "wt.util.WTException: The object \"" + ufid
					+ "\" could not be retrieved because it no longer exists.");
		}
		return item;
	}

	private WorkItem folder(String ref) throws Fault {
		WorkItem folder = find(ref);
		if (!folder.type.equals(FOLDER) && !folder.type.equals(CABINET_TYPE)) {
			throw new Fault("soapenv:Server", "wt.folder.FolderException: " + folder.localId + " is not a folder");
		}
		return folder;
	}

	private void apply(WorkItem item, Map<String, String> properties) {
		properties.forEach((name, value) -> {
			if (value == null || value.isEmpty()) {
				item.properties.remove(name);
			} else {
				item.properties.put(name, REFERENCES.contains(name) ? localId(value) : value);
			}
		});
	}

	private void touch(WorkItem item) {
		item.properties.put(MODIFIED, STAMP.format(now()));
		item.properties.put(UPDATE_COUNT, String.valueOf(Long.parseLong(item.properties.get(UPDATE_COUNT)) + 1));
	}

	private static String localId(String ufid) {
		String[] segments = ufid.split(":");
		return segments.length < 3 ? ufid : segments[0] + ":" + segments[1] + ":" + segments[2];
	}

	/** "WCTYPE|wt.part.WTPart|com.example.MechanicalPart" gives "wt.part.WTPart". */
	private static String typeClass(String type) {
		return type.split("\\|")[1];
	}

	private static String baseType(String type) {
		return TYPE_PREFIX + typeClass(type);
	}

	private static boolean isIterated(String type) {
		return type.startsWith(PART) || type.startsWith(REQUIREMENT);
	}

	private static boolean isNumbered(String type) {
		return !type.startsWith(FOLDER) && !type.startsWith(CABINET_TYPE) && !type.startsWith(PRODUCT);
	}

	// XML

	private static String item(WorkItem item, List<String> names) {
		StringBuilder answer = new StringBuilder("<item>").append(element("ufid", item.ufid()))
				.append(element("typeIdentifier", item.type)).append("<properties>");
		item.properties.forEach((name, value) -> {
			if (names.isEmpty() || names.contains(name)) {
				String answered = REFERENCES.contains(name) ? value + ":" + SITE : value;
				answer.append("<item>").append(element("name", name)).append(element("value", answered))
						.append("</item>");
			}
		});
		return answer.append("</properties></item>").toString();
	}

	private static Map<String, String> properties(Element object) {
		Map<String, String> properties = new LinkedHashMap<>();
		for (Element property : elements(child(object, "properties"))) {
			String name = text(property, "name");
			if (name != null) {
				String value = text(property, "value");
				properties.put(name, value == null ? "" : value);
			}
		}
		return properties;
	}

	private static String response(String name, String content) {
		return "<ns1:" + name + " xmlns:ns1=\"" + SERVICE + "\"><return>" + content + "</return></ns1:" + name + ">";
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENVELOPE
				+ "\"><soapenv:Body>" + content + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element bodyContent(Document document) {
		Element body = child(document.getDocumentElement(), "Body");
		List<Element> content = elements(body);
		return content.isEmpty() ? null : content.get(0);
	}

	private static List<Element> elements(Element parent) {
		List<Element> elements = new ArrayList<>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					elements.add((Element) node);
				}
			}
		}
		return elements;
	}

	private static Element child(Element parent, String name) {
		return elements(parent).stream().filter(element -> name.equals(element.getLocalName())).findFirst()
				.orElse(null);
	}

	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? null : child.getTextContent();
	}

	/** The texts of the item elements of a list such as ufids. */
	private static List<String> items(Element list) {
		List<String> texts = new ArrayList<>();
		for (Element item : elements(list)) {
			texts.add(item.getTextContent().trim());
		}
		return texts;
	}
}
