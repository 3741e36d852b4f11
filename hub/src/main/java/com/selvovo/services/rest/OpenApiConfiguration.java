/*
 * Registers the springdoc OpenAPI beans for web applications: a base OpenAPI with the title, a
 * MultipleOpenApiResource that serves grouped documents, and one GroupedOpenApi per ApiVisibility
 * constant. Each group matches paths under /api/ and scans the packages of its constant. Group
 * names are the constant names in lower case: all, public, internal and private. ALL names the
 * root package that the other groups' packages sit under.
 */
package com.selvovo.services.rest;

import com.google.common.collect.Sets;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springdoc.core.AbstractRequestBuilder;
import org.springdoc.core.GenericResponseBuilder;
import org.springdoc.core.GroupedOpenApi;
import org.springdoc.core.OpenAPIBuilder;
import org.springdoc.core.OperationBuilder;
import org.springdoc.core.SecurityOAuth2Provider;
import org.springdoc.core.SpringDocConfigProperties;
import org.springdoc.webmvc.api.ActuatorProvider;
import org.springdoc.webmvc.api.MultipleOpenApiResource;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.RequestMappingInfoHandlerMapping;

@Configuration
@ConditionalOnWebApplication
public class OpenApiConfiguration {

	/**
	 * Different API visibility groups.
	 */
	private enum ApiVisibility {

		/**
		 * Contains all packages under com.selvovo
		 */
		ALL("com.selvovo"),

		/**
		 * Contains the mapped public API packages.
		 */
		PUBLIC("com.selvovo.internal.services.rest.publicapi",
				"com.selvovo.internal.hub.health.rest.publicapi",
				"com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi"),

		/**
		 * Contains the mapped internal API packages.
		 */
		INTERNAL("com.selvovo.internal.services.rest.internalapi",
				"com.selvovo.internal.hub.health.rest",
				"com.selvovo.internal.hub.notifications.rest.internalapi"),

		/**
		 * Contains the mapped private API packages.
		 */
		PRIVATE("com.selvovo.internal.hub.datastream.rest",
				"com.selvovo.internal.hub.gateway.rest",
				"com.selvovo.internal.services.rest",
				"com.selvovo.internal.hub.metrics.rest");

		/**
		 * Built from the varargs, so duplicate package names collapse; a HashSet has no defined
		 * iteration order.
		 */
		private final Set<String> packages;

		private ApiVisibility(String... packages) {
			this.packages = Sets.newHashSet(Arrays.asList(packages));
		}

		public Set<String> getPackages() {
			return packages;
		}
	}

	@Bean
	OpenAPI customOpenAPI() {
		return new OpenAPI()
				.info(new Info().title("Hub OpenAPI definition").version(""));
	}
	
	/**
	 * The resource is built explicitly from the injected springdoc collaborators, which are passed
	 * through unchanged.
	 */
	@Bean
	MultipleOpenApiResource multipleOpenApiResource(List<GroupedOpenApi> groupedOpenApis,
            ObjectFactory<OpenAPIBuilder> builderObjectFactory,
            AbstractRequestBuilder requestBuilder,
            GenericResponseBuilder responseBuilder,
            OperationBuilder operationParser,
            RequestMappingInfoHandlerMapping requestMappingHandlerMapping,
            Optional<ActuatorProvider> servletContextProvider,
            SpringDocConfigProperties springDocConfigProperties,
            Optional<SecurityOAuth2Provider> springSecurityOAuth2Provider){
		return new MultipleOpenApiResource(groupedOpenApis, builderObjectFactory, requestBuilder, responseBuilder, operationParser, requestMappingHandlerMapping, servletContextProvider, springDocConfigProperties, springSecurityOAuth2Provider);
	}

	@Bean
	List<GroupedOpenApi> groupedOpenApi() {
		// One group per enum constant, in declaration order.
		return Arrays.stream(ApiVisibility.values()).map(this::toGroupedOpenApi)
				.collect(Collectors.toList());
	}

	private GroupedOpenApi toGroupedOpenApi(ApiVisibility api) {
		// The order of the packages array follows the HashSet iteration order, which is
		// unspecified.
		var packages = api.getPackages().toArray(new String[0]);
		// Locale.ENGLISH keeps group names stable whatever the default locale; under Turkish rules
		// "INTERNAL" would lower-case with a dotless i.
		var groupName = api.name().toLowerCase(Locale.ENGLISH);
		return GroupedOpenApi.builder() //
				.pathsToMatch("/api/**") //
				.setGroup(groupName) //
				.packagesToScan(packages) //
				.build();
	}
}
