package com.selvovo.hub.product.war;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The hub started as its README says, in a working directory of its own (a JVM of its own, since the working
 * directory of a JVM is fixed): each directory that the start leaves to its default is created under data/ and
 * listed by the hub details.
 */
class HubDirectoriesTest {

	@Test
	void startCreatesTheDirectoriesItDefaultsUnderData() throws Exception {
		Path workingDirectory = Files.createTempDirectory("hub");
		int port;
		// Binding port 0 finds a free port. The socket is closed again so the child JVM can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Uses this test's java and class path, with the temporary directory as the working
		// directory so the defaults resolve under it. All output goes to hub.log there.
		Process hub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), HubApplication.class.getName(), "--server.port=" + port)
				.directory(workingDirectory.toFile()).redirectErrorStream(true)
				.redirectOutput(workingDirectory.resolve("hub.log").toFile()).start();
		try {
			String details = "";
			// Up to 480 polls 500 ms apart, about four minutes. The loop stops early if the
			// process dies.
			for (int i = 0; i < 480 && !details.startsWith("200 ") && hub.isAlive(); i++) {
				Thread.sleep(500);
				details = details(port);
			}
			assertThat(details).startsWith("200 ");
			// substring(4) drops the "200 " prefix.
			JsonObject properties = JsonParser.parseString(details.substring(4)).getAsJsonObject()
					.getAsJsonObject("systemProperties");
			// toRealPath resolves symbolic links in the temporary path, so the prefix check
			// compares the same form of path that the hub reports.
			Path data = workingDirectory.toRealPath().resolve("data");
			for (String key : List.of("drivers.directory", "database.configuration.directory", "jdbc.libraries.path",
					"repositories.directory", "authentication.scripts.path", "connector.requirements.path")) {
				assertThat(properties.has(key)).as(key).isTrue();
				assertThat(Path.of(properties.get(key).getAsString())).as(key).startsWith(data).isDirectory();
			}
		} finally {
			// destroy asks the process to stop, and if it has not ended within 60 seconds it is
			// killed.
			hub.destroy();
			if (!hub.waitFor(60, TimeUnit.SECONDS)) {
				hub.destroyForcibly();
			}
		}
	}

	private static String details(int port) {
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/details")).build(),
					BodyHandlers.ofString());
			return response.statusCode() + " " + response.body();
		} catch (Exception notYetListening) {
			return "";
		}
	}
}
