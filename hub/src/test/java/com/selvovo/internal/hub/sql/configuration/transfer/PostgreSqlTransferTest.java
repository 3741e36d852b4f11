package com.selvovo.internal.hub.sql.configuration.transfer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.hub.product.war.HubApplication;
import com.selvovo.hub.sql.configuration.DatabaseTransferStatus.DatabaseTransferState;
import com.selvovo.hub.sql.configuration.ExternalDatabaseTransferService;
import com.selvovo.internal.services.rest.publicapi.KeyValueStoreApiWebService;
import com.selvovo.internal.services.sql.rest.DatabaseDriverWebService;
import com.selvovo.internal.services.sql.rest.ExternalDatabaseSettingsWebService;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.api.RestApiKeyValueStore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.postgresql.Driver;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A new hub on embedded Derby moves to the PostgreSQL that CI starts (.ci/run hands its JDBC URL, user and password
 * on in HUB_TEST_POSTGRES_URL, _USER and _PASSWORD; the database must be empty): the driver is chosen from the driver
 * list, the settings are stored, the transfer copies the data, and after it is acknowledged the hub restarts on
 * PostgreSQL with its security state and configuration.
 */
class PostgreSqlTransferTest {

	private final HttpClient client = HttpClient.newHttpClient();
	private int port;

	@Test
	void hubMovesItsDataFromDerbyToPostgreSql() throws Exception {
		String url = System.getenv("HUB_TEST_POSTGRES_URL");
		// assumeTrue skips the test rather than failing it when no PostgreSQL URL is handed on, so
		// runs outside CI still pass.
		assumeTrue(url != null, "No PostgreSQL handed on in HUB_TEST_POSTGRES_URL (.ci/run starts one)");
		Path home = Files.createTempDirectory("hub");
		Path settingsDirectory = Files.createDirectories(home.resolve("database-configuration"));
		Path libraries = Files.createDirectories(home.resolve("jdbc-libraries"));
		// The driver jar on this test's classpath is found through its code source and copied into
		// the JDBC libraries directory, so the hub offers it by file name in its driver list.
		Path driverJar = Path.of(Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(driverJar, libraries.resolve(driverJar.getFileName()));
		// Every hub directory points into the fresh temporary home, and all are set before the hub
		// starts, so a run never sees an earlier run's Derby data or settings.
		System.setProperty("derby.system.home", home.resolve("derby").toString());
		System.setProperty("hub.workspace", home.resolve("workspace").toString());
		System.setProperty("drivers.directory", home.resolve("drivers").toString());
		System.setProperty("database.configuration.directory", settingsDirectory.toString());
		System.setProperty("jdbc.libraries.path", libraries.toString());
		System.setProperty("repositories.directory", home.resolve("repositories").toString());

		// Port 0 lets the web server choose a free port; the port it actually bound is read back
		// for send.
		try (ConfigurableApplicationContext context = HubApplication.start("--server.port=0")) {
			port = ((WebServerApplicationContext) context).getWebServer().getPort();
			awaitRunning();
			// A secured state and a stored key-value store give data whose presence on PostgreSQL
			// later shows the transfer copied it.
			assertThat(send("POST", "/api/security-states",
					"{\"isSecure\":true,\"masterPassword\":\"a-Master-Passw0rd\"}")).startsWith("200 ");
			KeyValueStoreApiWebService stores = context.getBean(KeyValueStoreApiWebService.class);
			stores.createKeyValueStore(new RestApiKeyValueStore("colours", null, Map.of("red", "#f00")));

			DatabaseDriverWebService drivers = context.getBean(DatabaseDriverWebService.class);
			String driverName = driverJar.getFileName().toString();
			assertThat(drivers.getDatabaseDriverFileOptions()).extracting(RestOption::getLabel).contains(driverName);
			drivers.selectDatabaseDriverFile(new RestOption(driverName, driverName));

			RestEntity settings = new RestEntity();
			settings.setAttribute("external-database-in-use", true);
			settings.setAttribute("location", url);
			settings.setAttribute("username", System.getenv("HUB_TEST_POSTGRES_USER"));
			// The password goes in as a map under "value", not as a plain string.
			settings.setAttribute("password", Map.of("value", System.getenv("HUB_TEST_POSTGRES_PASSWORD")));
			ExternalDatabaseSettingsWebService settingsService = context.getBean(ExternalDatabaseSettingsWebService.class);
			assertThat(settingsService.validateConnection(settings).getSeverity()).isEqualTo(Severity.OK);
			settingsService.store(settings);

			ExternalDatabaseTransferService transfer = context.getBean(ExternalDatabaseTransferService.class);
			DatabaseTransferState state = transfer.getTransferStatus().getState();
			// Polls for at most 600 × 500 ms = 5 minutes and stops early on COMPLETE or ERROR; a
			// timeout leaves another state and fails the assertion below.
			for (int i = 0; i < 600 && state != DatabaseTransferState.COMPLETE && state != DatabaseTransferState.ERROR; i++) {
				Thread.sleep(500);
				state = transfer.getTransferStatus().getState();
			}
			// The transfer's error message is the assertion's description, so a failed transfer
			// reports its cause.
			assertThat(state).as(transfer.getTransferStatus().getErrorMessage().orElse(""))
					.isEqualTo(DatabaseTransferState.COMPLETE);
			// Acknowledging the result restarts the hub on PostgreSQL, so it is waited for again
			// before anything is asserted.
			settingsService.acknowledgeDatabaseTransferResult();
			awaitRunning();

			assertThat(Files.readString(settingsDirectory.resolve("tasktop-db.json"))).contains(url);
			assertThat(send("GET", "/api/details", null)).contains("\"databaseProductName\":\"PostgreSQL\"");
			assertThat(send("GET", "/api/security-states/current", null))
					.isEqualTo("200 {\"initialized\":true,\"secure\":true}");
			assertThat(stores.getKeyValueStores("colours")).extracting(RestApiKeyValueStore::getName)
					.containsExactly("colours");
		}
	}

	/**
	 * Waits at most 240 × 500 ms = 2 minutes and never fails by itself; if the hub is still
	 * unavailable, the next request's assertion fails.
	 */
	private void awaitRunning() throws Exception {
		for (int i = 0; i < 240 && !send("GET", "/api/details/availability", null).equals("200 \"AVAILABLE\""); i++) {
			Thread.sleep(500);
		}
	}

	private String send(String method, String path, String json) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Accept", "application/json").header("Content-Type", "application/json");
		var response = client.send(
				request.method(method, json == null ? BodyPublishers.noBody() : BodyPublishers.ofString(json)).build(),
				BodyHandlers.ofString());
		// Status code and body are joined as "200 body", so one assertion checks both.
		return response.statusCode() + " " + response.body();
	}
}
