package com.selvovo.hub.serialization;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import com.google.gson.GsonBuilder;
import com.selvovo.internal.hub.serialization.BasicSerializationConfigurator;

/**
 * Applies the basic configuration and then every {@link SerializationConfigurator} of the application, by priority.
 */
@Component
public class SerializationConfigurators {

	private final List<SerializationConfigurator> configurators;

	public SerializationConfigurators(List<SerializationConfigurator> configurators) {
		// The basic configurator always runs first. The rest follow by ascending priority, and the
		// sort is stable, so equal priorities keep the injected order.
		this.configurators = Stream.concat(Stream.of(new BasicSerializationConfigurator()),
				configurators.stream().sorted(Comparator.comparingInt(SerializationConfigurator::getPriority)))
				.collect(Collectors.toList());
	}

	public void configure(GsonBuilder gsonBuilder) {
		configurators.forEach(configurator -> configurator.configure(gsonBuilder));
	}
}
