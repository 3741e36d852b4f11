package com.selvovo.internal.services.rest.publicapi;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.hub.product.war.HubApplication;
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
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.ServletRequestPathUtils;

class KeyValueStoreApiWebServiceTest {

	@Test
	void createdStoreIsAnsweredWithALocationTheHubServes() throws Exception {
		Path home = Files.createTempDirectory("hub");
		System.setProperty("derby.system.home", home.resolve("derby").toString());
		System.setProperty("hub.workspace", home.resolve("workspace").toString());
		try (ConfigurableApplicationContext context = HubApplication.start("--server.port=0")) {
			String hub = "http://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort();
			HttpClient client = HttpClient.newHttpClient();
			for (int i = 0; i < 240 && !client.send(HttpRequest.newBuilder(URI.create(hub + "/api/details/availability"))
					.build(), BodyHandlers.ofString()).body().equals("\"AVAILABLE\""); i++) {
				Thread.sleep(500);
			}
			// Configuration is saved only once security is initialized, as a new user does first.
			assertThat(client.send(HttpRequest.newBuilder(URI.create(hub + "/api/security-states"))
					.header("Content-Type", "application/json")
					.POST(BodyPublishers.ofString("{\"isSecure\":true,\"masterPassword\":\"a-Master-Passw0rd\"}")).build(),
					BodyHandlers.ofString()).statusCode()).isEqualTo(200);

			ResponseEntity<RestApiKeyValueStore> created = context.getBean(KeyValueStoreApiWebService.class)
					.createKeyValueStore(new RestApiKeyValueStore("colours", null, Map.of("red", "#f00")));
			String location = created.getHeaders().getLocation().toString();
			assertThat(location).isEqualTo("/api/v1/key-value-stores/" + created.getBody().getId());

			// The location is served by the service's own retrieval of that store.
			MockHttpServletRequest request = new MockHttpServletRequest("GET", location);
			ServletRequestPathUtils.parseAndCache(request);
			HandlerMethod handler = (HandlerMethod) context
					.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class).getHandler(request)
					.getHandler();
			assertThat(handler.getMethod().getName()).isEqualTo("getKeyValueStoreWithId");
		}
	}
}
