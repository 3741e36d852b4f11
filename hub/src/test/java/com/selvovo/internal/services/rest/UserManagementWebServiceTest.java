package com.selvovo.internal.services.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.hub.auth.KeycloakRoles;
import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.hub.product.war.HubApplication;
import com.selvovo.services.rest.model.UserManagementDetails;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

class UserManagementWebServiceTest {

	@Test
	void detailsAnswerFromTheUserContext() throws Exception {
		Path home = Files.createTempDirectory("hub");
		System.setProperty("derby.system.home", home.resolve("derby").toString());
		System.setProperty("hub.workspace", home.resolve("workspace").toString());
		try (ConfigurableApplicationContext context = HubApplication.start("--server.port=0")) {
			int port = ((WebServerApplicationContext) context).getWebServer().getPort();
			// A new hub has no licence and no authenticated user: the details still answer.
			var response = HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create("http://localhost:" + port + "/api/user-management/details")).build(),
					BodyHandlers.ofString());
			assertThat(response.statusCode() + " " + response.body()).isEqualTo(
					"200 {\"id\":\"\",\"userManagementEnabled\":false,\"hasFullAccess\":true,\"userRoles\":[],\"displayName\":\"\"}");

			// A signed-in user gets the roles the hub knows of, and full access only by a full access role.
			UserContextService users = context.getBean(UserContextService.class);
			users.setUser(Optional.of(new UserContext(() -> "alice",
					UserRoles.create(List.of(KeycloakRoles.TROUBLESHOOTING, "SomeOtherRole")))));
			UserManagementDetails details = context.getBean(UserManagementWebService.class).retrieveDetails();
			assertThat(details.isUserManagementEnabled()).isTrue();
			assertThat(details.isFullAccessUser()).isFalse();
			assertThat(details.getUserRoles()).containsExactly(KeycloakRoles.TROUBLESHOOTING);
			assertThat(details.getDisplayName()).isEqualTo("alice");
			users.setUser(Optional.empty());
		}
	}
}
