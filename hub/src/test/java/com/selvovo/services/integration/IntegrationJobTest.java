package com.selvovo.services.integration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableListMultimap;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivityService;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.gateway.rest.model.RestCollectionModel;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.product.war.HubApplication;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.hub.datastream.rest.ArtifactModelDdlWebService;
import com.selvovo.internal.hub.gateway.ArtifactCreationIntegrationStyleConfiguration;
import com.selvovo.internal.hub.gateway.rest.RestCollectionWebService;
import com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.internal.services.integration.IntegrationProcessingLifecycle;
import com.selvovo.internal.services.rest.ArtifactAssociationExportWebService;
import com.selvovo.internal.services.rest.ArtifactAssociationWebService;
import com.selvovo.services.mapping.FieldMappingSuggestionService;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;

/**
 * The integration job in the started hub on embedded Derby, with the SQL connector on two tables of a Derby database
 * of the test's own, begun beneath the licence checks: no licence is made and no licence class, service or setting
 * is replaced; where a check stands, the test calls the step it guards. The set-up is written through the services
 * that the web services write to, beneath the licence rules, which still run when processing restarts on it.
 * Every step that reaches a connector passes the connector discovery's licence check (059), so the job ends there.
 */
class IntegrationJobTest {

	private static final String ITEMS = "jdbc:derby:memory:integrationjob";

	private static ConfigurableApplicationContext hub;
	private static ArtifactModel model;
	private static RepositoryCollection left;
	private static RepositoryCollection right;
	private static Integration integration;
	private static IntegrationScenario scenario;
	private static List<ApplicationError> refusalsAfterSetUp;

	@BeforeAll
	static void startTheHubAndWriteTheSetUp() throws Exception {
		Path home = Files.createTempDirectory("hub");
		System.setProperty("derby.system.home", home.resolve("derby").toString());
		System.setProperty("hub.workspace", home.resolve("workspace").toString());
		hub = HubApplication.start("--server.port=0");
		int port = ((WebServerApplicationContext) hub).getWebServer().getPort();
		HttpClient client = HttpClient.newHttpClient();
		for (int i = 0; i < 240 && !client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
				+ "/api/details/availability")).build(), BodyHandlers.ofString()).body().equals("\"AVAILABLE\""); i++) {
			Thread.sleep(500);
		}
		// configuration is saved only once security is set, as a new user sets it
		assertThat(client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/security-states"))
				.header("Content-Type", "application/json")
				.POST(BodyPublishers.ofString("{\"isSecure\":true,\"masterPassword\":\"a-Master-Passw0rd\"}")).build(),
				BodyHandlers.ofString()).statusCode()).isEqualTo(200);
		try (Connection connection = DriverManager.getConnection(ITEMS + ";create=true");
				Statement statement = connection.createStatement()) {
			for (String table : List.of("LEFT_ITEMS", "RIGHT_ITEMS")) {
				statement.execute("CREATE TABLE " + table + " (ID BIGINT GENERATED ALWAYS AS IDENTITY PRIMARY KEY,"
						+ " VERSION BIGINT NOT NULL DEFAULT 1, SUMMARY VARCHAR(40), POINTS BIGINT)");
			}
		}

		Field<String> summary = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).create();
		Field<Long> points = Fields.newLongField().identity("points").label("Points").create();
		model = ArtifactModel.builder().name("Item").artifactSchema(Schemas.schemaWithFields(summary, points))
				.create();
		bean(ConfigurationTransactionService.class).runInTransaction(() -> {
			bean(ArtifactModelService.class).create(model);
			left = collection("LEFT_ITEMS");
			right = collection("RIGHT_ITEMS");
			integration = integration(
					SynchronizationIntegrationStylesConfiguration.WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE,
					left.getId(), right.getId(), true);
			scenario = IntegrationScenario.builder().name("Items").integrationIds(List.of(integration.getId()))
					.create();
			bean(IntegrationScenarioService.class).create(scenario);
		});
		// processing restarts on the change and validates the stored configuration
		bean(ConfigurationChangeService.class).awaitUntilConfigurationChanged();
		refusalsAfterSetUp = bean(ApplicationErrorService.class).listApplicationErrors().stream()
				.filter(e -> e.getCode().equals(ApplicationErrorType.CONNECTOR_NOT_LICENSED.getCode()))
				.collect(Collectors.toList());
	}

	@AfterAll
	static void stop() {
		if (hub != null) {
			hub.close();
		}
	}

	@Test
	void theSetUpIsStoredAndTheLicenceChecksStayInForce() {
		assertThat(bean(IntegrationService.class).retrieve(integration.getId()).getCollectionIds())
				.containsExactly(left.getId(), right.getId());
		for (RepositoryCollection collection : List.of(left, right)) {
			RepositoryCollection stored = bean(RepositoryCollectionService.class).retrieve(collection.getId());
			assertThat(bean(CollectionPartitionService.class).findCollectionPartitions(stored)).hasSize(1);
			for (String mappingId : List.of(stored.getMappingToModelIds().get(0),
					stored.getMappingFromModelIds().get(0))) {
				// summary and points are mapped both ways
				assertThat(bean(ArtifactAndModelMappingService.class).retrieve(mappingId).getMappings()
						.getFieldMappings()).hasSize(2);
			}
		}

		// the licence rules ran on the stored configuration: both repositories and the integration are refused
		assertThat(refusalsAfterSetUp).hasSize(3);
		// and every step of the job that reaches a connector meets the connector discovery's licence check
		assertThatThrownBy(() -> bean(ArtifactServiceLocator.class).getArtifactService(left.getRepositoryHandle()))
				.isInstanceOf(NoLicenseConfiguredException.class);
	}

	@Test
	void theDdlSuggestionAndTheArtifactPairsRestOnTheSetUp() throws Exception {
		assertThat(bean(ArtifactModelDdlWebService.class)
				.retrieveDdl(right.getRepositoryHandle().getId(), model.getId(), null).getDdl())
				.startsWith("CREATE TABLE ITEM (\n    ID BIGINT GENERATED ALWAYS AS IDENTITY,\n"
						+ "    SUMMARY VARCHAR (1000),\n    POINTS BIGINT,\n")
				.contains("CREATE INDEX ITEM_IDX1 ON ITEM (ARTIFACT_ID);");

		// no pair is recorded, since processing ends at the connector licence check
		assertThat(bean(ArtifactAssociationWebService.class).list(0, 10, scenario.getId(), null).getTotal()).isZero();
		MockHttpServletResponse response = new MockHttpServletResponse();
		bean(ArtifactAssociationExportWebService.class).exportArtifactAssociations(scenario.getId(), response);
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
			assertThat(zip.getNextEntry().getName()).isEqualTo("associations.json");
			assertThat(new String(zip.readAllBytes(), StandardCharsets.UTF_8))
					.isEqualTo("{\"repositories\":[],\"artifactAssociations\":[]}");
		}
	}

	@Test
	void anArtifactSentInThroughTheGatewayIsProcessedUntilTheConnectorLicenceCheckRefusesIt() throws Exception {
		RestCollectionModel gateway = new RestCollectionModel();
		gateway.setName("Items in");
		gateway.setPath("items");
		gateway.setArtifactModelId(model.getId());
		String gatewayId = bean(RestCollectionWebService.class).createRestCollection(gateway).getId();
		Integration creation = integration(ArtifactCreationIntegrationStyleConfiguration.ARTIFACT_CREATION_INTEGRATION_STYLE,
				gatewayId, right.getId(), false);

		// beneath the licence check of the integration lifecycle's start: the channel is subscribed to
		processing(() -> {
			for (Object lifecycle : (Collection<?>) field(
					AopTestUtils.getUltimateTargetObject(bean(IntegrationProcessingLifecycle.class)), "lifecycles")) {
				if (((IntegrationProcessingServiceLifecycle) lifecycle).getStyle().equals(creation.getIntegrationStyle())) {
					call(lifecycle, "subscribeToChannelAndConnectRestEventSources", creation);
				}
			}
			return null;
		});
		// beneath the licence check of the gateway's web service: the artifact is submitted
		Constructor<?> submitter = Class.forName("com.selvovo.internal.hub.gateway.rest.ArtifactSubmitter")
				.getDeclaredConstructors()[0];
		submitter.setAccessible(true);
		processing((Callable<?>) submitter.newInstance("items", Optional.empty(),
				Map.of("summary", "Sent in", "points", 5), ImmutableListMultimap.of(), ImmutableListMultimap.of()));
		// beneath the service gate of the event selection: the event is submitted for processing
		ArtifactEventStorageEntry event = processing(
				() -> bean(ArtifactEventStorageService.class).getNext(creation, e -> true)).get();
		processing(() -> call(((Optional<?>) call(bean(ArtifactEventBus.class).getChannel(creation), "getScheduler"))
				.get(), "trackAndSubmitForProcessing", event));

		Optional<ApplicationError> error = Optional.empty();
		for (int i = 0; i < 60 && error.isEmpty(); i++) {
			Thread.sleep(500);
			error = bean(ActivityService.class).list(0, 10, ActivityFilter.createEmpty()).getItems().stream()
					.filter(a -> a.getId().equals(event.getId())).findFirst().flatMap(Activity::getError);
		}
		assertThat(error.map(ApplicationError::getMessage).orElse("")).contains("No license has been configured.");
		try (Connection connection = DriverManager.getConnection(ITEMS);
				ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM RIGHT_ITEMS")) {
			rows.next();
			assertThat(rows.getInt(1)).isZero();
		}
	}

	private static RepositoryCollection collection(String table) {
		ArtifactConnector connector = bean(ConnectorRegistry.class).getConnector(SqlConnector.KIND);
		// the SQL connector has no authenticator: settings that name none, as the REST form gives them
		ArtifactRepository repository = ArtifactRepository.builder(connector).location(ITEMS)
				.setAttribute(SqlFieldTemplates.JDBC_DRIVER, SqlConnectorConstants.DERBY_DRIVER)
				.authenticationSettings(new AuthenticationSettingsBuilder(Schemas.schemaWithFields()) {
				}.create()).create();
		bean(ArtifactRepositoryRegistry.class).create(repository);

		// schemas are read from the connector as the connector discovery hands it on beneath its licence check
		ArtifactService service = connector.getArtifactService(repository);
		CollectionPartition partition = scope(CollectionPartition.builder(
				service.getSearchDefinition(StandardSearchType.COLLECTION).getSchema(), repository.toHandle()), table)
				.create();
		bean(CollectionPartitionService.class).create(partition);
		Schema tableSchema = service.getArtifactSchema(scope(service.getArtifactSchemaScope(), table));

		RepositoryCollection collection = RepositoryCollection.builder(repository.toHandle()).name(table)
				.collectionPartitionId(partition.getId()).artifactModelId(model.getId()).create();
		Schema modelSchema = model.getArtifactSchemaModel().getSchema();
		collection = collection.copy()
				.mappingToModelId(mapping(collection, tableSchema, modelSchema, MappingDirection.COLLECTION_TO_MODEL))
				.mappingFromModelId(mapping(collection, modelSchema, tableSchema, MappingDirection.MODEL_TO_COLLECTION))
				.create();
		bean(RepositoryCollectionService.class).create(collection);
		return collection;
	}

	private static <E extends MutableEntity> E scope(E entity, String table) {
		entity.setAttribute(SqlFieldTemplates.CATALOG, SqlConnectorConstants.VALUE_NONE);
		entity.setAttribute(SqlFieldTemplates.SCHEMA, ValueWithLabel.create("APP"));
		entity.setAttribute(SqlFieldTemplates.TABLE, ValueWithLabel.create(table));
		return entity;
	}

	/** The field mappings the hub suggests, stored as the collection web service stores them. */
	private static String mapping(RepositoryCollection collection, Schema source, Schema target,
			MappingDirection direction) {
		ArtifactAndModelMapping empty = ArtifactAndModelMapping.builder().artifactModelId(model.getId())
				.repositoryHandle(collection.getRepositoryHandle()).create();
		ArtifactAndModelMapping mapping = empty.copy().artifactFieldMappings(bean(FieldMappingSuggestionService.class)
				.suggestFieldMappings(empty.getArtifactMappings(), source, target, direction, collection,
						FieldDescriptor.Origin.EntityType.ARTIFACT))
				.create();
		bean(ArtifactAndModelMappingService.class).create(mapping);
		return mapping.getId();
	}

	/** An enabled integration whose fields flow always, routed to the target's partition, both ways if asked. */
	private static Integration integration(IntegrationStyle style, String source, String target, boolean both) {
		Integration created = Integration.builder().name(style.getLabel()).enabled(true).integrationStyle(style)
				.leftCollectionId(source).rightCollectionId(target)
				.collectionPairs(both ? List.of(pair(source, target), pair(target, source)) : List.of(pair(source, target)))
				.create();
		bean(IntegrationService.class).create(created);
		return created;
	}

	private static CollectionPair pair(String source, String target) {
		return CollectionPair.builder().sourceCollectionId(source).targetCollectionId(target)
				.fieldFlow(model.getArtifactSchemaModel().getSchema().getFields().stream()
						.map(f -> FieldFlow.create(FieldDescriptor.from(f), FieldFlow.Flow.ALWAYS))
						.collect(Collectors.toList()))
				.routing(Routing.routeAllTo(
						bean(RepositoryCollectionService.class).retrieve(target).getCollectionPartitionIds().get(0),
						Schemas.schemaWithFields()))
				.create();
	}

	/** Runs a step as processing runs it: on the processing executor, once configuration changes are applied. */
	private static <T> T processing(Callable<T> step) throws Exception {
		return bean(ProcessingServiceExecutorService.class).submit(step).get(60, TimeUnit.SECONDS);
	}

	/** Calls a step that a licence check guards and that is not visible from here. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object field(Object target, String name) throws Exception {
		java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static <T> T bean(Class<T> type) {
		return hub.getBean(type);
	}
}
