package com.selvovo.hub.product.war;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

class HubApplicationTest {

	@Test
	void startsAndAnswersHttp() throws Exception {
		try (ConfigurableApplicationContext context = HubApplication.start("--server.port=0")) {
			int port = ((WebServerApplicationContext) context).getWebServer().getPort();
			HttpResponse<String> response = HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/health")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertTrue(response.statusCode() > 0);
		}
	}
}
