package com.selvovo.artifacts.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonParser;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.rest.xml.XmlSerializer;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapClientConfiguration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The REST and SOAP clients against a local HTTP server: through the runtime of the TestRail connector of the build,
 * and constructed from a repository the way the runtime constructs them.
 */
class RestAndSoapClientTest {

	private static final String TESTRAIL_KIND = "com.selvovo.connector.gurock.testrail";

	/** Answers by request target (path, plus query when there is one), in order. */
	private static final Map<String, Queue<Answer>> ANSWERS = new ConcurrentHashMap<>();

	/**
	 * Records every request in arrival order. It is a copy-on-write list because the server thread
	 * adds to it while the test thread reads it.
	 */
	private static final List<Exchange> EXCHANGES = new CopyOnWriteArrayList<>();

	private static HttpServer server;

	private static String location;

	private static ConnectorRegistry registry;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 asks the system for a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context on "/" receives every path, so the handler alone decides the answer.
		server.createContext("/", RestAndSoapClientTest::handle);
		server.start();
		location = "http://127.0.0.1:" + server.getAddress().getPort();
		registry = ConnectorRegistry.builder().create();
	}

	@BeforeEach
	void forgetExchanges() {
		// Clears the queues so that answers a previous test left unused cannot be served to this
		// one.
		ANSWERS.clear();
		EXCHANGES.clear();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void testRailConnectorValidatesAndPagesThroughItsRuntime() {
		// The first page is queued twice, once for validate and once for the listing. The handler
		// sees "?/api/v2/get_projects&offset=1" as the query, so the follow-up page needs its own
		// target.
		answer("/index.php?/api/v2/get_projects", 200, "application/json",
				"{\"_links\":{\"next\":\"/api/v2/get_projects&offset=1\"},\"projects\":[{\"id\":\"1\",\"name\":\"Beta\"}]}");
		answer("/index.php?/api/v2/get_projects", 200, "application/json",
				"{\"_links\":{\"next\":\"/api/v2/get_projects&offset=1\"},\"projects\":[{\"id\":\"1\",\"name\":\"Beta\"}]}");
		answer("/index.php?/api/v2/get_projects&offset=1", 200, "application/json",
				"{\"_links\":{\"next\":null},\"projects\":[{\"id\":\"2\",\"name\":\"Alpha\",\"suite_mode\":3}]}");
		ArtifactConnector connector = registry.getConnector(TESTRAIL_KIND);
		ArtifactRepository repository = testRailRepository(connector, "secret");

		assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
		ArtifactService service = connector.getArtifactService(repository);
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		Options projects = service.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.PROJECT));

		// Alpha must come first, although the pages delivered Beta before Alpha.
		assertThat(projects).extracting(ValueWithLabel::getLabel).containsExactly("Alpha", "Beta");
		assertThat(EXCHANGES).extracting(e -> e.target).containsExactly("/index.php?/api/v2/get_projects",
				"/index.php?/api/v2/get_projects", "/index.php?/api/v2/get_projects&offset=1");
		// The first request carries Basic authentication: "Basic " plus the Base64 of
		// "alice:secret".
		assertThat(EXCHANGES.get(0).authorization).isEqualTo(
				"Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void runtimeRetriesAnUnavailableServerAndReportsRefusedCredentials() {
		// The 503 is retried, and the 200 page has no next link, so the listing ends after two
		// exchanges. The 401 is left for the validation with the wrong password, whose message
		// must carry the server's error text.
		answer("/index.php?/api/v2/get_projects", 503, "application/json", "{}");
		answer("/index.php?/api/v2/get_projects", 200, "application/json", "{\"_links\":{},\"projects\":[{\"id\":\"1\",\"name\":\"P\"}]}");
		answer("/index.php?/api/v2/get_projects", 401, "application/json", "{\"error\":\"Bad password\"}");
		ArtifactConnector connector = registry.getConnector(TESTRAIL_KIND);
		ArtifactService service = connector.getArtifactService(testRailRepository(connector, "secret"));
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();

		assertThat(service.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.PROJECT))).hasSize(1);
		assertThat(EXCHANGES).hasSize(2);
		ValidationStatus refused = connector.getRepositoryService(testRailRepository(connector, "wrong")).validate();
		assertThat(refused.isError()).isTrue();
		assertThat(refused.getMessage()).contains("Bad password");
	}

	@Test
	void errorStatusesBecomeTheConnectorsExceptions() {
		RestClient client = plainClient();
		// Statuses map as follows: 404 becomes not found; 500 becomes a plain ConnectorException
		// naming the status and the HTML title; 401 becomes an authentication failure.
		answer("/items/1", 404, "text/plain", "");
		answer("/items/2", 500, "text/html", "<html><title>Proxy down</title></html>");
		answer("/items/3", 401, "application/json", "{}");
		// A 400 from the project listing becomes a ConnectorException that carries the repository
		// handle and the server's error message.
		answer("/index.php?/api/v2/get_projects", 400, "application/json", "{\"error\":\"No access to projects\"}");

		assertThatThrownBy(() -> client.doGet("/items/1", Item.class)).isInstanceOf(ArtifactNotFoundException.class);
		assertThatThrownBy(() -> client.doGet("/items/2", Item.class)).isExactlyInstanceOf(ConnectorException.class)
				.hasMessageContaining("500").hasMessageContaining("Proxy down");
		assertThatThrownBy(() -> client.doGet("/items/3", Item.class))
				.isInstanceOf(AuthenticationFailedException.class);

		ArtifactConnector connector = registry.getConnector(TESTRAIL_KIND);
		ArtifactRepository repository = testRailRepository(connector, "secret");
		ArtifactService service = connector.getArtifactService(repository);
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		assertThatThrownBy(
				() -> service.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.PROJECT)))
				.isInstanceOfSatisfying(ConnectorException.class,
						e -> assertThat(e.getRepositoryHandle()).isEqualTo(repository.toHandle()))
				.hasMessageContaining("No access to projects");
	}

	@Test
	void getFillsUrlVariablesEncoded() {
		// "a/b c" must arrive as "a%2Fb%20c" in the path and "x y&z" as "x+y%26z" in the query.
		// The handler matches raw text, so any other encoding gets the 418 answer.
		answer("/projects/a%2Fb%20c/items?q=x+y%26z", 200, "application/json", "{\"id\":5,\"name\":\"found\"}");

		Item item = plainClient().createGet("/projects/{0}/items?q={1}", "a/b c", "x y&z").execute(Item.class)
				.getPayload();

		assertThat(item.name).isEqualTo("found");
	}

	@Test
	void postSendsItsPayloadAsJson() {
		answer("/items", 201, "application/json", "{\"id\":9,\"name\":\"new\"}");

		Item created = plainClient().doPost("/items", Item.class, ImmutableMap.of("name", "new", "points", 3));

		assertThat(created.id).isEqualTo(9);
		Exchange exchange = EXCHANGES.get(EXCHANGES.size() - 1);
		assertThat(exchange.method).isEqualTo("POST");
		assertThat(exchange.contentType).startsWith("application/json");
		// Compares parsed JSON, so key order and spacing do not matter.
		assertThat(JsonParser.parseString(exchange.body))
				.isEqualTo(JsonParser.parseString("{\"name\":\"new\",\"points\":3}"));
	}

	@Test
	void postSendsAnXmlPayloadInUtf8() {
		answer("/items", 201, "application/json", "{\"id\":9}");

		// The XML serializer replaces JSON for this client. "é" must arrive as UTF-8, since the
		// handler decodes bodies as UTF-8.
		plainClient().with(new RequestProcessor(new XmlSerializer())).doPost("/items", Item.class,
				new GetItem("Caf\u00e9"));

		assertThat(EXCHANGES.get(EXCHANGES.size() - 1).body).contains("<id>Caf\u00e9</id>");
	}

	@Test
	void soapCallSendsAnEnvelopeAndReadsTheBodyOrTheFault() {
		String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";
		answer("/soap", 200, "text/xml",
				String.format(envelope, "<t:GetItemResponse xmlns:t=\"urn:test\"><name>Widget</name></t:GetItemResponse>"));
		answer("/soap", 500, "text/xml", String.format(envelope,
				"<s:Fault><faultcode>s:Client</faultcode><faultstring>No such item</faultstring></s:Fault>"));
		// Reuses the TestRail credentials, with the location pointed at the SOAP path.
		ArtifactRepository repository = testRailRepository(registry.getConnector(TESTRAIL_KIND), "secret").copy()
				.location(location + "/soap").create();
		SoapClientConfiguration configuration = new SoapClientConfiguration(repository.getNormalizedLocation());
		configuration.applyRepository(repository);
		SoapClient client = new SoapClient(configuration);

		GetItemResponse response = client.createCall().soapAction("urn:test/GetItem")
				.execute(GetItemResponse.class, new GetItem("42")).getBody();

		assertThat(response.name).isEqualTo("Widget");
		Exchange exchange = EXCHANGES.get(EXCHANGES.size() - 1);
		// The SOAPAction header is sent wrapped in double quotes.
		assertThat(exchange.soapAction).isEqualTo("\"urn:test/GetItem\"");
		assertThat(exchange.contentType).startsWith("text/xml");
		assertThat(exchange.body).contains("Envelope").contains("<id>42</id>");
		// The second call receives the queued 500 Fault, and its faultstring must become the
		// exception message.
		assertThatThrownBy(() -> client.doCall(GetItemResponse.class, new GetItem("43")))
				.isInstanceOf(ConnectorException.class).hasMessageContaining("No such item");
	}

	private static RestClient plainClient() {
		ArtifactRepository repository = testRailRepository(registry.getConnector(TESTRAIL_KIND), "secret");
		// Builds the client from the repository the way the runtime does, without going through
		// the connector.
		return new RestClientFactory().newRestClient(new RestClientFactory().newClientConfiguration(repository));
	}

	private static ArtifactRepository testRailRepository(ArtifactConnector connector, String password) {
		return ArtifactRepository.builder(connector).location(location)
				.setAttribute(RepositoryFields.USERNAME, "alice").setAttribute(RepositoryFields.PASSWORD, password)
				.create();
	}

	private static void answer(String target, int status, String contentType, String body) {
		ANSWERS.computeIfAbsent(target, t -> new ArrayDeque<>()).add(new Answer(status, contentType, body));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		// Uses the raw path and query, so encoded characters are matched exactly as they were
		// sent.
		String target = exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		EXCHANGES.add(new Exchange(exchange.getRequestMethod(), target, body,
				exchange.getRequestHeaders().getFirst("Content-Type"),
				exchange.getRequestHeaders().getFirst("Authorization"),
				exchange.getRequestHeaders().getFirst("SOAPAction")));
		Queue<Answer> answers = ANSWERS.get(target);
		// A target with no queued answer, or an exhausted queue, gets 418 with the target in the
		// body, so an unexpected request fails visibly.
		Answer answer = answers == null || answers.isEmpty() ? new Answer(418, "text/plain", "unexpected " + target)
				: answers.poll();
		byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
		// charset=UTF-8 is added to every content type to match the UTF-8 bytes written below.
		exchange.getResponseHeaders().set("Content-Type", answer.contentType + "; charset=UTF-8");
		// For HttpServer, a length of -1 means no body, while 0 would mean a chunked body; an
		// empty answer therefore sends -1.
		exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static final class Answer {
		final int status;
		final String contentType;
		final String body;

		Answer(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private static final class Exchange {
		final String method;
		final String target;
		final String body;
		final String contentType;
		final String authorization;
		final String soapAction;

		Exchange(String method, String target, String body, String contentType, String authorization,
				String soapAction) {
			this.method = method;
			this.target = target;
			this.body = body;
			this.contentType = contentType;
			this.authorization = authorization;
			this.soapAction = soapAction;
		}
	}

	/**
	 * Filled from JSON by field name; the answers carry only id and name.
	 */
	static final class Item {
		long id;
		String name;
	}

	/**
	 * With field access, the id field is written as an id element inside GetItem in namespace
	 * urn:test, which the tests look for.
	 */
	@XmlRootElement(name = "GetItem", namespace = "urn:test")
	@XmlAccessorType(XmlAccessType.FIELD)
	static final class GetItem {
		@XmlElement
		String id;

		/**
		 * JAXB needs a no-argument constructor to create instances.
		 */
		GetItem() {
		}

		GetItem(String id) {
			this.id = id;
		}
	}

	@XmlRootElement(name = "GetItemResponse", namespace = "urn:test")
	@XmlAccessorType(XmlAccessType.FIELD)
	static final class GetItemResponse {
		@XmlElement
		String name;
	}
}
