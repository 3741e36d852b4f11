// Stand-in for Sparx Systems Pro Cloud Server's OSLC RDF/XML API (/<model>/oslc/am), as the Pro Cloud Server
// connector (096) calls it: the sign-in that hands out a user identifier, the service provider, the resource shapes,
// resources (elements, packages, diagrams) created, read, updated, deleted, listed below their package and found by
// oslc.where queries, their discussions and replies, tagged values, links and diagram images.
package com.selvovo.stubs.servers.procloudserver;

import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for Pro Cloud Server's OSLC API of one model, {@code /shop/oslc/am/...}, as the Pro Cloud Server connector
 * calls it, in RDF/XML. {@code POST login/} takes {@code uid=<user>;pwd=<secret>} and answers a new user identifier
 * of a model with security enabled, or 401 with an {@code oslc:Error}; every other call but the service provider
 * must carry a user identifier it handed out, as the {@code useridentifier} query parameter of a GET or DELETE or as
 * an {@code ss:useridentifier} element of a posted body, or it answers 403 "Missing User Security Identifier" or
 * "Invalid User Security Identifier". Errors are {@code oslc:Error} messages, a missing resource 404 "... with
 * identifier '...' could not be found". Resources, their discussions, tagged values and modified times are kept in
 * memory; the resource shapes, link types and a small model (root, two packages, an actor associated with a use case,
 * a diagram) are a seed made at start.
 */
public class ProcloudserverServer extends StandIn {

	static final String MODEL = "shop";
	private static final String SERVER_VERSION = "5.1.125";

	private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
	private static final String DC = "http://purl.org/dc/terms/";
	private static final String OSLC = "http://open-services.net/ns/core#";
	private static final String OSLC_AM = "http://open-services.net/ns/am#";
	private static final String SS = "http://www.sparxsystems.com.au/oslc_am#";
	private static final String FOAF = "http://xmlns.com/foaf/0.1/";
	private static final String NAMESPACES = " xmlns:rdf=\"" + RDF + "\" xmlns:rdfs=\"" + RDFS + "\" xmlns:dcterms=\""
			+ DC + "\" xmlns:oslc=\"" + OSLC + "\" xmlns:oslc_am=\"" + OSLC_AM + "\" xmlns:ss=\"" + SS
			+ "\" xmlns:foaf=\"" + FOAF + "\"";

	private static final String STRING = "http://www.w3.org/2001/XMLSchema#string";
	private static final String DATE_TIME = "http://www.w3.org/2001/XMLSchema#dateTime";
	private static final String BOOLEAN = "http://www.w3.org/2001/XMLSchema#boolean";
	private static final String XML_LITERAL = RDF + "XMLLiteral";
	private static final String ANY_RESOURCE = OSLC + "AnyResource";

	private static final List<String> ELEMENT_TYPES = List.of("Requirement", "UseCase", "Actor", "Class", "Component",
			"Interface", "Activity");
	private static final List<String> LINK_TYPES = List.of("Association", "Dependency", "Realisation", "Trace");
	private static final Pattern TERM = Pattern
			.compile("(\\w+):(\\w+)(?:\\{(\\w+):(\\w+)(!=|=|>|<)\"([^\"]*)\"\\}|(!=|=|>|<)\"([^\"]*)\")");

	/**
	 * An answer other than success, as an {@code oslc:Error}.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * A property of the resource shape.
	 */
	private static final class Property {
		final String name;
		final String namespace;
		final String valueType;
		final boolean readOnly;
		final Integer maxSize;
		final List<String> allowedValues;
		final String description;

		Property(String name, String namespace, String valueType, boolean readOnly, Integer maxSize,
				List<String> allowedValues, String description) {
			this.name = name;
			this.namespace = namespace;
			this.valueType = valueType;
			this.readOnly = readOnly;
			this.maxSize = maxSize;
			this.allowedValues = allowedValues;
			this.description = description;
		}
	}

	/**
	 * An element, package, diagram or the model root, with its properties by name (title, status, creator, ...).
	 */
	private static final class Resource {
		final String id;
		final String resourceType;
		final String type;
		String parent;
		final Map<String, String> properties = new LinkedHashMap<>();
		Instant created;
		Instant modified;
		String image;
		final List<Discussion> discussions = new ArrayList<>();
		final List<TaggedValue> taggedValues = new ArrayList<>();

		Resource(String id, String resourceType, String type, String parent) {
			this.id = id;
			this.resourceType = resourceType;
			this.type = type;
			this.parent = parent;
		}
	}

	/**
	 * A discussion of a resource, or a reply to one.
	 */
	private static final class Discussion {
		final String id;
		final String text;
		final String author;
		final Instant created;
		final List<Discussion> replies = new ArrayList<>();

		Discussion(String id, String text, String author, Instant created) {
			this.id = id;
			this.text = text;
			this.author = author;
			this.created = created;
		}
	}

	/**
	 * A tagged value of a resource.
	 */
	private static final class TaggedValue {
		final String id;
		final String title;
		String value;

		TaggedValue(String id, String title, String value) {
			this.id = id;
			this.title = title;
			this.value = value;
		}
	}

	/**
	 * A link (connector) from one resource to another.
	 */
	private static final class Link {
		final String id;
		final String type;
		final String source;
		final String target;

		Link(String id, String type, String source, String target) {
			this.id = id;
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private final Map<String, Property> shape = new LinkedHashMap<>();
	private final Map<String, Resource> resources = new LinkedHashMap<>();
	private final List<Link> links = new ArrayList<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final String rootGuid;

	public ProcloudserverServer(String user, String secret) {
		super(user, secret);
		property("title", DC, STRING, false, 255, List.of(), "The name of the resource.");
		property("identifier", DC, STRING, true, null, List.of(), "The identifier of the resource.");
		property("resourcetype", SS, STRING, true, null, List.of(), "Element, Package or Diagram.");
		property("type", DC, STRING, false, null, List.of(), "The type of the resource, such as Requirement.");
		property("parentresourceidentifier", SS, STRING, false, null, List.of(),
				"The identifier of the package or element the resource is nested in.");
		property("description", DC, XML_LITERAL, false, null, List.of(), "The notes of the resource.");
		property("created", DC, DATE_TIME, true, null, List.of(), "When the resource was created.");
		property("modified", DC, DATE_TIME, true, null, List.of(), "When the resource was last modified.");
		property("creator", DC, ANY_RESOURCE, false, null, List.of(), "The author of the resource.");
		property("stereotype", SS, STRING, false, 255, List.of(), "The stereotype of the resource.");
		property("status", SS, STRING, false, null,
				List.of("Proposed", "Approved", "Implemented", "Mandatory", "Validated"), "The status of the resource.");
		property("priority", SS, STRING, false, null, List.of("High", "Medium", "Low"), "The priority of a requirement.");
		property("difficulty", SS, STRING, false, null, List.of("High", "Medium", "Low"),
				"The difficulty of a requirement.");
		property("complexity", SS, STRING, false, null, List.of("Easy", "Medium", "Difficult"),
				"The complexity of the resource.");
		property("alias", SS, STRING, false, 255, List.of(), "The alias of the resource.");
		property("keywords", SS, STRING, false, 255, List.of(), "The keywords of the resource.");
		property("version", SS, STRING, false, 50, List.of(), "The version of the resource.");
		property("phase", SS, STRING, false, 50, List.of(),
				"The phase of the resource; applies to an Enterprise Architect Package and Element.");
		property("language", SS, STRING, false, 50, List.of(), "The code language of the resource.");
		property("abstract", SS, BOOLEAN, false, null, List.of(), "Whether the element is abstract.");

		rootGuid = guid();
		Instant seeded = stamp();
		Resource root = seed(new Resource("mr_" + rootGuid, "Package", "Package", null), "Shop", seeded);
		Resource requirements = seed(new Resource("pk_" + guid(), "Package", "Package", "pk_" + rootGuid),
				"Requirements", seeded);
		Resource useCases = seed(new Resource("pk_" + guid(), "Package", "Package", "pk_" + rootGuid), "Use Cases",
				seeded);
		Resource customer = seed(new Resource("el_" + guid(), "Element", "Actor", useCases.id), "Customer", seeded);
		Resource placeOrder = seed(new Resource("el_" + guid(), "Element", "UseCase", useCases.id), "Place order",
				seeded);
		Resource diagram = seed(new Resource("dg_" + guid(), "Diagram", "Logical", useCases.id), "Ordering", seeded);
		root.properties.remove("version");
		diagram.image = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
		requirements.properties.put("status", "Approved");
		links.add(new Link("LID" + nextId(), "Association", customer.id, placeOrder.id));
	}

	private void property(String name, String namespace, String valueType, boolean readOnly, Integer maxSize,
			List<String> allowedValues, String description) {
		shape.put(name, new Property(name, namespace, valueType, readOnly, maxSize, allowedValues, description));
	}

	private Resource seed(Resource resource, String title, Instant when) {
		resource.properties.put("title", title);
		resource.properties.put("version", "1.0");
		resource.properties.put("creator", user);
		resource.created = when;
		resource.modified = when;
		resources.put(resource.id, resource);
		return resource;
	}

	@Override
	protected void routes() {
		String am = "/{model}/oslc/am";
		route("POST", am + "/login", api(false, this::login));
		route("GET", am + "/sp", api(false, this::serviceProvider));
		route("GET", am + "/rs/resource", api(true, exchange -> ok(exchange, shapeXml(false))));
		route("GET", am + "/rs/cfresource", api(true, exchange -> ok(exchange, shapeXml(true))));
		route("GET", am + "/rs/linktype", api(true, this::linkTypeShape));
		route("GET", am + "/qc", api(true, this::query));
		route("GET", am + "/resource/{id}", api(true, exchange -> ok(exchange,
				"<rdf:RDF" + NAMESPACES + ">" + resourceXml(exchange, resource(exchange.pathVariable("id"))) + "</rdf:RDF>")));
		route("POST", am + "/cf/resource", api(true, this::createResource));
		route("POST", am + "/pu/resource", api(true, this::updateResource));
		route("DELETE", am + "/resource/{id}", api(true, this::deleteResource));
		route("GET", am + "/nestedresources/{id}", api(true, this::nestedResources));
		route("GET", am + "/features/{id}", api(true, this::features));
		route("POST", am + "/cf/discussion", api(true, this::createDiscussion));
		route("POST", am + "/cf/reply", api(true, this::createReply));
		route("GET", am + "/linkedresources/{id}", api(true, this::linkedResources));
		route("GET", am + "/taggedvalues/{id}", api(true, this::taggedValues));
		route("POST", am + "/cf/taggedvalue", api(true, this::createTaggedValue));
		route("POST", am + "/pu/taggedvalue", api(true, this::updateTaggedValue));
	}

	/**
	 * A handler of the model's API: checks the model and, where {@code secured}, the user identifier; failures answer
	 * as an {@code oslc:Error}.
	 */
	private Handler api(boolean secured, Handler handler) {
		return exchange -> {
			try {
				synchronized (this) {
					if (!MODEL.equals(exchange.pathVariable("model"))) {
						throw new Failure(404, "Model '" + exchange.pathVariable("model") + "' could not be found");
					}
					if (secured) {
						checkUserIdentifier(exchange);
					}
					handler.handle(exchange);
				}
			} catch (Failure failure) {
				error(exchange, failure.status, failure.getMessage());
			}
		};
	}

	@Override
	protected void notFound(Exchange exchange) throws IOException {
		error(exchange, 404, "Unable to determine Resource/Resource Feature Identifier from request URL");
	}

	private void checkUserIdentifier(Exchange exchange) throws Exception {
		String identifier;
		if ("GET".equals(exchange.method()) || "DELETE".equals(exchange.method())) {
			identifier = exchange.query("useridentifier");
		} else {
			Node element = exchange.xml().getElementsByTagNameNS(SS, "useridentifier").item(0);
			identifier = element == null ? null : element.getTextContent().trim();
		}
		if (identifier == null || identifier.isEmpty()) {
			throw new Failure(403, "Missing User Security Identifier");
		}
		if (!sessions.containsKey(identifier)) {
			throw new Failure(403, "Invalid User Security Identifier");
		}
	}

	private void login(Exchange exchange) throws IOException {
		String body = exchange.text();
		int pwd = body.indexOf(";pwd=");
		String uid = body.startsWith("uid=") && pwd > 0 ? body.substring(4, pwd) : null;
		String password = pwd > 0 ? body.substring(pwd + 5) : null;
		if (!user.equals(uid) || !secret.equals(password)) {
			throw new Failure(401, "Invalid User ID or Password");
		}
		String identifier = guid();
		sessions.put(identifier, uid);
		ok(exchange, "<rdf:RDF" + NAMESPACES + "><ss:login><ss:useridentifier>" + identifier
				+ "</ss:useridentifier><ss:securityenabledmodel>true</ss:securityenabledmodel></ss:login></rdf:RDF>");
	}

	private void serviceProvider(Exchange exchange) throws IOException {
		ok(exchange, "<rdf:RDF" + NAMESPACES + "><oslc:ServiceProvider rdf:about=\"" + base(exchange)
				+ "/sp/\"><dcterms:title>" + MODEL + "</dcterms:title><dcterms:publisher><oslc:Publisher>"
				+ "<dcterms:title>Pro Cloud Server</dcterms:title><ss:version>" + SERVER_VERSION + "</ss:version>"
				+ "<ss:readonlyconnection>false</ss:readonlyconnection>"
				+ "<ss:securityenabledmodel>true</ss:securityenabledmodel><ss:modelrepository>" + MODEL
				+ "</ss:modelrepository></oslc:Publisher></dcterms:publisher></oslc:ServiceProvider></rdf:RDF>");
	}

	/**
	 * The resource shape; for creation, the properties that can be written.
	 */
	private String shapeXml(boolean creation) {
		StringBuilder xml = new StringBuilder("<rdf:RDF" + NAMESPACES + "><oslc:ResourceShape><dcterms:title>")
				.append(creation ? "Resource Creation" : "Resource").append("</dcterms:title>");
		for (Property property : shape.values()) {
			if (creation && property.readOnly) {
				continue;
			}
			xml.append("<oslc:property><oslc:Property><oslc:name>").append(property.name).append("</oslc:name>")
					.append(element("dcterms:description", property.description))
					.append("<oslc:valueType rdf:resource=\"").append(property.valueType).append("\"/>")
					.append("<oslc:propertyDefinition rdf:resource=\"").append(property.namespace)
					.append(property.name).append("\"/>").append(element("oslc:readOnly", property.readOnly));
			if (property.maxSize != null) {
				xml.append(element("oslc:maxSize", property.maxSize));
			}
			for (String value : property.allowedValues) {
				xml.append(element("oslc:allowedValue", value));
			}
			xml.append("</oslc:Property></oslc:property>");
		}
		return xml.append("</oslc:ResourceShape></rdf:RDF>").toString();
	}

	private void linkTypeShape(Exchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<rdf:RDF" + NAMESPACES + "><oslc:ResourceShape>"
				+ "<dcterms:title>Link</dcterms:title><oslc:property><oslc:Property><oslc:name>type</oslc:name>"
				+ "<oslc:valueType rdf:resource=\"" + STRING + "\"/><oslc:propertyDefinition rdf:resource=\"" + DC
				+ "type\"/>");
		for (String type : LINK_TYPES) {
			xml.append(element("oslc:allowedValue", type));
		}
		ok(exchange, xml.append("</oslc:Property></oslc:property></oslc:ResourceShape></rdf:RDF>").toString());
	}

	/**
	 * The model root without {@code oslc.where}, else every resource that meets all terms of the query.
	 */
	private void query(Exchange exchange) throws IOException {
		String where = exchange.query("oslc.where");
		Predicate<Resource> filter = where == null ? resource -> resource.id.startsWith("mr_") : where(where);
		List<Resource> found = new ArrayList<>();
		for (Resource resource : resources.values()) {
			if (filter.test(resource)) {
				found.add(resource);
			}
		}
		ok(exchange, members(exchange, found));
	}

	private Predicate<Resource> where(String where) {
		Predicate<Resource> filter = resource -> !resource.id.startsWith("mr_");
		for (String term : where.split(" and ")) {
			Matcher matcher = TERM.matcher(term.trim());
			if (!matcher.matches()) {
				throw new Failure(400, "Invalid oslc.where term: " + term);
			}
			String prefix = matcher.group(1);
			String name = matcher.group(2);
			boolean nested = matcher.group(3) != null;
			String operator = nested ? matcher.group(5) : matcher.group(7);
			String value = nested ? matcher.group(6) : matcher.group(8);
			Property property = shape.get(name);
			if (property == null || !prefix.equals(prefixOf(property.namespace))) {
				throw new Failure(400, "Invalid oslc.where property " + prefix + ":" + name);
			}
			boolean person = ANY_RESOURCE.equals(property.valueType);
			boolean stereotype = "stereotype".equals(name);
			if (nested != (person || stereotype) || nested && !(person ? "foaf:name" : "ss:name")
					.equals(matcher.group(3) + ":" + matcher.group(4))) {
				throw new Failure(400, "Invalid oslc.where term: " + term);
			}
			boolean date = DATE_TIME.equals(property.valueType);
			filter = filter.and(resource -> {
				String actual = valueOf(resource, name);
				if (date) {
					actual = actual == null ? null : actual.substring(0, 10);
				}
				int comparison = actual == null ? -1 : actual.compareTo(value);
				switch (operator) {
				case "=":
					return comparison == 0;
				case "!=":
					return comparison != 0;
				case ">":
					return actual != null && comparison > 0;
				default:
					return actual != null && comparison < 0;
				}
			});
		}
		return filter;
	}

	private static String valueOf(Resource resource, String name) {
		switch (name) {
		case "identifier":
			return resource.id;
		case "resourcetype":
			return resource.resourceType;
		case "type":
			return resource.type;
		case "parentresourceidentifier":
			return resource.parent;
		case "created":
			return format(resource.created);
		case "modified":
			return format(resource.modified);
		default:
			return resource.properties.get(name);
		}
	}

	private void createResource(Exchange exchange) throws Exception {
		Map<String, String> values = readResource(exchange);
		String type = values.remove("type");
		String parentId = values.remove("parentresourceidentifier");
		String resourceType;
		if ("Package".equals(type)) {
			resourceType = "Package";
		} else if (ELEMENT_TYPES.contains(type)) {
			resourceType = "Element";
		} else {
			throw new Failure(400, "Resource Property type contains invalid value");
		}
		Resource parent = parentId == null ? null : resources.get(parentId);
		if (parent == null && !("pk_" + rootGuid).equals(parentId) || parent != null && parent.id.startsWith("dg_")) {
			throw new Failure(400, "Resource Property parentresourceidentifier contains invalid value");
		}
		if (values.getOrDefault("title", "").isEmpty()) {
			throw new Failure(400, "Resource Property title is required");
		}
		Resource resource = new Resource(("Package".equals(resourceType) ? "pk_" : "el_") + guid(), resourceType, type,
				parentId);
		resource.properties.put("version", "1.0");
		resource.properties.put("status", "Proposed");
		resource.properties.put("creator", session(exchange));
		apply(resource, values);
		resource.created = stamp();
		resource.modified = resource.created;
		resources.put(resource.id, resource);
		exchange.respond(201, "text/plain; charset=utf-8",
				(base(exchange) + "/resource/" + resource.id + "/").getBytes(StandardCharsets.UTF_8));
	}

	private void updateResource(Exchange exchange) throws Exception {
		Map<String, String> values = readResource(exchange);
		String id = values.remove("identifier");
		if (id == null || id.isEmpty()) {
			throw new Failure(400, "XML does not contain information to identify the Resource to update");
		}
		Resource resource = resource(id);
		String parentId = values.remove("parentresourceidentifier");
		if (parentId != null) {
			if (!resources.containsKey(parentId) || isBelow(parentId, resource.id)) {
				throw new Failure(400, "Resource Property parentresourceidentifier contains invalid value");
			}
			resource.parent = parentId;
		}
		if (values.remove("type") != null) {
			throw new Failure(400, "Resource Property type is read only");
		}
		apply(resource, values);
		resource.modified = stamp();
		ok(exchange, "<rdf:RDF" + NAMESPACES + ">" + resourceXml(exchange, resource) + "</rdf:RDF>");
	}

	/**
	 * The properties of the posted {@code oslc_am:Resource} by name, each checked against the shape; a person's or
	 * stereotype's name is taken from its nested element.
	 */
	private Map<String, String> readResource(Exchange exchange) throws Exception {
		Element resource = first(exchange.xml().getDocumentElement(), OSLC_AM, "Resource");
		if (resource == null) {
			throw new Failure(400, "XML does not contain a Resource");
		}
		Map<String, String> values = new LinkedHashMap<>();
		for (Element child : children(resource)) {
			String name = child.getLocalName();
			if ("useridentifier".equals(name) && SS.equals(child.getNamespaceURI())) {
				continue;
			}
			Property property = shape.get(name);
			if (property == null || !property.namespace.equals(child.getNamespaceURI())) {
				throw new Failure(400, "Resource Property " + child.getNamespaceURI() + name + " is not supported");
			}
			if (property.readOnly && !"identifier".equals(name)) {
				throw new Failure(400, "Resource Property " + name + " is read only");
			}
			String value;
			if (ANY_RESOURCE.equals(property.valueType) || "stereotype".equals(name)) {
				Element inner = first(child, ANY_RESOURCE.equals(property.valueType) ? FOAF : SS,
						ANY_RESOURCE.equals(property.valueType) ? "Person" : "stereotypename");
				Element nameElement = inner == null ? null : first(inner, inner.getNamespaceURI(), "name");
				if (nameElement == null && !child.getTextContent().isEmpty()) {
					throw new Failure(400, "Resource Property " + name + " contains invalid value");
				}
				value = nameElement == null ? "" : nameElement.getTextContent();
			} else {
				value = child.getTextContent();
			}
			if (!value.isEmpty() && !property.allowedValues.isEmpty() && !property.allowedValues.contains(value)) {
				throw new Failure(400, "Value '" + value + "' is not allowed for Resource Property " + name);
			}
			if (property.maxSize != null && value.length() > property.maxSize) {
				throw new Failure(400, "Value of Resource Property " + name + " is longer than " + property.maxSize);
			}
			if (BOOLEAN.equals(property.valueType) && !value.isEmpty() && !value.matches("true|false")) {
				throw new Failure(400, "Resource Property " + name + " contains invalid value");
			}
			values.put(name, value);
		}
		return values;
	}

	/**
	 * Sets the values; an empty one clears the property.
	 */
	private static void apply(Resource resource, Map<String, String> values) {
		values.forEach((name, value) -> {
			if (value.isEmpty()) {
				resource.properties.remove(name);
			} else {
				resource.properties.put(name, value);
			}
		});
	}

	private void deleteResource(Exchange exchange) throws IOException {
		Resource resource = resource(exchange.pathVariable("id"));
		if (resource.id.startsWith("mr_")) {
			throw new Failure(400, "Deleting specified resource/resource feature is not supported");
		}
		List<String> removed = new ArrayList<>();
		for (Resource candidate : resources.values()) {
			if (isBelow(candidate.id, resource.id)) {
				removed.add(candidate.id);
			}
		}
		resources.keySet().removeAll(removed);
		links.removeIf(link -> removed.contains(link.source) || removed.contains(link.target));
		exchange.empty(200);
	}

	/**
	 * Whether the resource is the ancestor or below it.
	 */
	private boolean isBelow(String id, String ancestor) {
		for (Resource resource = resources.get(id); resource != null; resource = resources.get(resource.parent)) {
			if (resource.id.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	private void nestedResources(Exchange exchange) throws IOException {
		Resource resource = resource(exchange.pathVariable("id"));
		ok(exchange, members(exchange, childrenOf(resource)));
	}

	/**
	 * The resources nested in the resource; those of the model root name it as a package.
	 */
	private List<Resource> childrenOf(Resource resource) {
		String parentId = resource.id.startsWith("mr_") ? "pk_" + resource.id.substring(3) : resource.id;
		List<Resource> children = new ArrayList<>();
		for (Resource candidate : resources.values()) {
			if (parentId.equals(candidate.parent)) {
				children.add(candidate);
			}
		}
		return children;
	}

	private void features(Exchange exchange) throws IOException {
		Resource resource = resource(exchange.pathVariable("id"));
		StringBuilder xml = new StringBuilder("<rdf:RDF" + NAMESPACES + "><ss:features rdf:about=\"")
				.append(base(exchange)).append("/features/").append(resource.id).append("/\"><ss:discussions>")
				.append("<rdf:Description>");
		for (Discussion discussion : resource.discussions) {
			xml.append("<rdfs:member><ss:discussion>").append(commentXml(discussion)).append("<ss:replies>")
					.append("<rdf:Description>");
			for (Discussion reply : discussion.replies) {
				xml.append("<rdfs:member><ss:reply>").append(commentXml(reply))
						.append(element("ss:discussionidentifier", discussion.id)).append("</ss:reply></rdfs:member>");
			}
			xml.append("</rdf:Description></ss:replies></ss:discussion></rdfs:member>");
		}
		xml.append("</rdf:Description></ss:discussions>");
		if (resource.image != null) {
			xml.append("<ss:diagramimage><rdf:Description>").append(element("ss:image", resource.image))
					.append("</rdf:Description></ss:diagramimage>");
		}
		ok(exchange, xml.append("</ss:features></rdf:RDF>").toString());
	}

	private static String commentXml(Discussion comment) {
		return element("dcterms:identifier", comment.id) + element("dcterms:description", comment.text)
				+ "<dcterms:creator><foaf:Person>" + element("foaf:name", comment.author)
				+ "</foaf:Person></dcterms:creator>" + element("dcterms:created", format(comment.created));
	}

	private void createDiscussion(Exchange exchange) throws Exception {
		Element discussion = posted(exchange, "discussion");
		Resource resource = resource(text(discussion, SS, "resourceidentifier"));
		Discussion created = comment(exchange, discussion);
		resource.discussions.add(created);
		ok(exchange, 201, "<rdf:RDF" + NAMESPACES + "><ss:discussion>" + commentXml(created) + "</ss:discussion></rdf:RDF>");
	}

	private void createReply(Exchange exchange) throws Exception {
		Element reply = posted(exchange, "reply");
		String discussionId = text(reply, SS, "discussionidentifier");
		for (Resource resource : resources.values()) {
			for (Discussion discussion : resource.discussions) {
				if (discussion.id.equals(discussionId)) {
					Discussion created = comment(exchange, reply);
					discussion.replies.add(created);
					ok(exchange, 201, "<rdf:RDF" + NAMESPACES + "><ss:reply>" + commentXml(created)
							+ element("ss:discussionidentifier", discussion.id) + "</ss:reply></rdf:RDF>");
					return;
				}
			}
		}
		throw new Failure(404, "Discussion with identifier '" + discussionId + "' could not be found");
	}

	private Discussion comment(Exchange exchange, Element posted) {
		String text = text(posted, DC, "description");
		if (text == null || text.isEmpty()) {
			throw new Failure(400, "Resource Property description is required");
		}
		Element creator = first(posted, DC, "creator");
		Element person = creator == null ? null : first(creator, FOAF, "Person");
		String author = person == null ? null : text(person, FOAF, "name");
		return new Discussion(guid(), text, author == null || author.isEmpty() ? session(exchange) : author, stamp());
	}

	private void linkedResources(Exchange exchange) throws IOException {
		Resource resource = resource(exchange.pathVariable("id"));
		StringBuilder references = new StringBuilder();
		StringBuilder descriptions = new StringBuilder();
		for (Link link : links) {
			boolean outgoing = link.source.equals(resource.id);
			if (!outgoing && !link.target.equals(resource.id)) {
				continue;
			}
			references.append("<ss:linkedresource rdf:ID=\"").append(link.id).append("\" rdf:resource=\"")
					.append(base(exchange)).append("/resource/").append(outgoing ? link.target : link.source)
					.append("/\"/>");
			descriptions.append("<rdf:Description rdf:about=\"#").append(link.id).append("\">")
					.append(element("ss:linkdirection", outgoing ? "Outgoing" : "Incoming"))
					.append(element("dcterms:type", link.type)).append("</rdf:Description>");
		}
		ok(exchange, "<rdf:RDF" + NAMESPACES + "><ss:linkedresources>" + references + "</ss:linkedresources>"
				+ descriptions + "</rdf:RDF>");
	}

	private void taggedValues(Exchange exchange) throws IOException {
		Resource resource = resource(exchange.pathVariable("id"));
		StringBuilder xml = new StringBuilder("<rdf:RDF" + NAMESPACES + "><ss:taggedvalues rdf:about=\"")
				.append(base(exchange)).append("/taggedvalues/").append(resource.id).append("/\">");
		for (TaggedValue taggedValue : resource.taggedValues) {
			xml.append("<rdfs:member>").append(taggedValueXml(taggedValue)).append("</rdfs:member>");
		}
		ok(exchange, xml.append("</ss:taggedvalues></rdf:RDF>").toString());
	}

	private static String taggedValueXml(TaggedValue taggedValue) {
		return "<ss:taggedvalue>" + element("dcterms:title", taggedValue.title)
				+ element("dcterms:identifier", taggedValue.id) + element("ss:value", taggedValue.value)
				+ "</ss:taggedvalue>";
	}

	private void createTaggedValue(Exchange exchange) throws Exception {
		Element posted = posted(exchange, "taggedvalue");
		Resource resource = resource(text(posted, SS, "resourceidentifier"));
		String title = text(posted, DC, "title");
		if (title == null || title.isEmpty()) {
			throw new Failure(400, "Resource Property title is required");
		}
		String value = text(posted, SS, "value");
		TaggedValue taggedValue = new TaggedValue(guid(), title, value == null ? "" : value);
		resource.taggedValues.add(taggedValue);
		ok(exchange, 201, "<rdf:RDF" + NAMESPACES + ">" + taggedValueXml(taggedValue) + "</rdf:RDF>");
	}

	private void updateTaggedValue(Exchange exchange) throws Exception {
		Element posted = posted(exchange, "taggedvalue");
		String id = text(posted, DC, "identifier");
		if (id == null || id.isEmpty()) {
			throw new Failure(400, "XML does not contain information to identify the Resource to update");
		}
		for (Resource resource : resources.values()) {
			for (TaggedValue taggedValue : resource.taggedValues) {
				if (taggedValue.id.equals(id)) {
					String value = text(posted, SS, "value");
					taggedValue.value = value == null ? "" : value;
					ok(exchange, "<rdf:RDF" + NAMESPACES + ">" + taggedValueXml(taggedValue) + "</rdf:RDF>");
					return;
				}
			}
		}
		throw new Failure(404, "Tagged value with identifier '" + id + "' could not be found");
	}

	/**
	 * The {@code ss:<name>} element of a posted body.
	 */
	private static Element posted(Exchange exchange, String name) throws Exception {
		Element element = first(exchange.xml().getDocumentElement(), SS, name);
		if (element == null) {
			throw new Failure(400, "XML does not contain a " + name);
		}
		return element;
	}

	private Resource resource(String id) {
		Resource resource = resources.get(id);
		if (resource == null) {
			throw new Failure(404, "Resource with identifier '" + id + "' could not be found");
		}
		return resource;
	}

	private String session(Exchange exchange) {
		try {
			if ("GET".equals(exchange.method()) || "DELETE".equals(exchange.method())) {
				return sessions.get(exchange.query("useridentifier"));
			}
			return sessions.get(exchange.xml().getElementsByTagNameNS(SS, "useridentifier").item(0).getTextContent().trim());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String members(Exchange exchange, List<Resource> found) {
		StringBuilder xml = new StringBuilder("<rdf:RDF" + NAMESPACES + "><rdf:Description>");
		for (Resource resource : found) {
			xml.append("<rdfs:member>").append(resourceXml(exchange, resource)).append("</rdfs:member>");
		}
		return xml.append("</rdf:Description></rdf:RDF>").toString();
	}

	private String resourceXml(Exchange exchange, Resource resource) {
		StringBuilder xml = new StringBuilder("<oslc_am:Resource rdf:about=\"").append(base(exchange))
				.append("/resource/").append(resource.id).append("/\">")
				.append(element("dcterms:identifier", resource.id))
				.append(element("ss:resourcetype", resource.resourceType)).append(element("dcterms:type", resource.type));
		if (resource.parent != null) {
			xml.append(element("ss:parentresourceidentifier", resource.parent));
		}
		xml.append(element("dcterms:created", format(resource.created)))
				.append(element("dcterms:modified", format(resource.modified)));
		resource.properties.forEach((name, value) -> {
			Property property = shape.get(name);
			String tag = prefixOf(property.namespace) + ":" + name;
			if (ANY_RESOURCE.equals(property.valueType)) {
				xml.append("<").append(tag).append("><foaf:Person>").append(element("foaf:name", value))
						.append("</foaf:Person></").append(tag).append(">");
			} else if ("stereotype".equals(name)) {
				xml.append("<ss:stereotype><ss:stereotypename>").append(element("ss:name", value))
						.append("</ss:stereotypename></ss:stereotype>");
			} else {
				xml.append(element(tag, value));
			}
		});
		if (!childrenOf(resource).isEmpty()) {
			xml.append("<ss:nestedresources rdf:resource=\"").append(base(exchange)).append("/nestedresources/")
					.append(resource.id).append("/\"/>");
		}
		return xml.append("</oslc_am:Resource>").toString();
	}

	private static String base(Exchange exchange) {
		return "http://" + exchange.header("Host") + "/" + MODEL + "/oslc/am";
	}

	private static String prefixOf(String namespace) {
		return DC.equals(namespace) ? "dcterms" : "ss";
	}

	private static void ok(Exchange exchange, String xml) throws IOException {
		ok(exchange, 200, xml);
	}

	private static void ok(Exchange exchange, int status, String xml) throws IOException {
		exchange.respond(status, "application/rdf+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void error(Exchange exchange, int status, String message) throws IOException {
		ok(exchange, status, "<rdf:RDF" + NAMESPACES + "><oslc:Error>" + element("oslc:statusCode", status)
				+ element("oslc:message", message) + "</oslc:Error></rdf:RDF>");
	}

	private static String element(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element first(Element parent, String namespace, String name) {
		for (Element child : children(parent)) {
			if (namespace.equals(child.getNamespaceURI()) && name.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}

	private static String text(Element parent, String namespace, String name) {
		Element element = first(parent, namespace, name);
		return element == null ? null : element.getTextContent();
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * The time now, to whole seconds as the server keeps it.
	 */
	private Instant stamp() {
		return now().truncatedTo(ChronoUnit.SECONDS);
	}

	private static String format(Instant instant) {
		return instant.toString();
	}

	private static String guid() {
		return "{" + UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + "}";
	}
}
