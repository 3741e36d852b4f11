package com.selvovo.hub.product.war;

import com.selvovo.hub.serialization.SerializationConfigurators;

import org.springframework.boot.autoconfigure.gson.GsonBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The REST API reads and writes JSON with the hub's Gson configuration.
 */
@Configuration
public class RestGsonConfiguration {

	@Bean
	GsonBuilderCustomizer hubSerializationConfigurators(SerializationConfigurators serializationConfigurators) {
		// Spring Boot's Gson auto-configuration applies each GsonBuilderCustomizer, so the hub's
		// configurators shape the REST API's Gson.
		return serializationConfigurators::configure;
	}
}
