/*
 * Converts a FieldMapping to and from a JSON object with lists of source and target field
 * descriptors and an optional value transformation. readValue accepts the keys in any order,
 * rejects unknown ones with IllegalStateException and passes the collected values to
 * FieldMapping.create. writeValue writes sources, targets and the transformation in that order.
 * The descriptors in both lists go through the FieldDescriptor adapter on the same Gson.
 */
package com.selvovo.internal.hub.mapping.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueTransformation;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

class FieldMappingTypeAdapter extends AbstractTypeAdapter<FieldMapping> {
	private static final String SOURCES = "sources";
	private static final String TARGETS = "targets";
	private static final String VALUE_TRANFORMATION = "value-transformation";

	private final Gson gson;

	FieldMappingTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);
	}

	@Override
	protected FieldMapping readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// A missing sources or targets key leaves an empty list, and a missing
		// value-transformation leaves null; FieldMapping.create then receives these.
		List<FieldDescriptor<?>> sources = ImmutableList.of();
		List<FieldDescriptor<?>> targets = ImmutableList.of();
		ValueTransformation<?, ?> valueTransformation = null;

		while (mapReader.peekNextName() != null) {
			String nextName = mapReader.peekNextName();
			if (SOURCES.equals(nextName)) {
				sources = readFieldDescriptors(mapReader, SOURCES);
			} else if (TARGETS.equals(nextName)) {
				targets = readFieldDescriptors(mapReader, TARGETS);

			} else if (VALUE_TRANFORMATION.equals(nextName)) {
				valueTransformation = mapReader.readOptional(VALUE_TRANFORMATION, ValueTransformation.class);
			} else {
				throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
			}
		}

		reader.endObject();

		return FieldMapping.create(sources, targets, valueTransformation);
	}

	/**
	 * readList is given the raw FieldDescriptor class, so each element is cast to the wildcard
	 * type and the results are collected into a new list.
	 */
	private List<FieldDescriptor<?>> readFieldDescriptors(JsonMapReader mapReader, String name) throws IOException {
		return mapReader.readList(name, FieldDescriptor.class).stream().map(fd -> (FieldDescriptor<?>) fd)
				.collect(Collectors.toList());
	}

	@Override
	protected void writeValue(JsonWriter writer, FieldMapping fieldMapping) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.writeList(SOURCES, fieldMapping.getSources());
		mapWriter.writeList(TARGETS, fieldMapping.getTargets());
		mapWriter.write(VALUE_TRANFORMATION, ValueTransformation.class, fieldMapping.getValueTransformation());
		writer.endObject();
	}
}
