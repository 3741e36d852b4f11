package com.selvovo.hub.product.war;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

class HubApplicationTest {

	private final HttpClient client = HttpClient.newHttpClient();
	private int port;

	@Test
	void startedHubAnswersItsApi() throws Exception {
		// Derby and the workspace live under a fresh temporary directory, so every run starts with
		// an empty database. Both properties are set before HubApplication.start so that the
		// context sees them.
		Path home = Files.createTempDirectory("hub");
		System.setProperty("derby.system.home", home.resolve("derby").toString());
		System.setProperty("hub.workspace", home.resolve("workspace").toString());
		// Port 0 lets the server choose a free port, and the real port is read back from the web
		// server.
		try (ConfigurableApplicationContext context = HubApplication.start("--server.port=0")) {
			port = ((WebServerApplicationContext) context).getWebServer().getPort();
			// The hub initializes itself in the background once the context is up.
			for (int i = 0; i < 240 && !get("/api/details/availability").equals("200 \"AVAILABLE\""); i++) {
				// Up to 240 polls 500 ms apart, about two minutes. The assertions run after that
				// whether or not the hub is available.
				Thread.sleep(500);
			}

			// A fresh hub has its database but no licence, so the licence health check fails and
			// the current licence is a 404.
			assertThat(get("/api/health")).startsWith("200 ").contains("\"databaseIsAvailable\":\"PASS\"")
					.contains("\"licenseConfigured\":\"FAIL\"");
			assertThat(get("/api/details")).startsWith("200 ").contains("\"depSdkVersion\":\"1.0.0-SNAPSHOT\"");
			assertThat(get("/api/branding")).startsWith("200 ").contains("\"isOem\":false");
			assertThat(get("/api/settings/current")).startsWith("200 ").contains("\"schema\"");
			assertThat(get("/api/initialization/is-initialized")).isEqualTo("200 true");
			assertThat(get("/api/licenses/current")).startsWith("404 ").contains("No license available");

			// The security state starts uninitialized. Posting a master password both initializes
			// it and makes it secure.
			assertThat(get("/api/security-states/current")).isEqualTo("200 {\"initialized\":false,\"secure\":false}");
			assertThat(send("POST", "/api/security-states", "{\"isSecure\":true,\"masterPassword\":\"a-Master-Passw0rd\"}"))
					.isEqualTo("200 {\"initialized\":true,\"secure\":true}");

			// No licence is installed, so the licence check refuses the integrations.
			assertThat(get("/api/integrations")).contains("No license has been configured");
		}
	}

	private String get(String path) throws Exception {
		return send("GET", path, null);
	}

	private String send(String method, String path, String json) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Accept", "application/json");
		// Content-Type is sent only when there is a body.
		if (json != null) {
			request.header("Content-Type", "application/json");
		}
		HttpResponse<String> response = client.send(
				request.method(method, json == null ? BodyPublishers.noBody() : BodyPublishers.ofString(json)).build(),
				BodyHandlers.ofString());
		// Status and body in one string, such as "200 true", so one assertion can check both.
		return response.statusCode() + " " + response.body();
	}
}
