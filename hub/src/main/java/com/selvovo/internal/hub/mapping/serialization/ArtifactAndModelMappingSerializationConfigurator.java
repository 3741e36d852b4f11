/*
 * Registers four Gson type adapter factories on the supplied builder, one each for
 * ArtifactAndModelMapping, FieldMapping, FieldDescriptor and ConstantValueMapping. Each anonymous
 * factory passes its class to AbstractTypeAdapterFactory and builds its adapter from the Gson
 * given to createTypeAdapter. The adapters can therefore pass nested values, such as the field
 * descriptors inside a field mapping, back to that Gson.
 */
package com.selvovo.internal.hub.mapping.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

/**
 * Registers Gson adapters for working with mappings
 */
@Component
class ArtifactAndModelMappingSerializationConfigurator implements SerializationConfigurator {
	/**
	 * This only adds factories to the builder, so it has to run before the builder creates the
	 * Gson instance that should use them.
	 */
	public void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ArtifactAndModelMapping.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new ArtifactAndModelMappingTypeAdapter(gson);
			}
		});

		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(FieldMapping.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new FieldMappingTypeAdapter(gson);
			}
		});

		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(FieldDescriptor.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new FieldDescriptorTypeAdapter(gson);
			}
		});

		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ConstantValueMapping.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new ConstantValueMappingTypeAdapter(gson);
			}
		});
	}
}
