/*
 * Converts a ConstantValueMapping to and from a JSON object with its constant source values, its
 * target field descriptor and an optional value transformation. Unlike the sibling adapters, it
 * has no loop over names. It reads the keys in the fixed order writeValue writes them, so input is
 * expected to list sources, then target, then value-transformation.
 */
package com.selvovo.internal.hub.mapping.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.transform.ValueTransformation;

import java.io.IOException;
import java.util.List;

/**
 * The raw types come from the class literals FieldDescriptor.class and ValueTransformation.class,
 * which are used for the generic target and transformation.
 */
@SuppressWarnings("rawtypes")
class ConstantValueMappingTypeAdapter extends AbstractTypeAdapter<ConstantValueMapping> {

	private static final String SOURCES = "sources";
	private static final String TARGET = "target";
	private static final String VALUE_TRANFORMATION = "value-transformation";

	private final Gson gson;

	ConstantValueMappingTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);
	}

	@Override
	protected ConstantValueMapping readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		List<ConstantValue> values = mapReader.readList(SOURCES, ConstantValue.class);
		// The target is decoded through the shared Gson, where the configurator registers
		// FieldDescriptorTypeAdapter for FieldDescriptor.
		FieldDescriptor<?> targetDescriptor = mapReader.read(TARGET, FieldDescriptor.class);
		ValueTransformation<String, ?> valueTransformation = mapReader.readOptional(VALUE_TRANFORMATION,
				ValueTransformation.class);
		reader.endObject();

		return ConstantValueMapping.create(values, targetDescriptor, valueTransformation);
	}

	@Override
	protected void writeValue(JsonWriter writer, ConstantValueMapping fieldMapping) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.writeList(SOURCES, fieldMapping.getValues());
		mapWriter.write(TARGET, FieldDescriptor.class, fieldMapping.getTarget());
		mapWriter.write(VALUE_TRANFORMATION, ValueTransformation.class, fieldMapping.getValueTransformation());
		writer.endObject();
	}
}
