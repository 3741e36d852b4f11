/*
 * Reads and writes a StateTransitionConfiguration as a JSON object with six named members. Reading
 * accepts the members in any order, feeds each value to a builder, fails on any unknown name and
 * then creates the configuration. Writing emits all six members in a fixed order. The type enum
 * travels as its constant name, and null passes through unchanged in both directions. Nested
 * values are handled by the Gson given at construction.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationBuilder;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class StateTransitionConfigurationTypeAdapter extends AbstractTypeAdapter<StateTransitionConfiguration> {
	
	/**
	 * readValue and writeValue share these keys, so renaming one changes the JSON format and stops
	 * stored data written under the old key from being read.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String STATE_TRANSITION_SCRIPT_ID = "stateTransitionScriptId";
	private static final String MODEL_FIELDS = "modelFields";
	private static final String GRAPH = "graph";
	
	private final Gson gson;
	
	StateTransitionConfigurationTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);
	}
	
	@Override
	protected StateTransitionConfiguration readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		StateTransitionConfigurationBuilder builder = StateTransitionConfiguration.builder();
		// The loop ends when peekNextName gives null. Each branch must consume its member, or the
		// next peek would return the same name again.
		while (mapReader.peekNextName() != null) {
			String nextName = mapReader.peekNextName();
			if (ID.equals(nextName)) {
				builder.id(mapReader.readString(ID));
			} else if (NAME.equals(nextName)) {
				builder.name(mapReader.readString(NAME));
			} else if (TYPE.equals(nextName)) {
				builder.type(deserializeType(mapReader.readString(TYPE)));
			} else if (STATE_TRANSITION_SCRIPT_ID.equals(nextName)) {
				builder.stateTransitionScriptId(mapReader.readOptionalString(STATE_TRANSITION_SCRIPT_ID));
			} else if (MODEL_FIELDS.equals(nextName)) {
				// The raw FieldDescriptor.class only allows a raw list, so each element is cast to
				// the wildcard type the builder expects.
				List<FieldDescriptor<?>> modelFields = mapReader.readList(MODEL_FIELDS, FieldDescriptor.class)
						.stream()
						.map(fieldDescriptor -> (FieldDescriptor<?>) fieldDescriptor)
						.collect(Collectors.toList());
				builder.modelFields(modelFields);
			} else if (GRAPH.equals(nextName)) {
				builder.graph(mapReader.readOptional(GRAPH, StateTransitionGraph.class));
			} else {
				// One unknown member aborts the whole read, so JSON carrying extra members cannot
				// be loaded.
				throw new IllegalStateException(MessageFormat.format("Unexpected name {0}", nextName));
			}
		}
		
		// Closes the object only after every member has been consumed by the loop.
		reader.endObject();
		
		return builder.create();
	}
	
	@Override
	protected void writeValue(JsonWriter writer, StateTransitionConfiguration configuration) throws IOException {
		writer.beginObject();
		
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(ID, configuration.getId());
		mapWriter.write(NAME, configuration.getName());
		mapWriter.write(TYPE, serializeType(configuration.getType()));
		// The script id and the graph are written unconditionally, whatever the configuration's
		// type.
		mapWriter.write(STATE_TRANSITION_SCRIPT_ID, configuration.getStateTransitionScriptId());
		mapWriter.writeList(MODEL_FIELDS, configuration.getModelFields());
		// The graph is written with its explicit class, which matches readOptional with
		// StateTransitionGraph.class on the read side.
		mapWriter.write(GRAPH, StateTransitionGraph.class, configuration.getGraph());
		
		writer.endObject();
	}
	
	@Nullable
	private StateTransitionConfigurationType deserializeType(@Nullable String type) {
		if (type == null) {
			return null;
		}
		// valueOf needs the exact constant name. For example, "GRAPH" maps to GRAPH, while "graph"
		// throws IllegalArgumentException.
		return StateTransitionConfigurationType.valueOf(type);
	}

	@Nullable
	private String serializeType(@Nullable StateTransitionConfigurationType type) {
		if (type == null) {
			return null;
		}
		// Uses name() rather than the display label, which keeps the output reversible through
		// valueOf in deserializeType.
		return type.name();
	}
	
}
